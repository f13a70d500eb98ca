package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.config.ConfigSet;
import com.talnonor.ui.swing.BusinessObjectJComboBox;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * BOTableColumn contains the plumbing to allow column formatting and
 * sorting to be controlled by an external XML file
 */
public class BOTableColumn extends TableColumn {
  /**
   * Column settings live in this ConfigSet. getConfigSet() copies the identifier, title, width and
   * resizable flag back into it before returning it, so the set always reflects the column's
   * current Swing state.
   */
  private ConfigSet configSet;
  private BusinessObjectJComboBox combobox;
  private boolean currentlyLocked = false;
  private javax.swing.event.EventListenerList listenerList = new javax.swing.event.EventListenerList();

  /**
   * The header renderer is set before setConfigSet so the renderer is in place when the title is
   * applied. setConfigSet then overrides the width given to super with the configured width, or 75
   * if none is configured.
   */
  BOTableColumn(ConfigSet config, int modelIndex, int width) {
    super(modelIndex, width);
    this.setHeaderRenderer(new com.talnonor.ui.swing.table.BOTableHeaderRenderer());
    setConfigSet(config);
  }

  public void addBOTableColumnListener (com.talnonor.ui.swing.table.BOTableColumnListener l) {
    listenerList.add(com.talnonor.ui.swing.table.BOTableColumnListener.class, l);  }/**
   * Passes an value:iconpath entry to the ConfigSet so that matching values
   * can be displayed as an icon.
   *
   * @param value :  Object representing the value (String, Number, etc).
   * @param iconPath : String containing icon path
   *
   */
  public void addIconValueMapping (Object value, String iconPath) {
    // Get the next available icon index
    int nextIndex = this.getConfigSet().getIndexCount("icon");

    // Create the value entry
    getConfigSet().put("icon["+nextIndex+"].value", value);

    // Create the iconPath entry
    getConfigSet().put("icon["+nextIndex+"].iconpath", iconPath);
  }
  /**
   * Notifies all registered listeners that the given property has changed.
   */
  public void fireBOTableColumnListener (String propertyName) {
    BOTableColumnChangeEvent e = new com.talnonor.ui.swing.table.BOTableColumnChangeEvent(this, propertyName);
    Object[] listeners = listenerList.getListenerList();
    // Swing's listener list is a flat array of (class, listener) pairs. Walking it backward two at
    // a time notifies the most recently added listener first.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==com.talnonor.ui.swing.table.BOTableColumnListener.class) {
	((com.talnonor.ui.swing.table.BOTableColumnListener)listeners[i+1]).columnPropertyChanged(e);
      }
    }
  }

  public int getAlignment() {
    return translateXMLAlignmentToSwingConstants(getConfigSet().get("alignment"));
  }

  public java.awt.Color getBackground() {
    return (java.awt.Color)getConfigSet().get("background");
  }
  /**
   * Returns the combobox
   */
  public BusinessObjectJComboBox getCombobox() {
    return combobox;
    
  }/**
   * Returns the ConfigSet
   */
  ConfigSet getConfigSet() {
    // Make sure ID is set correctly, as it may have changed
    configSet.put("fieldname", getIdentifier().toString());
    // An empty or missing header is stored as an absent "title" key. This matches setConfigSet,
    // which turns a missing title into "".
    if((getHeaderValue() == null) || (((String)getHeaderValue()).length()==0)) {
      configSet.clear("title");
    } else {
      configSet.put("title", getHeaderValue().toString());
    }
    // 75 must equal the default used in setConfigSet. Otherwise the default width would be written
    // out explicitly, or lost when the config is read back.
    if(getPreferredWidth()==75)
      configSet.clear("width");
    else
      configSet.put("width", new Integer(getPreferredWidth()));
    
    // getResizable() is overridden, so a locked column writes resizable=false into the config even
    // though the underlying Swing flag may still be true.
    if(getResizable())
      configSet.clear("resizable");
    else
      configSet.put("resizable", new Boolean(getResizable()));
    return configSet;
  }

  public int getCurrentSortMethod() {
    // A missing "sorted" key means 0 (unsorted). setCurrentSortMethod(0) removes the key rather
    // than storing 0.
    Integer sorted = (Integer)getConfigSet().get("sorted");
      
    if(sorted==null) {
      return 0;
    } else {
      return sorted.intValue();
    }
  }

  public java.awt.Font getFont() {
    return (java.awt.Font)getConfigSet().get("font");
  }

  public java.awt.Color getForeground() {
    return (java.awt.Color)getConfigSet().get("foreground");
  }
  /**
   * Returns the Icon path corresponding to the value (if any) for
   * this column. Value is matched in this table:
   *          Icon
   * value1   path1     
   * value2   path2     
   * value3   path3     
   *
   * @param value: Object containing the value for which to return
   *               the icon path.
   */
  public String getIconPathFromValue (Object value) {
    // Loop through each icon value, and check for a match
    for (int i = 0; i<getConfigSet().getIndexCount("icon"); i++) {
      Object testObj = null;
      testObj = getConfigSet().get("icon["+i+"].value");
      // Numbers are compared as doubles, so an Integer 1 in the config matches a Long 1 or a
      // Double 1.0 cell value. Non-numeric values fall back to equals().
      if (testObj instanceof Number && value instanceof Number) {
	double dblValue   = ((Number)value).doubleValue();
	double dblTestObj = ((Number)testObj).doubleValue();
	if (dblValue==dblTestObj)
	  return ((String)getConfigSet().get("icon["+i+"].iconpath"));
      }
      else {
	if (testObj.equals(value))
	  return ((String)getConfigSet().get("icon["+i+"].iconpath"));
      }
    }

    // If there's no match, return null
    return null;
  }
  /**
   * Returns the resizable flag for this BOTableColumn. Note: if the 
   * column is currently locked, then this method returns false. 
   * Locking is used to indicate a column is frozen.
   */
  public boolean getResizable() {
    // Locking takes precedence over the Swing resizable flag. Unlocking restores whatever flag was
    // set.
    if (isCurrentlyLocked()) return false;
    return super.getResizable();
  }/**
   * Returns the title alignment, defaulting to left.
   */
  public int getTitleAlignment() {
    int align = translateXMLAlignmentToSwingConstants(getConfigSet().get("titleAlignment"));
    // -1 from the translator means the value is missing or unrecognised, so the title falls back
    // to LEFT. getAlignment() passes -1 through to the caller unchanged.
    return (align==-1)?SwingConstants.LEFT:align;
  }

  public java.awt.Color getTitleBackground() {
    return (java.awt.Color)getConfigSet().get("titleBackground");
  }

  public java.awt.Font getTitleFont() {
    return (java.awt.Font)getConfigSet().get("titleFont");
  }

  public java.awt.Color getTitleForeground() {
    return (java.awt.Color)getConfigSet().get("titleForeground");
  }
  /**
   * Returns true if column is a combobox.
   */
  public boolean isCombobox() {
    if (combobox!=null) {
      return true;
    }
    else {
      return false;
    }
  }
  /**
   * Returns true if the column is currently locked (frozen)
   */
  public boolean isCurrentlyLocked() {
    return currentlyLocked;
  }

  public boolean isEditable() {
    Boolean editable = (Boolean)getConfigSet().get("editable");
    // A missing "editable" key means read-only. An icon column is read-only even if "editable" is
    // true.
    if(editable == null) {
      return false;
    } else if(isIcon()) {
      // Icons are never editable
      return false;
    } else {
      return editable.booleanValue();
    }
  }

  public boolean isHidden() {
    Boolean hidden = (Boolean)getConfigSet().get("hidden");
    if(hidden == null) {
      return false;
    } else {
      return hidden.booleanValue();
    }
  }
  /**
   * Returns true if column is an icon; false otherwise.
   */
  public boolean isIcon() {
    if (this.getConfigSet().getIndexCount("icon")>0) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isSortable() {
    Boolean sortable = (Boolean)getConfigSet().get("sortable");
    if(sortable == null) {
      // Columns are sortable unless the config explicitly says false.
      return true;
    } else {
      return sortable.booleanValue();
    }
  }

  public void removeBOTableColumnListener (com.talnonor.ui.swing.table.BOTableColumnListener l) {
    listenerList.remove(com.talnonor.ui.swing.table.BOTableColumnListener.class, l);  }

  public void setAlignment(int newAlignment) {
    this.getConfigSet().put("alignment", new Integer(newAlignment));
    fireBOTableColumnListener("alignment");
  }

  public void setBackground(java.awt.Color newBackground) {
    this.getConfigSet().put("background", newBackground);
    fireBOTableColumnListener("background");
  }
  /**
   * Sets the combobox display value to represent a null value.
   * @param newDisplayForNull the display value for all null column values
   */
  public void setComboboxDisplayForNull(String newDisplayForNull) {
    // Does nothing until a combobox has been created by one of the setComboboxListItems methods.
    if (combobox == null) return;
    combobox.setDisplayForNull(newDisplayForNull);
  }
  /**
   * Sets the list items for this combobox.
   * @param busObjects the business objects to display as the possible items
   * @param valueFieldname the business object field which contains the value
   *    which will be stored
   * @param displayFieldname the business object field which contains the
   *    display value
   */
  public void setComboboxListItems(BusinessObject[] busObjects,
                            String valueFieldname,
                            String displayFieldname) {
    
    // The combobox is created lazily, so isCombobox() becomes true only after list items are first
    // set.
    if (combobox == null) createComboBox();
      
    combobox.setListItems(busObjects,
                     valueFieldname,
                     displayFieldname);
  }
  /**
   * Creates the combobox used by this column.
   */
  private void createComboBox () {
    combobox = new BusinessObjectJComboBox() {
      // Returning true tells Swing the combobox handles focus-traversal keys itself while it is
      // the cell editor.
      public boolean isManagingFocus() {
	return true;
      }
    };
    
  }/**
   * Sets the list items for this combobox.
   * @param values[] - array of Object storing both the value to store, and
   *                          the value to display
   * @param displayValues[] - array of String containing the display only text
   */
  public void setComboboxListItems(Object[]values, String[]displayValues) {
    
    if (combobox == null) createComboBox();
      
    combobox.setListItems(values,
                    displayValues);
  }

  void setConfigSet(ConfigSet newConfigSetValues) {
    configSet = newConfigSetValues;
    // Settings are read in this order: identifier, title, width, resizable. setHeaderValue fires a
    // "title" event, so registered listeners are notified on every setConfigSet call.
    setIdentifier(configSet.get("fieldname"));
    if(configSet.get("title") == null) {
      this.setHeaderValue("");
    } else {
      this.setHeaderValue(configSet.get("title"));
    }
    Integer width = (Integer)configSet.get("width");
    if(width==null) {
      // Same default width that getConfigSet() omits from the config.
      this.setPreferredWidth(75);
    } else {
      this.setPreferredWidth(width.intValue());
    }
    Boolean resizable = (Boolean)configSet.get("resizable");
    if(resizable==null) { 
      // A missing key means resizable, which matches getConfigSet() clearing the key when the
      // column is resizable.
      this.setResizable(true); 
    } else { 
      this.setResizable(resizable.booleanValue()); 
    }
  }
  /**
   * Sets whether the column is currently locked. Set to true for
   * frozen columns, which are then not resizable.
   *
   * @param newCurrentlyLocked :  boolean containing true/false
   *
   */
  void setCurrentlyLocked (boolean newCurrentlyLocked) {
    currentlyLocked = newCurrentlyLocked;
  }

  public void setCurrentSortMethod(int sortMethod) {
    if(sortMethod == 0) {
      this.getConfigSet().clear("sorted");
    } else {
      this.getConfigSet().put("sorted", new Integer(sortMethod));
    }

    // The event name is "sortmethod", while the config key is "sorted".
    fireBOTableColumnListener("sortmethod");
  }

  public void setEditable(boolean newEditable) {
    // No listener event is fired for editability changes.
    this.getConfigSet().put("editable", new Boolean(newEditable));
  }

  public void setFont(java.awt.Font newFont) {
    this.getConfigSet().put("font", newFont);
    fireBOTableColumnListener("font");
  }

  public void setForeground(java.awt.Color newForeground) {
    this.getConfigSet().put("foreground", newForeground);
    fireBOTableColumnListener("foreground");
  }
  /**
   * Sets a new value for the header value and notifies listeners
   * of the title change.
   * @param aValue the new value for the header's textual display
   * 
   */
  public void setHeaderValue(Object aValue) {
    super.setHeaderValue(aValue);
    fireBOTableColumnListener("title");
  }

  public void setHidden(boolean hideIt) {
    this.getConfigSet().put("hidden", new Boolean(hideIt));
    fireBOTableColumnListener("hidden");
  }

  public void setSortable(boolean newSortable) {
    // No listener event is fired for sortability changes.
    this.getConfigSet().put("sortable", new Boolean(newSortable));
  }

  public void setTitleAlignment(int newTitleAlignment) {
    this.getConfigSet().put("titleAlignment", new Integer(newTitleAlignment));
    fireBOTableColumnListener("titleAlignment");
  }

  public void setTitleBackground(java.awt.Color newTitleBackground) {
    this.getConfigSet().put("titleBackground", newTitleBackground);
    fireBOTableColumnListener("titleBackground");
  }

  public void setTitleFont(java.awt.Font newTitleFont) {
    this.getConfigSet().put("titleFont", newTitleFont);
    fireBOTableColumnListener("titleFont");
  }

  public void setTitleForeground(java.awt.Color newTitleForeground) {
    this.getConfigSet().put("titleForeground", newTitleForeground);
    fireBOTableColumnListener("titleForeground");
  }
  /**
   * Overrides Object.toString() for debugging
   */
  public String toString() {
    return "BOTableColumn: "+getIdentifier();
  }
  /**
   * Converts an alignment given as Integer or as "left"/"right"/"center"
   * into a SwingConstants value; returns -1 if unknown.
   */
  private int translateXMLAlignmentToSwingConstants(Object value) {
    if(value==null) return -1;
    // An Integer is returned as is, with no check that it is a valid SwingConstants value.
    if(value instanceof Integer) return ((Integer)value).intValue();
    if(!(value instanceof String)) return -1;
    // Matching is case-insensitive, so "Center" and "CENTER" both work.
    String align = ((String)value).toLowerCase();
    if(align.equals("left")) return SwingConstants.LEFT;
    if(align.equals("right")) return SwingConstants.RIGHT;
    if(align.equals("center")) return SwingConstants.CENTER;
    return -1;
  }

  public boolean isShowingAverage () {
    // A missing key means no average is shown.
    Boolean show = (Boolean)getConfigSet().get("showAverage");
    if(show == null) {
      return false;
    } else {
      return show.booleanValue();
    }
  }

  public boolean isShowingTotal () {
    // A missing key means no total is shown.
    Boolean show = (Boolean)getConfigSet().get("showTotal");
    if(show == null) {
      return false;
    } else {
      return show.booleanValue();
    }
  }

  public void setComboboxListItems (CollectionField collectionField,
                              String valueFieldname,
                              String displayFieldname) {
    // Shares the lazy creation used by the other setComboboxListItems overloads.
    if (combobox == null) createComboBox();
    combobox.setListItems(collectionField,
                      valueFieldname,
                      displayFieldname);
  }

  public void setShowAverage (boolean showIt) {
    this.getConfigSet().put("showAverage", new Boolean(showIt));
    fireBOTableColumnListener("showAverage");
  }

  public void setShowTotal (boolean showIt) {
    this.getConfigSet().put("showTotal", new Boolean(showIt));
    fireBOTableColumnListener("showTotal");
  }
}
