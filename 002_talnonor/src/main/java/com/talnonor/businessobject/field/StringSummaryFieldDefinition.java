package com.talnonor.businessobject.field;

/**********************************************************************
 * The distinct values of a field over the children of the watched
 * collections, joined with commas (summary type 0).
 **********************************************************************/
public class StringSummaryFieldDefinition extends StringFieldDefinition
        implements SummaryFieldDefinition
{
    private final String[] collectionsToWatch;
    private final String fieldToWatch;

    public StringSummaryFieldDefinition(String name, String[] collectionsToWatch, String fieldToWatch)
    {
        super(name);
        // The arrays are stored as given, not copied.
        this.collectionsToWatch = collectionsToWatch;
        this.fieldToWatch = fieldToWatch;
    }

    public String[] getCollectionsToWatch()
    {
        return collectionsToWatch;
    }

    public String getFieldToWatch()
    {
        return fieldToWatch;
    }

    public int getSummaryType()
    {
        // Fixed at 0. isEditable is inherited unchanged, unlike in NumberSummaryFieldDefinition.
        return 0;
    }
}
