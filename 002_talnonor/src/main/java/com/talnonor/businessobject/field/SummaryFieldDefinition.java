package com.talnonor.businessobject.field;

/**
 * A field whose value summarizes one field over the children of some
 * collections. Summary types: 0 distinct strings joined with commas,
 * 1 total, 2 average, 3 maximum, 4 minimum, 5 count.
 */
public interface SummaryFieldDefinition
{
    String[] getCollectionsToWatch();

    String getFieldToWatch();

    /**
     * One of the types 0 to 5 listed above.
     */
    int getSummaryType();
}
