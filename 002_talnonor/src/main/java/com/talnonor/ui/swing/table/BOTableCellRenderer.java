/*
 * Draws each BOTable cell with one of two reused components: a label for text and icons, or a
 * checkbox held in a one-cell panel for boolean fields. getTableCellRendererComponent chooses the
 * component from the column (combobox, icon) and the cell's field definition, then sets its
 * border, font and colours. The static helpers for alignment, borders and colours are also called
 * by BOTableCellEditor, so editing and display look alike. The same component instances serve
 * every cell, so each setComponentInUse method must reset every property it relies on (text, icon,
 * selection, alignment) or an earlier cell's values stay visible.
 */
package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.NumberFieldDefinition;
import com.talnonor.businessobject.field.PriceStringFieldDefinition;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.swing.BusinessObjectListModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Only one label and one checkbox panel exist per renderer, so the returned component is only
 * valid until the next call.
 */
public class BOTableCellRenderer implements TableCellRenderer
{
	// any text based cells
	private JLabel labelComponent;			
	// boolean based cells
	private JCheckBox checkboxComponent; 	
	// centre the check box for boolean based cells
	private JPanel checkboxPanelComponent;

	// which component is displayed?
    private JComponent componentInUse; 						

	/**
	 * Background for cells whose field fails isValid; setColorsInCellComponent skips it for icon
	 * columns and for the table model's new-row object.
	 */
	public static final Color invalidBgColor = new Color(255, 166, 166);
	/**
	 * Padding of 1 pixel top and bottom and 2 pixels left and right, used alone when no row
	 * selection outline is shown and as the inner border otherwise.
	 */
	static final Border emptyBorder = BorderFactory.createEmptyBorder(1, 2, 1, 2);
	/**
	 * Takes the place of emptyBorder as the inner border of the focused cell in an editable table.
	 */
	static final Border focusCellBorder  = BorderFactory.createLineBorder(Color.green,1);
	
	static final int brdWidth = 2;	// width of all lines used in rowSelection feature
    
    /**
     * Each On border has an Off twin with the same insets that draws nothing, so selecting a row
     * never shifts cell contents; the Left piece leaves out its right edge so neighbouring cells
     * join into one rectangle.
     */
    static final Border brdOn_SingleRowLeft = BorderFactory.createMatteBorder(brdWidth, brdWidth, brdWidth, 0, Color.black);
	static final Border brdOff_SingleRowLeft = BorderFactory.createEmptyBorder(brdWidth, brdWidth, brdWidth, 0);
	
	static final Border brdOn_SingleRowMiddle = BorderFactory.createMatteBorder(brdWidth, 0, brdWidth, 0, Color.black);
	static final Border brdOff_SingleRowMiddle = BorderFactory.createEmptyBorder(brdWidth, 0, brdWidth, 0);
	
	static final Border brdOn_SingleRowRight = BorderFactory.createMatteBorder(brdWidth, 0, brdWidth, brdWidth, Color.black);
	static final Border brdOff_SingleRowRight = BorderFactory.createEmptyBorder(brdWidth, 0, brdWidth, brdWidth);
	
	/**
	 * Used when the table has a single column, so one cell carries the whole outline.
	 */
	static final Border brdOn_AllAround = BorderFactory.createMatteBorder(brdWidth,brdWidth, brdWidth, brdWidth, Color.black);
	static final Border brdOff_AllAround = BorderFactory.createEmptyBorder(brdWidth,brdWidth, brdWidth, brdWidth);
						    
	/**
	 * The label is opaque so its background colour shows, while the checkbox is transparent so the
	 * panel's background shows instead; the 1x1 GridLayout stretches the checkbox over the panel
	 * and its own horizontal alignment places the box.
	 */
	BOTableCellRenderer()
	{
		labelComponent = new JLabel();
        labelComponent.setOpaque(true);
        
		checkboxComponent = new JCheckBox();
		checkboxComponent.setOpaque(false);
		checkboxComponent.setBorder(null);
        
		checkboxPanelComponent = new JPanel(new GridLayout(1,1, 0, 0));
		checkboxPanelComponent.add(checkboxComponent);
	}
	
    /**
     * Precedence is an explicit column alignment, then icon (CENTER), then combobox (LEFT), then
     * the field type in row 0 only, so all rows of a column share one alignment. Example: a
     * NumberFieldDefinition in row 0 gives RIGHT; an empty table gives LEFT.
     */
    static int getAlignmentViaFirstRow(BOTable boTable, BOTableColumn boColumn)
    {
        // developers may have specified the alignment (-1 means unspecified)
        if (boColumn.getAlignment() != -1)
            return boColumn.getAlignment();
        
        // the default alignment for an icon is center
        if (boColumn.isIcon())
            return SwingConstants.CENTER;

        // all comboboxes have LEFT alignment (in order to line up with text)
        if (boColumn.isCombobox())
            return SwingConstants.LEFT;
                
        // get the first row
        if (boTable.getRowCount() == 0)
            return SwingConstants.LEFT;
        
        BusinessObject bo = boTable.getBusinessObjectAtRow(0);
        
        if (bo == null)
            return SwingConstants.LEFT;
            
        // The column identifier is used as the field name in the business object.
        Field field = bo.getField((String) boColumn.getIdentifier());

        if (field != null)
        {
            FieldDefinition fieldDef = field.getFieldDefinition();
            
            // for now I'll check for boolean or numbers (integer or double based)
            if (fieldDef instanceof BooleanFieldDefinition)
                return SwingConstants.CENTER;

            if (fieldDef instanceof NumberFieldDefinition)
				return SwingConstants.RIGHT;
				
			if (fieldDef instanceof PriceStringFieldDefinition)
				return SwingConstants.RIGHT;
				
            // Catches fields whose definition is none of the checked types but whose value is a
            // Number, e.g. an Integer gives RIGHT.
            if (field.getValue() instanceof Number)
                return SwingConstants.RIGHT;
        }

        return SwingConstants.LEFT;
    }

  
	public Component getTableCellRendererComponent(
		JTable table, Object value,
		boolean isSelected, boolean hasFocus,
		int row, int column)
	{
		BOTable boTable = (BOTable) table;
        
		BOTableColumn boTableColumn = (BOTableColumn) boTable.getColumnModel().getColumn(column);
        Field field = boTable.getFieldFor(row, column);
		
        // A cell without a field counts as valid, so it is never painted with invalidBgColor.
        boolean validField = (field == null) || (field.isValid());

		// NOTE: keep setComponentInUse methods self contained. 
        // ie. don't set foreground/background
		
        if (boTableColumn.isCombobox())
        {
        	// The cell holds the stored value; the combobox's list model maps it to display text,
        	// so the cell is drawn as a plain label, not a combobox.
        	BusinessObjectListModel model = 
                (BusinessObjectListModel) boTableColumn.getCombobox().getModel();
                
        	setComponentInUseToTextJLabel(boTable, model.getDisplayForActual(value), row, column);
        }
        else
        {
        	// Order matters: an icon column wins over a boolean field, and a String value is shown
        	// as is, before the field's display value is consulted.
        	if (boTableColumn.isIcon())
        	{
            	setComponentInUseToIconJLabel(boTable, value, row, column);
        	}
            else if (field != null && 
                    field.getFieldDefinition() instanceof BooleanFieldDefinition)
            {
                setComponentInUseToJCheckBox(boTable, boTableColumn, value);
            }
            else if (value instanceof String)
        	{
            	setComponentInUseToTextJLabel(boTable, (String)value, row, column);
        	}
        	else if (field != null)
        	{
            	setComponentInUseToTextJLabel(boTable, field.getDisplayValue(), row, column);
        	}
        	else 
        	{
                // A null value with no field shows as empty text.
                if (value == null)
            	    setComponentInUseToTextJLabel(boTable, "", row, column);
                else
            	    setComponentInUseToTextJLabel(boTable, value.toString(), row, column);
        	}
        }

		// Border, font and colours are set here, after the component is chosen, because the
		// setComponentInUse methods leave them untouched.
		setBorderInCellComponent(componentInUse, boTable, isSelected, hasFocus, row, column);
		
		if (boTableColumn.getFont() == null)
            componentInUse.setFont(table.getFont());
    	else
    		componentInUse.setFont(boTableColumn.getFont());
    	
		setColorsInCellComponent(componentInUse, boTable, hasFocus, !validField, row, column);
			
        return componentInUse; 
	}
					
	/**
	 * Picks the piece of the row selection outline by column position. Example with four columns
	 * and no locking: column 0 gets Left, columns 1 and 2 Middle, column 3 Right. When the table
	 * has a locked first column but is not itself the locked-column table, its column 0 continues
	 * the row, so it gets Middle, or Right if it is the only column.
	 */
	static void setBorderInCellComponent(JComponent component, BOTable table, 
		boolean selected, boolean focused, int row, int col)
	{
	
		// if we won't show the row selection
		if (!table.isShowingRowSelectionBorder())
		{
			component.setBorder(emptyBorder);
			return;
		}
		else // we are showing the row selection
		{
			Border selectBorder;

			if (table.hasLockedFirstColumn() && 
				(! table.isLockedColumnTable()) && col == 0)
			{
				if (table.getColumnCount() == 1)
				{
					selectBorder = (selected) ? brdOn_SingleRowRight : brdOff_SingleRowRight;
				}
				else
				{
					selectBorder = (selected) ? brdOn_SingleRowMiddle : brdOff_SingleRowMiddle;
				}
			}
			else if (col == 0 &&
					table.getColumnCount() == 1)
			{
				selectBorder = (selected) ? brdOn_AllAround : brdOff_AllAround;
			}
			else if (col == 0)	// start of table
			{
				selectBorder = (selected) ? brdOn_SingleRowLeft : brdOff_SingleRowLeft;
			}
			else if (col == table.getColumnCount() -1) // end of the table
			{
				selectBorder = (selected) ? brdOn_SingleRowRight : brdOff_SingleRowRight;
			}
			else	// middle of table
			{
				selectBorder = (selected) ? brdOn_SingleRowMiddle : brdOff_SingleRowMiddle;
			}				
			
			// The green focus line is only drawn when the table can be edited.
			if (focused && (! table.isTableReadOnly())) 	// only show a border if table can be edited
			{
				component.setBorder(BorderFactory.createCompoundBorder(
					selectBorder, focusCellBorder));
			}
			else
			{
				component.setBorder(BorderFactory.createCompoundBorder(
					selectBorder, emptyBorder));
			}

		}
	}
    
    /**
     * The column's foreground applies unless the cell is focused and editable or the column has
     * none. The background is the column's own colour, or for rows without one the even/odd
     * alternation, then overridden by the invalid and focus rules below.
     */
    static void setColorsInCellComponent(JComponent component, BOTable table, boolean focused, 
        boolean invalid, int row, int col)
	{
		BOTableColumn boTableColumn = (BOTableColumn) table.getColumnModel().getColumn(col);
		
		Color bgColor;
        
		// && binds tighter than ||, so this reads as (focused and editable) or no column
		// foreground.
		if (focused && table.isCellEditable(row, col) ||
			boTableColumn.getForeground() == null)
		{
			component.setForeground(table.getForeground());
		}
		else
		{
			component.setForeground(boTableColumn.getForeground());
		}	

		if (boTableColumn.getBackground() != null)
		{
			bgColor = boTableColumn.getBackground();
		}
		else
		{   
			// even rows use the table background, odd rows the alternate one (rows count from 0)
            if ((row & 1) == 0)
				bgColor = table.getBackground();
			else
				bgColor = table.getAltRowBackground();
		}
        
        // a read-only table only highlights the selected row
        if (table.isTableReadOnly())
		{
			// A read-only table highlights the whole selected row, and only while the table itself
			// has focus.
			if (table.hasFocus() && table.getSelectedRow() == row)
			{
				component.setBackground(table.getFocusCellEditableBackground());
			}
			else
			{
				component.setBackground(bgColor);
			}				
        }
        else
        {
    		// do not paint the cell red when inserting a new row
    		// since empty cells will be invalidated
    		if (invalid && 
    			(! boTableColumn.isIcon()) && 
                (! table.getBOTableModel().isNewRowObject(
                    table.getBOTableModel().getBusinessObjectAtRow(row)))) 
    			component.setBackground(invalidBgColor);
    		else if (focused && table.isCellEditable(row, col) && ! table.isTableReadOnly()) 	// only highlight if the cell can be edited
    		{	
    			component.setBackground(table.getFocusCellEditableBackground());
    		}
    		else
    		{
    			component.setBackground(bgColor);
    		}
        }
    }
	
	// this method can be used to set the image
	private void setComponentInUseToIconJLabel(BOTable table, Object value, int row, int column)
	{
		BOTableColumn boTableColumn = (BOTableColumn) table.getColumnModel().getColumn(column);
				
		// Text is cleared so the shared label shows only the icon.
		labelComponent.setText(null);
		
		if (boTableColumn.isIcon())
		{
			// A null or empty path leaves the cell without an icon.
			String iconPath = boTableColumn.getIconPathFromValue(value);
					  
			if (iconPath == null || iconPath.equals(""))
				labelComponent.setIcon(null);
			else
			{
				ImageIcon imageIcon = null;
                
			    // Icons come through SwingPortal while it runs; otherwise the path is looked up as
			    // a resource relative to this class.
			    if (SwingPortal.isRunning())
			    	imageIcon = SwingPortal.getImageIcon(iconPath);
				else
				{
					try
					{
						imageIcon = new ImageIcon(getClass().getResource(iconPath));	
					}
					catch(Exception e)
					{
						// Any failure in the lookup or construction is rethrown with the path in
						// the message, so a bad icon path stops rendering.
						throw new RuntimeException(
							"Unable to load image " + iconPath + "\n" + e.getMessage());
					}
				}
			    
				labelComponent.setIcon(imageIcon);			

			}
		}
        
        // alignment rules are the same for String based cells or JLabels
        labelComponent.setHorizontalAlignment(getAlignmentViaFirstRow(table, boTableColumn));
			
        this.componentInUse = labelComponent;
	}
	
	private void setComponentInUseToJCheckBox(BOTable boTable, 
       BOTableColumn boColumn, Object value)
	{
		
		// Anything that is not a Boolean, null included, shows as unchecked.
		if (!(value instanceof Boolean))
			checkboxComponent.setSelected(false);
		else
			checkboxComponent.setSelected(((Boolean)value).booleanValue()); 
            
        checkboxComponent.setHorizontalAlignment(
        getAlignmentViaFirstRow(boTable, boColumn));
			
		componentInUse = checkboxPanelComponent;
	}
	
	// this method sets the label and not the icon. Check setComponentInUseToIconJLabel 
	// for that functionality
	private void setComponentInUseToTextJLabel(BOTable table, String value, int row, int column)
	{
		BOTableColumn boTableColumn = (BOTableColumn) table.getColumnModel().getColumn(column);
				
		// The icon is cleared because the same label also serves icon columns.
		labelComponent.setIcon(null);

		if (value == null)
            labelComponent.setText("");
        else
            labelComponent.setText(value);

		labelComponent.setHorizontalAlignment(getAlignmentViaFirstRow(table, boTableColumn));
			
        componentInUse = labelComponent;
	}
}
