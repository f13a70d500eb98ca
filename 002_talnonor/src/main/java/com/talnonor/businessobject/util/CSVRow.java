package com.talnonor.businessobject.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A Map extension to represent a row of column names and values loaded from 
 * one line of an CSV input file which contains the column names in the 
 * first row of the file. 
 */
public class CSVRow extends HashMap
{
    /**
     * Constructor
     * @param initialCapacity  The initial capacity.
     * @param loadFactor  The load factor.
     */
    public CSVRow(int initialCapacity, float loadFactor)
    {
        super(initialCapacity, loadFactor);
    }
    /**
     * Constructor
     * @param initialCapacity  The initial capacity.
     */
    public CSVRow(int initialCapacity) 
    {
        super(initialCapacity);
    }
    /**
     * Constructor
     */
    public CSVRow()
    {
        super();
    }
    /**
     * Constructor
     * @param m	The Map
     */
    public CSVRow(Map m)
    {
        super(m);
    }
    /**
     * Gets the value of the specified column. 
     * @param columnName The name of the column from which you want to retrieve the value. 
     * @return The value of the column or null if not found.
     */
    public String getColumnValue(String columnName)
    {
        // Values are stored untyped, so a value that is not a String throws ClassCastException
        // here.
        return (String)this.get(columnName);
    }
}
