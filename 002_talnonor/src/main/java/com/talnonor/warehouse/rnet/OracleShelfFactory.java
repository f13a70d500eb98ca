/*
 * Builds a Shelf for one table by reading the Oracle data dictionary through
 * warehouse.fetchInformation, with every query limited to the warehouse's schema owner. makeShelf
 * first confirms that the upper-cased table exists. It then reads the table's columns from
 * all_tab_columns and its primary key columns from all_constraints and all_cons_columns, and adds
 * one bin per column. Query results are read as lists of HashMaps keyed by upper-case column
 * names. makeShelf is synchronized, so concurrent calls on one factory build shelves one at a
 * time.
 */
package com.talnonor.warehouse.rnet;

import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.sql.Shelf;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A Factory that uses the connection to the database to determine the database structure, translate
 * that to the warehouse definition, then build a Shelf.
 *
 */
public class OracleShelfFactory {

    private final RnetWarehouse warehouse;
    
    public OracleShelfFactory(RnetWarehouse warehouse) {
        this.warehouse = warehouse;
    }

    public synchronized Shelf makeShelf(String shelfName)
        throws WarehouseException
    {
        // The name returned is the dictionary's spelling, which is used for every later query and
        // as the shelf name.
        String tableName = findTableName(shelfName);

        ArrayList tableColumns = findTableColumns(tableName);

        HashSet primaryKeyColumns = findPrimaryKeyColumns(tableName);

        Shelf newShelf = new Shelf(tableName);

        for (int i = 0; i < tableColumns.size(); i++) {
            HashMap currentColumn = (HashMap)tableColumns.get(i);
            // The key flag relies on both dictionary views reporting the same column name string.
            boolean primaryKey =
                primaryKeyColumns.contains(currentColumn.get("COLUMN_NAME"));

            // Only the exact string Y in NULLABLE makes the bin nullable; Oracle reports N for NOT
            // NULL columns.
            newShelf.addBin(
                    (String)currentColumn.get("COLUMN_NAME"),
                    getJDBCDataTypeFromDataTypeName(
                            (String)currentColumn.get("DATA_TYPE")
                    ),
                    (String)currentColumn.get("DATA_DEFAULT"),
                    "Y".equals((String)currentColumn.get("NULLABLE")),
                    primaryKey
            );
        }

        return newShelf;
    }

    /**
     * Matches are exact and case-sensitive; any other type name, such as NVARCHAR2 or
     * TIMESTAMP(6), maps to Types.NULL.
     */
    private int getJDBCDataTypeFromDataTypeName(String dataTypeName) {
        if (dataTypeName.equals("VARCHAR2")) {
            return Types.VARCHAR;
        } else if (dataTypeName.equals("NUMBER")) {
            return Types.NUMERIC;
        } else if (dataTypeName.equals("INTEGER")) {
            return Types.INTEGER;
        } else if (dataTypeName.equals("BLOB")) {
            return Types.BLOB;
        } else if (dataTypeName.equals("CHAR")) {
            return Types.CHAR;
        } else if (dataTypeName.equals("CLOB")) {
            return Types.CLOB;
        } else if (dataTypeName.equals("DATE")) {
            return Types.DATE;
        } else if (dataTypeName.equals("LONG")) {
            // Oracle LONG holds character data, hence LONGVARCHAR.
            return Types.LONGVARCHAR;
        }
        return Types.NULL;
    }

    /**
     * Escapes a value for use inside a quoted SQL string literal.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        // Each quote is doubled, so A'B becomes A''B and stays inside the quoted literal.
        return value.replace("'", "''");
    }

    private HashSet findPrimaryKeyColumns(String tableName) throws WarehouseException {
        ArrayList primaryKeySelectReturn =
            warehouse.fetchInformation(
                "select CONSTRAINT_NAME"
                  + " from all_constraints"
                  + " where table_name = '"
                  + escapeLiteral(tableName)
                  + "' and constraint_type = 'P'"
                  + " and owner = '"
                  + escapeLiteral(warehouse.getSchemaOwner())
                  + "'"
            );

        // A table with no primary key constraint yields an empty set, so no bin is flagged as a
        // key.
        if (primaryKeySelectReturn.size() == 0) {
            return new HashSet(0);
        }

        // Only the first row is read; Oracle allows at most one primary key constraint per table.
        String primaryKeyName =
            (String)((HashMap)primaryKeySelectReturn.get(0)).get("CONSTRAINT_NAME");

        // The selected column_Name is still read back below under the key COLUMN_NAME.
        ArrayList primaryKeyColumnsSelectReturn =
            warehouse.fetchInformation(
                "select column_Name"
                + " FROM all_cons_columns"
                + " where table_name = '"
                + escapeLiteral(tableName)
                + "' and constraint_name = '"
                + escapeLiteral(primaryKeyName)
                + "' and owner = '"
                + escapeLiteral(warehouse.getSchemaOwner())
                + "'"
                + " order by position"
            );

        // The HashSet drops the position order requested by the query; only membership is used.
        HashSet primaryKeyColumns = new HashSet();
        String currentKey;
        for (Iterator it = primaryKeyColumnsSelectReturn.iterator(); it.hasNext();) {
            currentKey = (String)((HashMap)it.next()).get("COLUMN_NAME");
            primaryKeyColumns.add(currentKey);
        }

        return primaryKeyColumns;
    }

    private ArrayList findTableColumns(String tableName) throws WarehouseException {
        ArrayList tableColumns =
            warehouse.fetchInformation(
                  "select * from all_tab_columns"
                    + " where table_name = '"
                    + escapeLiteral(tableName)
                    + "' and owner = '"
                    + escapeLiteral(warehouse.getSchemaOwner())
                    + "'"
            );

        // Finding no columns, for instance when the owner's table is not visible in
        // all_tab_columns, is treated as an error rather than producing an empty shelf.
        if (tableColumns.size() == 0) {
            throw new WarehouseException("Cannot build Warehouse Shelf.  "
                    + "Unable to locate physical table columns for table: " + tableName);
        }
        return tableColumns;
    }

    private String findTableName(String shelfName)
        throws WarehouseException
    {
        // The shelf name is upper-cased to match how Oracle stores unquoted identifiers, so a
        // table created with a quoted mixed-case name is not found.
        ArrayList tableExistsResults =
            this.warehouse.fetchInformation(
                    "select table_name from all_tables"
                    + " where table_name = '"
                    + escapeLiteral(shelfName.toUpperCase())
                    + "' and owner = '"
                    + escapeLiteral(this.warehouse.getSchemaOwner())
                    + "'"
                );

        // Exactly one row is required; all_tables holds at most one row per owner and name, so the
        // else branch means the table is absent or not visible.
        if (tableExistsResults.size() == 1) {
            return ((HashMap)tableExistsResults.get(0)).get("TABLE_NAME").toString ();
        } else {
            throw new WarehouseException("Cannot build RnetWarehouse Shelf.  "
                    + "Physical table: "
                    + this.warehouse.getSchemaOwner()
                    + "."
                    + shelfName.toUpperCase()
                    + " does not exist.");
        }
    }
}
