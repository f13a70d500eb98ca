package com.talnonor.warehouse.sql;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.DateTimeFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.ArrayList;
import java.util.Date;

/**
 * The PreparedStatementWrapper holds an assembly's generated sql and the
 * parameters needed to run it. Parameters can either be given directly or be
 * taken from the fields of a business object.
 */
public class PreparedStatementWrapper {

  private String sqlString;
  
  /**
   * This may be null. In that case only content bins can be added, because addFieldnameBin()
   * refuses field bins.
   */
  private final BusinessObjectValues boValues;
  
  private final SQLWarehouseAssemblyInstructions assembly;

  /* 
   * This method gets the content object from its wrapper object
   * 
   * @return the content object
   */
  public Object getBinContentsAtIndex(int index) {
    StatementBin bin = getStatementBinAtIndex(index);
    // An index past the end gives null instead of an exception. A negative index is not checked
    // and is passed on to the list.
    if (bin == null) {
      return null;
    }
    return bin.getBinContent();
  }

  /* 
   * Returns the type of the bin
   * 
   * @return integer representing one of the constant Sql types from java.sql.Types
   */
  public int getBinTypeAtIndex(int index) {
    StatementBin bin = getStatementBinAtIndex(index);
    if (bin == null) {
      // -1 means there is no bin at that index. It is returned in place of a java.sql.Types
      // constant.
      return -1;
    }
    return bin.getBinType();
  }

  /**
   * Generates and sets an id on the business object if it has not been stored yet.
   */
  public void prepareForInsertOrUpdate() {
    // The id is generated only for values that have not been stored yet, so an update keeps its
    // existing id.
    if (boValues != null && !boValues.hasBeenStored()) {
      assembly.generateAndSetId(boValues);
    }
  }
  
  /**
   * Wrapper class holding the data in a single bin or parameter in a prepared statement.
   */
  private class StatementBin {

    private final int binType;

    private final Object binContent;

    private final String fieldname;

    /**
     * @param binType
     * @param binContent
     */
    public StatementBin(int binType, Object binContent) {
      this.binType = binType;
      this.binContent = binContent;
      this.fieldname = null;
    }

    /**
     * @param binType
     * @param fieldname
     */
    public StatementBin(int binType, String fieldname) {
      this.binType = binType;
      this.binContent = null;
      this.fieldname = fieldname;
    }

    public int getBinType() {
      return this.binType;
    }

    /**
     * Returns the content of this bin; for field based bins the current field
     * value is read, booleans are converted to "Y"/"N" and dates by the
     * field definition.
     */
    public Object getBinContent() {
      Object returnValue;
      // A bin holds either literal content or a field name, never both. A null fieldname means the
      // literal content is used.
      if (fieldname == null) {
        returnValue = binContent;
      } else {
        // The field is read each time this is called, so the value is taken when the statement is
        // bound, not when the bin was added.
        FieldDefinition def = boValues.getBehavior().getField(fieldname);

        returnValue = boValues.getFieldValue(fieldname);

        if (def != null) {
          // A Boolean is turned into "Y" or "N" only when the field is declared as boolean. A
          // Boolean value in any other field is passed through unchanged.
          if (def instanceof BooleanFieldDefinition
              && returnValue instanceof Boolean) {
            returnValue = ((Boolean) returnValue).booleanValue() ? "Y" : "N";
          } else if (returnValue instanceof Date) {
            // This cast assumes that a field holding a Date is defined as DateTimeFieldDefinition.
            // Any other definition would throw a ClassCastException.
            long lDate = ((Date) returnValue).getTime();
            returnValue = ((DateTimeFieldDefinition) def)
                .getBinContent(lDate);
          }
        }
      }
      return returnValue;
    }
  }

  private final ArrayList statementBinList = new ArrayList();

  /**
   * @param boValues a <code>BusinessObjectValues</code> value
   */
  public PreparedStatementWrapper(BusinessObjectValues boValues, SQLWarehouseAssemblyInstructions assembly) {
    this.boValues = boValues;
    this.assembly = assembly;
  }

  /**
   * @param baseWrapper
   */
  public PreparedStatementWrapper(PreparedStatementWrapper baseWrapper) {
    // The copy shares the same boValues and assembly, and it reuses the same StatementBin objects
    // instead of copying them. The SQL string is not copied.
    this(baseWrapper.boValues, baseWrapper.assembly);
    for (int i = 0; i < baseWrapper.size(); i++) {
      StatementBin bin = baseWrapper.getStatementBinAtIndex(i);
      this.addStatementBin(bin);
    }
  }

  /**
   * Adds a new parameter to the prepared statement without using a field of the businessobject
   * @param binType the type of the parameter from java.sql.Types
   * @param binContent the object containing the parameter data
   */
  public void addContentBin(int binType, Object binContent) {
    StatementBin bin = new StatementBin(binType, binContent);
    this.addStatementBin(bin);
  }

  /**
   * Adds a new parameter to the prepared statement using a field of the businessobject
   * @param binType the type of the parameter from java.sql.Types
   * @param fieldname the name of the field in the business object which this parameter is based upon
   */
  public void addFieldnameBin(int binType, String fieldname) {
    // A field bin cannot be resolved later without business object values, so this fails early.
    if (boValues == null) {
      throw new PortalFrameworkRuntimeException(
          "PreparedStatementWrapper cannot add a bin for a fieldname if it was not initialized with a BusinessObjectValues object");
    }
    StatementBin bin = new StatementBin(binType, fieldname);
    this.addStatementBin(bin);
  }

  /**
   * This method adds a new bin to this wrapper.
   * 
   * @param bin a <code>StatementBin</code> value
   */
  private void addStatementBin(StatementBin bin) {
    statementBinList.add(bin);
  }

  /**
   * @return Returns the sqlString.
   */
  public String getSqlString() {
    return sqlString;
  }

  /**
   * @param sqlString The sqlString to set.
   */
  public void setSqlString(String sqlString) {
    this.sqlString = sqlString;
  }

  /* 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // String.valueOf() prints "null" when no SQL has been set. Each bin is then listed as "index:
    // content, ".
    StringBuffer value = new StringBuffer(new StringBuffer(String.valueOf(this
        .getSqlString())).append(" -- ").toString());
    for (int i = 0; i < this.size(); i++) {
      value.append(new StringBuffer(String.valueOf(i)).append(": ")
          .append(getBinContentsAtIndex(i)).append(", ").toString());
    }
    return value.toString();
  }

  /**
   * This method returns the object that contains the data and sql type for this
   * sql statement at the nth position in the mapped bin List or null if <code>index</code>
   * is too large.
   * 
   * @param index the numerical position in the bin List we want to retrieve
   * @return a <code>StatementBin</code> value or null
   */
  private StatementBin getStatementBinAtIndex(int index) {
    // is this bin List long enough?
    if (index >= statementBinList.size()) {
      return null;
    }
    // if we made it this far, retrieve the bin
    return (StatementBin) statementBinList.get(index);
  }

  /* 
   * method to get the size of this prepared statement wrapper
   */
  public int size() {
    /* one bin is added for every parameter, so the number of parameters in
     * the prepared statement is simply the size of the statementBinList */
    return statementBinList.size();
  }
}
