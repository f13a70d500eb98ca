package com.talnonor.ssw.kronos.businessobjects;

import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseAssemblyInstructions;
import com.talnonor.warehouse.sql.ShelfIdGenerator;

/**
 * Gives a new object without an id the next id of its table, since MS Access keeps no sequences:
 * one more than the greater of the table's highest id and the last id given out here, so several
 * new objects stored in one transaction get different ids. Ids are generated while the storage
 * instructions are built, before the warehouse takes its single connection.
 */
class NextIdGenerator implements ShelfIdGenerator {

    private final String fieldName;
    private final String maxIdQuery;
    /**
     * The last id handed out here, 0 until the first one; it only ever grows.
     */
    private int lastId = 0;

    NextIdGenerator(String fieldName, String tableName, String columnName) {
        this.fieldName = fieldName;
        this.maxIdQuery = "SELECT MAX(" + columnName + ") FROM " + tableName;
    }

    /**
     * Synchronized so that calls sharing this generator never read and raise lastId at the same
     * time.
     */
    public synchronized void generateAndSetId(BusinessObjectValues values,
                                              SQLWarehouseAssemblyInstructions assembly) {
        // An id that is already set is kept, so stored objects are never renumbered.
        if (values.getFieldValue(fieldName) == null) {
            Number maxId = (Number) ((SQLWarehouse) assembly.getWarehouse()).fetchSingleValue(maxIdQuery);
            // With MAX 41, two new objects get 42 and then 43 even before either is written; on an
            // empty table MAX is null and numbering starts at 1.
            lastId = Math.max(lastId, (maxId == null) ? 0 : maxId.intValue()) + 1;
            values.setFieldValue(fieldName, new Integer(lastId));
        }
    }
}
