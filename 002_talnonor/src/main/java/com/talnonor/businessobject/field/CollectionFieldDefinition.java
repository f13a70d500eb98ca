package com.talnonor.businessobject.field;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.CollectionField;

import java.util.LinkedHashMap;
import java.util.Map;

/**********************************************************************
 * Defines a CollectionField: the definition of its items, and the field
 * of the items that keys them (null: items are kept by position). Each
 * field gets its own Map, kept in insertion order.
 **********************************************************************/
public class CollectionFieldDefinition extends FieldDefinition
{
    /**
     * Adjusts a BusinessObject the collection field made for itself,
     * before the caller adds it.
     */
    public interface CollectionFieldMaker extends java.io.Serializable
    {
        void adjustNewBusinessObject(CollectionField field, BusinessObject newObject);
    }

    private final FieldDefinition collectionType;
    private String keyFieldName;
    private CollectionFieldMaker collectionFieldMaker;

    public CollectionFieldDefinition(String name, FieldDefinition collectionType)
    {
        this(name, collectionType, null);
    }

    public CollectionFieldDefinition(String name, FieldDefinition collectionType, String keyFieldName)
    {
        super(name);
        this.collectionType = collectionType;
        this.keyFieldName = keyFieldName;
    }

    /**
     * The common fields are those the items share with the parent object;
     * they are handed to a BusinessObjectFieldDefinition item type.
     */
    public CollectionFieldDefinition(String name, FieldDefinition collectionType, String keyFieldName,
            String[] commonFields)
    {
        this(name, collectionType, keyFieldName);
        // Common fields are kept only for a BusinessObjectFieldDefinition item type. For any other
        // item type the array is ignored.
        if (collectionType instanceof BusinessObjectFieldDefinition)
        {
            ((BusinessObjectFieldDefinition) collectionType).setCommonFields(commonFields);
        }
    }

    public FieldDefinition getCollectionType()
    {
        return collectionType;
    }

    public String getKeyFieldName()
    {
        return keyFieldName;
    }

    public void setKeyFieldName(String keyFieldName)
    {
        // Setting null switches the collection back to keeping items by position.
        this.keyFieldName = keyFieldName;
    }

    public boolean isKeyed()
    {
        return keyFieldName != null;
    }

    public CollectionFieldMaker getCollectionFieldMaker()
    {
        return collectionFieldMaker;
    }

    /**
     * Every field gets a new, empty map.
     */
    public void setDefaultValueInFieldValue(FieldValue fieldValue)
    {
        // A new map is made on each call, so no two fields share one. LinkedHashMap keeps items in
        // insertion order.
        fieldValue.setValue(new LinkedHashMap());
    }

    public boolean isValueCorrectType(Object value)
    {
        // Null and any Map are accepted, not only LinkedHashMap, so a map set directly brings its
        // own ordering.
        return (value == null) || (value instanceof Map);
    }
}
