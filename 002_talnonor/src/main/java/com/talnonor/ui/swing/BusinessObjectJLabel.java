/*
 * Shows one business object field's display text in a read-only label and refreshes it on every
 * change notification from the observed object. Rebinding moves the observer registration from the
 * old object to the new one and then redraws. The text falls back to empty when there is no
 * object, no field name or no such field.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;

public class BusinessObjectJLabel extends JLabel implements BusinessObjectComponent, BusinessObjectObserver {
	private BusinessObject businessObject;
	private final String fieldname;
	
	public BusinessObjectJLabel(BusinessObject businessObject, String fieldname) {
		this.fieldname = fieldname;
		setObservedBusinessObject(businessObject);
		
		initProperties();
	}
	
	public BusinessObject getObservedBusinessObject() {
		return businessObject;
	}
	
	public String getFieldname() {
		return this.fieldname;
	}
	
	public Set getObservedFieldNames() {
		Set fieldNames = new HashSet(1);
		fieldNames.add(fieldname);
		return fieldNames;
	}
	
	private void initProperties() {
		setName(fieldname);
		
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
		// Without a field name there is nothing to watch, so the label is not registered as an
		// observer.
		if (businessObject != null && getFieldname() != null) {
			businessObject.addObserver(this);
		}
		
		// Runs even when the new object is null, which clears the text.
		setValueFromBusinessObject();
	}
	
	public void setValueFromBusinessObject() {
		if (getObservedBusinessObject() != null && getFieldname() != null && getObservedBusinessObject().hasField(getFieldname())) {
			setText(getObservedBusinessObject().getFieldDisplayValue(getFieldname()));
		} else {
			setText("");
		}     
	}
	
	public void setValueInBusinessObject(){
		//A label is read-only, so nothing is written back
	}
}
