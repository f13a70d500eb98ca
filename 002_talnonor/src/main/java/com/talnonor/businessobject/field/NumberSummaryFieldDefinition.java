package com.talnonor.businessobject.field;

/**********************************************************************
 * A decimal summary (types 1 to 5, see SummaryFieldDefinition) of a field
 * over the children of the watched collections.
 **********************************************************************/
public class NumberSummaryFieldDefinition extends DecimalFieldDefinition
        implements SummaryFieldDefinition
{
    private final int summaryType;
    private final String[] collectionsToWatch;
    private final String fieldToWatch;

    public NumberSummaryFieldDefinition(String name, int summaryType,
            String[] collectionsToWatch, String fieldToWatch)
    {
        this(name, summaryType, collectionsToWatch, fieldToWatch, null);
    }

    /**
     * A null numberFormat keeps the default decimal format.
     */
    public NumberSummaryFieldDefinition(String name, int summaryType,
            String[] collectionsToWatch, String fieldToWatch, String numberFormat)
    {
        // super(name) installs the default decimal format; a given numberFormat then replaces it.
        super(name);
        this.summaryType = summaryType;
        // The arrays are stored and returned as given, so changes made by a caller show through
        // here.
        this.collectionsToWatch = collectionsToWatch;
        this.fieldToWatch = fieldToWatch;
        if (numberFormat != null)
        {
            setFormatMask(numberFormat);
        }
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
        return summaryType;
    }

    /**
     * Only totals and averages can be pushed down to the children.
     */
    public boolean isEditable()
    {
        // Types 3 to 5 (maximum, minimum, count) are never editable. Types 1 and 2 still need the
        // inherited check to agree.
        return summaryType <= 2 && super.isEditable();
    }
}
