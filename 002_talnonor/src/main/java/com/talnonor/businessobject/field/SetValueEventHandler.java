package com.talnonor.businessobject.field;

import com.talnonor.businessobject.Field;

/**
 * Called after a field's value was set. Kept in the (serializable) field
 * definition.
 */
public interface SetValueEventHandler extends java.io.Serializable
{
    /**
     * Runs after the set, so the field already holds its new value.
     */
    void doOnSet(Field field);
}
