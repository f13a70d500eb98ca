/*
 * A list and combo-box model whose entries pair an actual value with a display string, kept in two
 * maps. The actual-to-display map is a TreeMap, so the list order follows the actual values under
 * the number-and-string comparator. The list can be filled from arrays, or from a collection field
 * of business objects. A collection is watched for added and removed children, and each child is
 * observed for changes to its value and display fields. The selection is held as both a display
 * string and an actual value. getSelectedItem returns the display string, which is what a combo
 * box shows.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.CollectionFieldObserver;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class BusinessObjectListModel extends AbstractListModel implements ComboBoxModel, CollectionFieldObserver, BusinessObjectObserver {

    /**
     * Orders actual values with nulls first, numbers by double value, and strings lexically. Any
     * other object is compared by its toString. A number sorts before a string: compare(5, "a") is
     * -1, and compare(2, 10.5) is -1.
     */
    private static class CompareNumbersAndStrings implements Comparator {
        CompareNumbersAndStrings() { }
        public int compare(Object obj1, Object obj2) {
            if (obj1 == null && obj2 == null) return 0;
            if (obj1 == null) return -1;
            if (obj2 == null) return 1;
            Object newObj1 = obj1;
            Object newObj2 = obj2;
            // A non-number, non-string value is turned into its string form, so such values sort
            // among the strings.
            if (!(obj1 instanceof String) && !(obj1 instanceof Number)) {
                newObj1 = obj1.toString();
            }
            if (!(obj2 instanceof String) && !(obj2 instanceof Number)) {
                newObj2 = obj2.toString();
            }
            if (newObj1 instanceof String && newObj2 instanceof String)
                return ((String)newObj1).compareTo((String)newObj2);
            if (newObj1 instanceof Number && newObj2 instanceof Number) {
                double dbl1 = ((Number)newObj1).doubleValue();
                double dbl2 = ((Number)newObj2).doubleValue();
                if (dbl1 > dbl2) return 1;
                if (dbl1 < dbl2) return -1;
                return 0;
            }
            // Mixed number and string: the string side sorts after the number.
            if (newObj1 instanceof String) return 1;
            return -1;
        }

    }

    private final Map displayToActualMap = new HashMap(10);
    /**
     * Because the comparator accepts null, null can be a key here, e.g. the entry added by
     * setDisplayForNull. Keys that compare equal collapse: Integer 1 and Double 1.0 give one
     * entry.
     */
    private final Map actualToDisplayMap = new TreeMap(new CompareNumbersAndStrings());
    /**
     * The display strings in actual-value order; this is the list the model indexes, and
     * rebuildList rebuilds it after each map change.
     */
    private final List displayInOrder = new ArrayList();
    private String valueFieldname;
    private CollectionField watchCollection;
    private String displayForNull = "";
    private String displayFieldname;
    private String selectedItemDisplay;
    private Object selectedItemActual;

    /**
     * Removes any entry for the actual and any for the display before inserting, so each side maps
     * to the new partner; the list is rebuilt and listeners told.
     */
    private void addToMaps(Object actual, String display) {
        actualToDisplayMap.remove(actual);
        displayToActualMap.remove(display);
        actualToDisplayMap.put(actual,display);
        displayToActualMap.put(display,actual);
        rebuildList();
    }

    public Object getActualForDisplay(String display) {
        return displayToActualMap.get(display);
    }

    public String getDisplayForActual(Object actual) {
        return (String)actualToDisplayMap.get(actual);
    }

    public Object getElementAt(int index) {
        return displayInOrder.get(index);
    }

    public Set getObservedFieldNames() {
        HashSet set = new HashSet(2);
        if (valueFieldname != null)
            set.add(valueFieldname);
        if (displayFieldname != null)
            set.add(displayFieldname);
        return set;
    }

    public Object getSelectedItem() {
        return selectedItemDisplay;
    }

    public Object getSelectedItemActual() {
        return selectedItemActual;
    }

    public int getSize() {
        return displayInOrder.size();
    }

    public boolean hasItem(Object item) {
        return displayToActualMap.containsKey(item);
    }

    public boolean hasItemActual(Object itemActual) {
        return actualToDisplayMap.containsKey(itemActual);
    }

    /**
     * Fires events for the size change. Shrinking from 5 to 3 removes indexes 3–4 and marks 0–2
     * changed. Growing from 2 to 4 marks 0–1 changed and adds 2–3.
     */
    private void rebuildList() {
        int oldSize = displayInOrder.size();
        displayInOrder.clear();
        displayInOrder.addAll(actualToDisplayMap.values());
        int newSize = displayInOrder.size();
        if (newSize < oldSize) {
            fireIntervalRemoved(this, newSize, oldSize - 1);
            fireContentsChanged(this, 0, newSize - 1);
        } else if (newSize > oldSize) {
            fireContentsChanged(this, 0, oldSize - 1);
            fireIntervalAdded(this, oldSize, newSize - 1);
        } else {
            fireContentsChanged(this, 0, newSize - 1);
        }
    }

    /**
     * The value and display fields are checked separately, so if both names are the same field,
     * both updates run in turn.
     */
    public void receiveChangeNotification(BusinessObject busObject, String changedFieldName) {
        if (changedFieldName.equals(valueFieldname)) {
            String display = busObject.getFieldDisplayValue(displayFieldname);
            // The prior actual is found through the current display string, which is still
            // unchanged when the value field changes.
            Object priorActual = getActualForDisplay(display);
            Object newActual = busObject.getFieldValue(valueFieldname);
            actualToDisplayMap.remove(priorActual);
            actualToDisplayMap.put(newActual,display);
            displayToActualMap.put(display,newActual);
            rebuildList();
        }
        if (changedFieldName.equals(displayFieldname)) {
            Object actual = busObject.getFieldValue(valueFieldname);
            // The prior display is found through the current actual, which is still unchanged when
            // the display field changes.
            String priorDisplay = getDisplayForActual(actual);
            String newDisplay = busObject.getFieldDisplayValue(displayFieldname);
            displayToActualMap.remove(priorDisplay);
            displayToActualMap.put(newDisplay,actual);
            actualToDisplayMap.put(actual,newDisplay);
            rebuildList();
        }
    }

    public void receiveChildAddedNotification(CollectionField field, BusinessObject object) {
        // Starts observing the new child, so later edits to its value or display field reach
        // receiveChangeNotification.
        object.addObserver(this);
        Object value;
        if (valueFieldname == null) 
            value = object;
        else 
            if (object.hasField(valueFieldname)) {
                value = object.getFieldValue(valueFieldname);
            } else {
                value = null;
            }
        String display;
        if (displayFieldname != null && object.hasField(displayFieldname)) {
            display = object.getFieldDisplayValue(displayFieldname);
        } else {
            display = "";
        }
        addToMaps(value,display);
    }

    public void receiveChildRemovedNotification(CollectionField field, BusinessObject object) {
        object.removeObserver(this);
        Object value = null;
        if (valueFieldname == null) 
            value = object;
        else 
            if (object.hasField(valueFieldname)) {
                value = object.getFieldValue(valueFieldname);
            }
        if (value == null)
            return;
        if (actualToDisplayMap.containsKey(value)) {
            String currentDisplay = getDisplayForActual(value);
            // The entry is kept when its display equals the selected display, so a selected item
            // stays in the list: e.g. with "Red" selected, removing the child shown as "Red"
            // leaves "Red" listed.
            if (currentDisplay == null ? selectedItemDisplay != null : !currentDisplay.equals(selectedItemDisplay)) {
                actualToDisplayMap.remove(value);
                displayToActualMap.remove(currentDisplay);
            }
        }
        rebuildList();
    }

    public void setDisplayForNull(String newNullDisplayValue) {
        displayForNull = newNullDisplayValue;
        // Also adds a null entry shown with the new text, so null becomes selectable.
        addToMaps(null,newNullDisplayValue);
    }

    public void setListItems(BusinessObject[] busObjects, String valueFieldname, String displayFieldname) {
        // Wraps the array in a fresh collection field and delegates, so the model then watches
        // that collection.
        CollectionField field = (CollectionField)Field.createPortableField(new CollectionFieldDefinition("collection", new BusinessObjectFieldDefinition("collection")));
        field.addAllItems(busObjects);
        setListItems(field, valueFieldname, displayFieldname);
    }

    public void setListItems(Object[] values, String[] displayValues) {
        // The arrays are paired by index, so unequal lengths are rejected before any state
        // changes.
        if (values.length != displayValues.length)
            throw new PortalFrameworkRuntimeException("setListItems called on BusinessObjectJComboBox with values and display values having different sizes");
        // Stops watching the previous collection and each of its children before the maps are
        // cleared.
        if (watchCollection != null) {
            watchCollection.removeCollectionObserver(this);
            Iterator allItems = watchCollection.getAllItems().iterator();
            while (allItems.hasNext()) {
                BusinessObject obj = (BusinessObject)allItems.next();
                obj.removeObserver(this);
            }
        }
        watchCollection = null;

        actualToDisplayMap.clear();
        displayToActualMap.clear();
        displayInOrder.clear();
        displayFieldname = null;
        valueFieldname = null;

        // A repeated display string keeps only the last actual in the reverse map; actual values
        // that compare equal keep only the last display.
        for (int i = 0;i < values.length;i++) {
            actualToDisplayMap.put(values[i], displayValues[i]);
            displayToActualMap.put(displayValues[i], values[i]);
        }
        // Keeps the current selection if its actual is still present; otherwise selects the first
        // actual in comparator order.
        if (actualToDisplayMap.containsKey(selectedItemActual))
            selectedItemDisplay = getDisplayForActual(selectedItemActual);
        else {
            Set actuals = actualToDisplayMap.keySet();
            if (actuals.size() > 0) {
                selectedItemActual = actuals.toArray()[0];
                selectedItemDisplay = getDisplayForActual(selectedItemActual);
            } else {
                // With no items at all, the old selection is put back as the only entry, so the
                // combo box still has its selected item in the list.
                actualToDisplayMap.put(selectedItemActual, selectedItemDisplay);
                displayToActualMap.put(selectedItemDisplay, selectedItemActual);
            }
        }
        // A null actual always shows displayForNull, whatever display string was passed for it.
        if (actualToDisplayMap.containsKey(null)) {
            actualToDisplayMap.put(null, displayForNull);
            displayToActualMap.put(displayForNull, null);
        }
        rebuildList();
    }

    public void setListItems(CollectionField collectionField, String valueFieldname, String displayFieldname) {
        if (!(collectionField.getCollectionType() instanceof BusinessObjectFieldDefinition))
            throw new PortalFrameworkRuntimeException("BusinessObjectListModel can only be set with a collection field that contains BusinessObjects");

        Object[] values = new Object[collectionField.size()];
        String[] display = new String[collectionField.size()];

        Iterator allObjects = collectionField.getAllItems().iterator();
        int count = 0;
        while (allObjects.hasNext()) {
            BusinessObject obj = (BusinessObject)allObjects.next();
            if (valueFieldname == null) 
                values[count] = obj;
            else 
                if (obj.hasField(valueFieldname))
                    values[count] = obj.getFieldValue(valueFieldname);
                else
                    values[count] = null;
            if (obj.hasField(displayFieldname))
                display[count] = obj.getFieldDisplayValue(displayFieldname);
            else
                display[count] = null;
            count++;
        }
        // Must come before the assignments below, because the array overload clears
        // watchCollection and both field names.
        setListItems(values,display);
        watchCollection = collectionField;
        this.displayFieldname = displayFieldname;
        this.valueFieldname = valueFieldname;
        watchCollection.addCollectionObserver(this);
        allObjects = watchCollection.getAllItems().iterator();
        while (allObjects.hasNext()) {
            BusinessObject obj = (BusinessObject)allObjects.next();
            obj.addObserver(this);
        }
    }

    public void setSelectedItem(Object anItem) {
        // A non-string is always taken as an actual value; a string is first matched against the
        // display strings.
        if (!(anItem instanceof String)) {
            setSelectedItemActual(anItem);
        } else {
            String display = (String)anItem;
            if (displayToActualMap.containsKey(display)) {
                selectedItemDisplay = display;
                selectedItemActual = getActualForDisplay(display);
                // An index range of -1 to -1 is the combo-box signal that the selection, not the
                // items, changed.
                fireContentsChanged(this,-1,-1);
            } else {
                setSelectedItemActual(anItem);
            }
        }
    }

    public void setSelectedItemActual(Object actual) {
        if (actualToDisplayMap.containsKey(actual)) {
            String display = getDisplayForActual(actual);
            selectedItemDisplay = display;
            selectedItemActual = actual;
        } else {
            // An unknown actual is added rather than rejected. Null is shown as displayForNull,
            // and any other value by its toString: e.g. setSelectedItem("Blue") with no "Blue"
            // entry adds actual "Blue" shown as "Blue".
            if (actual == null) {
                addToMaps(null,displayForNull);
                selectedItemDisplay = displayForNull;
                selectedItemActual = null;
            } else {
                addToMaps(actual,actual.toString());
                selectedItemDisplay = actual.toString();
                selectedItemActual = actual;
            }
        }
        fireContentsChanged(this,-1,-1);
    }
}
