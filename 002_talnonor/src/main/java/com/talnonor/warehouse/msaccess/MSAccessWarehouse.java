/*
 * Exposes a Microsoft Access database as a warehouse whose shelves are all built up front from
 * JDBC metadata. initialize creates the single-connection manager and then calls makeAllShelves.
 * makeAllShelves lists the user tables and, for each one, reads its key index columns and then its
 * columns, adding one bin per column. Every metadata helper takes a connection with getConnection
 * and, in its finally block, closes its result set and passes the connection to
 * cleanupStatementAndConnection. Because the manager allows only one connection in use, the
 * helpers must run one after another and never nest. makeNewShelf refuses every request, so only
 * tables present at initialize get shelves.
 */
package com.talnonor.warehouse.msaccess;

import com.talnonor.config.ConfigSet;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.warehouse.WarehouseAssemblyInstructions;
import com.talnonor.warehouse.WarehouseException;
import com.talnonor.warehouse.sql.SQLWarehouse;
import com.talnonor.warehouse.sql.SQLWarehouseConnection;
import com.talnonor.warehouse.sql.SQLWarehouseConnectionManager;
import com.talnonor.warehouse.sql.Shelf;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A version of the Warehouse that allows connections to MS Access.
 * 
 */
public class MSAccessWarehouse extends SQLWarehouse {
    /**
     * Assigned only in initialize, so getConnectionManager returns null on a warehouse that has
     * not been initialized.
     */
    private MSAccessConnectionManager connectionManager;

    /**
     * Warehouse Constructor
     * @param warehouseName
     */
    public MSAccessWarehouse(String warehouseName) {
        // No connection is opened and no shelf is built here; both wait for initialize.
        super(warehouseName);
    }

    public SQLWarehouseConnectionManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * Always fails: all shelves are pre-built when the warehouse is initialized.
     * @param tableName
     * @throws WarehouseException
     */
    public Shelf makeNewShelf(String tableName) throws WarehouseException {
        // Thrown for every name, because the shelf list is fixed by makeAllShelves during
        // initialize; a table created afterwards never gets a shelf.
        throw new WarehouseException("Unable to make shelf " + tableName + ": " +
                "it does not exist in pre-built shelves");
    }

    /**
     * private method to prebuild all warehouse shelves
     */
    private void makeAllShelves() {
        // First, find list of all tables
        List allTables = getAllTableNames();

        // Table names arrive upper-cased from getAllTableNames, so each Shelf is named in upper
        // case whatever case Access stores.
        for (int i = 0; i < allTables.size(); i++) {
            String tableName = (String) allTables.get(i);
            Shelf newShelf = new Shelf(tableName);
            // Bins are added before the shelf is registered, so addShelf receives a fully
            // populated shelf.
            addBinsToShelf(newShelf);
            addShelf(newShelf);
        }
    }

    /**
     * Adds the bins to the warehouse shelf
     * @param shelf
     */
    private void addBinsToShelf(Shelf shelf) {
        ResultSet resultSet = null;
        SQLWarehouseConnection conn = null;

        // The primary key columns are read first, since only one
        // connection can be in use at a time.
        List pkColumns = getPKColumnsForTable(shelf.getName());

        try {
            conn = getConnection();
            DatabaseMetaData dbmd = conn.getSqlConnection().getMetaData();
            // Catalog and schema are null, so only the table name filters the rows; it is a JDBC
            // LIKE pattern, so an underscore or percent sign in a table name acts as a wildcard.
            resultSet = dbmd.getColumns(null,
                    null,
                    shelf.getName(),
                    null);

            while (resultSet.next()) {
                String columnName = (String) resultSet.getObject("COLUMN_NAME");
                // DATA_TYPE holds a java.sql.Types code, which is stored on the bin unchanged.
                int jdbcDataType = ((Integer) resultSet.getObject("DATA_TYPE")).intValue();

                String nullableString = (String) resultSet.getObject("IS_NULLABLE");
                boolean isNullable = false;
                // Case is ignored, so yes or y also count; a null, empty or NO value leaves the
                // column not nullable.
                if (nullableString != null &&
                        ("YES".equals(nullableString.toUpperCase()) ||
                        "Y".equals(nullableString.toUpperCase()))) {
                    isNullable = true;
                }

                // COLUMN_DEF is null when the column has no default.
                String dataDefault = (String) resultSet.getObject("COLUMN_DEF");

                // The key flag uses case-sensitive List.contains, so it is set only when the index
                // metadata spells the column exactly as the column metadata does.
                shelf.addBin(columnName,
                        jdbcDataType,
                        dataDefault,
                        isNullable,
                        pkColumns.contains(columnName));
            }

        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to determine columns for shelf " +
                    shelf.getName(), e);
        } finally {
            // A close error is swallowed so that an exception thrown from inside finally cannot
            // replace one already thrown from the try block.
            if ( resultSet != null ) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    // Ignore
                }
            }
            if (conn != null) {
                // The statement argument is null because no Statement was created; only metadata
                // calls were made.
                cleanupStatementAndConnection(null, conn);
            }
        }
    }

    private List getPKColumnsForTable(String tableName) {
        ResultSet resultSet = null;
        SQLWarehouseConnection conn = null;
        List returnList = new ArrayList();

        try {
            conn = getConnection();
            DatabaseMetaData dbmd = conn.getSqlConnection().getMetaData();
            // unique=true limits the rows to unique indexes, so key columns are found only when
            // the key is backed by a unique index; approximate=true lets the driver return
            // approximate statistics.
            resultSet = dbmd.getIndexInfo(null, null, tableName, true, true);
            while (resultSet.next()) {
                // Primary key indexes are recognized by the name "PrimaryKey" or "PK"+TABLENAME
                String indexName = (String) resultSet.getObject("INDEX_NAME");
                // Rows with a null INDEX_NAME, such as table statistics rows, are skipped. For
                // table ORDERS the accepted names are PrimaryKey and PKORDERS, in any case.
                if (indexName != null &&
                        (indexName.equalsIgnoreCase("PrimaryKey") ||
                        indexName.equalsIgnoreCase("PK" + tableName))) {
                    // A composite key adds one entry per column.
                    returnList.add(resultSet.getObject("COLUMN_NAME"));
                }
            }

        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to retrieve primary key columns " +
                    "from table " + tableName, e);
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                   // Ignore
                }
            }
            if (conn != null) {
                cleanupStatementAndConnection(null, conn);
            }

        }

        // An empty list means no recognised key index was found, so no bin is marked as a key.
        return returnList;
    }


    /**
     * Fetchs all tables in MS Access database
     * @return list of table names
     */
    private List getAllTableNames() {
        ResultSet resultSet = null;
        SQLWarehouseConnection conn = null;
        List returnList = new ArrayList();

        try {
            conn = getConnection();
            DatabaseMetaData dbmd = conn.getSqlConnection().getMetaData();
            // Null types request every table type the driver reports, so entries other than plain
            // tables may be included.
            resultSet = dbmd.getTables(null, null, null, null);
            while (resultSet.next()) {
                // regionMatches with ignoreCase compares the first four characters, so MSysObjects
                // is skipped; a name shorter than four characters fails the match and is kept.
                String tableName = (String) resultSet.getObject("TABLE_NAME");
                // Skip the MS Access system tables
                if (tableName != null && !tableName.regionMatches(true, 0, "MSYS", 0, 4)) {
                    // Upper-casing here fixes the case used for shelf names and for every later
                    // metadata lookup on them.
                    returnList.add(tableName.toUpperCase());
                }
            }

        } catch (SQLException e) {
            throw new PortalFrameworkRuntimeException("Unable to retrieve all table names from " +
                    "MSAccess database", e);
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    // Ignore
                }
            }
            if (conn != null) {
                cleanupStatementAndConnection(null, conn);
            }

        }

        return returnList;
    }

    public void initialize(ConfigSet config) {
        super.initialize(config);
        // The manager is created after super.initialize and before makeAllShelves, because the
        // shelf helpers need connections; it opens the ODBC connection in its own constructor, so
        // a bad datasource makes initialize fail here.
        connectionManager = new MSAccessConnectionManager(this, config);
        // Add all existing shelves to the Warehouse
        System.out.println("MSAccessWarehouse: Prebuilding all table shelves. . .");
        makeAllShelves();
        System.out.println("MSAccessWarehouse: Table shelves built.");
    }

    /**
     * returns the warehouse assembly instructions specific to MSAccess
     * @param businessObjectType
     */
    public WarehouseAssemblyInstructions makeWarehouseAssemblyInstructions(String businessObjectType) {
        // A new instructions object is made on every call; it strips Oracle (+) markers from the
        // join clause it builds.
        return new MSAccessWarehouseAssemblyInstructions(businessObjectType, this);
    }
}
