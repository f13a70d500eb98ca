/*
 * Provides a SQL-backed warehouse that keeps named shelves, turns locators and business object
 * values into SQL text or PreparedStatementWrapper instructions, and runs them over connections
 * from a subclass-supplied connection manager. Reads go from locateValues through
 * createFindingInstructions to assembleBusinessObjectValuesFromLocateInstructions, which builds
 * one values object per row and can recurse through locateAndBuildChildObjectFields on the same
 * connection. Stores go through storeValuesAsTransaction, which collects instructions recursively
 * in getStorageInstructionsUsingValues and runs them all under one commit. Removals build
 * child-first delete lists and run them one list per commit. Methods taking an existing connection
 * release only connections they opened themselves.
 */
package com.talnonor.warehouse.sql;

import com.talnonor.businessobject.AccumulatorBehavior;
import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.LocatorKey;
import com.talnonor.businessobject.LocatorSortKey;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.Warehouse;
import com.talnonor.warehouse.WarehouseAssemblyInstructions;
import com.talnonor.warehouse.WarehouseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply two hooks, the connection manager and the shelf factory; behaviors, assembly
 * instructions, debugMode and printDebugMessage come from the inherited Warehouse side.
 */
public abstract class SQLWarehouse extends Warehouse
{
  public SQLWarehouse(String warehouseName) { super(warehouseName); }

  /**
   * Keys are shelf names. getShelf upper-cases its argument before the lookup, so a lookup matches
   * only keys that are stored in upper case.
   */
  protected final HashMap shelves = new HashMap();

  /**
   * Each call asks the manager for a connection. Methods here pass the connections they open to
   * cleanupStatementAndConnection, which releases them.
   */
  public SQLWarehouseConnection getConnection()
  {
    return getConnectionManager().getConnection();
  }

  /**
   * Returns null when no shelf is registered under the upper-cased name. A null shelfName throws
   * NullPointerException from toUpperCase.
   */
  public final Shelf getShelf(String shelfName)
  {
    return (Shelf) shelves.get(shelfName.toUpperCase());
  }

  public void shutdown()
  {
    getConnectionManager().shutdown();
  }

  /**
   * A shelf whose name is already a key replaces the earlier entry.
   */
  public void addShelf(Shelf shelfToAdd)
  {
    shelves.put(shelfToAdd.getName(), shelfToAdd);
  }

  /**
   * Works as get-or-create. For example, if a shelf is stored under "ORDERS", buildShelf("orders")
   * returns it; otherwise makeNewShelf builds a shelf, which is registered under its own getName()
   * and returned.
   */
  public final Shelf buildShelf(String shelfName)
    throws WarehouseException
  {
    if (getShelf(shelfName) != null) return getShelf(shelfName);
    Shelf newShelf = makeNewShelf(shelfName);
    addShelf(newShelf);
    return newShelf;
  }

  /**
   * Produces one "selectionName = literal" string per bin, in the collection's iteration order.
   * The value is rendered inline by the field definition's getSQLStringValue rather than bound as
   * a parameter. An unmapped bin, or a mapped field missing from the behavior, raises
   * WarehouseException before any later bin is processed.
   */
  protected ArrayList createBinEqualsValuePairs(
                                  SQLWarehouseAssemblyInstructions assembly,
                                  Collection binSet,
                                  BusinessObjectValues values,
                                  BusinessObjectBehavior behavior)
    throws WarehouseException
  {
    // creating getting values for where clause...

    ArrayList binEqualsValuePairs = new ArrayList(binSet.size());
    Iterator bins = binSet.iterator();
    while (bins.hasNext())
    {
      Bin currentBin = (Bin) bins.next();
      String fieldName = assembly.getFieldNameForBin(currentBin);
      if (fieldName == null)
      {
        throw new WarehouseException(
              "No field mapped to bin: " + currentBin.getSelectionName());
      }
      FieldDefinition fieldDef = behavior.getField(fieldName);
      if (fieldDef == null)
      {
        throw new WarehouseException("Field Definition " + fieldName
              + " does not exist in AccumulatorBusinessObject "
              + values.getName());
      }
      binEqualsValuePairs.add(
                      currentBin.getSelectionName() + " = "
                      + fieldDef.getSQLStringValue(
                                 values.getFieldValue(fieldName)));
    }
    return binEqualsValuePairs;
  }

  /**
   * Applies the same two checks as createBinEqualsValuePairs but returns only the field name. The
   * accumulator storage builder uses it for both its set bins and its key bins.
   */
  private String getMappedFieldName(SQLWarehouseAssemblyInstructions assembly,
                                    Bin bin,
                                    BusinessObjectBehavior behavior,
                                    BusinessObjectValues values)
    throws WarehouseException
  {
    String fieldName = assembly.getFieldNameForBin(bin);
    if (fieldName == null)
    {
      throw new WarehouseException(
            "No field mapped to bin: " + bin.getSelectionName());
    }
    if (behavior.getField(fieldName) == null)
    {
      throw new WarehouseException("Field Definition " + fieldName
            + " does not exist in AccumulatorBusinessObject "
            + values.getName());
    }
    return fieldName;
  }

  /**
   * Maps each bin's getName(), not its selection name, to the SQL literal of its field value. No
   * mapping checks are made, so every bin must map to a field that the behavior defines.
   */
  public HashMap createBinNameToValuesMap(
                                    SQLWarehouseAssemblyInstructions assembly,
                                    BusinessObjectValues values,
                                    BusinessObjectBehavior behavior)
  {
    Bin[] bins = assembly.getBins();
    HashMap binEqualsValueMap = new HashMap(bins.length);
    for (int i = 0; i < bins.length; i++)
    {
      FieldDefinition fieldDef = behavior.getField(
              assembly.getFieldNameForBin(bins[i]));
      binEqualsValueMap.put(
                  bins[i].getName(),
                  fieldDef.getSQLStringValue(
                        values.getFieldValue(fieldDef.getName())));
    }
    return binEqualsValueMap;
  }

  /**
   * Source of all connections; getConnection and shutdown delegate to it.
   */
  public abstract SQLWarehouseConnectionManager getConnectionManager();

  /**
   * Called by buildShelf only when no shelf with that name is registered yet.
   */
  public abstract Shelf makeNewShelf(String shelfName)
    throws WarehouseException;

  /**
   * Each step sits in its own try, so a failed close still lets the rollback and release run;
   * failures are only printed. Callers pass a null connection when they borrowed it, which skips
   * both the rollback and the release and leaves the caller owning it. Work that has not been
   * committed is rolled back before the release.
   */
  protected void cleanupStatementAndConnection(Statement statement,
                                               SQLWarehouseConnection conn)
  {
    if (statement != null)
      try { statement.close();
      } catch (Exception e) { System.out.println(e.getMessage());  }
    if (conn != null && !conn.wasCommitted())
      try { conn.rollback();
      } catch (Exception e) { System.out.println(e.getMessage()); }

    if (conn != null)
      try { conn.release();
      } catch (Exception e) { System.out.println(e.getMessage()); }
  }
   
  /**
   * A null connection makes the two-argument form open and release its own connection.
   */
  public final boolean executeSQL(String sqlString)
  {
    return executeSQL(sqlString, null);
  }

  /**
   * Uses JDBC Statement.execute, so the result is true only when the first result is a ResultSet.
   * The commit is issued on the connection even when it was borrowed. An SQLException causes a
   * rollback and is rethrown unchecked with the warehouse name and the SQL text.
   */
  public boolean executeSQL(String sqlString, SQLWarehouseConnection existingConnToUse)
  {
    SQLWarehouseConnection conn = null;
    Statement statement = null;
    boolean result = false;
    try
    {
      if (existingConnToUse == null)
        conn = getConnection();
      else conn = existingConnToUse;

      statement = conn.createStatement();
      result = statement.execute(sqlString);
      conn.commit();
    }
    catch (SQLException sqlEx)
    {
      conn.rollback();
      throw new PortalFrameworkRuntimeException("Error executing sql in warehouse: "
              + getName() + "\n statement: " + sqlString, sqlEx);
    }
    finally
    { cleanupStatementAndConnection(statement, existingConnToUse == null ? conn : null); }
    return result;
  }

  /**
   * Opens and releases its own connection for the block.
   */
  public final void executeSQLBlock(SQLBlock block)
  { executeSQLBlock(block, null); }

  /**
   * Calls must come in this order: bind the in params by number and JDBC type, register the out
   * params, execute, then read each out param back into its SQLBlockOutParam. After the call
   * returns, the caller reads results from the block's out-param objects. Commit and failure
   * handling match executeSQL.
   */
  public void executeSQLBlock(SQLBlock block, SQLWarehouseConnection existingConnToUse)
  {
    SQLWarehouseConnection conn = null;
    CallableStatement stmt = null;
    try
    {
      if (existingConnToUse == null)
        conn = getConnection();
      else conn = existingConnToUse;

      stmt = conn.createCallableStatement(block.getBlock());
      Iterator inParams = block.getBlockInParams().iterator();
      while (inParams.hasNext())
      {
        SQLBlockInParam inParam = (SQLBlockInParam) inParams.next();
        stmt.setObject(inParam.getParamNumber(), inParam.getValue(),
                       inParam.getParamType());
      }
      Iterator outParams = block.getBlockOutParams().iterator();
      while (outParams.hasNext())
      {
        SQLBlockOutParam outParam = (SQLBlockOutParam) outParams.next();
        stmt.registerOutParameter(outParam.getParamNumber(),
                                  outParam.getParamType());
      }
      stmt.execute();
      // Out values are read only after execute; a second pass over the same out-param list copies
      // them back.
      Iterator returnParams = block.getBlockOutParams().iterator();
      while (returnParams.hasNext())
      {
        SQLBlockOutParam returnParam = (SQLBlockOutParam) returnParams.next();
        returnParam.setReturnValue(stmt.getObject(returnParam.getParamNumber()));
      }
      conn.commit();
    }
    catch (SQLException e)
    {
      conn.rollback();
      throw new PortalFrameworkRuntimeException("Error executing sql block in warehouse: " + getName()
          + "\nBlock: " + block.toString(), e);
    }
    finally
    { cleanupStatementAndConnection(stmt, existingConnToUse == null ? conn : null); }
  }

  /**
   * Turns each LocatorSortKey into its bin's selection name, or the bin's formula expression for a
   * FormulaBin, which is a computed expression rather than a column. For example, keys (name, 1)
   * and (total, -1), mapped to column NAME and formula A+B, give "NAME, A+B DESC". Any sortOrder
   * other than -1 stays ascending. An empty string tells callers to omit ORDER BY.
   */
  public String buildOrderByClause(SQLWarehouseAssemblyInstructions assembly,
                                Locator locator)
  {
    List sortFields = locator.getSortFields();
    if (sortFields.size() == 0)
      return "";

    StringBuffer orderByClause = new StringBuffer();
    LocatorSortKey sortField = null;
    String sortFieldName = null;
    int sortOrder = 1;
    Bin bin = null;

    for (int i = 0; i < sortFields.size(); i++)
    {
      sortField = (LocatorSortKey) sortFields.get(i);
      sortFieldName = sortField.fieldName;
      sortOrder = sortField.sortOrder;

      bin = assembly.getBinForFieldName(sortFieldName);
      // Every sort field must have a bin; an unmapped field is rejected even when the locator
      // ignores unmapped fields for its keys.
      if (bin == null)
      {
        throw new PortalFrameworkRuntimeException("The field: " + sortFieldName
                + " for BusinessObject: "
                + assembly.getBusinessObjectName()
                + " used in specifying sort order is not mapped in the assemblyInstructions.");
      }

      if (orderByClause.length() > 0)
        orderByClause.append(", ");
      if (bin instanceof FormulaBin)
        orderByClause.append(((FormulaBin)bin).getFormula());
      else
        orderByClause.append(bin.getSelectionName());

      // -1 marks a descending sort
      if (sortOrder == -1) orderByClause.append(" DESC");

    }

    return orderByClause.toString();
  }

  /**
   * Starts from the assembly's shelf join clause, appends each key's own SQL fragment joined by
   * AND, and finally adds the selection modifier in parentheses. For example, join J, key
   * fragments K1 and K2, and modifier M give "J AND K1 AND K2 AND (M)". The length checks prevent
   * a leading AND when the join clause is empty. An empty result makes callers omit WHERE.
   */
  public String buildWhereClauseForFindingInstructions(SQLWarehouseAssemblyInstructions assembly,
                                                       Locator locator)
  {
    StringBuffer whereClause = new StringBuffer();
    whereClause.append(assembly.createShelfJoinClause());
    BusinessObjectBehavior behavior = null;
    // The behavior is passed to each key so the key can render its comparison for the field's
    // type.
    try { behavior = getBehavior(locator.getBusinessObjectName());
    } catch (WarehouseException e) {
      throw new PortalFrameworkRuntimeException("Unable to build WHERE clause for businessobject "
        + locator.getBusinessObjectName()
        + ": BusinessObjectBehavior not available", e);
    }
    Iterator it = locator.getKeys().iterator();
    while(it.hasNext())
    {
      LocatorKey key = (LocatorKey)it.next();
      Bin bin = assembly.getBinForFieldName(key.getFieldName());
      if (bin == null)
      {
        // Locators built for child lookups set this flag, so keys with no bin in this assembly are
        // dropped rather than rejected.
        if (locator.ignoreUnmappedFields()) continue;
        throw new PortalFrameworkRuntimeException("The field: " + key.getFieldName()
                + " for BusinessObject: "
                + assembly.getBusinessObjectName()
                + " is not mapped in the assemblyInstructions.");
      }
      if (whereClause.length() > 0)
        whereClause.append(" AND ");
      whereClause.append(key.getSQLWhereClause(bin, behavior));
    }

    if (assembly.getSelectionWhereClauseModifier() != null)
    {
      if (whereClause.length() > 0)
        whereClause.append(" AND ");
      whereClause.append("("+assembly.getSelectionWhereClauseModifier()+")");
    }
    return whereClause.toString();
  }

  /**
   * Builds "binName op ?" terms joined by AND. For each term it appends the key's value to
   * psWrapper as a content bin, in the same order as the ? marks. Parameter positions therefore
   * line up only if the caller has already added any earlier parameters, such as update SET
   * values, to psWrapper. The returned wrapper carries the WHERE text; callers keep binding
   * through psWrapper.
   */
  public PreparedStatementWrapper buildWhereClauseForStorageInstructions(SQLWarehouseAssemblyInstructions assembly,
                                                                         Locator locator,
                                                                         PreparedStatementWrapper psWrapper)
  {
    String fieldName;
    StorageBin bin = null;
    LocatorKey key = null;
    Iterator it = null;
    StringBuffer whereClause = new StringBuffer();

    it = locator.getKeys().iterator();
    while(it.hasNext())
    {
      key = (LocatorKey)it.next();
      fieldName = key.getFieldName();
      bin = (StorageBin)assembly.getBinForFieldName(fieldName);
      if (bin == null)
      {
        if (locator.ignoreUnmappedFields()) continue;
        throw new PortalFrameworkRuntimeException("The field: " + fieldName
                + " for BusinessObject: "
                + assembly.getBusinessObjectName()
                + " is not mapped in the assemblyInstructions.");
      }
      if (whereClause.length() > 0)
        whereClause.append(" AND ");
      whereClause.append(bin.getName()+" "+key.getSQLoperator()+" ?");
      // For example, key id = 7 on bin ID adds "ID = ?" with the content 7 and the bin's JDBC
      // type.
      psWrapper.addContentBin(bin.getJDBCDataType(), key.getValue());
    }
    PreparedStatementWrapper psWhereClauseWrapper = new PreparedStatementWrapper(psWrapper);
    psWhereClauseWrapper.setSqlString(whereClause.toString());
    return psWhereClauseWrapper;
  }

  /**
   * Shelves are comma-joined in FROM and linked through the join clause inside WHERE, for example
   * "SELECT COUNT(1) FROM A, B WHERE J AND K1".
   */
  public String createCountingInstructions(SQLWarehouseAssemblyInstructions assembly,
                                          Locator locator)
  {
    String selectedShelves, whereClause;
    selectedShelves = StringUtil.convertListToCommaDelimitedString(assembly.getAllShelfNames());
    whereClause = buildWhereClauseForFindingInstructions(assembly, locator);
    String warehouseFindingInstructions = "SELECT COUNT(1) FROM "
            +selectedShelves
            +((whereClause.length() > 0) ? " WHERE " + whereClause : "");

    return warehouseFindingInstructions;
  }

  /**
   * A COUNT query returns one row with one column, so fetchSingleValue yields that count. The
   * driver's numeric type is narrowed to an int by intValue.
   */
  public int locateCount(Locator locator)
    throws WarehouseException
  {
    SQLWarehouseAssemblyInstructions assembly =
      (SQLWarehouseAssemblyInstructions)getWarehouseAssembly(locator.getBusinessObjectName());
    String warehouseCountingInstructions = createCountingInstructions(assembly,
                                           locator);
    Number count = (Number)fetchSingleValue(warehouseCountingInstructions);
    return count.intValue();
  }

  public final ArrayList fetchInformation(String queryString)
  { return fetchInformation(queryString, null); }

  /**
   * Returns one HashMap per row, keyed by column name. The names are read from the metadata once,
   * before the rows are iterated. Columns with the same name collapse into one key. The commit
   * runs only when this method opened the connection. The result set is closed in finally before
   * the statement and connection cleanup.
   */
  public ArrayList fetchInformation(String queryString, SQLWarehouseConnection existingConnToUse)
  {
    ArrayList resultList = new ArrayList();
    SQLWarehouseConnection conn = null;
    Statement statement = null;
    ResultSet rslt = null;

    if (debugMode)
      printDebugMessage("fetchInfo: "+queryString);

    try
    {
      if (existingConnToUse == null)
        conn = getConnection();
      else conn = existingConnToUse;

      statement = conn.createStatement();
      rslt = statement.executeQuery(queryString);
      ResultSetMetaData rsltDetails = rslt.getMetaData();
      String[] columnNames = new String[rsltDetails.getColumnCount()];
      // JDBC column indexes start at 1 while the array starts at 0, hence the i-1.
      for (int i = 1; i <= rsltDetails.getColumnCount(); i++)
        columnNames[i-1] = rsltDetails.getColumnName(i);

      while (rslt.next())
      {
        HashMap currentRow = new HashMap();
        for (int i = 0; i < columnNames.length; i ++)
          currentRow.put(columnNames[i], rslt.getObject(columnNames[i]));
        resultList.add(currentRow);
     }
     if (existingConnToUse == null)
       conn.commit();
    } catch (SQLException sqlEx) {
      conn.rollback();
      throw new PortalFrameworkRuntimeException("Error fetching in warehouse: "
              + getName() + "\nQuery String:\n" + queryString, sqlEx);
    } finally {
      if (rslt != null)
      { try { rslt.close();
        } catch (SQLException closeEx) {
          System.out.println("Error closing resultSet in warehouse: "
                + this.getName()
                + " error: "
                + closeEx.getMessage()); }
      }
      cleanupStatementAndConnection(statement, existingConnToUse == null ? conn : null);
    }
    return resultList;
  }

  public final Object fetchSingleValue(String queryString)
  { return fetchSingleValue(queryString, null); }

  /**
   * Returns null when there are no rows or the first row has no columns. HashMap value order is
   * unspecified, so the chosen value is well defined only for single-column queries such as COUNT.
   */
  public Object fetchSingleValue(String queryString, SQLWarehouseConnection existingConnToUse)
  {
    ArrayList resultList = fetchInformation(queryString, existingConnToUse);
    if (resultList.size() == 0)
      return null;

    HashMap returnedRow = (HashMap)resultList.get(0);
    if (returnedRow.size() == 0)
      return null;

    Collection values = returnedRow.values();
    return values.iterator().next();
  }

  /**
   * Combines the retrievable bins for the requested field names, the comma-joined shelves, the
   * WHERE clause and the ORDER BY clause. For example, bins "A.ID, A.NAME", shelf "A", where "A.ID
   * = 3" and order "A.NAME" give "SELECT A.ID, A.NAME FROM A WHERE A.ID = 3 ORDER BY A.NAME".
   */
  public String createFindingInstructions(SQLWarehouseAssemblyInstructions assembly,
                                          Locator locator, Set fieldnames)
  {
    String selectedBins, selectedShelves, whereClause, orderByClause;
    selectedBins = StringUtil.convertListToCommaDelimitedString(
                        assembly.getRetrievableBinSelectionNames(fieldnames));
    selectedShelves = StringUtil.convertListToCommaDelimitedString(assembly.getAllShelfNames());
    whereClause = buildWhereClauseForFindingInstructions(assembly, locator);
    orderByClause = buildOrderByClause(assembly, locator);
    String warehouseFindingInstructions = "SELECT "+selectedBins
            +" FROM "+selectedShelves
            +((whereClause.length() > 0) ? " WHERE " + whereClause : "")
            +((orderByClause.length() > 0) ? " ORDER BY " + orderByClause : "");

    if (debugMode)
      printDebugMessage(warehouseFindingInstructions);

    return warehouseFindingInstructions;

  }

  /**
   * Each new assembly gets a reference to this warehouse.
   */
  public WarehouseAssemblyInstructions makeWarehouseAssemblyInstructions(
                                      String businessObjectType)
  {
    return new SQLWarehouseAssemblyInstructions(businessObjectType, this);
  }

  /**
   * Produces "delete from SHELF where ..." for the single row located by the object's
   * distinct-object locator, for example "delete from ORDERS where ID = ?".
   */
  public PreparedStatementWrapper createRemovalInstructionsForBusinessObjectValues(SQLWarehouseAssemblyInstructions assembly,
          BusinessObjectValues values)
    throws WarehouseException
  {
    PreparedStatementWrapper psWrapperForWhereClause, psWrapperForDelete;
    String shelfName = assembly.getStorageShelf().getName();

    // removing object
    psWrapperForDelete = new PreparedStatementWrapper(values, assembly);
    psWrapperForWhereClause = new PreparedStatementWrapper(values, assembly);
    // The returned where-clause wrapper supplies only the text; the parameter values accumulate on
    // psWrapperForDelete, which is the wrapper returned.
    psWrapperForWhereClause = buildWhereClauseForStorageInstructions(assembly,
                                    assembly.getDistinctObjectLocator(values),
                                    psWrapperForDelete);

    StringBuffer sqlString = new StringBuffer();
    sqlString.append("delete from ");
    sqlString.append(shelfName);
    sqlString.append(" where ");
    sqlString.append(psWrapperForWhereClause.getSqlString());
    psWrapperForDelete.setSqlString(sqlString.toString());
    if (debugMode)
      printDebugMessage(psWrapperForDelete.toString());
    return psWrapperForDelete;

  }

  /**
   * Returns null for any behavior type other than 2 (conventional). For conventional objects it
   * lists the child deletes first and the object's own delete last, so child rows go before the
   * parent row. For example, a parent P with fields [a, b], where b holds children b1 and b2,
   * gives [b1 deletes, b2 deletes, a deletes, P delete].
   */
  public List getRemovalInstructionsForBusinessObjectValues(BusinessObjectValues values)
    throws WarehouseException
  {
    BusinessObjectBehavior behavior = getBehavior(values.getName());
    // only conventional objects (type 2) are removed
    if (behavior.getType() != 2)
      return null;

    SQLWarehouseAssemblyInstructions assembly =
      (SQLWarehouseAssemblyInstructions)getWarehouseAssembly(values.getName());
    List instructions = new ArrayList();

    // getting removals of child objects
    List boFields = behavior.getBusinessObjectFieldDefinitions();
    // Fields are walked from last to first, so later fields' children appear earlier in the list.
    for (int i = boFields.size() - 1; i >= 0; i --)
    {
      FieldDefinition def = (FieldDefinition) boFields.get(i);
      Object value = values.getFieldValue(def.getName());
      // Fields with no value have no child rows to remove.
      if (value == null)
        continue;
      if (value instanceof Collection
             && def instanceof CollectionFieldDefinition)
      {
        Iterator children = ((Collection) value).iterator();
        while (children.hasNext())
        {
          List childInstructions = getRemovalInstructionsForBusinessObjectValues(
                                  (BusinessObjectValues) children.next());
          // A child of a non-conventional type yields null and contributes nothing.
          if (childInstructions != null)
            instructions.addAll(childInstructions);
        }
      }
      else if (value instanceof BusinessObjectValues
              && def instanceof BusinessObjectFieldDefinition)
      {
        List childInstructions = getRemovalInstructionsForBusinessObjectValues(
                                 (BusinessObjectValues)value);
        if (childInstructions != null)
          instructions.addAll(childInstructions);
      }
    }

    instructions.add(createRemovalInstructionsForBusinessObjectValues(assembly, values));

    return instructions;
    
  }

  /**
   * Adds one ? per storage bin whose mapped field exists in the behavior; these are bound by field
   * name from the values. Each bin mapped to a constant then adds a ? bound to that constant.
   * Names, ? marks and wrapper bins are appended together, so their positions match. For example,
   * bins ID and NAME plus a constant TYPE give "insert into T (ID, NAME, TYPE) values (?, ?, ?)".
   */
  public List createInsertInstructionsForConventionalObjectValues(SQLWarehouseAssemblyInstructions assembly,
          BusinessObjectValues values)
    throws WarehouseException
  {
    String shelfName = assembly.getStorageShelf().getName();
    BusinessObjectBehavior behavior = getBehavior(values.getName());
    PreparedStatementWrapper psWrapper = null;

    // init bin names and insertion values
    StorageBin[] bins = assembly.getStorageBins();
    ArrayList binNames = new ArrayList();
    ArrayList binValues = new ArrayList();
    psWrapper = new PreparedStatementWrapper(values, assembly);
    String fieldName;
    for (int i = 0; i < bins.length; i ++)
    {
      fieldName = assembly.getFieldNameForBin(bins[i]);
      // Storage bins whose mapped field the behavior lacks are left out of the insert entirely.
      if (behavior.getField(fieldName) != null)
      {
        binNames.add(bins[i].getName());
        binValues.add("?");
        psWrapper.addFieldnameBin(bins[i].getJDBCDataType(), fieldName);
      }
    }

    // add bins with constant values
    Iterator binsMappedToValues = assembly.getBinsMappedToValues().iterator();
    StorageBin currentBin = null;
    while (binsMappedToValues.hasNext())
    {
      currentBin = (StorageBin)binsMappedToValues.next();
      binNames.add(currentBin.getName());
      binValues.add("?");
      psWrapper.addContentBin(currentBin.getJDBCDataType(),
                              assembly.getValueForBin(currentBin));
    }

    // creating insertion statement
    psWrapper.setSqlString("insert into " + shelfName + " ("
                           + StringUtil.convertListToCommaDelimitedString(binNames)
                           + ") values ("
                           + StringUtil.convertListToCommaDelimitedString(binValues)
                           + ")");

    if (debugMode)
      printDebugMessage(psWrapper.toString());

    List storageInstructiions = new ArrayList(1);
    storageInstructiions.add(psWrapper);
    return storageInstructiions;
  }

  /**
   * Persists only changed fields that have a bin, are not formula bins, and exist in the behavior;
   * formula bins are expressions with no column to write. SET parameters are added before the key
   * parameters that buildWhereClauseForStorageInstructions appends, matching "update T set A = ?,
   * B = ? where ID = ?". When nothing qualifies, the returned list is empty and no statement runs.
   */
  public List createUpdateInstructionsForConventionalObjectValues(SQLWarehouseAssemblyInstructions assembly,
          BusinessObjectValues values)
    throws WarehouseException
  {
    String shelfName = assembly.getStorageShelf().getName();
    BusinessObjectBehavior behavior = getBehavior(values.getName());
    PreparedStatementWrapper psWrapper = null;

    // collect changed bins to persist
    ArrayList setBinEqualsValuePairs = new ArrayList();
    ArrayList changedBinsToPersist = new ArrayList();
    ArrayList changedFieldNamesToPersist = new ArrayList();
    Iterator changedFields = values.getChangedFields().iterator();
    Bin bin = null;
    String fieldName;
    while (changedFields.hasNext())
    {
      fieldName = (String)changedFields.next();
      bin = assembly.getBinForFieldName(fieldName);
      if (bin != null
          && !(bin instanceof FormulaBin)
          && behavior.getField(fieldName) != null)
      {
        changedBinsToPersist.add(bin);
        changedFieldNamesToPersist.add(fieldName);
      }
    }
    if (changedBinsToPersist.size() > 0)
    {
      StorageBin sBin;
      psWrapper = new PreparedStatementWrapper(values, assembly);
      for (int i = 0; i < changedBinsToPersist.size(); i ++)
      {
        sBin = (StorageBin)changedBinsToPersist.get(i);
        fieldName = (String)changedFieldNamesToPersist.get(i);
        setBinEqualsValuePairs.add(sBin.getName() + " = " + "?");
        psWrapper.addFieldnameBin(sBin.getJDBCDataType(), fieldName);
      }

      if (setBinEqualsValuePairs.size() > 0)
      {
        // The distinct-object locator supplies the key terms that pick the row to update.
        Locator primaryKeyLocator = assembly.getDistinctObjectLocator(values);
        PreparedStatementWrapper psWhereClauseWrapper = buildWhereClauseForStorageInstructions(assembly,
                               primaryKeyLocator, psWrapper);
        psWrapper.setSqlString("update " + shelfName + " set "
                               + StringUtil.convertListToCommaDelimitedString(setBinEqualsValuePairs)
                               + " where " + psWhereClauseWrapper.getSqlString());
      }
    }

    List updateInstructions = new ArrayList(2);
    if (psWrapper != null)
    {
      if (debugMode)
          printDebugMessage(psWrapper.toString());
      updateInstructions.add(psWrapper);
    }

    return updateInstructions;
  }

  /**
   * Builds one PL/SQL block that updates the row and inserts it if the update matched nothing.
   * Accumulated fields add to the stored value ("COL = COL + ?"); other non-key fields are
   * overwritten. All parameters go on one wrapper in this order: the SET bins, the key bins, then
   * every bin again for the insert. For example, non-key COUNT (accumulated) and NAME with key ID
   * give 2 + 1 + 3 = 6 parameters.
   */
  public List createStorageInstructionsForAccumulatorObjectValues(SQLWarehouseAssemblyInstructions assembly,
          BusinessObjectValues values)
    throws WarehouseException
  {
    String shelfName = assembly.getStorageShelf().getName();
    AccumulatorBehavior behavior = (AccumulatorBehavior)getBehavior(values.getName());
    PreparedStatementWrapper psWrapper = new PreparedStatementWrapper(values, assembly);

    // build set clause of the update statement
    Set binSet = assembly.getNonPrimayKeyBins();
    ArrayList setBinEqualsValuePairs = new ArrayList(binSet.size());
    Iterator bins = binSet.iterator();
    while (bins.hasNext())
    {
      Bin currentBin = (Bin) bins.next();
      String fieldName = getMappedFieldName(assembly, currentBin, behavior, values);
      String assignedValue = null;
      // For an accumulated field, a first insert stores the raw value, and later runs add to it.
      if (behavior.isAccumulatedField(fieldName))
      {
        assignedValue = currentBin.getSelectionName()
                      + " + ?";
      }
      else
      {
        assignedValue = "?";
      }
      setBinEqualsValuePairs.add(
                      currentBin.getSelectionName() + " = "
                      + assignedValue);
      psWrapper.addFieldnameBin(((StorageBin)currentBin).getJDBCDataType(), fieldName);
    }

    Collection keyBins = assembly.getPrimayKeyBins();
    ArrayList whereBinEqualsValuePairs = new ArrayList(keyBins.size());
    Iterator keyBinIterator = keyBins.iterator();
    while (keyBinIterator.hasNext())
    {
      Bin currentBin = (Bin) keyBinIterator.next();
      String fieldName = getMappedFieldName(assembly, currentBin, behavior, values);
      whereBinEqualsValuePairs.add(currentBin.getSelectionName() + " = ?");
      psWrapper.addFieldnameBin(((StorageBin)currentBin).getJDBCDataType(), fieldName);
    }

    // build update statement
    String updateStatement = "update " + shelfName + " set "
            + StringUtil.convertListToCommaDelimitedString(setBinEqualsValuePairs)
            + " where " + StringUtil.convertListToDelimitedString(whereBinEqualsValuePairs, " AND ") + ";";

    // The insert lists every bin, keys included, so a new row receives both key and non-key
    // values.
    Bin[] allBins = assembly.getBins();
    ArrayList insertBinNames = new ArrayList(allBins.length);
    ArrayList insertBinValues = new ArrayList(allBins.length);
    for (int i = 0; i < allBins.length; i++)
    {
      FieldDefinition fieldDef = behavior.getField(
              assembly.getFieldNameForBin(allBins[i]));
      insertBinNames.add(allBins[i].getName());
      insertBinValues.add("?");
      psWrapper.addFieldnameBin(((StorageBin)allBins[i]).getJDBCDataType(),
                                fieldDef.getName());
    }
    String insertStatement = " insert into " + shelfName + " ("
        + StringUtil.convertListToCommaDelimitedString(insertBinNames)
        + ")"
        + " values ("
        + StringUtil.convertListToCommaDelimitedString(insertBinValues)
        + ");";

    // build pl/sql block
    String warehouseStorageInstructions = "BEGIN "
            + updateStatement
            + " IF SQL%rowcount = 0 THEN "
            + insertStatement
            + " END IF; "
            + "END; ";
    psWrapper.setSqlString(warehouseStorageInstructions);

    if (debugMode)
      printDebugMessage(psWrapper.toString());

    List storageInstructions = new ArrayList(1);
    storageInstructions.add(psWrapper);
    return storageInstructions;
  }

  /**
   * Transaction objects are written once: an object already stored yields no instructions, and a
   * new object yields a plain insert. They are never updated.
   */
  public List createStorageInstructionsForTransactionObjectValues(SQLWarehouseAssemblyInstructions assembly,
          BusinessObjectValues values)
    throws WarehouseException
  {
    if (values.hasBeenStored())
      return new ArrayList(0);

    return createInsertInstructionsForConventionalObjectValues(assembly, values);
  }

  /**
   * Each set element is one object's list of delete wrappers. A list runs in order on one
   * connection and commits when it completes, so lists committed earlier stay removed if a later
   * list fails. Iteration order is that of the set. Every delete must remove exactly one row;
   * otherwise the connection rolls back and WarehouseException is thrown.
   */
  public void executeRemovalInstructionsSet(Set removalInstructionsSet)
    throws WarehouseException
  {
    SQLWarehouseConnection conn = getConnection();
    Statement statement = null;
    String instruction = "Not Initialized";
    try
    {
      ArrayList instructionList = null;
      Iterator listIterator = removalInstructionsSet.iterator();
      while (listIterator.hasNext())
      {
        instructionList =  (ArrayList)listIterator.next();
        PreparedStatement ps = null;
        PreparedStatementWrapper psWrapper = null;
        int rowsDeleted = -1;

        Iterator instructionIterator = instructionList.iterator();
        while (instructionIterator.hasNext())
        {
          psWrapper =  (PreparedStatementWrapper)instructionIterator.next();
          ps = conn.createPreparedStatement(psWrapper.getSqlString());
          // The wrapper text is kept so a later SQLException can report the statement that failed.
          instruction = psWrapper.toString();
          // setting prepared statement values
          for (int j = 0; j < psWrapper.size(); j ++)
            ps.setObject(j+1, psWrapper.getBinContentsAtIndex(j));
          rowsDeleted = ps.executeUpdate();
          ps.close();

          // A count of zero or of several rows means the locator did not identify exactly one row.
          if (rowsDeleted != 1)
          {
            conn.rollback();
            throw new WarehouseException(
                "Unable to remove a BusinessObject in the warehouse.\n"
                       + "statement: " + psWrapper.toString());
          }
        }
        conn.commit();
      }
    }
    catch (SQLException e)
    {
      conn.rollback();
      throw new WarehouseException(
        "Unable to execute storage instructions.\n"
          + e.getMessage()
          + "Statement: \n" + instruction, e);
    }
    finally
    {
      cleanupStatementAndConnection(statement, conn);
    }
  }

  /**
   * Runs the whole list on one connection with a single commit at the end, so either every
   * instruction is applied or the list is rolled back. Wrappers bind null as setNull with the
   * bin's type, LONGVARCHAR as a character stream with its length, and everything else with
   * setObject. Plain strings run as they are. Each statement must change exactly one row, except
   * ones starting with "begin", such as the accumulator blocks.
   */
  public void executeStorageInstructions(ArrayList storageInstructionsList)
    throws WarehouseException
  {
    SQLWarehouseConnection conn = getConnection();
    Statement statement = null;
    Object currentStatement = null;
    String sqlStatement;
    PreparedStatement ps;
    PreparedStatementWrapper psWrapper;
    int rowsExecuted = -1;

    try
    {
      for (int i = 0; i < storageInstructionsList.size(); i ++)
      {
        currentStatement = storageInstructionsList.get(i);
        if (currentStatement instanceof PreparedStatementWrapper)
        {
          psWrapper = (PreparedStatementWrapper)currentStatement;
          ps = conn.createPreparedStatement(psWrapper.getSqlString());
          for (int j = 0; j < psWrapper.size(); j ++)
          {
            Object binObj = psWrapper.getBinContentsAtIndex(j);
            // setNull needs the SQL type, which the wrapper records for each bin.
            if (binObj == null)
              ps.setNull(j+1, psWrapper.getBinTypeAtIndex(j));
            else if (psWrapper.getBinTypeAtIndex(j) == Types.LONGVARCHAR)
            {
              String longString = (String)psWrapper.getBinContentsAtIndex(j);
              Reader longReader = new StringReader(longString);
              // The length passed is the string's character count, which is what the stream
              // supplies.
              ps.setCharacterStream(j+1, longReader, longString.length());
            }
            else
              ps.setObject(j+1, binObj);
          }
          rowsExecuted = ps.executeUpdate();
          ps.close();
          // The prefix test is case-insensitive, so "BEGIN ..." blocks from the accumulator
          // builder are exempt from the count check.
          if ((rowsExecuted != 1)
               && !(psWrapper.getSqlString().substring(0,5).equalsIgnoreCase("begin")))
          {
            conn.rollback();
            throw new WarehouseException(
                 "Unable to store the BusinessObject in the warehouse\n"
                        + "PreparedStatement: " + psWrapper.toString());
          }
        }
        else   // string statement
        {
          sqlStatement = (String)currentStatement;
          statement = conn.createStatement();
          rowsExecuted = statement.executeUpdate(sqlStatement);
          statement.close();
          if ((rowsExecuted != 1)
               && !(sqlStatement.substring(0,5).equalsIgnoreCase("begin")))
          {
            conn.rollback();
            throw new WarehouseException(
                   "Unable to store the BusinessObject in the warehouse ss.\n"
                       +"statement: " + sqlStatement);
          }
        }
      }
      conn.commit();
    }
    catch (SQLException e)
    {
      // Any SQLException discards every instruction in the list.
      conn.rollback();
      throw new WarehouseException(
        "Unable to execute storage instructions.\n"
          + e.getMessage()
          + "Statement: \n" + currentStatement);
    }
    finally
    {
      cleanupStatementAndConnection(statement, conn);
    }
  }

  /**
   * Appends instructions in this order: removals of children dropped from this object
   * (conventional children only), then this object's own instruction, then its children
   * depth-first in field order. Objects that are not yet stored get an id before any builder runs,
   * so the instructions below see the generated id. A behavior type other than 2, 3 or 4 adds
   * nothing for the object itself, but its children are still visited.
   */
  protected void getStorageInstructionsUsingValues(BusinessObjectValues values,
                                                   ArrayList storageInstructions)
    throws WarehouseException
  {
    // remove existing children if necessary
    List removedChildren = values.getRemovedChildObjectValues();
    if (removedChildren != null)
    {
      BusinessObjectValues childValues = null;
      BusinessObjectBehavior childBehavior = null;
      Collection removalInstructions = null;
      Iterator children = removedChildren.iterator();
      while (children.hasNext())
      {
        childValues = (BusinessObjectValues)children.next();
        childBehavior = getBehavior(childValues.getName());
        // Only type 2 children produce removals; a removed child of another type is left
        // unchanged.
        switch (childBehavior.getType())
        {
          case 2:
          {
            removalInstructions = getRemovalInstructionsForBusinessObjectValues(childValues);
            if (removalInstructions != null)
              storageInstructions.addAll(removalInstructions);
            break;
          }
        }
      }
    }
    BusinessObjectBehavior behavior = getBehavior(values.getName());
    SQLWarehouseAssemblyInstructions assembly =
          (SQLWarehouseAssemblyInstructions)getWarehouseAssembly(values.getName());

    // ensure id is generated and set if necessary
    if (!values.hasBeenStored())
      assembly.generateAndSetId(values);

    // 2: conventional, 3: transaction, 4: accumulator
    switch (behavior.getType())
    {
      case 2:
      {
        // Objects marked stored, for example those returned by a locate, are updated; new ones are
        // inserted.
        if (values.hasBeenStored())
        {
          storageInstructions.addAll(
                   createUpdateInstructionsForConventionalObjectValues(assembly, values));
        } 
        else
        {
          storageInstructions.addAll(
                      createInsertInstructionsForConventionalObjectValues(assembly, values));
        }
        break;
      }
      case 3:
      {
        storageInstructions.addAll(
          createStorageInstructionsForTransactionObjectValues(assembly, values));
        break;
      }
      case 4:
      {
        storageInstructions.addAll(
              createStorageInstructionsForAccumulatorObjectValues(assembly, values));
      }
    }

    // getting instructions for chidren
    BusinessObjectFieldDefinition fieldDef;
    CollectionFieldDefinition containerDef;
    Iterator children;
    BusinessObjectValues childValues = null;
    Collection childValuesCollection;
    List boFields = behavior.getBusinessObjectFieldDefinitions();
    for (int i = 0; i < boFields.size(); i ++)
    {
      // Any entry that is not a BusinessObjectFieldDefinition is treated as a
      // CollectionFieldDefinition.
      if (boFields.get(i) instanceof BusinessObjectFieldDefinition)
      {
        fieldDef = (BusinessObjectFieldDefinition)boFields.get(i);
        childValues = (BusinessObjectValues)values.getFieldValue(fieldDef.getName());
        if (childValues != null)
          getStorageInstructionsUsingValues(childValues, storageInstructions);
      }
      else   // CollectionFieldDefinition
      {
        containerDef = (CollectionFieldDefinition)boFields.get(i);
        childValuesCollection = (Collection)values.getFieldValue(containerDef.getName());
        if (childValuesCollection == null)
          continue;
        children = childValuesCollection.iterator();
        while (children.hasNext())
        {
          childValues = (BusinessObjectValues)children.next();
          // Null elements inside a child collection are skipped.
          if (childValues != null)
            getStorageInstructionsUsingValues(childValues, storageInstructions);
        }
      }
    }
  }

  /**
   * For example, values [a, b] yield a's tree of instructions followed by b's, and they are
   * committed together or not at all.
   */
  public void storeValuesAsTransaction(BusinessObjectValues[] values)
    throws WarehouseException
  {
    ArrayList storageInstructions = new ArrayList();
    for (int i = 0; i < values.length; i ++)
      getStorageInstructionsUsingValues(values[i], storageInstructions);
    executeStorageInstructions(storageInstructions);
  }

  /**
   * A non-conventional object gives null, which leaves the set empty; a connection is still opened
   * and released, but no delete runs.
   */
  public void removeValues(BusinessObjectValues objectToRemove)
    throws WarehouseException
  {
    List removalInstructions =
      getRemovalInstructionsForBusinessObjectValues(objectToRemove);
    Set instructionsSet = new HashSet(1);
    if (removalInstructions != null)
      instructionsSet.add(removalInstructions);
    executeRemovalInstructionsSet(instructionsSet);
  }

  /**
   * Locates the matching objects and builds one removal list for each conventional one. Each list
   * commits separately, in the set's iteration order, which need not follow the located order.
   */
  public void removeValues(Locator locator)
    throws WarehouseException
  {
    List objectsToRemove = locateValues(locator);
    Set instructionSets = new HashSet(objectsToRemove.size());
    for (int i = 0; i < objectsToRemove.size(); i ++)
    {
      List removalInstructions = getRemovalInstructionsForBusinessObjectValues(
                                       (BusinessObjectValues)objectsToRemove.get(i));
      if (removalInstructions != null)
        instructionSets.add(removalInstructions);
    }
    executeRemovalInstructionsSet(instructionSets);
  }

  /**
   * For each business-object field, singular or collection, it locates children of the contained
   * type using a locator keyed on the common fields, with values taken from this object.
   * Collection fields receive the full list, possibly empty. A singular field receives its one
   * child, no entry when there are none, and an exception when there are several. The lookups run
   * on the caller's connection.
   */
  protected Map locateAndBuildChildObjectFields(BusinessObjectValues fieldValues,
                                                SQLWarehouseConnection conn)
    throws WarehouseException
  {
    BusinessObjectBehavior behavior = getBehavior(fieldValues.getName());

    // locate and build children of this object
    FieldDefinition definition, parentDefinition;
    BusinessObjectFieldDefinition boFieldDef;
    String containedObjectType;
    Iterator commonFieldNames;
    String commonField;
    BusinessObjectBehavior containedObjectBehavior;
    FieldDefinition commonFieldDef;
    Locator childObjectLocator;
    List boFieldDefs = behavior.getBusinessObjectFieldDefinitions();
    HashMap childObjectFieldValues = new HashMap(boFieldDefs.size());
    List childObjects = null;
    for (int i = 0; i < boFieldDefs.size(); i ++)
    {
      parentDefinition = (FieldDefinition)boFieldDefs.get(i);
      definition = parentDefinition;
      // A collection field is unwrapped to its element definition, which names the child type.
      if (definition instanceof CollectionFieldDefinition)
        definition = ((CollectionFieldDefinition)definition).getCollectionType();
      boFieldDef = (BusinessObjectFieldDefinition)definition;
      containedObjectType = boFieldDef.getBusinessObjectType();
      if (containedObjectType == null) continue;
      containedObjectBehavior = getBehavior(containedObjectType);
      childObjectLocator = new Locator(containedObjectType);
      // Common fields with no bin in the child's assembly are skipped, not rejected.
      childObjectLocator.setIgnoreUnmappedFields(true);
      commonFieldNames = boFieldDef.getCommonFields().iterator();
      while (commonFieldNames.hasNext())
      {
        commonField = (String)commonFieldNames.next();
        commonFieldDef = containedObjectBehavior.getField(commonField);
        // Common fields the child behavior does not define are not used as keys.
        if (commonFieldDef == null)
          continue;
        childObjectLocator.addKey(commonFieldDef,
                  fieldValues.getFieldValue(commonField));
      }
      childObjects = locateValues(childObjectLocator, null, conn);
      if (parentDefinition instanceof CollectionFieldDefinition)
      {
        childObjectFieldValues.put(parentDefinition.getName(), childObjects);
      } else
      {
        if (childObjects.size() > 1)
          throw new WarehouseException("Singular BusinessObject Field: "
                + parentDefinition.getName()
                + " in BusinessObject: " + fieldValues.getName()
                + " contains " + childObjects.size() + " children.  There "
                + "should be only one child object.");
        if (childObjects.size() == 1)
          childObjectFieldValues.put(parentDefinition.getName(), childObjects.get(0));
      }
    }
    return childObjectFieldValues;
  }

  /**
   * Builds one values object from the current row. LONG columns are read first as character
   * streams and collected into strings; every other column is then set through getObject. Columns
   * whose names map to no field are ignored.
   */
  protected BusinessObjectValues createBOValuesFromResultSet(
                                   SQLWarehouseAssemblyInstructions assembly,
                                   ResultSet shelfContents,
                                   ArrayList binNamesForLong,
                                   SQLWarehouseConnection existingConnToUse)
    throws SQLException, WarehouseException
  {
    // assemble business object values
    ResultSetMetaData rsltDetails = shelfContents.getMetaData();
    BusinessObjectBehavior behavior = getBehavior(assembly.getBusinessObjectName());
    BusinessObjectValues fieldValues = new BusinessObjectValues(behavior);

    // processing longs first
    String binName, fieldName;
    Reader binLong;
    int c;
    StringBuffer longValue;
    for (int i = 0; i < binNamesForLong.size(); i ++)
    {
      binName = (String)binNamesForLong.get(i);
      fieldName = assembly.getFieldNameForBinName(binName);
      if (fieldName != null)
      {
        binLong = shelfContents.getCharacterStream(binName);
        if (binLong == null)
          fieldValues.setFieldValue(fieldName, null);
        else
        {
          longValue = new StringBuffer();
          try {
            c = binLong.read();
            // Characters are appended while read returns a positive value; -1 marks the end of the
            // stream.
            while (c > 0)
            {
              longValue.append((char)c);
              c = binLong.read();
            }
          } catch (IOException e) {
            throw new WarehouseException("error reading long value in Rnet Warehouse."
                                         + "/nbin name: " + binName
                                         + "/nerror: ", e);
          }
          fieldValues.setFieldValue(fieldName, longValue.toString());
        }
      }
    }

    // continue processing remaining values
    for (int i = 1; i <= rsltDetails.getColumnCount(); i ++)
    {
      binName = rsltDetails.getColumnName(i);
      // LONG columns were already consumed as streams above and are not read again.
      if (!binNamesForLong.contains(binName))
      {
        fieldName = assembly.getFieldNameForBinName(binName);
        if (fieldName != null)
          fieldValues.setFieldValue(fieldName, shelfContents.getObject(binName));
      }
    }

    return fieldValues;
  }

  /**
   * Runs the query, detects LONG columns by type name, and builds up to the locator's maximum
   * number of values. Each one is marked as stored, so saving it later updates it (type 2) or
   * skips it (type 3). When the locator asks for children, they are resolved afterwards on the
   * same connection.
   */
  protected List assembleBusinessObjectValuesFromLocateInstructions(SQLWarehouseAssemblyInstructions assembly,
    String locateInstructions,
    Locator locator,
    SQLWarehouseConnection existingConnToUse)
    throws WarehouseException
  {
    SQLWarehouseConnection conn = null;
    ResultSet shelfContents = null;
    Statement statement = null;
    try
    {
      if (existingConnToUse == null)
        conn = getConnection();
      else conn = existingConnToUse;

      statement = conn.createStatement();
      // A driver row limit is set only when there is no sorting. With sort fields, the count check
      // in the loop below is the only cap, for example stopping after 10 rows of a fully sorted
      // result.
      if ( locator.getMaxReturnSize() > 0 && locator.getSortFields().size()==0)
      {
        statement.setMaxRows(locator.getMaxReturnSize());
      }
      shelfContents = statement.executeQuery(locateInstructions);

      ArrayList binNamesForLong;
      ArrayList assembledBusinessObjectValues;
      ResultSetMetaData rsltDetails = shelfContents.getMetaData();

      // find bin names that are "LONG"
      binNamesForLong = new ArrayList();
      for (int i = 1; i <= rsltDetails.getColumnCount(); i ++)
        if (rsltDetails.getColumnTypeName(i).equals("LONG"))
          binNamesForLong.add(rsltDetails.getColumnName(i));

      // assemble business objects values for the result set
      int maxReturnSize = (locator.getMaxReturnSize() > 0) ?
              locator.getMaxReturnSize() : Integer.MAX_VALUE;
      // The fetch size serves only as the list's starting capacity.
      assembledBusinessObjectValues = new ArrayList(shelfContents.getFetchSize());
      BusinessObjectValues fieldValues;
      int count = 0;
      while (shelfContents.next() && count < maxReturnSize)
      {
        count ++;
        fieldValues = createBOValuesFromResultSet(assembly, shelfContents,
                             binNamesForLong, conn);
        fieldValues.setHasBeenStored();
        assembledBusinessObjectValues.add(fieldValues);
      }

      // The cursor and statement are closed before child resolution, so the child queries on the
      // same connection run without this cursor open.
      try
      {
        shelfContents.close();
        statement.close();
      } catch (SQLException closeEx) { }

      // resolve children
      if (locator.isLocatingChildren())
      {
        Map childObjectFields;
        for (int i = 0; i < assembledBusinessObjectValues.size(); i ++)
        {
          fieldValues = (BusinessObjectValues)
                    assembledBusinessObjectValues.get(i);
          // Marked before the lookup; a lookup that throws still leaves the flag set.
          fieldValues.setChildFieldsInitialized(true);
          childObjectFields = locateAndBuildChildObjectFields(fieldValues, conn);
          if (childObjectFields != null)
            fieldValues.setMultipleFieldValues(childObjectFields);
        }
      }

      return assembledBusinessObjectValues;

    } catch (SQLException sqlEx) {
      throw new PortalFrameworkRuntimeException("Error locating in warehouse: "
            + getName() + "\nQuery String: " + locateInstructions, sqlEx);
    } finally {
      // A borrowed connection is left open and unreleased for the caller.
      if (shelfContents != null)
        try { shelfContents.close(); } catch (SQLException closeEx) { }
      if (existingConnToUse == null)
        cleanupStatementAndConnection(statement, conn);
    }
  }

  /**
   * The public form opens its own connection, which is released after the locate and any child
   * lookups finish.
   */
  public List locateValues(Locator locator, Set fieldnames)
    throws WarehouseException
  { return locateValues(locator, fieldnames, null); }

  /**
   * Child lookups call this form with the parent's connection, so a whole object tree is read on
   * one connection.
   */
  private List locateValues(Locator locator, Set fieldnames, SQLWarehouseConnection existingConToUse)
    throws WarehouseException
  {
    SQLWarehouseAssemblyInstructions assembly =
          (SQLWarehouseAssemblyInstructions)getWarehouseAssembly(locator.getBusinessObjectName());
    String warehouseFindingInstructions = createFindingInstructions(assembly,
                                                    locator, fieldnames);
    List assembledObjectValues = assembleBusinessObjectValuesFromLocateInstructions(
                                  assembly, warehouseFindingInstructions, locator, existingConToUse);
    return assembledObjectValues;
  }

}
