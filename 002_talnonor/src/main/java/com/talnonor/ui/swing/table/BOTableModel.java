/*
 * Adapts a list of business objects into a Swing table model. Each row is one business object, and
 * each column's identifier names the field that the cell reads and writes. The model observes
 * every row object so that a field change repaints one cell. It can also mirror a watched
 * collection field in both directions, with a flag that mutes the collection's notifications while
 * the model edits that collection itself. A private summary object keeps its own "objectList"
 * collection of the rows, which feeds the total and average summary fields and lets the table go
 * back to insertion order after sorting. An optional extra last row holds a placeholder object for
 * entering data.
 */
package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.AdHocBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.CollectionFieldObserver;
import com.talnonor.businessobject.ExpressionFormula;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.businessobject.field.NumberFieldDefinition;
import com.talnonor.businessobject.field.NumberSummaryFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.util.BusinessObjectComparator;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ui.SwingPortal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class BOTableModel extends AbstractTableModel implements BusinessObjectObserver, BOTableColumnListener, CollectionFieldObserver {

	/**
	 * makeNewRowObject checks this creator before the watched collection and the preferred type
	 * name.
	 */
	public interface NewRowObjectCreator {
		/**
		 * This method is called to allow you to create the object to insert in a
		 * "New Row" object in the table. You must return a non-null object;
		 * returning null makes the table throw a PortalFrameworkRuntimeException.
		 * @return the new BusinessObject to display in the new row of
		 * the table.
		 */
		BusinessObject createNewRowObject();
	}

	/**
	 * Rows in display order; sorting reorders only this list, not the summary collection. After
	 * setBusinessObjectData(List) this is the caller's own list object.
	 */
	private List objectList;

	/**
	 * When true, no summary fields are ever created, and column total or average changes are
	 * ignored.
	 */
	private final boolean neverTotal;
	/**
	 * Model column i is element i here; each column's identifier is used as the field name read
	 * from row objects.
	 */
	private List boColumns = new ArrayList(20);
	/**
	 * Set only while replaceBusinessObject edits the watched collection, so the resulting child
	 * notifications do not call back into add or remove.
	 */
	private boolean ignoreCollectionChanges = false;
	/**
	 * When true, getRowCount reports one extra row at index objectList.size(), backed by
	 * newRowObject, which is never stored in objectList.
	 */
	private boolean hasNewRow = false;
	private BusinessObject newRowObject;
	/**
	 * Kept in step with the rows: adds and removes here are copied to it, and its child
	 * notifications add or remove rows here.
	 */
	private CollectionField watchCollection;
	private String newRowObjectPreferredType;
	private NewRowObjectCreator newRowObjectCreator;

	private final BusinessObject summaryObject;

	BOTableModel() {
		this(false);
	}

	/**
	 * To avoid the overhead of calculating column totals.
	 * E.g. for data tables.
	 */
	BOTableModel(boolean neverTotal) {
		this.neverTotal = neverTotal;
		objectList = new ArrayList(0);
		boColumns = new ArrayList(0);
		// Every NumberSummaryFieldDefinition added later names "objectList" as its source, so
		// totals and averages are computed over this private collection.
		summaryObject = new AdHocBusinessObject("summaryObject", null);
		summaryObject.addPrivateField(new CollectionFieldDefinition("objectList", new BusinessObjectFieldDefinition("objectList")));
	}

	/**
	 * Null objects and objects already listed are ignored. The insertion event uses the new last
	 * index of objectList, then the object is pushed to the watched collection.
	 */
	public void addBusinessObject(BusinessObject objectToAdd) {
		if ((objectToAdd != null) && (!objectList.contains(objectToAdd))) {
			objectToAdd.addObserver(this);
			objectList.add(objectToAdd);
			getSummaryObject().addItemToCollection("objectList", objectToAdd);
			fireTableRowsInserted(objectList.size() - 1, objectList.size() - 1);
			// When this add came from the watched collection's own notification, the object is
			// already there, so the contains check stops a second add.
			if (watchCollection != null && !watchCollection.contains(objectToAdd)) {
				watchCollection.addItem(objectToAdd);
			}
		}
	}

	/**
	 * A null replacement removes the old row instead. Otherwise the new object takes the same list
	 * index, so only that row gets an update event and no delete or insert.
	 */
	public synchronized void replaceBusinessObject(BusinessObject thingToReplace, BusinessObject newObject) {
		if ((thingToReplace != null) && objectList.contains(thingToReplace)) {
			if (newObject == null) {
				removeBusinessObject(thingToReplace);
				return;
			}
			int currentRow = getRowIndexForBusinessObject(thingToReplace);
			int index = objectList.indexOf(thingToReplace);
			thingToReplace.removeObserver(this);
			newObject.addObserver(this);
			objectList.remove(index);
			objectList.add(index, newObject);
			getSummaryObject().getCollectionField("objectList").removeItem(thingToReplace);
			getSummaryObject().getCollectionField("objectList").addItem(newObject);
			fireTableRowsUpdated(currentRow, currentRow);
			if (watchCollection != null) {
				// Without the flag, these edits would notify this model and reach
				// removeBusinessObject and addBusinessObject again.
				ignoreCollectionChanges = true;
				watchCollection.removeItem(thingToReplace);
				watchCollection.addItem(newObject);
				ignoreCollectionChanges = false;
			}
		}
	}

	/**
	 * Handles only showAverage and showTotal changes. It drops the column's summary field when
	 * neither is shown, picks a decimal pattern, and then adds a total (mode 1) or average (mode
	 * 2) field if none exists. Total is checked first, so when both flags are set the total is the
	 * one created.
	 */
	public void columnPropertyChanged(BOTableColumnChangeEvent evt) {
		if (neverTotal)
			return;
		if (!evt.getPropertyName().equals("showAverage") && !evt.getPropertyName().equals("showTotal"))
			return;
		BOTableColumn col = (BOTableColumn) evt.getSource();
		String fieldname = (String) col.getIdentifier();
		if (!col.isShowingAverage() && !col.isShowingTotal()) {
			getSummaryObject().removePrivateField(fieldname);
		}
		// Default pattern, used unless the first row's field is an expression formula with a
		// decimal format or a number field.
		String format = "########0.00";
		// With no rows this is null, except when the new row is shown; then row 0 is the
		// placeholder object.
		BusinessObject firstRow = getBusinessObjectAtRow(0);
		if (firstRow != null && firstRow.hasField(fieldname)) {
			FieldDefinition def = firstRow.getField(fieldname).getFieldDefinition();
			if (def instanceof FormulaFieldDefinition) {
				if (((FormulaFieldDefinition) def).getFormula() instanceof ExpressionFormula) {
					ExpressionFormula exp = (ExpressionFormula) ((FormulaFieldDefinition) def).getFormula();
					if (exp.getDecimalFormat() != null) {
						format = exp.getDecimalFormat().toPattern();
					}
				}
			} else if (def instanceof NumberFieldDefinition) {
				format = ((NumberFieldDefinition) def).getDecimalformat().toPattern();
			}
		}
		if (col.isShowingTotal() && !getSummaryObject().hasField(fieldname)) {
			getSummaryObject().addPrivateField(new NumberSummaryFieldDefinition(fieldname, 1, new String[] { "objectList" }, fieldname, format));
		}
		if (col.isShowingAverage() && !getSummaryObject().hasField(fieldname)) {
			getSummaryObject().addPrivateField(new NumberSummaryFieldDefinition(fieldname, 2, new String[] { "objectList" }, fieldname, format));
		}
		fireTableDataChanged();
	}

	List getBoColumns() {
		return boColumns;
	}

	/**
	 * Returns -1 for null or for an object not in the list; the index is the current display
	 * position.
	 */
	public int getRowIndexForBusinessObject(BusinessObject object) {
		if (object == null)
			return -1;
		return objectList.indexOf(object);
	}

	/**
	 * Example with three rows and a new row: row 3 gives the placeholder, and row 4 makes the list
	 * throw. Negative rows and an empty list give null.
	 */
	public BusinessObject getBusinessObjectAtRow(int row) {
		if (row < 0) {
			return null;
		}
		if (hasNewRow() && row == objectList.size()) {
			return newRowObject;
		} else if (objectList.size() == 0) {
			return null;
		}
		return (BusinessObject) objectList.get(row);
	}

	/**
	 * Returns the summary collection, which stays in insertion order even after
	 * sortBusinessObjectData has reordered the display.
	 */
	public List getBusinessObjectData() {
		return getSummaryObject().getCollectionField("objectList").getAllItems();
	}

	/**
	 * The class comes from the value in row 0; an empty table or a null value there gives Object.
	 */
	public Class getColumnClass(int column) {
		Object value = getValueAt(0, column);
		if (value == null)
			return new Object().getClass();
		return value.getClass();
	}

	public int getColumnCount() {
		return getBoColumns().size();
	}

	public String getColumnName(int column) {
		BOTableColumn boColumn = (BOTableColumn) getBoColumns().get(column);
		return (String) boColumn.getIdentifier();
	}

	/**
	 * The column identifier is used as the field name, so a row without that field yields whatever
	 * getField returns for a missing name.
	 */
	Field getFieldFor(int row, int column) {
		BusinessObject object = getBusinessObjectAtRow(row);
		if (object == null)
			return null;
		String fieldname = getColumnName(column);
		return object.getField(fieldname);
	}

	/**
	 * Linear search that returns the first column whose identifier matches, or -1.
	 */
	public int getModelIndexForFieldName(String fieldname) {
		List columns = getBoColumns();
		for (int i = 0; i < columns.size(); i++) {
			if (((BOTableColumn) columns.get(i)).getIdentifier().equals(fieldname)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Duplicate column identifiers collapse into one name.
	 */
	public Set getObservedFieldNames() {
		HashSet set = new HashSet(getColumnCount());
		for (int i = 0; i < getColumnCount(); i++) {
			set.add(getColumnName(i));
		}
		return set;
	}

	public int getRowCount() {
		if (hasNewRow())
			return (objectList.size() + 1);
		return objectList.size();
	}

	public final BusinessObject getSummaryObject() {
		return summaryObject;
	}

	/**
	 * Returns the field value for a cell at <I>column</I>
	 * and <I>row</I>.
	 * @param row the row whose value is to be looked up
	 * @param column the column whose value is to be looked up
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int row, int column) {
		Field field = getFieldFor(row, column);
		if (field == null)
			return null;
		return field.getValue();
	}

	public boolean hasNewRow() {
		return hasNewRow;
	}

	/**
	 * Returns true if the column is not an icon column, the cell has a field,
	 * and both the field and the column are editable.
	 *
	 * @param row the row whose value is to be queried
	 * @param column the column whose value is to be queried
	 * @return whether the cell can be edited
	 * @see #setValueAt
	 */
	public boolean isCellEditable(int row, int column) {
		BOTableColumn boColumn = (BOTableColumn) getBoColumns().get(column);
		if (boColumn.isIcon()) {
			return false;
		}
		// The placeholder row is editable too, because getFieldFor resolves it like any other row.
		Field field = getFieldFor(row, column);
		if (field == null)
			return false;
		if (!field.isEditable()) {
			return false;
		} else {
			return boColumn.isEditable();
		}
	}

	public boolean isNewRowObject(BusinessObject object) {
		if (hasNewRow() && object == newRowObject)
			return true;
		else
			return false;
	}

	/**
	 * Sources are tried in order: the creator, whose null result throws; the watched collection;
	 * the preferred type name made through the conversation; and then an ad hoc object. Make
	 * failures from the collection and the type name are swallowed so the next source is tried. No
	 * table event is fired here; callers fire it.
	 */
	private void makeNewRowObject() {
		if (newRowObjectCreator != null) {
			newRowObject = newRowObjectCreator.createNewRowObject();
			if (newRowObject == null) {
				throw new PortalFrameworkRuntimeException("Unable to create a new row object for the BOTable: NewRowObjectCreator returned null");
			} else {
				return;
			}
		}
		if (watchCollection != null) {
			try {
				newRowObject = watchCollection.makeNewBusinessObject();
			} catch (ConversationMakeException e) {
				// ignored; falls back to the other ways of making the row object
			}
			if (newRowObject != null)
				return;
		}
		// Clears any object left from an earlier call, so a failed preferred-type make falls
		// through to the ad hoc object.
		newRowObject = null;
		if (newRowObjectPreferredType != null) {
			try {
				newRowObject = SwingPortal.getConversation().make(newRowObjectPreferredType);
			} catch (ConversationMakeException e) {
			}
		}
		if (newRowObject != null)
			return;

		// Without a running portal there is no conversation, so the object is built directly.
		if (SwingPortal.isRunning())
			newRowObject = SwingPortal.getConversation().makeAdHocBusinessObject("AdHocTableRowObject");
		else
			newRowObject = new AdHocBusinessObject("AdHocTableRowObject", null);
		// The placeholder reuses every field definition of the first row, so its cells take the
		// same kinds of values as existing rows.
		if (objectList.size() > 0) {
			BusinessObject template = (BusinessObject) objectList.get(0);
			Iterator fields = template.getAllFields().iterator();
			while (fields.hasNext()) {
				Field field = (Field) fields.next();
				newRowObject.addPrivateField(field.getFieldDefinition());
			}
			return;
		}
		// With no rows, each column becomes a string field named by its identifier.
		List columns = getBoColumns();
		for (int i = 0; i < columns.size(); i++) {
			BOTableColumn column = (BOTableColumn) columns.get(i);
			newRowObject.addPrivateField(new StringFieldDefinition((String) column.getIdentifier()));
		}
	}

	/**
	 * This is for BusinessObjectObserver: it notifies the correct column
	 * in the correct row that the value has been changed.
	 *
	 * @param changedFieldName the name of the changed field
	 */
	public void receiveChangeNotification(BusinessObject busObject, String changedFieldName) {
		// Fields that no column shows, and objects not in objectList, are ignored. The row is the
		// display index, so the event stays correct after sorting.
		int col = getModelIndexForFieldName(changedFieldName);
		if (col == -1)
			return;
		int row = objectList.indexOf(busObject);
		if (row >= 0)
			fireTableCellUpdated(row, col);
	}

	public void receiveChildAddedNotification(CollectionField field, BusinessObject object) {
		if (!ignoreCollectionChanges)
			addBusinessObject(object);
	}

	public void receiveChildRemovedNotification(CollectionField field, BusinessObject object) {
		if (!ignoreCollectionChanges)
			removeBusinessObject(object);
	}

	/**
	 * Rebuilds the placeholder even when the new row is off, so it is ready when
	 * setHasNewRow(true) is called.
	 */
	public void refreshNewRowObject() {
		makeNewRowObject();
		if (hasNewRow()) {
			if (getBusinessObjectAtRow(getRowCount() - 1) != newRowObject) {
				fireTableRowsInserted(getRowCount(), getRowCount());
			} else {
				fireTableRowsUpdated(getRowCount() - 1, getRowCount() - 1);
			}
		}
	}

	/**
	 * The index is read before removal, because the delete event needs the row's former position.
	 */
	public void removeBusinessObject(BusinessObject objectToRemove) {
		if ((objectToRemove != null) && objectList.contains(objectToRemove)) {
			objectToRemove.removeObserver(this);
			int objectIndex = objectList.indexOf(objectToRemove);
			objectList.remove(objectToRemove);
			getSummaryObject().getCollectionField("objectList").removeItem(objectToRemove);
			fireTableRowsDeleted(objectIndex, objectIndex);
			// The contains check ends the loop when this removal came from the watched
			// collection's own notification.
			if (watchCollection != null && watchCollection.contains(objectToRemove)) {
				watchCollection.removeItem(objectToRemove);
			}
		}
	}

	/**
	 * Null is ignored. It clears the columns and every summary field except "objectList", then
	 * registers as listener on each new column and rebuilds its summary fields. Here average is
	 * checked before total, and no decimal pattern is passed.
	 */
	void setBoColumns(List newBOColumns) {
		if (newBOColumns == null)
			return;
		boColumns.clear();
		Iterator allFields = getSummaryObject().getAllFields().iterator();
		while (allFields.hasNext()) {
			Field field = (Field) allFields.next();
			if (!field.getName().equals("objectList")) {
				getSummaryObject().removePrivateField(field.getName());
			}
		}
		for (int i = 0; i < newBOColumns.size(); i++) {
			BOTableColumn col = (BOTableColumn) newBOColumns.get(i);
			col.addBOTableColumnListener(this);
			boColumns.add(col);
			if (!neverTotal) {
				String fieldname = (String) col.getIdentifier();
				if (col.isShowingAverage() && !getSummaryObject().hasField(fieldname)) {
					getSummaryObject().addPrivateField(new NumberSummaryFieldDefinition(fieldname, 2, new String[] { "objectList" }, fieldname));
				}
				if (col.isShowingTotal() && !getSummaryObject().hasField(fieldname)) {
					getSummaryObject().addPrivateField(new NumberSummaryFieldDefinition(fieldname, 1, new String[] { "objectList" }, fieldname));
				}
			}
		}
		fireTableStructureChanged();
	}

	/**
	 * The list overload must run first, because it stops watching any earlier collection. The
	 * placeholder is rebuilt afterwards so it can come from this collection's
	 * makeNewBusinessObject.
	 */
	void setBusinessObjectData(CollectionField collection) {
		setBusinessObjectData(collection.getAllItems());
		watchCollection = collection;
		watchCollection.addCollectionObserver(this);
		refreshNewRowObject();
	}

	/**
	 * The list is adopted as is, not copied (null becomes an empty list), so later sorting
	 * reorders the caller's list. Old rows stop being observed, new ones are observed, and the
	 * summary collection is reset to the same items.
	 */
	void setBusinessObjectData(List businessObjects) {
		if (watchCollection != null) {
			watchCollection.removeCollectionObserver(this);
			watchCollection = null;
			// Rebuilt after unwatching so the placeholder no longer comes from the old collection.
			refreshNewRowObject();
		}
		for (int i = 0; i < objectList.size(); i++) {
			((BusinessObject) objectList.get(i)).removeObserver(this);
		}
		objectList = (businessObjects == null ? new ArrayList(0) : businessObjects);
		Iterator objects = objectList.iterator();
		while (objects.hasNext()) {
			((BusinessObject) objects.next()).addObserver(this);
		}
		CollectionField field = getSummaryObject().getCollectionField("objectList");
		field.removeAllItems();
		field.addAllItems(objectList);
		fireTableDataChanged();
	}

	/**
	 * Index objectList.size() is the placeholder row's position, one past the last real row.
	 */
	public void setHasNewRow(boolean allow) {
		hasNewRow = allow;
		if (allow) {
			makeNewRowObject();
			fireTableRowsInserted(objectList.size(), objectList.size());
		} else {
			// The placeholder is cleared only after the delete event is fired.
			fireTableRowsDeleted(objectList.size(), objectList.size());
			newRowObject = null;
		}
	}

	/**
	 * The creator takes priority over a type name whatever the call order; neither setter rebuilds
	 * the current placeholder.
	 */
	public void setNewRowType(NewRowObjectCreator newRowObjectCreator) {
		this.newRowObjectCreator = newRowObjectCreator;
	}

	public void setNewRowType(String preferredBusinessObjectType) {
		newRowObjectPreferredType = preferredBusinessObjectType;
	}

	/**
	 * Builds columns from each "column" entry of the configuration in index order, using width 75
	 * when none is given. Summary fields are reset and rebuilt as in setBoColumns.
	 */
	void setTableXML(String tableXML) {
		if (boColumns == null) {
			boColumns = new ArrayList(15);
		} else {
			boColumns.clear();
		}
		Iterator allFields = getSummaryObject().getAllFields().iterator();
		while (allFields.hasNext()) {
			Field field = (Field) allFields.next();
			if (!field.getName().equals("objectList")) {
				getSummaryObject().removePrivateField(field.getName());
			}
		}
		ConfigSet tableValues = new ConfigSet(tableXML);
		BOTableColumn col;
		int newColumnCount = tableValues.getIndexCount("column");
		for (int i = 0; i < newColumnCount; i++) {
			ConfigSet columnValues = (ConfigSet) tableValues.get("column", i);
			Integer width = (Integer) columnValues.get("width");
			if (width == null) {
				col = new BOTableColumn(columnValues, i, 75);
			} else {
				col = new BOTableColumn(columnValues, i, width.intValue());
			}
			col.addBOTableColumnListener(this);
			boColumns.add(col);
			if (!neverTotal) {
				String fieldname = (String) col.getIdentifier();
				if (col.isShowingAverage() && !getSummaryObject().hasField(fieldname)) {
					getSummaryObject().addPrivateField(new NumberSummaryFieldDefinition(fieldname, 2, new String[] { "objectList" }, fieldname));
				}
				if (col.isShowingTotal() && !getSummaryObject().hasField(fieldname)) {
					getSummaryObject().addPrivateField(new NumberSummaryFieldDefinition(fieldname, 1, new String[] { "objectList" }, fieldname));
				}
			}
		}
		fireTableStructureChanged();
	}

	/**
	 * If necessary, changes the value of the Field
	 * at <I>row</I> and <I>column</I> to the
	 * value designated by the parameter <I>value</I>.
	 *
	 * @param value the new value of the Field at <I>row</I> and
	 * <I>column</I>
	 * @param row the row whose value is to be changed
	 * (the model row, not neccessarily the same as the row seen by the use in the displayed table).
	 *
	 * @param column the column whose value is to be changed
	 * @see #getValueAt
	 * @see #isCellEditable
	 */
	public void setValueAt(Object value, int row, int column) {
		// Writes only real changes. For a boolean field, false sent to an unset (null) field is
		// treated as no change. For other fields, the write is skipped when the current value
		// equals the new one or when the display text equals its string form (null counts as "").
		// Example: a cell showing "12.50" that receives "12.50" is left untouched.
		Field field = getFieldFor(row, column);
		if (field == null)
			return;
		boolean reallyChanged = true;
		if (field.getFieldDefinition() instanceof BooleanFieldDefinition) {
			if (field.getValue() == null && !((Boolean) value).booleanValue()) {
				reallyChanged = false;
			}
		} else {
			String stringOfValue = value == null ? "" : value.toString();
			reallyChanged = (!field.currentValueEquals(value) &&
			                 !(field.getDisplayValue().equals(stringOfValue)));
		}
		if (reallyChanged) {
			field.setValue(value);
		}
	}

	/**
	 * Only objectList is sorted, by the column's field and the given sort method; the summary
	 * collection keeps insertion order for sortBusinessObjectToOriginal.
	 */
	void sortBusinessObjectData(int column, int sortMethod) {
		String fieldname = getColumnName(column);
		BusinessObjectComparator comparator = new BusinessObjectComparator(fieldname, sortMethod);
		Collections.sort(objectList, comparator);
		fireTableDataChanged();
	}

	/**
	 * After re-sorting with sortBusinessObjectData, this method allows
	 * the user to return the table to its original sort order, which
	 * reflects the order in which objects were added to the model.
	 */
	void sortBusinessObjectToOriginal() {
		// Copies into a fresh list, so from here on objectList is no longer the list passed to
		// setBusinessObjectData.
		List originalOrder = getSummaryObject().getCollectionField("objectList").getAllItems();
		objectList = new ArrayList(originalOrder.size());
		objectList.addAll(originalOrder);
		fireTableDataChanged();
	}
}
