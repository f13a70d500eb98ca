package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.Field;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;

/**
 GUI class which binds to a Boolean field in a BusinessObject.
 Its displays a checkbox showing whether the Boolean value is true or false.  By clicking on the checkbox you can switch it to the other value.
 */
public class BusinessObjectJCheckBox extends JCheckBox implements BusinessObjectComponent, BusinessObjectObserver {
	private BusinessObject businessObject;
	private String fieldname;
	private Object onValue;
	private Object offValue;
	
	/**
	 * Set while the widget is being updated from the business object, so the item listener does
	 * not write the value straight back.
	 */
	private boolean ignoreUIUpdate = false;
	
	/**
	Constructor for the BOCheckBox.  When the user sets the CheckBox on or off,  it will set the corresponding value to the underlying field in businessObject.  This object observes the businessObject also.
	
	Basic constructor just translates 'true' in the business object to 'checked' in the UI and false to not 'checked'.
	
	if other 'true'/'false' values are used, then the 'on' and 'off' objects specify the values
	
	@param businessObject BusinessObject to bind this checkbox to
	@param fieldname Name of the field in businessObject to bind this object against
	*/
	public BusinessObjectJCheckBox(BusinessObject businessObject, final String fieldname) {
		this(businessObject,fieldname,Boolean.TRUE,Boolean.FALSE);
	}
	
	/**
	@param onValue Object that gets stored to the businessObject when the checkbox is checked.
	@param offValue Object that gets stored to the businessObject when the checkbox is not checked.
	 */
	public BusinessObjectJCheckBox(BusinessObject businessObject, final String fieldname,final Object onValue,final Object offValue) {
		this.fieldname = fieldname;
		this.onValue = onValue;
		this.offValue = offValue;
		// Binding happens before the item listener is added, so the initial selection is not
		// written back to the field.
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

	/**
	@return value when checkbox is OFF (unchecked)
	*/
	public Object getOffValue() {
		return this.offValue;
	}
	
	/**
	@return value when checkbox is ON (checked)
	*/
	public Object getOnValue() {
		return this.onValue;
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
			// This inner check repeats the outer one and is always true here.
			if (businessObject != null) {
				businessObject.addObserver(this);
			}
			
			setValueFromBusinessObject();
		}
	}
	
	public void setValueFromBusinessObject() {
		boolean valuesAreEqual = false;
		// A missing object or field counts as not equal, which leaves the box unchecked.
		if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(getFieldname())) {
			Field field = getObservedBusinessObject().getField(getFieldname());
			// Only the on value is compared; any value other than onValue, including offValue or
			// null, shows as unchecked.
			valuesAreEqual = field.currentValueEquals(onValue);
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
		//ignore selection changes made while updating from the business object
		if( ignoreUIUpdate ) {
			return;
		}
		if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(getFieldname())) {
			if (isSelected()) {
				// This widget is passed as the source of the change.
				getObservedBusinessObject().setFieldValue(getFieldname(), onValue,this );
			} else {
				getObservedBusinessObject().setFieldValue(getFieldname(), offValue, this);
			}
		}
	}
}
