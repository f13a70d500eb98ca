/*
 * Presents a BusinessObject as a java.util.Map keyed by field name. The entry set is created once
 * and stores no data: each iteration and size call asks the business object for its fields again,
 * and each Field is wrapped in an entry. Reads wrap nested BusinessObjects in new
 * BusinessObjectMaps, so nested objects can also be read as maps. Writes go straight to the Field.
 * Collection fields reject writes, and entries cannot be added or removed, so the map's key set
 * never changes.
 */
package com.talnonor.businessobject;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  A wrapper for a BusinessObject that makes it usable as a Map. Existing
 *  fields can be read and written; collection fields are read-only and
 *  entries cannot be added or removed.
 *
 */
public class BusinessObjectMap extends AbstractMap {
    private final BusinessObject businessObject;
    /**
     * Cached entry-set view, created on the first entrySet call.
     */
    private Set entrySet;
    
    private class BOMapEntry implements Map.Entry {
        private Field field;
        public BOMapEntry(Field field) {
            this.field = field;
        }
        
        public Field getField() {
            return field;
        }
        
        /**
         *  @see java.util.Map.Entry#getKey 
         */
        public Object getKey() {
            return field.getName();
        }
        
        /**
         * Each call builds a new wrapper, so two reads of the same nested field return different
         * map instances.
         */
        private Object convertFieldValueToMapValue(Object fieldValue) {
            if (fieldValue instanceof BusinessObject) {
                return new BusinessObjectMap((BusinessObject) fieldValue);
            } else {
                return fieldValue;
            }
        }
        
        /**
         * @see java.util.Map.Entry#getValue 
         */
        public Object getValue() {
            if (field instanceof CollectionField) {
                // Replaces each BusinessObject item with its map wrapper by writing it back into
                // the list that getAllItems returned, so that list must support set.
                List allItems = ((CollectionField) field).getAllItems();
                for (int i = 0; i < allItems.size(); i++) {
                    allItems.set(i, convertFieldValueToMapValue(allItems.get(i)));
                }
                return (Collection) allItems;
            } else {
                return convertFieldValueToMapValue(field.getValue());
            }
        }
        

        /**
         * @see java.util.Map.Entry#setValue 
         */
        public Object setValue(Object value) {
            if (field instanceof CollectionField) {
                throw new UnsupportedOperationException(
                        "BusinessObjectMap cannot put values into collection field " + field.getName());
            } else {
                // Returns the raw previous value, so a nested BusinessObject comes back unwrapped,
                // unlike getValue.
                Object oldValue = field.getValue();
                field.setValue(value);
                return oldValue;
            }
        }
        
        public boolean equals(Object o) {
            if (!(o instanceof BOMapEntry)) {
                return false;
            }
            // Entries are equal only when they wrap the very same Field instance; key and value
            // are not compared.
            if (((BOMapEntry) o).getField() == field) {
                return true;
            } else {
                return false;
            }
        }
        
        public int hashCode() {
            // The hash is built from the current key and value, so it changes whenever the field's
            // value changes.
            return (getKey()==null ? 0 : getKey().hashCode()) ^ 
                   (getValue()==null ? 0 : getValue().hashCode());
        }
    }

    
    class BOMapEntryIterator implements Iterator {
        private Iterator allFields;
        
        public BOMapEntryIterator(BusinessObject businessObject) {
            // The field list is fetched when the iterator is created, so each iterator sees the
            // fields present at that moment.
            this.allFields = businessObject.getAllFields().iterator();
        }
        

        /**
         * @see java.util.Iterator#hasNext 
         */
        public boolean hasNext() {
            return allFields.hasNext();
        }

        /**
         * @see java.util.Iterator#next 
         */
        public Object next() {
            Field field = (Field) allFields.next();
            return new BOMapEntry(field);
        }

        /**
         * @see java.util.Iterator#remove 
         */
        public void remove() {
            throw new UnsupportedOperationException("BusinessObjectMap does not support remove");
        }
        
    }


    public BusinessObjectMap(BusinessObject businessObject) {
        // Rejecting null here makes the failure happen at construction rather than on the first
        // map operation.
        if (businessObject == null) {
            throw new NullPointerException("BusinessObjectMap cannot be initialized with null");
        }
        this.businessObject = businessObject;
    }

    /**
     * @see java.util.Map#entrySet
     */
    public Set entrySet() {
        if (entrySet == null) {
            entrySet = new AbstractSet() {
                
                /**
                 * @see java.util.AbstractCollection#iterator 
                 */
                public Iterator iterator() {
                    // A new iterator is built on each call, so every traversal, including
                    // AbstractMap's get and containsKey, scans the fields from the start.
                    return new BOMapEntryIterator(getBusinessObject());
                }
        
                /**
                 * @see java.util.AbstractCollection#size 
                 */
                public int size() {
                    // Counts all fields, which matches the number of entries the iterator yields.
                    return getBusinessObject().getAllFields().size();
                }

                /**
                 * @see java.util.AbstractCollection#add 
                 */
                public boolean add(Object o) {
                    throw new UnsupportedOperationException("BusinessObjectMap does not support adding elements");
                }    

                /**
                 * @see java.util.AbstractCollection#remove 
                 */
                public boolean remove(Object o) {
                    throw new UnsupportedOperationException("BusinessObjectMap does not support removing elements");
                }    
        
            };
        }
        return entrySet;
    }
    
    public final BusinessObject getBusinessObject() {
        return businessObject;
    }
    
    /**
     *  @see java.util.Map#put 
     */
    public Object put(Object key, Object value) {
        // Keys must be non-null Strings because entry keys are field names. For example, put(3, v)
        // throws ClassCastException.
        if (key == null) {
            throw new NullPointerException("BusinessObjectMap put does not accept null keys");
        }
        if (!(key instanceof String)) {
            throw new ClassCastException("BusinessObjectMap put must be given keys of type String");
        }
        // Linear search over the entries. For example, put("name", v) on an object with a "name"
        // field stores v and returns the old value. A key with no matching field is never added as
        // a new entry.
        Iterator i = entrySet().iterator();
        Map.Entry e;
        while (i.hasNext()) {
            e = (Map.Entry) i.next();
            // Calling equals on the non-null key means an entry whose key is null cannot cause a
            // NullPointerException.
            if (key.equals(e.getKey())) {
                return e.setValue(value);
            }
        }
        throw new IllegalArgumentException("BusinessObjectMap cannot put: key " + key + " does not exist");
    }
    


}
