/*
 * Shows one BusinessObject field as read-only, word-wrapped text styled like a JLabel, and keeps
 * it current by observing the object. The two-argument constructor registers through
 * setObservedBusinessObject, and each change notification re-reads the field's display value via
 * setValueFromBusinessObject. The single-string constructor shows fixed text and never registers,
 * since its fieldname is null. initProperties blocks editing and selection, takes border, colors
 * and font from the current look and feel's label settings, and keeps the minimum height at the
 * wrapped preferred height.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectObserver;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;

/**
 * JTextArea that looks like multiline JLabel.
 * 
 */
public class BusinessObjectMultilineLabel extends JTextArea implements BusinessObjectComponent, BusinessObjectObserver {

	private BusinessObject businessObject;
	private final String fieldname;
	
	public BusinessObjectMultilineLabel(BusinessObject businessObject, String fieldname) {
		// fieldname must be assigned before setObservedBusinessObject runs, because that method
		// adds this observer only when getFieldname() is non-null.
		this.fieldname = fieldname;
		setObservedBusinessObject(businessObject);
		setName(fieldname);
		setValueFromBusinessObject();
		initProperties();
	}
	
	public BusinessObjectMultilineLabel(String text) {
		super(text);
		this.fieldname = null;
		initProperties();
	}

	public Set getObservedFieldNames() {
		Set fieldNames = new HashSet(1);
		fieldNames.add(fieldname);
		return fieldNames;
	}
	
	private void initProperties() {
		setLineWrap(true);
		setWrapStyleWord(true);
		setHighlighter(null);
		setEditable(false);
		setOpaque(false);
		
		LookAndFeel.installBorder(this,"Label.border");
		LookAndFeel.installColorsAndFont(this,"Label.background","Label.foreground","Label.font");
		setDisabledTextColor(getForeground());
		
		// Disabled so it takes no input. Setting the disabled text color to the foreground just
		// above keeps the text from turning gray.
		setEnabled(false);
		
		setSize(new JLabel(getText()).getPreferredSize());
		//in case it's too small
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// On each resize the minimum height is raised to the preferred height, which grows
				// with the number of wrapped lines, so a layout cannot clip the last lines. The
				// current minimum width is kept.
				BusinessObjectMultilineLabel.this.setMinimumSize(
					new Dimension(BusinessObjectMultilineLabel.this.getMinimumSize().width,
						BusinessObjectMultilineLabel.this.getPreferredSize().height));
			}
		});
		
	}

	/**
	 * Writes nothing back, because the label only displays the field.
	 */
	public void setValueInBusinessObject() {
	}

	public String getFieldname() {
		return fieldname;
	}

	public BusinessObject getObservedBusinessObject() {
		return businessObject;
	}

	/**
	 * The changed field name is ignored, and the display is refreshed from the observed field on
	 * every notification.
	 */
	public void receiveChangeNotification(BusinessObject busObject, String changedFieldName) {
		setValueFromBusinessObject();
	}

	public void setObservedBusinessObject(BusinessObject newBusinessObject) {
		if (businessObject != null) {
			businessObject.removeObserver(this);
		}
		businessObject = newBusinessObject;

		if (newBusinessObject != null && getFieldname() != null) {
			businessObject.addObserver(this);
		}
		setValueFromBusinessObject();
	}

	
	public void setValueFromBusinessObject() {
		if (getObservedBusinessObject() != null 
				&& getFieldname() != null
				&& getObservedBusinessObject().hasField(getFieldname())) {
			setText(getObservedBusinessObject().getFieldDisplayValue(getFieldname()));
		} else {
			setText("");
		}
	}
	
}
