/*
 * A multi-line Swing text area that is bound to one named field of a business object. It registers
 * as that object's observer and reloads its text on every change notification. It writes the text
 * back either once focus leaves with changed text, or on a document insert that happens while the
 * flag is clear. The ignoreUIUpdate flag is shared by the focus listener, the document listener
 * and setValueFromBusinessObject. It stops text the component sets itself from being written
 * straight back into the field. The background turns to the invalid colour whenever the bound
 * field reports itself invalid.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.DateFieldDefinition;
import com.talnonor.businessobject.field.SiteFieldDefinition;
import com.talnonor.ui.swing.table.BOTableCellRenderer;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BusinessObjectJTextArea extends JTextArea implements BusinessObjectComponent, BusinessObjectObserver {

    private BusinessObject businessObject;

    private final String fieldname;
	
    private String origText;
		
    /**
     * True while text is being loaded from the business object or while the area has focus; the
     * document listener skips writing back while it is set.
     */
    private boolean ignoreUIUpdate = false;
    
    /**
     * A value of zero or less means the default size: 20 columns and 4 rows.
     */
    private int overrideColumnSize;
    private int overrideRowSize;
		
    public BusinessObjectJTextArea(BusinessObject businessObject, String fieldname) {
        // Passes -1, so the width is 20 columns; the narrower date and site widths are not
        // applied, because they need an override of exactly 0.
        this(businessObject, fieldname, -1);
    }

    public BusinessObjectJTextArea(BusinessObject businessObject, String fieldname, int overrideColumnSize) {
        this.overrideColumnSize = overrideColumnSize;
        // fieldname must be set before setObservedBusinessObject, because that call loads the text
        // by field name; the listeners are added only afterwards in initProperties, so this first
        // load is never written back.
        this.fieldname = fieldname;
        setObservedBusinessObject(businessObject);
        initProperties();
    }

    public BusinessObjectJTextArea(BusinessObject businessObject, String fieldname, int overrideRowSize, int overrideColumnSize) {
        this.overrideColumnSize = overrideColumnSize;
        this.overrideRowSize = overrideRowSize;
        this.fieldname = fieldname;
        setObservedBusinessObject(businessObject);
        initProperties();
    }
    
    /**
     * White when there is no object or no such field, so only a field that exists and fails
     * isValid gets the invalid colour.
     */
    private void determineInvalidBackground() {
        if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(getFieldname())) {
            Field field = getObservedBusinessObject().getField(getFieldname());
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

    public String getFieldname() {
        return fieldname;
    }

    public Set getObservedFieldNames() {
        Set fieldNames = new HashSet(1);
        fieldNames.add(getFieldname());
        return fieldNames;
    }

    private void initProperties() {
        setName(fieldname);
        if (overrideColumnSize > 0) {
        	setColumns(overrideColumnSize);
        } else {
        	setColumns(20);
        }
        if (overrideRowSize > 0) {
        	setRows(overrideRowSize);
        } else {
        	setRows(4);
        }

        if (businessObject != null && businessObject.hasField(fieldname)) {
            Field field = getObservedBusinessObject().getField(fieldname);
            // Applies only when the override is exactly 0: e.g. the three-argument constructor
            // with 0 first sets 20 columns, then 8 for a date field or 4 for a site field.
            if (field.getFieldDefinition() instanceof DateFieldDefinition && overrideColumnSize == 0) {
                setColumns(8);
            }
            if (field.getFieldDefinition() instanceof SiteFieldDefinition && overrideColumnSize == 0) {
                setColumns(4);
            }
        }
		
        addFocusListener(new FocusListener() {
				
                public void focusGained(FocusEvent e) {
                    // Remembers the text on entry and holds back per-insert writes, so typing is
                    // written once when focus leaves.
                    origText = getText();
                    ignoreUIUpdate = true;
                }
                public void focusLost(FocusEvent e) {
                    // Writes only if the text differs from the focus-entry snapshot, so tabbing
                    // through the area does not reset the field.
                    if (!origText.equals(getText())) {
                        setValueInBusinessObject();
                    }
                    ignoreUIUpdate = false;
                }
            });
		
        // Only inserts write back; removals and attribute changes update nothing, so a deletion
        // made while unfocused reaches the field only at a later write.
        getDocument().addDocumentListener(new DocumentListener() {
			
                public void changedUpdate(DocumentEvent e) {}
                public void removeUpdate(DocumentEvent e) {}
                public void insertUpdate(DocumentEvent e) {
                    if (!ignoreUIUpdate) {
                        setValueInBusinessObject();
                    }
                }
            });
    }
	
    public boolean isManagingFocus() {
        return false;
    }

    public void receiveChangeNotification(BusinessObject busObject, String changedFieldName) {
        setValueFromBusinessObject();
    }

    /**
     * Detaches from the old object before attaching to the new one, so the area never observes two
     * objects; with null it just clears the text.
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
        // Raised around setText so that the resulting document insert is not written back as if
        // the user had typed it.
        ignoreUIUpdate = true;
        if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(getFieldname())) {
            setText(getObservedBusinessObject().getFieldDisplayValue(getFieldname()));
        } else {
            setText("");
        }
        determineInvalidBackground();
        ignoreUIUpdate = false;
    }

    public void setValueInBusinessObject() {
        // The area passes itself as the source of the change along with its current text.
        if (getObservedBusinessObject() != null && getObservedBusinessObject().hasField(getFieldname())) 
            getObservedBusinessObject().setFieldValue(getFieldname(), getText(), this);
        determineInvalidBackground();
    }
}
