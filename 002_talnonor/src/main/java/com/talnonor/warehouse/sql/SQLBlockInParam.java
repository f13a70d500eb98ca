package com.talnonor.warehouse.sql;

/**
 * A parameter being sent into a procedure, function or query.
 */
public class SQLBlockInParam extends SQLBlockParam {
  /**
   * Constructor for input parameter.
   * 
   * @param paramNumber
   *          index that matches it's position in the parameterized SQL String.
   * @param value
   *          the value of the parameter
   * @param paramType
   *          paramType the SQL data type used by the statement.
   */
  public SQLBlockInParam(int paramNumber, Object value, int paramType) {
    super(paramNumber, paramType);
    // The value is kept in the field inherited from the superclass, the same field that out
    // parameters use for returned values.
    this.value = value;
  }

  /**
   * Prepends "IN " to the superclass' toString().
   * 
   * @return overriding result from toString().
   */
  public String toString() {
    return new StringBuffer("IN ").append(super.toString()).toString();
  }
}
