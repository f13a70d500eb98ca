/*
 * A single-line Swing text field bound to one named field of a business object. It observes the
 * object and reloads the field's display value on each change notification. It writes the text
 * back when Enter fires an action, or when focus leaves with text that differs from the text it
 * had on entry. After each write it re-reads the display value on a later event-loop turn, so the
 * field shows the object's own formatting of what was typed. On focus it highlights the field,
 * selects all the text and, while the portal runs, shows an invalid-field panel under any invalid
 * field.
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

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BusinessObjectJTextField extends JTextField implements BusinessObjectComponent, BusinessObjectObserver {

    protected BusinessObject businessObject;
    protected final String fieldname;
    private String origText;
    /**
     * Set only while the field's text is being replaced from the business object; the action
     * listener does not write back while it is set.
     */
    private boolean ignoreUIUpdate = false;
    
    /**
     * A value of zero or less gives the default width of 20 columns.
     */
    private int overrideColumnSize;
    
    public BusinessObjectJTextField(BusinessObject businessObject, String fieldname) {
        // Passes -1, so the date width (8) and site width (4) are skipped; those apply only when
        // the override is exactly 0.
        this(businessObject, fieldname, -1);
    }	

    public BusinessObjectJTextField(BusinessObject businessObject, String fieldname, int overrideColumnSize) {
        this.overrideColumnSize = overrideColumnSize;

        // fieldname is assigned before setObservedBusinessObject because the initial load looks
        // the field up by name.
        this.fieldname = fieldname;
        setObservedBusinessObject(businessObject);
        initProperties();
    }
    
  
    /**
     * Also used on focus loss to replace the focus highlight with white or the invalid colour.
     */
    private void determineInvalidBackground() {
        if (businessObject != null && businessObject.hasField(fieldname)) {
            Field field = businessObject.getField(fieldname);
            if (field.isValid()) {
                setBackground(Color.white);
            } else {
                setBackground(BOTableCellRenderer.invalidBgColor);
            }
        } else {
            setBackground(Color.white);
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
            
        if (businessObject != null && businessObject.hasField(fieldname)) {
            Field field = businessObject.getField(fieldname);
            // E.g. an override of 0 gives 20 columns, then 8 for a date field definition.
            if (field.getFieldDefinition() instanceof DateFieldDefinition && overrideColumnSize == 0) {
                setColumns(8);
            }
            if (field.getFieldDefinition() instanceof SiteFieldDefinition && overrideColumnSize == 0) {
                setColumns(4);
            }
        }
		
        addFocusListener(new FocusListener() {
			
                public void focusGained(FocusEvent e) {
                    // The cast relies on this listener being added only to this field.
                    BusinessObjectJTextField textField = (BusinessObjectJTextField) e.getSource();
                    textField.setBackground(TomaxLookAndFeel.COLOR_FOCUSBACKGROUND);
                    // Snapshot used by focusLost to decide whether anything changed.
                    origText = textField.getText();
                   	textField.selectAll();
                    if (businessObject != null && fieldname != null && businessObject.hasField(fieldname)) {
                        Field field = businessObject.getField(fieldname);
                        if (SwingPortal.isRunning()) {
                            if (!field.isValid()) {
                            	// Places the panel at x 0 and y equal to the field height, which
                            	// puts it directly below the text field.
                            	SwingPortal.showInvaildFieldPanel(field, textField, 0, textField.getHeight());
                            }
                        }
                    }
                }

                public void focusLost(FocusEvent e) {
                    // Unchanged text is not written, so moving focus through the form leaves
                    // fields untouched.
                    if (!origText.equals(getText())) {
                        setValueInBusinessObject();
                    }
                    if (SwingPortal.isRunning()) {
                        SwingPortal.hideInvaildFieldPanel();
                    }
                    // Must run after any write, so the colour shows the validity left by the new
                    // value instead of the focus colour.
                    determineInvalidBackground();
                }
            });
			
        addActionListener(new ActionListener() {
				
                // Fired when Enter is pressed; this writes at once, without waiting for focus to
                // leave.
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

    /**
     * Removes this observer from the previous object before switching, then loads the new object's
     * value or clears the text for null.
     */
    public void setObservedBusinessObject(BusinessObject newBusinessObject) {
        if (businessObject != null) 
            businessObject.removeObserver(this);
        businessObject = newBusinessObject;
        if ((newBusinessObject != null) && (businessObject != null))
            businessObject.addObserver(this);
        setValueFromBusinessObject();
    }
	
    public void setValueFromBusinessObject() {
        ignoreUIUpdate = true;
        if (businessObject != null && businessObject.hasField(fieldname)) {
            Field field = businessObject.getField(fieldname);
            // The text comes from the field's display value, not its raw value.
            setText(field.getDisplayValue());
        } else {
            setText("");
        }
        determineInvalidBackground();
        ignoreUIUpdate = false;
    }

    public void setValueInBusinessObject() {
        if (businessObject != null && businessObject.hasField(fieldname)) {
            businessObject.setFieldValue(fieldname,getText(),this);
            
            //refresh the shown text from the business object later on the event loop
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ignoreUIUpdate = true;
                        setText(businessObject.getFieldDisplayValue(fieldname));
                        ignoreUIUpdate = false;
                    }
                });
        }
        determineInvalidBackground();
    }
}
