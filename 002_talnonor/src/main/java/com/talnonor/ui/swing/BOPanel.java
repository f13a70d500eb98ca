package com.talnonor.ui.swing;

import com.talnonor.config.ConfigSet;
import com.talnonor.ui.SwingPortal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This Business Object panel is an extension of that JPanel for 
 * holding controls associated with business objects whose 
 * properties can be fluidly changed and laid-out in a tabular 
 * format. 
 * <p>
 * The contents of a BOPanel are built from an XML string reflecting 
 * the contents of the BOPanel, set using the setLayoutXML method.
 * <p>
 * The panel can automatically create the following component types 
 * within each cell:
 * <ul>
 * <li>A component (default is a Box.createRigidArea) </li>
 * <li>A label (JLabel)</li>
 * <li>A text input field (field associated to a BusinessObjectProperty, JTextField)</li>
 * <li>A check box input (field associated to a BusinessobjectProperty, JCheckBox)</li>
 * <li>A Button (JButton)</li>
 * <li>An Image Icon (JLabel)</li>
 * </ul>
 * The alignment of the components within each cell is based on 
 * the same classifications as JLabels and defaults to left.
 * <p>
 * The XML schema for the panel is as follows:
 * <code>
 * <pre>
 *		&lt;BOPanel&gt;
 *			[&lt;background&gt;#<hex val>&lt;/background&gt;]
 *			[&lt;foreground&gt;#<hex val>&lt;/foreground&gt;]
 *			[&lt;font&gt;Font{name=Dialog,style=plain,size=12}&lt;/font&gt;]
 *			[&lt;transparent&gt;{true, false(default)}&lt;/transparent&gt;]
 *			[&lt;row[0]&gt;]
 *				[&lt;height&gt;$$$&lt;/height&gt;]
 *				&lt;cell[0]&gt;
 *					[&lt;alignment&gt;{west, east, center, south, north, southwest, southeast, northwest, northeast}&lt;/alignment&gt;]
 *					[&lt;width&gt;$$%|*&lt;/width&gt;]
 *					[&lt;padding&gt;$$$&lt;/padding&gt;]
 *					[&lt;background&gt;#<hex val>&lt;/background&gt;]
 *					[&lt;foreground&gt;#<hex val>&lt;/foreground&gt;]
 *					[&lt;font&gt;Font{name=Dialog,style=plain,size=12}&lt;/font&gt;]
 *					[&lt;alignment&gt;{west,east,center}&lt;/alignment&gt;]
 *					[&lt;compsize&gt;Dimension{height=$$$,width=$$$}&lt;/compsize&gt;]
 *					[
 *						&lt;label&gt;[string]&lt;/label&gt;
 *						|
 *						&lt;fieldlabel&gt;[string]&lt;/fieldlabel&gt;
 *						|
 *						&lt;fieldmultilinelabel&gt;[string]&lt;/fieldmultilinelabel&gt;
 *						|
 *						&lt;fieldinput&gt;[string]&lt;/fiedinput&gt;
 *						|
 *						&lt;fieldcheckbox&gt;[string]&lt;/fieldcheckbox&gt;
 *						|
 *						&lt;fieldtextarea&gt;[string]&lt;/fieldtextarea&gt;
 *						|
 *						&lt;image&gt;[string]&lt;/image&gt;
 *						|
 *						&lt;button&gt;[string]&lt;/button&gt;
 *						|
 *						&lt;component&gt;[string]&lt;/component&gt;
 *						|
 *						&lt;blank /&gt;
 *					]
 *				&lt;/cell[0]&gt;
 *				[&lt;cell[1]&gt;
 *					[...cell content...]
 *				&lt;/cell[1]&gt;]
 *				
 *			&lt;row[0]&gt;
 *			[&lt;row[1]&gt;
 *				[&lt;height&gt;$$$&lt;/height&gt;]
 *				...
 *		&lt;/BOPanel&gt;
 * </pre>
 * </code>
 * 
 *<p> The rows start at zero.  Each row can have zero or more cells defined.
 * @see BOPanelLayout
 * @see BOPanelLayoutConstraints
 * @see BusinessObjectJTextField
 * @see BusinessObjectJLabel
 * @see ConfigSet
 */
public class BOPanel extends JPanel {
private final BOPanelLayoutConstraints boc;
/**
 * The ConfigSet of values being used to build the panel
 */
private ConfigSet configSetValues;
boolean isInEditMode = false;
public static final Font DEFAULT_PANEL_FONT = new Font("SansSerif", Font.PLAIN, 12);
// Need the listener classfor event handling logic
static Class xmlListenerClass;
/** 
 * Create a BOPanel with default background/foreground/font/padding settings.
 */
public BOPanel() {
	super(new BOPanelLayout());
	// One constraints object is shared and refilled by set() for every cell; the layout keeps its
	// own clone.
	this.boc = new BOPanelLayoutConstraints(); 			
	configSetValues = new ConfigSet();
	setBackground(Color.white);							
	setForeground(Color.black);							
	setFont(DEFAULT_PANEL_FONT);								
	addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
			// The layout editor opens only on a double-click of the right mouse button.
			if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
				return;
			}
			if (evt.getClickCount() != 2) {
				return;
			}
			// Allow me to edit the layout XML for this thing
			isInEditMode = true;
			repaint();
			XMLEditorDialog.displayIt(getLayoutXML(), 
					"Edit "
					+ ((getName() != null && getName().length() != 0) ? getName() : "BOPanel")
					+ " XML"
					, new XMLEditorDialog.XMLDialogInterface() {
				public void setXML(String xml) {
					// Applying edited XML rebuilds the whole panel through setLayoutXML.
					BOPanel.this.setLayoutXML(xml);
				}
			});
			isInEditMode = false;
			repaint();
		}
	});
}
/** 
 * Create a BOPanel with a passed in XML string ala the schema described above.  
 */
public BOPanel(String xml) {
	this();
	setLayoutXML(xml);
}
/**
 *	Add a cell to the BOPanel with the contents defined in the passed in
 *  ConfigSet object.
 */
private void addCell(com.talnonor.config.ConfigSet cell, int row, int col) {
	if (cell == null) {
		Component comp = Box.createRigidArea(new Dimension(1,1));
		// A null cell definition still gets a 1x1 placeholder so column positions stay filled.
		add(comp, boc.set(row, col, getRowHeight(row), null, getCellPadding()));
		return;
	}
	Component comp = determineComponentToUse(cell); 
	if (cell.get("background") != null) { 
		comp.setBackground((Color) cell.get("background"));
	}
	if (cell.get("foreground") != null) { 
		comp.setForeground((Color) cell.get("foreground"));
	}
	if (cell.get("font") != null) { 
		comp.setFont((Font) cell.get("font"));
	}
	else {
		// Without a cell font, the component takes the panel font, not its own look-and-feel
		// default.
		comp.setFont(getFont());
	}
	int align = translateXMLAlignmentToSwingConstants(cell.get("alignment"));
	String width = (cell.get("width") != null) ?
			cell.get("width").toString() : null;
	// Cell padding must be an Integer; anything else falls back to the panel padding, which itself
	// defaults to 0.
	int padding = (cell.get("padding") != null && (cell.get("padding") instanceof Integer))
		?
			((Integer)cell.get("padding")).intValue() : getCellPadding();
	// Only when compsize is a Dimension are alignment and size passed; otherwise the component
	// fills the cell with default alignment.
	if (cell.get("compsize") != null && (cell.get("compsize") instanceof Dimension)) {
		Dimension compsize = (Dimension) cell.get("compsize");
		add(comp, boc.set(row, col, getRowHeight(row), width, padding, align, compsize));
	}
	else {		
		add(comp, boc.set(row, col, getRowHeight(row), width, padding));
	}
}
public void addXMLComponentListener(XMLComponentListener xmlc) {
	// The listener class is looked up once and cached in a static field for add, remove and fire.
	listenerList.add(xmlListenerClass == null ? (xmlListenerClass = classForName("com.talnonor.ui.swing.XMLComponentListener")) : xmlListenerClass, xmlc);
}
/**
 * Returns a Component to be used based on the 
 * values defined within the ConfigSet arguement passed in. The 
 * default is to create a Box.createRigidArea(1, 1);
 */
private Component determineComponentToUse(
		ConfigSet definition) {
	Component comp = null;
	if (definition == null) {
		return Box.createRigidArea(new Dimension(1,1));
	}
	// Compass directions collapse to horizontal ones: any west-side value becomes LEFT, any
	// east-side value RIGHT, and north or south become LEFT.
	int align = translateXMLAlignmentToSwingConstants(definition.get("alignment"));
	if (align == SwingConstants.WEST || 
			align == SwingConstants.SOUTH_WEST || 
			align == SwingConstants.NORTH_WEST) {
		align = SwingConstants.LEFT;
	}
	else if (align == SwingConstants.EAST || 
		align == SwingConstants.SOUTH_EAST || 
		align == SwingConstants.NORTH_EAST) {
		align = SwingConstants.RIGHT;
	}
	if (!(align == SwingConstants.LEFT || 
		align == SwingConstants.RIGHT ||
		align == SwingConstants.CENTER)) { 
		align = SwingConstants.LEFT;
	}
	if (definition.get("label") != null) { 
		comp = new JLabel(definition.get("label").toString());
		((JLabel) comp).setHorizontalAlignment(align);
		// A label is made opaque only when a Color background is given, so the background actually
		// paints.
		if (definition.get("background") != null && 
				(definition.get("background") instanceof Color)) {
			((JLabel) comp).setOpaque(true);
		}
	}
	else if (definition.get("fieldlabel") != null) { 
		comp = new BusinessObjectJLabel(null, definition.get("fieldlabel").toString());
		comp.setName(definition.get("fieldlabel").toString());
		((JLabel) comp).setHorizontalAlignment(align);
		if (definition.get("background") != null && 
				(definition.get("background") instanceof Color)) {
			((JLabel) comp).setOpaque(true);
		}
	}
	else if (definition.get("fieldmultilinelabel") != null) { 
		comp = new BusinessObjectMultilineLabel(null, definition.get("fieldmultilinelabel").toString());
		comp.setName(definition.get("fieldmultilinelabel").toString());
		if (definition.get("background") != null && 
				(definition.get("background") instanceof Color)) {
			((JComponent) comp).setOpaque(true);
		}
	}
	else if (definition.get("fieldinput") != null) { 
		comp = new BusinessObjectJTextField(null, definition.get("fieldinput").toString());
		comp.setName(definition.get("fieldinput").toString());
		((JTextField) comp).setHorizontalAlignment(align);
	}
	else if (definition.get("fieldtextarea") != null) { 
		// For text areas, colours and font go on the inner area; the cell-level settings in
		// addCell then apply to the scroll pane.
		BusinessObjectJTextArea textarea = new BusinessObjectJTextArea(null, definition.get("fieldtextarea").toString());
		textarea.setLineWrap(true);
		comp = new JScrollPane(textarea);
		comp.setName(definition.get("fieldtextarea").toString());
		if (definition.get("background") != null) {
			textarea.setBackground((Color) definition.get("background"));
		}
		if (definition.get("foreground") != null) { 
			textarea.setForeground((Color) definition.get("foreground"));
		}
		if (definition.get("font") != null) { 
			textarea.setFont((Font) definition.get("font"));
		}
		else {
			textarea.setFont(getFont());
		}
	}
	else if (definition.get("fieldcheckbox") != null) { 
		comp = new BusinessObjectJCheckBox(null, definition.get("fieldcheckbox").toString());
		comp.setName(definition.get("fieldcheckbox").toString());
		((JCheckBox) comp).setOpaque(false);
		((JCheckBox) comp).setHorizontalAlignment(align);
	}
	else if (definition.get("button") != null) { 
		comp = new JButton(definition.get("button").toString());
		comp.setName(definition.get("button").toString());
	}
	else if (definition.get("image") != null) { 
		comp = new JLabel(SwingPortal.getImageIcon(definition.get("image").toString()));
		((JLabel) comp).setHorizontalAlignment(align);
	}
	else if (definition.get("component") != null) { 
		// A "component" entry is only a named 1x1 placeholder, meant to be swapped with
		// setComponentNamed.
		comp = Box.createRigidArea(new Dimension(1,1));
		comp.setName(definition.get("component").toString());
	}
	else {
		comp = Box.createRigidArea(new Dimension(1,1));
	}
	return comp;
}
/**
 * Send out an update to the XMLComponentListeners regarding
 * the state of the XML Component.
 */
public void fireXMLComponentUpdated() {
	Object[] listeners = listenerList.getListenerList();
	// Listeners are walked from the end in class/listener pairs, the usual EventListenerList
	// layout, so the most recently added is notified first.
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
		if (listeners[i] == (xmlListenerClass == null ? (xmlListenerClass = classForName("com.talnonor.ui.swing.XMLComponentListener")) : xmlListenerClass)) {
			((XMLComponentListener)listeners[i+1]).xmlUpdated(this);
		}
	}
}
private int getCellPadding() {
	Object padding = configSetValues.get("padding");
	if ((padding == null) || !(padding instanceof Integer)) {
		return 0;
	}
	return ((Integer) padding).intValue();
}
/**
 * Return the component that has been named to another user 
 * control.  Returns null if none found - otherwise returns 
 * the component found.
 */
public Component getComponentNamed(String name) {
	// Only direct children are searched; the first match by name wins, so duplicate names hide
	// later components.
	Component[] array = this.getComponents();
	for (int i = 0; i < array.length; i++) {
		if (array[i].getName() != null && 
				array[i].getName().equals(name)) {
			return array[i];
		}
	}
	return null;
}
/**
 * Return the ConfigSet values that have been used to create this thing.
 */
final ConfigSet getConfigSetValues() {
	return configSetValues;
}
/**
 * Gets this BOPanel as an XML string ala the schema defined 
 * above for BOPanel.
 */
public String getLayoutXML() {
	// Values equal to the defaults are removed from the ConfigSet so the generated XML lists only
	// overrides. This changes the stored ConfigSet itself.
	if (getBackground().equals(Color.white)) {
		getConfigSetValues().clear("background");
	}
	else {
		getConfigSetValues().put("background", getBackground());
	}
	if (getForeground().equals(Color.black)) {
		getConfigSetValues().clear("foreground");
	}
	else {
		getConfigSetValues().put("foreground", getForeground());
	}
	if (isOpaque()) {
		getConfigSetValues().clear("transparent");
	}
	else {
		getConfigSetValues().put("transparent", Boolean.TRUE);
	}
	if (getFont().equals(DEFAULT_PANEL_FONT)) {
		getConfigSetValues().clear("font");
	}
	else {
		getConfigSetValues().put("font", getFont());
	}
	return configSetValues.getXML();
}
private String getRowHeight(int rowNum) {
	// Row height comes from the "row[n].height" key, e.g. "row[2].height"; null means size to
	// content.
	Object values = configSetValues.get("row[".concat(Integer
			.toString(rowNum)).concat("].height"));
	if (values != null) { 
		return values.toString();
	}
	return null;
}
/**
 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
 */
public void paintComponent(Graphics g) {
	super.paintComponent(g);
	if (isInEditMode) {
		BOPanelLayout mgr = (BOPanelLayout) getLayout();
		g.setColor(Color.darkGray);
		for (int i = 0; i < getComponentCount(); i++) {
			Rectangle rec = mgr.getCellRectangleForComponent(getComponent(i), this);
			g.drawRect(rec.x, rec.y, rec.width-1, rec.height-1);
		}
	}
}
public void removeXMLComponentListener(XMLComponentListener xmlc) {
	listenerList.remove(xmlListenerClass == null ? (xmlListenerClass = classForName("com.talnonor.ui.swing.XMLComponentListener")) : xmlListenerClass, xmlc);
}
/**
 * Use this method to replace one user control named 'componentName' 
 * with another (the newly passed in component).
 */
public void setComponentNamed(String componentName, Component newcomponent) {
	Component currentComp = getComponentNamed(componentName);
	if (currentComp == null) {
		return;
	}
	BOPanelLayout layout = (BOPanelLayout) this.getLayout();
	// The replacement takes over the old component's constraints, keeping its row, column and
	// sizing; unknown names or unmanaged components leave the panel unchanged.
	BOPanelLayoutConstraints constraints = layout.getConstraintsForComponent(currentComp);
	if (constraints == null) {
		return;
	}
	this.remove(currentComp);
	this.add(newcomponent, constraints);
}
/**
 * Set the XML string for the panel to be built.
 * Schema is defined above.
 */
public void setLayoutXML(String xml) {
	configSetValues = new ConfigSet(xml);
	// All old components are removed before rebuilding, which also clears them from the layout
	// maps.
	removeAll();
	Color background = (Color) getConfigSetValues().get("background");
	setBackground((background == null) ? Color.white : background);
	Color foreground = (Color) getConfigSetValues().get("foreground");
	setForeground((foreground == null) ? Color.black : foreground);
	Font font = (Font) getConfigSetValues().get("font");
	setFont((font == null) ? DEFAULT_PANEL_FONT : font);
	Boolean transparent = (Boolean) getConfigSetValues().get("transparent");
	// transparent=true makes the panel non-opaque; absent means opaque.
	setOpaque((transparent == null) ? true : !transparent.booleanValue());
	int numRows = getConfigSetValues().getIndexCount("row");
	for (int i = 0; i < numRows; i++) {
		int numCells = getConfigSetValues().getIndexCount("row["
				+ i + "].cell");
		for (int cellNum = 0;cellNum < numCells; cellNum++) {
			// Cells are added row by row in column order; each gets its row and column index for
			// the layout key.
			addCell((ConfigSet) 
					getConfigSetValues().get("row["
					+ i + "].cell[" + cellNum + "]"), 
						i, cellNum);
		}
	}
	// Revalidation only happens when visible; a hidden panel is laid out once it is shown.
	if (isVisible()) {
		revalidate();
		repaint();
	}
	// Listeners are notified on every rebuild, including the initial one from the XML constructor.
	fireXMLComponentUpdated(); // Broadcast the event that the XML has changed
}

private int translateXMLAlignmentToSwingConstants(Object value) {
	if (value == null || !(value instanceof String)) {
		// Missing, non-string or unknown alignment values default to WEST; "left" and "right" are
		// also accepted.
		return SwingConstants.WEST;
	}
	String val = ((String) value).toLowerCase();
	if (val.equals("west") || val.equals("left")) { 
		return SwingConstants.WEST;
	}
	else if (val.equals("east") || val.equals("right")) { 
		return SwingConstants.EAST;
	}
	else if (val.equals("center")) { 
		return SwingConstants.CENTER;
	}
	else if (val.equals("north")) { 
		return SwingConstants.NORTH;
	}
	else if (val.equals("northeast")) { 
		return SwingConstants.NORTH_EAST;
	}
	else if (val.equals("northwest")) { 
		return SwingConstants.NORTH_WEST;
	}
	else if (val.equals("south")) { 
		return SwingConstants.SOUTH;
	}
	else if (val.equals("southeast")) { 
		return SwingConstants.SOUTH_EAST;
	}
	else if (val.equals("southwest")) { 
		return SwingConstants.SOUTH_WEST;
	}
	return SwingConstants.WEST;
}

/**
 * Loads the named class, turning a missing class into a NoClassDefFoundError.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch(ClassNotFoundException cnfe) {
		// A missing class is rethrown as an Error, so callers need not handle a checked exception.
		throw new NoClassDefFoundError(cnfe.getMessage());
	}
}
}
