package com.talnonor.warehouse.memorywarehouse;

import com.talnonor.warehouse.WarehouseException;

import java.io.File;

/**
 * MemoryWarehouse that creates a directory named after the
 * warehouse inside the "tomax" directory.
 *
 */
public class CSVWarehouse extends MemoryWarehouse {

    public CSVWarehouse(String warehouseName)
        throws WarehouseException {
        super(warehouseName);
        
        // This File object is never used; only warehouseDir is created on disk.
        new File("tomax");
        // The platform's separator makes this path, for example tomax/orders, a directory inside
        // "tomax".
        File warehouseDir = new File(new StringBuffer().append("tomax").append(File.separator).append(warehouseName).toString());
        if (!warehouseDir.exists()) {
            // mkdir makes only the last level, so it fails silently if the "tomax" directory is
            // missing.
            warehouseDir.mkdir();
        }
             
    }  
}
