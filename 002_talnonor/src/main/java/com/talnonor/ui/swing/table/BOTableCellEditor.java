package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.ui.swing.BusinessObjectJComboBox;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Single table editor for business-object tables that swaps between a text field, a centred check
 * box and a column's combobox. The component picked in getTableCellEditorComponent is held in
 * componentInUse, and getCellEditorValue reads the value back from whichever one that is.
 */
public class BOTableCellEditor implements TableCellEditor {

	private JTextField textComponent; 						// general component to use for editing
    JCheckBox checkboxComponent; 	// special component for a boolean
    private JPanel checkboxPanelComponent;  // center the editing checkbox
    /**
     * Set on every call to getTableCellEditorComponent; getCellEditorValue compares against it by
     * identity, so it must point at the panel, not the inner check box, for boolean cells.
     */
    private JComponent componentInUse; 						// who is in use?
	                         
    /** Only one <code>ChangeEvent</code> is needed per editor instance since
     * the event's only state is the source property.  The source of events
     * generated is always "this".
     */
    protected transient ChangeEvent changeEvent = null;
    
    /**
     * The editor component's listener handling
     */
    protected EventListenerList listenerList = new EventListenerList();
	
	/**
	 * One instance is reused for every cell, so each setComponentInUse method must fully reset the
	 * state it uses (text, selection, alignment).
	 */
	BOTableCellEditor()
	{
		textComponent = new JTextField()
		{
   			// Reporting that it manages focus lets the field keep Tab and similar keys instead of
   			// having focus traversal take them.
   			public boolean isManagingFocus() {
      			return true;
   				}
		};
	
		// Committing on any focus loss, temporary or not, means clicking elsewhere in the table
		// saves the typed text instead of dropping it.
		textComponent.addFocusListener(
			new FocusAdapter() {
				public void focusLost(FocusEvent e)
				{
					stopCellEditing();
				}
			}
		);
		
		checkboxComponent = new JCheckBox();
		checkboxComponent.setOpaque(false);
		checkboxComponent.setFocusPainted(false);
		checkboxComponent.setHorizontalAlignment(JCheckBox.CENTER);
		
		// A click on the check box ends the edit at once, so a single toggle is committed without
		// the user leaving the cell.
		checkboxComponent.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
            }});
		
		checkboxPanelComponent = new JPanel(new GridLayout(1,1))
		{
   			public boolean isManagingFocus()
       		{
      			return true;
   			}
		};
		
		// Temporary focus loss, such as a popup or window switch, is ignored so the check box edit
		// survives it.
		checkboxPanelComponent.addFocusListener(
			new FocusAdapter() {
				public void focusLost(FocusEvent e)
				{
					if (!e.isTemporary())
						stopCellEditing();
				}
			}
		);
		
        checkboxPanelComponent.add(checkboxComponent);

        // The panel, not the check box, holds keyboard focus, so space is toggled here by hand;
        // unlike a click this does not stop editing.
        checkboxPanelComponent.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        checkboxComponent.setSelected(!checkboxComponent.isSelected());
                    }
                }
            });
	}
	
	 /**
     * Adds a <code>CellEditorListener</code> to the listener list. 
     * @param l  the new listener to be added
     */
    public void addCellEditorListener(CellEditorListener l) {
	listenerList.add(CellEditorListener.class, l);
    }

    /**
     * Tells the editor to cancel editing and not accept any partially 
     *  edited value.
     */
    public void cancelCellEditing() {
	fireEditingCanceled();
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     *
     * @see EventListenerList
     */
    protected void fireEditingCanceled() {
	// Guaranteed to return a non-null array
	Object[] listeners = listenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==CellEditorListener.class) {
		// Lazily create the event:
		if (changeEvent == null)
		    changeEvent = new ChangeEvent(this);
		((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
	    }
	}
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.
     *
     * @see EventListenerList
     */
    protected void fireEditingStopped() {
	// Guaranteed to return a non-null array
	Object[] listeners = listenerList.getListenerList();
	// Process the listeners last to first, notifying
	// those that are interested in this event.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==CellEditorListener.class) {
		// Lazily create the event:
		if (changeEvent == null)
		    changeEvent = new ChangeEvent(this);
		((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
	    }
	}
    }
	
    /**
     * Returns the value contained in the editor.
     * @return the value contained in the editor
     */
    public Object getCellEditorValue()
    {
    	// Identity test against the panel: a boolean edit returns a Boolean, a combobox edit
    	// returns the selected actual value, and anything else returns the raw text string.
    	if (componentInUse == checkboxPanelComponent)
		{
    		return new Boolean(checkboxComponent.isSelected());
		}
		else
		{
			if (componentInUse instanceof BusinessObjectJComboBox)
				return ((BusinessObjectJComboBox)componentInUse).getSelectedItemActual();
			else
				return textComponent.getText();
		}
	}

	
	 /**
     * Sets an initial <code>value</code> for the editor. <p>
     *
     * Returns the component that should be added to the client's 
     * <code>Component</code> hierarchy.  Once installed in the client's 
     * hierarchy this component will then be able to draw and receive 
     * user input.
     *
     * @param table             the <code>JTable</code> that is asking the
     *                          editor to edit
     * @param value             the value of the cell to be edited; it is
     *                          up to the specific editor to interpret
     *                          and draw the value.  For example, if value is
     *                          the string "true", it could be rendered as a
     *                          string or it could be rendered as a check
     *                          box that is checked.  <code>null</code>
     *                          is a valid value
     * @param isSelected        true if the cell is to be rendered with
     *                          selection highlighting
     * @param row               the row of the cell being edited
     * @param column            the column of the cell being edited
     * @return                  the component for editing
     */
    public Component getTableCellEditorComponent
    	(JTable table, Object value, boolean isSelected, int row, int column) 
	{
		// Casts assume the editor is only installed on a BOTable whose column model holds
		// BOTableColumn instances; any other table throws ClassCastException.
		BOTable boTable = (BOTable) table;
        BOTableColumn boTableColumn = (BOTableColumn) boTable.getColumnModel().getColumn(column);
        Field field = boTable.getFieldFor(row, column);
		
		// Combobox columns win over the field type, so a boolean field in a combobox column still
		// edits through the combobox.
		if (boTableColumn.isCombobox())
        {
        	setComponentInUseToJComboBox(boTableColumn, value);
        }
        else
        {
            // A null field, such as a row with no business object, falls through to the text
            // field.
            if (field != null && 
            	field.getFieldDefinition() instanceof BooleanFieldDefinition)
            {
                setComponentInUseToJCheckBox(boTable, boTableColumn, value);
            }
            else
            {
                setComponentInUseToJTextField(boTable, value, row, column);
            }
        }

		// Border is drawn as if selected and focused, since the cell being edited is always the
		// current one.
		BOTableCellRenderer.setBorderInCellComponent(componentInUse, boTable,
			true, true, row, column);
		
    	// A column font overrides the table font; the reused component must be set every time or
    	// it keeps the previous cell's font.
    	if (boTableColumn.getFont() == null)
    		componentInUse.setFont(table.getFont());
    	else
    		componentInUse.setFont(boTableColumn.getFont());
    	
    	// Colors are passed focused=true and invalid=false, so an edited cell never shows the
    	// invalid background.
    	if (!boTableColumn.isCombobox())	// JComboBox relies on UI
			BOTableCellRenderer.setColorsInCellComponent(componentInUse, boTable,
			true, false, row, column);

		return componentInUse;
	}
	
	/**
     * Asks the editor if it can start editing using <code>anEvent</code>.
     * <code>anEvent</code> is in the invoking component's coordinate system.
     * The editor can not assume the Component returned by
     * <code>getCellEditorComponent</code> is installed.  This method
     * is intended for the use of client to avoid the cost of setting up
     * and installing the editor component if editing is not possible.
     * If editing can be started this method returns true.
     *
     * @param   anEvent         the event the editor should use to consider
     *                          whether to begin editing or not
     * @return  true if editing can be started
     * @see #shouldSelectCell
     */
    public boolean isCellEditable(EventObject anEvent) {
	if (anEvent instanceof MouseEvent) {
		// Any click count of one or more starts editing, so a single click is enough.
		if (((MouseEvent)anEvent).getClickCount() >= 1) {
	    	return true;
        }
    	return false;
	}
	return true;
    }

    /**
     * Removes a <code>CellEditorListener</code> from the listener list. 
     * @param l  the listener to be removed
     */
    public void removeCellEditorListener(CellEditorListener l) {
	listenerList.remove(CellEditorListener.class, l);
    }
	
	/**
     * Uses the column's combobox as the editing component, selecting
     * the given value in it.
     */
    private void setComponentInUseToJComboBox(BOTableColumn boTableColumn, Object value)
    {
        BusinessObjectJComboBox combobox = boTableColumn.getCombobox();
		
        // Cell values may arrive wrapped in a Field; the combobox is selected by the field's inner
        // value.
        if (value instanceof Field)
        {
        	Field field = (Field)value;
        	combobox.setSelectedItemActual(field.getValue());
        }
        else
        {
           combobox.setSelectedItemActual(value);
        }

		// A new listener is added to the column's shared combobox on every edit start and none is
		// removed, so listeners pile up and stopCellEditing runs once per listener added so far.
		combobox.addFocusListener(
			new FocusAdapter() {
				public void focusLost(FocusEvent e)
				{
					if (!e.isTemporary())
					stopCellEditing();
				}
			}
		);

        this.componentInUse = combobox;
    }

	 /**
     * Asks the editor if it can start editing using <code>anEvent</code>.
     * <code>anEvent</code> is in the invoking component's coordinate system.
     * The editor can not assume Component returned by
     * <code>getCellEditorComponent</code> is installed.  This method
     * is intended for the use of client to avoid the cost of setting up
     * and installing the editor component if editing is not possible.
     * If editing can not started this method returns false.
     *
     * @param   anEvent         the event the editor should use to start
     *                          editing
     * @return  true if the editor would like the editing cell to be selected;
     *    otherwise returns false
     * @see #isCellEditable
     */
    public boolean shouldSelectCell(EventObject anEvent) {
    	return true;
    }
    
    /**
     * Tells the editor to stop editing and accept any partially edited value
     * as the value of the editor.  The editor returns false if editing was
     * not stopped; this is useful for editors that validate and can not accept
     * invalid entries.
     *
     * @return  true if editing was stopped; false if editing was not stopped
     */
    public boolean stopCellEditing() {
	// No validation is done: editing always stops and reports success, and every registered
	// listener is told.
	fireEditingStopped();
		return true;
    }

	private void setComponentInUseToJCheckBox(BOTable boTable, BOTableColumn boColumn, Object value)
	{
		// Any non-Boolean value, null included, shows as unchecked.
		if (!(value instanceof Boolean))
			checkboxComponent.setSelected(false);
		else
			checkboxComponent.setSelected(((Boolean)value).booleanValue()); 
            
        checkboxComponent.setHorizontalAlignment(
            BOTableCellRenderer.getAlignmentViaFirstRow(boTable, boColumn));
			
		componentInUse = checkboxPanelComponent;
	}
	
	private void setComponentInUseToJTextField(BOTable boTable, Object value, int row, int column)
	{
		BOTableColumn boTableColumn = (BOTableColumn) boTable.getColumnModel().getColumn(column);
		Field field = boTable.getFieldFor(row, column);
        
        // A field's display value takes precedence over the raw value; null with no field becomes
        // an empty string.
        if (field != null)
        {
            textComponent.setText(field.getDisplayValue());
        }
        else
        {
			if (value == null) 
				textComponent.setText("");
			else
				textComponent.setText(value.toString());
        }
        
        textComponent.setHorizontalAlignment(BOTableCellRenderer.getAlignmentViaFirstRow(boTable, boTableColumn));
        // Selecting all lets the first key typed replace the old contents.
        textComponent.selectAll();

        componentInUse = textComponent;
	}
	
	public JTextField getTextComponent()
	{
		return textComponent;
	}

}
