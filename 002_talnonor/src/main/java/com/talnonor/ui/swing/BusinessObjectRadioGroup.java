/*
 * Builds one BusinessObjectJRadioButton for each entry of values. Each button is bound to the same
 * business object field, labelled with the matching display string, and placed in one ButtonGroup,
 * so selecting one deselects the others. The buttons are created once, in the constructor.
 * getFlowLayoutPanel puts them in a new transparent panel on each call, which moves them out of
 * any earlier panel, since a Swing component has only one parent.
 */
package com.talnonor.ui.swing;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * Utility to create a ButtonGroup of BusinessObjectJRadioButton instances.
 * 
 */
public class BusinessObjectRadioGroup {
	private ButtonGroup buttonGroup;
	private BusinessObjectJRadioButton[] radioButtons;
	
	public BusinessObjectRadioGroup(BusinessObject businessObject, String fieldname, Object[] values, String[] display) {
		createButtonGroup(businessObject, fieldname, values, display);
	}
	
	private void createButtonGroup(BusinessObject businessObject, String fieldname, Object[] values, String[] display) {
		// values and display are paired by index, so a length mismatch is rejected before any
		// button is made. For example, three values with two labels throws.
		if (values.length != display.length) {
			throw new PortalFrameworkRuntimeException("The length of the values and display parameters must be the same");
		}
		
		radioButtons = new BusinessObjectJRadioButton[values.length];
		
		buttonGroup = new ButtonGroup();
		for (int i=0; i<radioButtons.length; i++) {
			BusinessObjectJRadioButton radio = new BusinessObjectJRadioButton(businessObject, fieldname, values[i]);
			radio.setText(display[i]);
			radioButtons[i] = radio;
			buttonGroup.add(radio);
		}
	}
	
	public ButtonGroup getButtonGroup() {
		return this.buttonGroup;
	}
	
	public JPanel getFlowLayoutPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER,2,2));
		panel.setOpaque(false);
		for (int i=0; i<radioButtons.length; i++) {
			panel.add(radioButtons[i]);
		}
		return panel;
	}
	
	public BusinessObjectJRadioButton[] getRadioButtons() {
		return radioButtons;
	}
}
