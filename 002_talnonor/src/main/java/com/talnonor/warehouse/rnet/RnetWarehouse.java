package com.talnonor.warehouse.rnet;

import com.talnonor.businessobject.BusinessObjectBehavior;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.util.StringUtil;
import com.talnonor.config.ConfigSet;
import com.talnonor.warehouse.WarehouseAssemblyInstructions;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.sql.SQLBlock;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;
import com.talnonor.warehouse.sql.SQLWarehouseConnection;
import com.talnonor.warehouse.sql.SQLWarehouseConnectionManager;
import com.talnonor.warehouse.sql.Shelf;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A Data Warehouse that interacts with a Retailing database model.
 */
public class RnetWarehouse extends SQLWarehouse {

    private SQLWarehouseConnectionManager daConnectionManager;
    private final OracleShelfFactory shelfFactory = new OracleShelfFactory(this);

    private int hqSiteNo;
    private String schemaOwner;

    public RnetWarehouse (String warehouseName) throws WarehouseException {
        super(warehouseName);
    }

    /**
     * The list returned by the superclass is extended in place, so it must be mutable. Attribute
     * statements always follow the base-table statements.
     */
    public List createUpdateInstructionsForConventionalObjectValues(SQLWarehouseAssemblyInstructions assembly, BusinessObjectValues values) throws WarehouseException {
        RnetAssemblyInstructions rnetAssembly = (RnetAssemblyInstructions) assembly;

        // get updates to base table first
        List updateInstructions = super.createUpdateInstructionsForConventionalObjectValues(assembly, values);

        // add the storage instructions for the mapped attribute fields
        updateInstructions.addAll(createStorageInstructionsForMappedAttributes(rnetAssembly, values));

        return updateInstructions;
    }

    /**
     * Fetches the next sequence value for the given sequence.
     * @param sequence
     */
    public Integer fetchNextSequenceValue(String sequence) {
        BigDecimal nextSeqNo = (BigDecimal) fetchSingleValue
                ("SELECT " + sequence + ".nextval FROM dual");
        // intValue keeps only the low 32 bits, so sequence values above Integer.MAX_VALUE come
        // back wrapped. Each call advances the sequence, even if the value is never used.
        return new Integer(nextSeqNo.intValue());
    }

    /**
     * Determines whether there are any subsidiary field definitions
     * that are mapped to attribute definitions, and if so fetches
     * them and sets their values on the supplied Business Object
     * Values.
     */
    protected void locateAndSetMappedAttributeFields(RnetAssemblyInstructions assembly, BusinessObjectValues values, SQLWarehouseConnection existingConnToUse)
            throws WarehouseException {

        // get fieldDefinition
        BusinessObjectBehavior behavior = getBehavior(values.getName());

        // loop through the list of attribute fields and set their
        // values
        if (assembly.hasMappedAttributes()) {
            List attributeFields = assembly.getFieldNamesMappedToAttributes();
            for (int i = 0; i < attributeFields.size(); i++) {
                String attributeField = (String) attributeFields.get(i);
                // Mapped fields that this behavior does not define are skipped.
                if (behavior.hasField(attributeField)) {
                    // create the attribute where clause
                    String attributeWhereClause =
                            generateAttributeWhereClause(attributeField, values, assembly, behavior);

                    // get the attribute and set its value
                    String attributeFindingInstruction =
                            "select attribute_value from "+assembly.getAttributeShelfName()+
                            " where "+attributeWhereClause;
                    values.setFieldValue(attributeField,
                                         // TODO: Pass in the existing connection
                            fetchSingleValue(attributeFindingInstruction));
                }
            }
        }
    }

    /**
     * If there are any subsidiary field definitions mapped to attribute
     * definitions, the storage instructions for their associated
     * changed attributes are generated and returned in a new list.
     * Otherwise an empty list is returned.
     */
    protected List createStorageInstructionsForMappedAttributes(RnetAssemblyInstructions assembly, BusinessObjectValues values)
            throws WarehouseException {

        // don't do anything unless there are attributes to handle
        if (!assembly.hasMappedAttributes()) {
            // A fresh empty list rather than null, so callers can addAll it directly.
            return new ArrayList(0);
        } else {
            // list to hold created instructions
            List storageInstructions = null;

            // get fieldDefinition
            BusinessObjectBehavior behavior = getBehavior(values.getName());

            // loop through list of changed fields and add their storage
            // instructions
            List attributeFields = assembly.getFieldNamesMappedToAttributes();
            storageInstructions = new ArrayList(attributeFields.size());
            for (int i = 0; i < attributeFields.size(); i++) {
                String attributeField = (String) attributeFields.get(i);
                // Only fields the behavior defines and that are in the changed set produce a
                // statement. The list can therefore be empty even when attributes are mapped, and
                // an unchanged attribute is never rewritten.
                if (behavior.hasField(attributeField) &&
                        values.getChangedFields().contains(attributeField)) {

                    // get the attribute data...
                    String attributeId =
                            assembly.getAttributeIdForFieldName(attributeField);
                    FieldDefinition fieldDef = behavior.getField(attributeField);
                    String attributeSQLValue = fieldDef.getSQLStringValue(values.getFieldValue(attributeField));

                    // create the attribute where clause
                    String attributeWhereClause =
                            generateAttributeWhereClause(attributeField, values, assembly, behavior);

                    // create the storage instructions if necessary. if the
                    // value is null, then we destroy the record. otherwise,
                    // we need to check to see if the record already exists
                    // and, if not, create it.
                    String attributeStorageInstructions = null;
                    // A non-null value becomes one anonymous PL/SQL block. The block updates the
                    // existing attribute row and inserts it only when SQL%rowcount shows no row
                    // was updated. A null value deletes the row instead, so clearing a field
                    // removes its attribute rather than storing null.
                    if (values.getFieldValue(attributeField) != null) {
                        // create an update statement to change the value if
                        // necessary
                        String updateStatement = "update " + assembly.getAttributeShelfName()
                                + " set " + assembly.getAttributeShelfName()
                                + ".ATTRIBUTE_VALUE = " + attributeSQLValue
                                + " where " + attributeWhereClause + "; ";

                        // create an insert statement to create the attribute if
                        // necessary
                        List insertBins = new ArrayList();
                        List insertValues = new ArrayList();

                        // handle key attribute information first
                        String[] keyBins = assembly.getAttributeShelfKeyBinNames();
                        for (int k = 0; k < keyBins.length; k++) {
                            String fieldName = assembly.getFieldNameForBinName(keyBins[k]);
                            FieldDefinition keyFieldDef = behavior.getField(fieldName);
                            insertBins.add(keyBins[k]);
                            insertValues.add(keyFieldDef.getSQLStringValue(values.getFieldValue(fieldName)));
                        }

                        // add functional area
                        insertBins.add(assembly.getFunctionalAreaBinName());
                        // insertBins and insertValues are filled in lockstep and joined
                        // separately, so every add to one needs a matching add to the other at the
                        // same position. The functional area goes in quoted as a string literal
                        // and the attribute id unquoted, the same way the where clause compares
                        // them.
                        insertValues.add("'" + assembly.getAttributeFunctionalArea() + "'");

                        // add attribute_id
                        insertBins.add(assembly.getAttributeIdBinName());
                        insertValues.add(attributeId);

                        // add attribute_value
                        insertBins.add(assembly.getAttributeShelfName() + ".ATTRIBUTE_VALUE");
                        // The value column is qualified with the shelf name, matching the target
                        // of the update statement's SET.
                        insertValues.add(attributeSQLValue);

                        String insertStatement =
                                " insert into " + assembly.getAttributeShelfName()
                                + " (" + StringUtil.convertListToCommaDelimitedString(insertBins) + ")"
                                + " values ("
                                + StringUtil.convertListToCommaDelimitedString(insertValues)
                                + ");";

                        // create the full update statement
                        attributeStorageInstructions = "BEGIN " + updateStatement +
                                " IF SQL%rowcount = 0 THEN " +
                                insertStatement +
                                " END IF; " +
                                "END; ";
                    } else {
                        // create a delete statement
                        attributeStorageInstructions = "BEGIN delete " + assembly.getAttributeShelfName()
                                + " where " + attributeWhereClause + "; "
                                + "END; ";
                    }

                    // add completed statement to list
                    storageInstructions.add(attributeStorageInstructions);
                }
            }

            return storageInstructions;
        }
    }

    /**
     * Generates the where clause for a mapped field attribute
     */
    protected String generateAttributeWhereClause(
            String attributeField, BusinessObjectValues values,
            RnetAssemblyInstructions assembly, BusinessObjectBehavior behavior) {

        // create a string buffer to hold the built clause
        StringBuffer attributeWhereClause =
                new StringBuffer (assembly.getFunctionalAreaBinName()
                + " = '" + assembly.getAttributeFunctionalArea() + "' "
                + "AND " + assembly.getAttributeIdBinName() + " = "
                + assembly.getAttributeIdForFieldName(attributeField));

        // get statement that fetches mapped field data
        String[] attributeKeys = assembly.getAttributeShelfKeyBinNames();
        // Key bins whose mapped field the behavior lacks are left out of the clause. With one key
        // bin the result reads "<area bin> = '<area>' AND <id bin> = <id> AND <key bin> =
        // <value>".
        for (int i = 0; i < attributeKeys.length; i++) {
            // get the field name for the key bin name, and then get the
            // field from the behavior and create the new where clause
            // portion
            String keyField = assembly.getFieldNameForBinName(attributeKeys[i]);
            if (behavior.hasField(keyField)) {
                FieldDefinition fieldDef = behavior.getField(keyField);
                attributeWhereClause.append(" AND " + attributeKeys[i] + " = "
                        + fieldDef.getSQLStringValue(values.getFieldValue(keyField)));
            }
        }

        // return the completed where clause
        return attributeWhereClause.toString();
    }

    public String getRNIValueForReports(String rnetUser, String rnetUserPassword, String siteNumber)
    {
        SQLWarehouseConnection conn = this.getConnection();

        return RetailNetSecuredUserHelpers.getRNIValueForReports
                (conn.getSqlConnection(), rnetUser, rnetUserPassword, siteNumber)
                        ;
    }

    /**
     * A hook for addressing any class-level startup issues. Requires a few startup variables
     *
     */
    public void initialize(ConfigSet config) {
        super.initialize(config);


        // Built before the HQ site query below; getConnectionManager returns null until this line
        // has run.
        daConnectionManager = new ApacheDBCPConnectionManager(this,config);

        // fetch the hq sit no and cache it
        try {
            // setup and execute the sql block call to determine the hq
            // site no
            SQLBlock hqSiteBlock =
                    new SQLBlock("begin ? := tmxgbl.hq_site_no; end;");
            hqSiteBlock.addOutParam(1, Types.NUMERIC);
            executeSQLBlock(hqSiteBlock);
            // If the block fails, the exception is only logged and hqSiteNo stays 0, so
            // getHqSiteNo returns 0 rather than throwing.
            hqSiteNo = ((java.lang.Number) hqSiteBlock.getReturnParam(1)).intValue();
            System.out.println("RnetWarehouse (" + getName() + "): HQ Site " + hqSiteNo);
        } catch(Exception e) {
            System.out.println("RnetWarehouse (" + getName() + "): Unable to determine HQ Site Number");
        }
    }

    /**
     * Hook for this kernel's assembly instructions class
     * @param businessObjectType
     */
    public WarehouseAssemblyInstructions makeWarehouseAssemblyInstructions (String businessObjectType) {
        return new RnetAssemblyInstructions (businessObjectType, this);
    }

    public SQLWarehouseConnectionManager getConnectionManager () {
        return daConnectionManager;
    }

    public Shelf makeNewShelf (String shelfName) throws WarehouseException {
        return shelfFactory.makeShelf(shelfName);
    }

    /**
     * @return schemaOwner
     */
    String getSchemaOwner() {
        return schemaOwner;
    }

    /**
     * Sets up the schema owner name.  Needs to be called by the connection manager
     * after it has determined the schema owner
     * @param schemaOwner name of the schema owner to use
     */
    void setSchemaOwner(String schemaOwner) {

        // Stored in upper case, which is how Oracle reports unquoted identifiers; a null argument
        // throws NullPointerException. The connection manager first sets the database user here
        // and may then replace it with the secured schema owner.
        this.schemaOwner = schemaOwner.toUpperCase();
    }

    // Adds the subsidiary fields mapped to attributes to the values read
    // from the result set.
    protected BusinessObjectValues createBOValuesFromResultSet (SQLWarehouseAssemblyInstructions assembly, ResultSet shelfContents, ArrayList binNamesForLong, SQLWarehouseConnection existingConnToUse) throws SQLException, WarehouseException {
        BusinessObjectValues fieldValues = super.createBOValuesFromResultSet(assembly, shelfContents, binNamesForLong, existingConnToUse);
        // This runs after the base values are read because the attribute where clause takes its
        // key values from fieldValues. Called earlier, those keys would not yet be set.
        locateAndSetMappedAttributeFields((RnetAssemblyInstructions) assembly, fieldValues, existingConnToUse);
        return fieldValues;
    }

    /**
     * As with updates, the base insert comes first in the list and the attribute statements are
     * appended to the superclass's mutable list.
     */
    public List createInsertInstructionsForConventionalObjectValues (SQLWarehouseAssemblyInstructions assembly, BusinessObjectValues values) throws WarehouseException {

        RnetAssemblyInstructions rnetAssembly = (RnetAssemblyInstructions) assembly;

        // get insert statement first
        List insertInstructions =  super.createInsertInstructionsForConventionalObjectValues(assembly, values);

        // add the storage instructions for the mapped attribute fields
        insertInstructions.addAll(createStorageInstructionsForMappedAttributes(rnetAssembly, values));

        return insertInstructions;
    }

    /**
     * Returns the HQ site no.
     */
    public int getHqSiteNo() {
        return hqSiteNo;
    }
}
