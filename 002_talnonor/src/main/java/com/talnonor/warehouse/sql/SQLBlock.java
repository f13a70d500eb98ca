package com.talnonor.warehouse.sql;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class used to house a parameterized SQL block together with its in
 * and out parameters.
 */
public class SQLBlock {

  // SQL parameterized String variable
  private final String block;

  // Parameters that will be returned from a function/procedure
  private final HashMap outParams;

  // Parameters that will be passed into a function/procedure
  private final HashMap inParams;

  public SQLBlock(String block) {
    outParams = new HashMap();
    inParams = new HashMap();
    this.block = block;
  }

  /**
   * Defines a new out(return) param.
   * 
   * @param paramNo
   *          index that matches it's position in the SQL String.
   * @param type
   *          the data type returned by the column. use constants from java's
   *          <code>Types</code> class.
   */
  public void addOutParam(int paramNo, int type) {
    // The map is keyed by parameter number, so defining the same number again replaces the earlier
    // out parameter.
    outParams.put(new Integer(paramNo), new SQLBlockOutParam(paramNo,
        type));
  }

  /**
   * Sets an in parameter.
   * 
   * @param paramNo
   *          index that matches it's position in the SQL String.
   * @param paramValue
   *          the value of the parameter
   * @param type
   *          the data type used by the column. use constants from java's
   *          <code>Types</code> class.
   */
  public void setInParam(int paramNo, Object paramValue, int type) {
    // Setting the same number again replaces the earlier in parameter. In and out parameters are
    // stored in separate maps, so they do not collide with each other.
    inParams.put(new Integer(paramNo), new SQLBlockInParam(paramNo,
        paramValue, type));
  }

  public String toString() {
    StringBuffer out = new StringBuffer();
    out.append(new StringBuffer("SQLBlock: \nStatement:\n")
        .append(block).toString());

    // grab out and in params lists and put into one easily sorted list by
    // putting into a map
    Map allParams = new TreeMap(inParams);
    allParams.putAll(outParams);

    // iterate over parameters, getting and appending their string
    // representations
    Iterator params = allParams.values().iterator();
    while (params.hasNext()) {
      out.append(new StringBuffer("\n").append(params.next().toString())
          .toString());
    }
    return out.toString();
  }

  /**
   * @return Returns the block.
   */
  public final String getBlock() {
    return block;
  }

  /**
   * @return Returns the outParams.
   */
  public final Collection getBlockOutParams() {
    // These are live views of the internal maps, so their order follows HashMap and is not the
    // parameter number.
    return outParams.values();
  }

  /**
   * @return Returns the inParams.
   */
  public final Collection getBlockInParams() {
    return inParams.values();
  }

  /**
   * convenience method to get a return param from an out param.
   * 
   * @param paramNo
   *          the index that matches it's position in the database procedure or
   *          query.
   * @return the object containing the value for the paramno parameter or null
   *         if no such out parameter has been defined.
   */
  public final Object getReturnParam(int paramNo) {
    SQLBlockOutParam outParam = (SQLBlockOutParam) outParams
        .get(new Integer(paramNo));
    if (outParam == null) {
      // Null can mean that no such out parameter was defined, or that its value has not been
      // returned yet.
      return null;
    }
    return outParam.getReturnValue();
  }

}
