package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;

/**
Swing implementation of a ComboBox that binds against a Field in a BusinessObject.
As a component, it has to set the value in the BO itself, to keep integrity with BO observer pattern.
<p>Dealing with the list of items which is a combination of value/display pairs.
<ul>
<li>If it's got a pair of value/display arrays, only the displays will be displayed and only the values will be stored
to the businessObject.  There is no way to see the values in this combo box.
</ul>

@see BusinessObjectListModel
*/
public class BusinessObjectJComboBox 
	extends JComboBox
	implements BusinessObjectComponent, BusinessObjectObserver {
		
	private BusinessObject businessObject;
	private final String fieldname;
	
	/**
	Constructor for the combo box.  Doesn't connect it to an underlying BusinessObject, but leaves that to the caller.
	*/
	public BusinessObjectJComboBox() {
		this(null,null);
	}
	
	/**
	Constructor for the combo box.  fieldname and businessObject can be null.  The #setListItems(...) operation can
	be used to populate the list with a value array or a value/display array pair.
	
	@see #setListItems(com.talnonor.businessobject.BusinessObject[],String,String)
	
	* @param businessObject This is the BusinessObject that this object will observe for changes on the field specified by fieldname.
	* @param fieldname The name of the field in the business object that this list box will be bound to.
	*/
	public BusinessObjectJComboBox(BusinessObject businessObject, final String fieldname) {
		// The model must be a BusinessObjectListModel; every cast to it in this class relies on
		// that.
		super(new BusinessObjectListModel());
		this.fieldname = fieldname;
		if (fieldname != null) {
			setName(fieldname);
		}
		setObservedBusinessObject(businessObject);
		
		// This repeats the update already done inside setObservedBusinessObject when an object is
		// given.
		setValueFromBusinessObject();
		// The listener is added last so that the initial selection is not written back to the
		// business object.
		addActionListener( new ActionListener() { 
	       public void actionPerformed(ActionEvent evt) { 
				setValueInBusinessObject();
	       }
       });
	}
	
	public BusinessObject getObservedBusinessObject() {
		return businessObject;
	}
	
	public String getFieldname() {
		return this.fieldname;
	}
	
	public Set getObservedFieldNames() {
		if (getFieldname() == null) {
			// With no field name the combo observes nothing and never reads or writes a field.
			return new HashSet(0);
		}
		Set fieldNames = new HashSet(1);
		fieldNames.add(getFieldname());
		return fieldNames;
	}
	
	public Object getSelectedItemActual() {
		BusinessObjectListModel model = (BusinessObjectListModel) getModel();
		return model.getSelectedItemActual();
	}
	
	public void receiveChangeNotification(BusinessObject busObject, String changedFieldName) {
		setValueFromBusinessObject();
	}
	
	public void setObservedBusinessObject(BusinessObject newBusinessObject) {
		if (businessObject != null) {
			businessObject.removeObserver(this);
		}
		
		businessObject = newBusinessObject; 
		if (businessObject != null) {
			// Without a field name the combo is not registered as an observer, since there is no
			// field to watch.
			if (getFieldname() != null) {
				businessObject.addObserver(this);
			}
			
			setValueFromBusinessObject();
		}
	}
	
	/**
	Sets a string value to be displayed as the display value for a null field value.
	
	@see BusinessObjectListModel#setDisplayForNull(java.lang.String)
	@param newNullDisplayValue Sets the underlying list model's display value for null
	*/
	public void setDisplayForNull(String newNullDisplayValue) {
		BusinessObjectListModel model = (BusinessObjectListModel) getModel();
		model.setDisplayForNull(newNullDisplayValue);
	}
	
	/**
	Fills the list from an array of BusinessObjects, using one field as the stored value and another as the display value.
	
	@param busObjects This array defines the list of BusinessObjects from which values will be pulled and displayed
	or stored.
	@param valueFieldname This defines the name of the field in the busObjects that defines what the
	stored/pulled values will be.
	@param displayFieldname This defines the name of the field in the busObjects that defines what the
	display values will be.
	*/
	public void setListItems( BusinessObject [] busObjects, String valueFieldname, String displayFieldname ) {
		BusinessObjectListModel model = (BusinessObjectListModel) getModel();
		model.setListItems(busObjects, valueFieldname, displayFieldname);
	} 
	
	/**
	A convenience method that calls the list model's equivalent.
	*/
	public void setListItems(Object [] values, String [] displayValues) {
		BusinessObjectListModel model = (BusinessObjectListModel) getModel();
		model.setListItems(values, displayValues);
	}
	
	public void setListItems(CollectionField collectionField, String valueFieldname, String displayFieldname) {
		BusinessObjectListModel model = (BusinessObjectListModel) getModel();
		model.setListItems(collectionField, valueFieldname, displayFieldname);
	}
	
	/**
	Sets the selected item to the one matching the actual value passed in.
	
	@param actual The actual value to select.
	
	@see BusinessObjectListModel#setSelectedItemActual(java.lang.Object)
	*/
	public void setSelectedItemActual(Object actual) {
		BusinessObjectListModel model = (BusinessObjectListModel) getModel();
		
		// An editable combo accepts any value; otherwise the value must already be in the list.
		if (isEditable() || model.hasItemActual(actual)) {
			model.setSelectedItemActual(actual);	
		}
		else if(getItemCount() == 0 ) {
			model.setSelectedItemActual(actual);
		} else {
			//value is not in the list: fall back to the first item
			super.setSelectedItem(getItemAt(0));
		}
			
		
	}
	
	/**
	Implementation of the BusinessObjectComponent
	*/
	public void setValueFromBusinessObject() {
		if (getObservedBusinessObject() != null && getFieldname() != null) {
			Field field = getObservedBusinessObject().getField(getFieldname());
			// A field missing from the business object leaves the current selection unchanged.
			if (field == null) {
				return;
			}
			setSelectedItemActual(field.getValue());
		} 
	}
	
	/**
	Implementation of the BusinessObjectComponent
	*/
	public void setValueInBusinessObject() {
		if (getObservedBusinessObject() != null && getFieldname() != null) {
			Field field = getObservedBusinessObject().getField(getFieldname());
			if (field == null) {
				return;
			}
			// Stores the actual value, not the displayed text, when the list holds value/display
			// pairs.
			field.setValue(getSelectedItemActual(),this);
		} 
	}
		
	/**
	 * Overridden so that a selection from outside follows the same rules as setSelectedItemActual.
	 */
	public void setSelectedItem(Object item) {
		BusinessObjectListModel model = (BusinessObjectListModel) getModel();
		
		if (isEditable() || model.hasItem(item)) {
			super.setSelectedItem(item);
		}
		else if(getItemCount() == 0) {
			model.setSelectedItemActual(item);
		}
		else {
			//item is not in the list: fall back to the first item
			super.setSelectedItem(getItemAt(0));
		}
	}
}
