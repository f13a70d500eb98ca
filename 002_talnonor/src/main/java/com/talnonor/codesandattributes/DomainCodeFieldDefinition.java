package com.talnonor.codesandattributes;

import com.talnonor.businessobject.field.StringFieldDefinition;

/**********************************************************************
 * A text field holding a domain code: the codes of one column of a
 * table, e.g. ATTRIBUTE_NAME.TYPE_CD.
 **********************************************************************/
public class DomainCodeFieldDefinition extends StringFieldDefinition
{
    private String tableName;
    private String columnName;

    /**
     * Without a table and column, getDefinitionMetaData returns null until setTableAndColumnName
     * is called.
     */
    public DomainCodeFieldDefinition(String name)
    {
        super(name);
    }

    public DomainCodeFieldDefinition(String name, String tableName, String columnName)
    {
        super(name);
        setTableAndColumnName(tableName, columnName);
    }

    public void setTableAndColumnName(String tableName, String columnName)
    {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    /**
     * "TABLE,COLUMN", so that "domaincode,TABLE,COLUMN" rebuilds this
     * definition; null when either is unknown.
     */
    public String getDefinitionMetaData()
    {
        if (tableName == null || columnName == null)
        {
            return null;
        }
        // For example, ATTRIBUTE_NAME and TYPE_CD give "ATTRIBUTE_NAME,TYPE_CD".
        return tableName + "," + columnName;
    }
}
