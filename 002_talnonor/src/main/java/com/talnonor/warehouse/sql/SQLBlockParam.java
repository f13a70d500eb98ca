package com.talnonor.warehouse.sql;

/**
 * A parameter of an SQLBlock: its position in the SQL string, its
 * java.sql.Types code and its value.
 */
public abstract class SQLBlockParam {
  private final int paramNumber;
  private final int paramType;
  /**
   * Not final and protected: subclasses set the value, since this class has no setter.
   */
  protected Object value;

  /**
   * @param paramNumber
   *          index that matches its position in the parameterized SQL String.
   * @param paramType
   *          the SQL data type (java.sql.Types).
   */
  public SQLBlockParam(int paramNumber, int paramType) {
    this.paramNumber = paramNumber;
    this.paramType = paramType;
  }

  public int getParamNumber() {
    return paramNumber;
  }

  public int getParamType() {
    return paramType;
  }

  public Object getValue() {
    return value;
  }

  /**
   * e.g. "param 2 (type 12): abc". A null value prints as null.
   */
  public String toString() {
    return new StringBuffer("param ").append(paramNumber).append(" (type ")
        .append(paramType).append("): ").append(value).toString();
  }
}
