package com.talnonor.ui.swing.table;

/**
 * A BOTableColumn Listener
 */
public interface BOTableColumnListener extends java.util.EventListener {
  /**
   * These names match the strings passed to fireBOTableColumnListener. Changing one here without
   * changing the setter breaks listeners that compare against these constants.
   */
  public static final String PROPERTY_ALIGNMENT = "alignment";
  public static final String PROPERTY_FONT = "font";
  public static final String PROPERTY_BACKGROUND = "background";
  public static final String PROPERTY_FOREGROUND = "foreground";
  public static final String PROPERTY_TITLE_ALIGNMENT = "titleAlignment";
  public static final String PROPERTY_TITLE_FONT = "titleFont";
  public static final String PROPERTY_TITLE_BACKGROUND = "titleBackground";
  public static final String PROPERTY_TITLE_FOREGROUND = "titleForeground";
  public static final String PROPERTY_TITLE = "title";
  /**
   * Lowercase here, unlike the camel-case names used for the other properties.
   */
  public static final String PROPERTY_SORT_METHOD = "sortmethod";
  public static final String PROPERTY_HIDDEN = "hidden";
  public static final String PROPERTY_SHOWTOTAL = "showTotal";
  public static final String PROPERTY_SHOWAVERAGE = "showAverage";

  /**
   * Informs the listener that one of its BOTableColumns has changed in a way
   * that may affect table display.
   * <p>Note that this method is not invoked for all possible changes in a BOTableColumn.</p>
   * @param e an object describing the event
   * @see BOTableColumnChangeEvent
   */
  public void columnPropertyChanged (BOTableColumnChangeEvent e);
}
