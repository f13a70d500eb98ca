package com.talnonor.warehouse.sql;

/**
 * Parameter BEING SENT OUT OF A PROCEDURE OR FUNCTION OR QUERY.
 */

public class SQLBlockOutParam extends SQLBlockParam {
  /**
   * Constructor for output parameter. Note that value will be null until it
   * is set via setReturnValue.
   * 
   * @param paramNumber
   *          the index that matches it's position in the SQL String.
   * @param paramType
   *          the SQL data type returned by the statement.
   */
  public SQLBlockOutParam(int paramNumber, int paramType) {
    // No value is set here, so the value stays null until setReturnValue() is called after
    // execution.
    super(paramNumber, paramType);
  }

  /**
   * Method used to get parameter value returned from statement.
   * @return the <code>Object</code> returned from executing this SQL statement for the nth parameter
   */
  public Object getReturnValue() {
    return value;
  }

  /**
   * Method used to set a parameter value returned from statement.
   * 
   * @param newReturnValue the new value of the parameter.
   */
  public void setReturnValue(Object newReturnValue) {
    // This replaces any earlier value. It is expected to be called once the statement has run.
    value = newReturnValue;
  }

  public String toString() {
    return new StringBuffer("OUT ").append(super.toString()).toString();
  }

}
