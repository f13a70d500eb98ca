/*
 * Binds a password box to a business object field as text. The field's display value fills the
 * box, and the typed characters are written back as a String when Enter is pressed or when focus
 * leaves with changed text. After each write, a task queued on the event thread reloads the
 * field's display value. The background is white when the field is valid and the renderer's
 * invalid colour when it is not. The ignoreUIUpdate flag is held around each programmatic setText,
 * and the action listener skips writes while it is set.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.DateFieldDefinition;
import com.talnonor.businessobject.field.SiteFieldDefinition;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.swing.table.BOTableCellRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class BusinessObjectJPasswordField extends JPasswordField implements BusinessObjectComponent, BusinessObjectObserver {	

	protected BusinessObject businessObject;
	protected final String fieldname;
	/**
	 * Text captured when focus is gained; focusLost compares against it and writes back only if
	 * the user changed something.
	 */
	private String origText;
	private boolean ignoreUIUpdate = false;

	/**
	 * A positive value sets the column count directly. Zero or less gives 20 columns, and exactly
	 * 0 also lets date fields shrink to 8 columns and site fields to 4.
	 */
	private int overrideColumnSize;

	public BusinessObjectJPasswordField(BusinessObject businessObject, String fieldname) {
		this(businessObject, fieldname, -1);
	}
	public BusinessObjectJPasswordField(BusinessObject businessObject, String fieldname, int overrideColumnSize) {
		this.overrideColumnSize = overrideColumnSize;
		this.fieldname = fieldname;
		setObservedBusinessObject(businessObject);
		initProperties();
	}
	
	/**
	Changes the background to show that the value in this Field is not valid
	*/
	private void determineInvalidBackground() {
		// A missing object or missing field counts as valid, so the background stays white.
		if (businessObject == null || !businessObject.hasField(fieldname)) {
			this.setBackground(Color.white);
		} else {
			Field field = getObservedBusinessObject().getField(fieldname);
			if (field.isValid()) {
				this.setBackground(Color.white);
			} else {
				this.setBackground(BOTableCellRenderer.invalidBgColor);
			}
		}
	}
		
	public BusinessObject getObservedBusinessObject() {
		return businessObject;
	}
	
	public Set getObservedFieldNames() {
		Set fieldNames = new HashSet(1);
		fieldNames.add(fieldname);
		return fieldNames;
	}
	
	private void initProperties() {		
		setName(fieldname);
		
		if (overrideColumnSize > 0) {
			setColumns(overrideColumnSize);			
		} else {
			setColumns(20);
		}
		
		// Uses the object bound at construction; later calls to setObservedBusinessObject do not
		// recompute the columns.
		if (businessObject != null && businessObject.hasField(fieldname)) {
			Field field = getObservedBusinessObject().getField(fieldname);
			
			// Narrower columns for date and site fields when the column
			// size override is exactly 0
			
			if (field.getFieldDefinition() instanceof DateFieldDefinition && overrideColumnSize == 0) {
				setColumns(8);
			}
			
			if (field.getFieldDefinition() instanceof SiteFieldDefinition  && overrideColumnSize == 0) {
				setColumns(4);
			}
		}

		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				BusinessObjectJPasswordField textField = (BusinessObjectJPasswordField)e.getSource();
				textField.setBackground(TomaxLookAndFeel.COLOR_FOCUSBACKGROUND);
				origText = new String(textField.getPassword());
				textField.selectAll();
			
				if ( textField.getObservedBusinessObject() != null && fieldname != null 
					&& textField.getObservedBusinessObject().hasField(fieldname)) {
					Field field = textField.getObservedBusinessObject().getField(fieldname);
					// The invalid-field panel is placed just below the box, at a y offset equal to
					// its height, and only while the portal is running.
					if (SwingPortal.isRunning() && !field.isValid()) {						
						SwingPortal.showInvaildFieldPanel(field, textField, 0, textField.getHeight());
					}
				}
			}
			
			public void focusLost(FocusEvent e) {
				// Comparing with the snapshot means tabbing through an unchanged box writes
				// nothing to the object.
				if (!origText.equals(new String(getPassword()))) {
					setValueInBusinessObject();					
				}
				
				if(SwingPortal.isRunning()) {
					SwingPortal.hideInvaildFieldPanel();
				}
				
				// Recolours after losing focus because focusGained replaced the background with
				// the focus colour.
				determineInvalidBackground();
			}

		});
		
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!ignoreUIUpdate) {
					setValueInBusinessObject();
				}
			}	
		});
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
		}
		// Also runs when the new object is null, which empties the box and resets the background
		// to white.
		setValueFromBusinessObject();
	}
	
	public void setValueFromBusinessObject() {
		// Held for the whole refresh so that the action listener makes no write-back while the
		// text is being replaced.
		ignoreUIUpdate = true;
		if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(fieldname) ) {
			Field field = getObservedBusinessObject().getField(fieldname);
			setText(field.getDisplayValue());
		} else {
			setText("");
		}
			
		//change the background to show that the value in this Field is not valid
		determineInvalidBackground();
		ignoreUIUpdate = false;
	}
	
	public void setValueInBusinessObject(){
		if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(fieldname) ) {
			// Passing this as the source identifies the box as the origin of the change.
			getObservedBusinessObject().setFieldValue(fieldname, new String(getPassword()), this);
			// Deferred to the event thread so the box shows the field's stored display value once
			// the current event finishes. The flag is set around the update to suppress
			// write-back.
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					ignoreUIUpdate = true;
					BusinessObjectJPasswordField.this.setText(BusinessObjectJPasswordField.this.getObservedBusinessObject().getFieldDisplayValue(BusinessObjectJPasswordField.this.fieldname));					
					ignoreUIUpdate = false;					
				}
			});
		}
		
		//change the background to show that the value in this Field is not valid
		determineInvalidBackground();
	}
   
}
