/*
 * Pairs one field name with a sort order; Locator.addSortField builds these, defaulting to
 * SORT_ASCENDING when no order is given.
 */
package com.talnonor.businessobject;

import java.io.Serializable;

public class LocatorSortKey implements Serializable {

    public final String fieldName;
    public final int sortOrder;

    public LocatorSortKey(String fieldName, int sortOrder) {
        this.fieldName = fieldName;
        this.sortOrder = sortOrder;
    }

}
