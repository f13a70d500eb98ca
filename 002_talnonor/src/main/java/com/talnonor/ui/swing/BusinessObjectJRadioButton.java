package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.Field;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JRadioButton;

/**
 GUI class which binds to a field in a BusinessObject.
 It displays a radio button that is selected when the field's value equals
 this button's value.  Selecting the button stores that value in the field.
 */
public class BusinessObjectJRadioButton extends JRadioButton implements BusinessObjectComponent, BusinessObjectObserver {
	private BusinessObject businessObject;
	private String fieldname;
	private Object value;	

	/**
	 * Set while the selection is being updated from the business object, so the item listener does
	 * not write back.
	 */
	private boolean ignoreUIUpdate = false;
	
	/**
	Constructor for the radio button.  When the user selects the button,
	it will set its value to the underlying field in businessObject.
	This object observes the businessObject also.
	
	@param businessObject BusinessObject to bind this radio button to
	@param fieldname Name of the field in businessObject to bind this object against
	@param value Object that gets stored to the businessObject when the radio button is selected.
	*/
	public BusinessObjectJRadioButton(BusinessObject businessObject, final String fieldname, final Object value) {
		this.fieldname = fieldname;
		this.value = value;		
		setObservedBusinessObject(businessObject);
				
		this.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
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
		Set fieldNames = new HashSet(1);
		fieldNames.add(getFieldname());
		return fieldNames;
	}
	
	public Object getValue() {
		return this.value;
	}

	/**
	 * Changing the value refreshes the selection against the current field value straight away.
	 */
	public void setValue(Object v) {
		this.value = v;
		setValueFromBusinessObject();
	}
	
	public void receiveChangeNotification(BusinessObject busObject, String changedFieldName) {		
		setValueFromBusinessObject();
	}
	
	public void setObservedBusinessObject(BusinessObject newBusinessObject){
		if (businessObject != null) {
			businessObject.removeObserver(this);
		}
		
		businessObject = newBusinessObject; 
		if (newBusinessObject != null) {
			if (businessObject != null) {
				businessObject.addObserver(this);
			}
			
			setValueFromBusinessObject();
		}
	}
	
	public void setValueFromBusinessObject() {
		boolean valuesAreEqual = false;
		if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(getFieldname())) {			
			Field field = getObservedBusinessObject().getField(getFieldname());
			valuesAreEqual = field.currentValueEquals(value);
		} else if (value == null){
			valuesAreEqual = true;
		}
		
		//only update value in this widget if its value is different than the new value to avoid 
		//potential infinite loops caused by lost change notifications.
		if( (valuesAreEqual && isSelected()) ||
			(!valuesAreEqual && !isSelected()) ) {
			return;
		}
		
		ignoreUIUpdate = true;
		setSelected(valuesAreEqual);
		ignoreUIUpdate = false;		
	}
	
	public void setValueInBusinessObject() {
		
		//ignore changes made while updating from the business object, and deselection
		if( ignoreUIUpdate || !isSelected() ) {
			return;
		}
		
		if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(getFieldname()) ) {
			getObservedBusinessObject().setFieldValue(getFieldname(),value,this);
		}
		
	}	
}
