package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BooleanFieldDefinition;
import com.talnonor.config.ConfigSet;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ui.SwingPortal;
import com.talnonor.ui.swing.BusinessObjectComponent;
import com.talnonor.ui.swing.TomaxLookAndFeel;
import com.talnonor.ui.swing.XMLComponentListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * BOTable is a JTable subclass that displays BusinessObjects.
 * 
 * Data is provided either by calling setBusinessObjectData with a list of BusinessObject instances,
 * or by calling setObservedBusinessObject, in which case the table shows the CollectionField named
 * by collectionFieldName of the observed business object. Sorting only occurs within the table
 * model.
 * 
 * The columns to display are set with setLayoutColumns or setLayoutXML.
 * 
 * BusinessObject instances are managed by a BOTableModel, which is the TableModel for the JTable.
 * 
 * This class is also integrated with SwingPortal behavior for showing/hiding an
 * InvalidFieldPanel.
 */
public class BOTable extends JTable implements BOTableColumnListener, BusinessObjectComponent {
   
   /**
    * The XMLDefaultFetcher interface is used by the BOTable to get the default XML used to set table
    * layout.
    */
   public interface XMLDefaultFetcher {
      public String getDefaultXML();
   } // public interface XMLDefaultFetcher
   
   private ConfigSet configSet;
   private boolean tableReadOnly = false;
   
   private BOTable lockedColumnTable;
   private BOTable lockedColumnTableParentTable;
   
   private boolean doNotFireSelectionChangeListener = false;
   KeyEvent lastNavigationKeyEvent = null;
   
   // Forces a new line at the end if true.
   private boolean allowRowAdditions = false;
   
   // Allows user to delete a line by pressing delete on it.
   private boolean allowRowDeletions = false;
   
   private boolean isLockedColumnTable = false;
   
   /**
    * Identifies property name to use for setting/getting the alternating row color.
    */
   public static final String PROPERTY_ALTROW_BACKGROUND = "altrowbackground";
   
   /**
    * Identifies the property name to use for setting/getting whether the grid is displayed.
    */
   public static final String PROPERTY_SHOWGRID = "showgrid";
   
   /**
    * Identifies the property name to use for determining the color of the "flashing focus"
    * background when in an editable cell.
    */
   public static final String PROPERTY_FOCUSCELL_BACKGROUND = "focuscellbackground";
   
   /**
    * Identifies the property name to use for determining whether to show a row selection border.
    */
   public static final String PROPERTY_SHOW_ROW_SELECTION_BORDER = "showrowselectionborder";
   
   /**
    * Use this to indicate that a sort is ascending.
    */
   public static final int SORT_ASCENDING = 1;
   
   /**
    * Use this to indicate that a sort is descending.
    */
   public static final int SORT_DESCENDING = -1;
   
   /**
    * Use this to indicate that a column is not sorted.
    */
   public static final int SORT_NONE = 0;
   
   /**
    * The default font for a BOTable.
    */
   public static final Font DEFAULT_TABLE_FONT = new Font("SansSerif", Font.PLAIN, 12);
   
   /**
    * Supplies the default layout XML; may be null.
    */
   private XMLDefaultFetcher xmlDefaultFetcher;
   
   /**
    * The name of the collection field of the observed business object that this table displays
    */
   protected final String collectionFieldName;
   
   /**
    * The business object whose collection field this table displays
    */
   protected BusinessObject observedBusinessObject;
   
   static Class rowListenerClass;
   
   static Class xmlComponentListenerClass;
   
   static Class objectClass;
   
   static Class jScrollPaneClass;
   
   public BOTable() {
      this(null);
   }
   
   public BOTable(String collectionFieldName) {
      this.collectionFieldName = collectionFieldName;
      // The constructor ends with an empty layout, so the model exists with no columns until a
      // real layout is set.
      setAutoCreateColumnsFromModel(true);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setShowGrid(false);
      setFont(DEFAULT_TABLE_FONT);
      installSomeListeners();
      setLayoutColumns(new String[0], new String[0]);
   } // BOTable constructor
   
   /**
    * Adds a BOTableRowListener registration to this BOTable.
    * 
    * @param l
    *           The listener to add
    */
   public void addBOTableRowListener(BOTableRowListener l) {
      listenerList.add((rowListenerClass == null) ? (rowListenerClass = initClass("com.talnonor.ui.swing.table.BOTableRowListener"))
            : rowListenerClass, l);
   } // addBOTableRowListener
   
   public void addXMLComponentListener(XMLComponentListener l) {
      listenerList.add((xmlComponentListenerClass == null) ? (xmlComponentListenerClass = initClass("com.talnonor.ui.swing.XMLComponentListener"))
            : xmlComponentListenerClass, l);
   } // addXMLComponentListener
   
   /**
    * Listener method for BOTableColumnChangeEvents. This is called when a table column changes one
    * of its properties. BOTable is a BOTableColumnListener so that the ColumnModel can listen for
    * these events and take appropriate actions to update the table if necessary. NOTE: BOTable is
    * responsible for actually performing add and remove Column operations on the ColumnModel when a
    * BOTableColumn is configured to be hidden.
    * 
    * @param evt
    */
   public void columnPropertyChanged(BOTableColumnChangeEvent evt) {
      BOTableColumn boColumn = (BOTableColumn) evt.getSource();
      if (evt.getPropertyName().equals("hidden")) {
         if (boColumn.isHidden()) {
            removeColumn(boColumn);
         } else {
            TableColumnModel tcm = getColumnModel();
            try {
               // getColumnIndex throws IllegalArgumentException when the identifier is absent, so
               // the column is only added if it is not already in the column model.
               tcm.getColumnIndex(boColumn.getIdentifier());
            } catch (IllegalArgumentException e) {
               addColumn(boColumn);
               // addColumn puts the column at the end; move it back to its model position if that
               // position exists.
               if (boColumn.getModelIndex() < tcm.getColumnCount()) {
                  tcm.moveColumn(tcm.getColumnIndex(boColumn.getIdentifier()), boColumn.getModelIndex());
               }
            } // if it did not exist in the column model
         }
      } // if hidden changed
      // A hidden column has nothing on screen to repaint, so display property changes stop here.
      if (boColumn.isHidden()) {
         // We may be showing up later.
         return;
      }
      if (evt.getPropertyName().equals("alignment") || evt.getPropertyName().equals("background")
            || evt.getPropertyName().equals("foreground")) {
         // These affect only the body of the table.
         repaint();
      } else if (evt.getPropertyName().equals("titleAlignment")
            || evt.getPropertyName().equals("titleBackground") || evt.getPropertyName().equals("titleForeground")
            || evt.getPropertyName().equals("sortmethod")) {
         if (getTableHeader() != null) {
            getTableHeader().repaint();
         }
      } else if (evt.getPropertyName().equals("font")) {
         resizeAndRepaint();
         if (getTableHeader() != null) {
            getTableHeader().resizeAndRepaint();
         }
      } else if (evt.getPropertyName().equals("titleFont") || evt.getPropertyName().equals("title")) {
         // Both of these affect only the header
         if (getTableHeader() != null) {
            getTableHeader().resizeAndRepaint();
         }
      }
   } // columnPropertyChanged(BOTableColumnChangeEvent)
   
   /**
    * Override so columns are generated from our internal BOTableColumn list, not based on what they
    * figure out from just the data model.
    */
   public void createDefaultColumnsFromModel() {
      BOTableModel model = getBOTableModel();
      if (model == null) {
         return;
      }
      
      TableColumnModel tcm = getColumnModel();
      
      // Remove any current columns
      tcm.removeColumnModelListener(this); // Turn off the listener while we change HUGE stuff
      while (tcm.getColumnCount() > 0) {
         tcm.removeColumn(tcm.getColumn(0));
      }
      
      // Add all columns in the order that BOColumns say they are at, listening to each of them.
      List boColumns = getBOTableModel().getBoColumns();
      for (int i = 0; i < boColumns.size(); ++i) {
         BOTableColumn col = ((BOTableColumn) (boColumns.get(i)));
         // Hidden columns still get this table as a listener, so a later "hidden" change can add
         // them back in columnPropertyChanged.
         col.addBOTableColumnListener(this);
         if (col.isHidden()) {
            // We may be showing up later.
            continue;
         }
         addColumn(col);
      } // for all BOColumns in the BOTableModel
      tcm.addColumnModelListener(this); // Add the listener back after we are done
   } // createDefaultColumnsFromModel
   
   /**
    * The default modeler for this is a DefaultTableModel. We override this so that we can put our
    * own object instance there instead.
    */
   protected TableModel createDefaultDataModel() {
      return new BOTableModel();
   } // createDefaultDataModel
   
   protected void createDefaultEditors() {
      defaultEditorsByColumnClass = new Hashtable();
      setDefaultEditor((objectClass == null) ? (objectClass = initClass("java.lang.Object"))
            : objectClass, new BOTableCellEditor());
   } // createDefaultEditors
   
   protected void createDefaultRenderers() {
      defaultRenderersByColumnClass = new Hashtable();
      setDefaultRenderer((objectClass == null) ? (objectClass = initClass("java.lang.Object"))
            : objectClass, new BOTableCellRenderer());
   } // createDefaultRenderers
   
   /**
    * We override this so as to intercept cell editing so we can detect a text change on the new
    * row and turn it into a real row.
    */
   public void editingStopped(ChangeEvent e) {
      int row = editingRow;
      int col = editingColumn;
      // The text before and after the edit is compared, with null treated as "". Only a real
      // change on the last row counts as filling in the new row.
      String valueBefore = (getValueAt(row, col) == null) ? "" : getValueAt(row, col).toString();
      super.editingStopped(e);
      String valueAfter = (getValueAt(row, col) == null) ? "" : getValueAt(row, col).toString();
      
      if (!valueBefore.equals(valueAfter)) {
         // Force a new line at the end if they wanted that
         if (row == (getRowCount() - 1)) {
            if (isAllowingRowAdditions()) {
               BusinessObject objectOnLastRow = getBusinessObjectAtRow(getRowCount() - 1);
               
               // Let any registered row listener veto the addition of the object on the last row.
               Object[] listeners = listenerList.getListenerList();
               // Each listener is stored as a class/listener pair, so the loop steps by 2 from the
               // end. The first BOTableRowListener that returns false cancels the addition, and
               // the row stays the new-row placeholder.
               for (int i = listeners.length - 2; i >= 0; i -= 2) {
                  if (listeners[i] == ((rowListenerClass == null) ? (rowListenerClass = initClass("com.talnonor.ui.swing.table.BOTableRowListener"))
                     : rowListenerClass)) {
                     if (!((BOTableRowListener) listeners[i + 1]).rowAdded(objectOnLastRow)) {
                        return;
                     }
                  }
               } // for all listeners
               // The edited placeholder object is added as a real row, and a fresh placeholder is
               // then created for the next new line.
               getBOTableModel().addBusinessObject(objectOnLastRow);
               getBOTableModel().refreshNewRowObject();
            } // if we allow row additions
            
         } // at last line
      } // value changed
      
   } // editingStopped
   
   /**
    * Fire an XML component updated message to all registered listeners
    */
   private void fireXMLComponentUpdated() {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ((xmlComponentListenerClass == null) ? (xmlComponentListenerClass = initClass("com.talnonor.ui.swing.XMLComponentListener"))
            : xmlComponentListenerClass)) {
            ((XMLComponentListener) listeners[i + 1]).xmlUpdated(this);
         } // found an XML component listener
      } // for all listeners
   } // fireXMLComponentUpdated
   
   /**
    * 
    * @return The currently set background color that is alternated with the normal background color.
    */
   public Color getAltRowBackground() {
      Color altRowBackground = (Color) getConfigSet().get(PROPERTY_ALTROW_BACKGROUND);
      return (altRowBackground == null) ? getBackground() : altRowBackground;
   } // getAltRowBackground
   
   /**
    * Extracts all BOColumns including the locked column (if appropriate) in their current order.
    * 
    * @return List of BOColumns in the table, in current order.
    */
   List getBOColumnsInCurrentOrder() {
      TableColumnModel tcm = getColumnModel();
      ArrayList returnList = new ArrayList(getBOTableModel().getColumnCount());
      for (int i = 0; i < tcm.getColumnCount(); ++i) {
         returnList.add(tcm.getColumn(i));
      }
      
      // Add the locked column back into the list if necessary
      if (hasLockedFirstColumn()) {
         returnList.add(0, getLockedColumn());
      }
      
      /*
       * Add back any missing columns (hidden), so that the XML stays the same. Find the one that is
       * in the boTableModel that is NOT in the column list, put it in at the sequence originally
       * defined in the boTableModel (assumes they didn't use a wacky ordering in the model's
       * ColumnList)
       */
      if (returnList.size() != getBOTableModel().getColumnCount()) {
         List modelList = getBOTableModel().getBoColumns();
         for (int i = 0; i < modelList.size(); ++i) {
            BOTableColumn column = (BOTableColumn) modelList.get(i);
            if (!returnList.contains(column)) {
               returnList.add(i, column);
            }
         }
         return returnList;
      }
      
      return returnList;
   } // getBOColumnsInCurrentOrder
   
   /**
    * Gets the table model. Overriden so as to return internal object instance of type BOTableModel
    * 
    * @return This BOTable's BOTableModel
    */
   public BOTableModel getBOTableModel() {
      return (BOTableModel) getModel();
   } // getBOTableModel
   
   /**
    * Retrieves the BusinessObject instance in the table at the indicated row.
    * 
    * @param row
    *           The index of the row to query.
    * @return the BusinessObject instance of the row.
    */
   public BusinessObject getBusinessObjectAtRow(int row) {
      return getBOTableModel().getBusinessObjectAtRow(row);
   } // getBusinessObjectAtRow
   
   /**
    * Retrieves the BusinessObject instance associated with the currently selected row.
    * 
    * @return The BusinessObject instance at the selected row.
    */
   public BusinessObject getBusinessObjectAtSelectedRow() {
      return getBusinessObjectAtRow(getSelectedRow());
   } // getBusinessObjectAtSelectedRow
   
   /**
    * This has been overridden so that it can trigger the code to display/hide the InvalidFieldPanel
    * immediately before calling the superclass method.
    */
   public TableCellEditor getCellEditor(int row, int column) {
      showSwingPortalInvalidPanel(row, column);
      return super.getCellEditor(row, column);
   } // getCellEditor
   
   /**
    * Get a specific column by fieldname, where the fieldname is the "identifier" of the associated
    * BOColumn.
    * 
    * @param fieldname
    *           The name of the BO field (or whatever you passed to setLayoutColumns) associated
    *           with the column you are seeking.
    * @return The BOTableColumn representing the column you seek.
    */
   public BOTableColumn getColumn(String fieldname) {
      List /* of BOTableColumn */allColumns = getBOColumnsInCurrentOrder();
      for (int i = 0; i < allColumns.size(); ++i) {
         BOTableColumn column = (BOTableColumn) allColumns.get(i);
         if (column.getIdentifier().equals(fieldname)) {
            return column;
         }
      } // for all columns
      throw new PortalFrameworkRuntimeException("Attempt to retrieve column " + fieldname + " from BOTable failed - "
            + "column does not exist");
   } // getColumn
   
   /**
    * Lazily creates the ConfigSet holding this table's settings.
    * 
    * @return The ConfigSet of this table.
    */
   ConfigSet getConfigSet() {
      if (configSet == null) {
         configSet = new ConfigSet();
      }
      return configSet;
   } // getConfigSet
   
   public String getDefaultXML() {
      if (xmlDefaultFetcher == null) {
         return null;
      }
      return xmlDefaultFetcher.getDefaultXML();
   } // getDefaultXML
   
   /**
    * Retrieve Field associated with the cell at the given row and column.
    * 
    * @param row
    *           The row of the field to return.
    * @param column
    *           The column of the field to return.
    * @return The Field of the given cell.
    */
   Field getFieldFor(int row, int column) {
      // Column could be the purely display column so we must get the "real"
      // column from the table column model
      BOTableColumn boCol = (BOTableColumn) getColumnModel().getColumn(column);
      
      // First convert the column number from the column model to the model column
      return getBOTableModel().getFieldFor(row,
            getBOTableModel().getModelIndexForFieldName((String) boCol.getIdentifier()));
   } // getFieldFor
   
   /**
    * 
    * @return The currently set "flashing" cell background color.
    */
   public Color getFocusCellEditableBackground() {
      Color focusCellEditableBackground = (Color) getConfigSet().get("focusCellEditableBackground");
      return (focusCellEditableBackground == null) ? TomaxLookAndFeel.COLOR_FOCUSBACKGROUND
            : focusCellEditableBackground;
   } // getFocusCellEditableBackground
   
   /**
    * Retrieves the BOTableColumn that is currently locked (in a separate column).
    * 
    * @return The BOTableColumn that is locked.
    */
   public BOTableColumn getLockedColumn() {
      if (!hasLockedFirstColumn()) {
         return null;
      }
      return (BOTableColumn) lockedColumnTable.getColumnModel().getColumn(0);
   } // getLockedColumn
   
   /**
    * Sets the passed in object as the selected object in the table.
    * 
    * @param object
    *           the Business Object to set as selected.
    */
   public void setBusinessObjectSelected(BusinessObject object) {
      int rowIndex = getBOTableModel().getRowIndexForBusinessObject(object);
      if (rowIndex != -1) {
         getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
      }
   } // setBusinessObjectSelected
   
   /**
    * Retrieve XML describing this component completely, including the table settings and the
    * configuration of every column.
    * 
    * @return The table layout as an XML string.
    */
   public String getTableXML() {
      // Set the background and foreground to the table XML, because they might have changed.
      if (getBackground().equals(Color.white)) {
         getConfigSet().clear("background");
      } else {
         getConfigSet().put("background", getBackground());
      }
      if (getForeground().equals(Color.black)) {
         getConfigSet().clear("foreground");
      } else {
         getConfigSet().put("foreground", getForeground());
      }
      
      // The settings are copied through XML and the column entries are cleared, so each column's
      // current config is written in display order without changing this table's own ConfigSet.
      ConfigSet newValues = new ConfigSet(getConfigSet().getXML());
      newValues.clear("column"); // kill all column entries in ConfigSet
      List /* of BOTableColumn */columns = getBOColumnsInCurrentOrder();
      for (int i = 0; i < columns.size(); ++i) {
         BOTableColumn column = (BOTableColumn) columns.get(i);
         newValues.put("column", column.getConfigSet(), i);
      }
      return newValues.getXML();
   } // getTableXML
   
   /**
    * @return true if the table has the "lock first column" property set.
    */
   public boolean hasLockedFirstColumn() {
      if (lockedColumnTable != null) {
         return true;
      } else {
         return false;
      }
   } // hasLockedFirstColumn
   
   /**
    * Installs the property change, selection, header mouse, key and focus listeners this table
    * needs.
    */
   private void installSomeListeners() {
      //
      // Propagate display property changes to the locked column table.
      //
      addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            if (hasLockedFirstColumn()) {
               String propName = evt.getPropertyName();
               if (propName.equals(BOTable.PROPERTY_ALTROW_BACKGROUND) || propName.equals("background")
                     || propName.equals(BOTable.PROPERTY_FOCUSCELL_BACKGROUND) || propName.equals("font")
                     || propName.equals("foreground") || propName.equals(BOTable.PROPERTY_SHOW_ROW_SELECTION_BORDER)
                     || propName.equals(BOTable.PROPERTY_SHOWGRID)) {
                  setPropertiesInLockedTable();
               } // if it is something we care about
            } // if there is a locked column table
         } // propertyChange
      }); // new property change listener
      
      //
      // Keep the row selection of the main table and the locked column table in sync.
      //
      getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            if (doNotFireSelectionChangeListener) {
               return;
            }
            if (evt.getValueIsAdjusting()) {
               return;
            }
            
            //
            // If this is a locked column table, then set the row selection interval on the
            // associated main table as well, so they stay in sync. Note that it is properly
            // guarded by the flag field to prevent the
            // set interval above from setting another set interval by this very code, recursively.
            //
            if (isLockedColumnTable) {
               // The flag is raised on the other table before its selection is set, so that
               // table's own listener returns at once instead of echoing the change back here.
               // Clearing the flag too early would make the two tables update each other over and
               // over.
               lockedColumnTableParentTable.doNotFireSelectionChangeListener = true;
               lockedColumnTableParentTable.getSelectionModel().setSelectionInterval(getSelectedRow(), getSelectedRow());
               lockedColumnTableParentTable.doNotFireSelectionChangeListener = false;
            } //
            else if (hasLockedFirstColumn()) {
               //
               // Set the row selection interval on the locked column table as well, so they stay in
               // sync. Note that it is properly
               // guarded by the flag field to prevent the
               // set interval above from setting another set interval by this very code,
               // recursively.
               //
               lockedColumnTable.doNotFireSelectionChangeListener = true;
               // The same guard is used in the other direction, from the main table to the locked
               // column table.
               lockedColumnTable.getSelectionModel().setSelectionInterval(getSelectedRow(), getSelectedRow());
               lockedColumnTable.doNotFireSelectionChangeListener = false;
            }
         } // valueChanged
      }); // new list selection listener
      
      //
      // We watch the header cells for mouse click events so we can do/display sorting.
      //
      getTableHeader().addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent evt) {
            // Only react to the left mouse button.
            if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
               return;
            }
            
            if (evt.getClickCount() != 1) {
               return;
            }
            JTableHeader header = (JTableHeader) evt.getSource();
            int index = header.columnAtPoint(evt.getPoint());
            // Only sort if the points 5 pixels to the left and right of the click are on the same
            // column, so that clicks near a column border are ignored.
            int indexLeft = header.columnAtPoint(new Point(evt.getPoint().x - 5, evt.getPoint().y));
            int indexRight = header.columnAtPoint(new Point(evt.getPoint().x + 5, evt.getPoint().y));
            if ((index == indexLeft) && (index == indexRight)) {
               setSortedColumn(index);
            }
         } // mouseClicked
      }); // new mouse event listener
       
      //
      // Handles the delete key and remembers the last navigation key pressed.
      //
      addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) {
               // While a cell is being edited, Delete goes to the editor and does not remove the
               // row.
               if (!isEditing()) {
                  e.consume();
                  userWantsToDeleteObjectAtSelectedRow();
               } // if not editing
            } // if delete key
            
            if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_TAB)
                  || (e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_DOWN)
                  || (e.getKeyCode() == KeyEvent.VK_LEFT) || (e.getKeyCode() == KeyEvent.VK_RIGHT)
                  || (e.getKeyCode() == KeyEvent.VK_HOME) || (e.getKeyCode() == KeyEvent.VK_END)) {
               // The last navigation key is remembered so that
               // adjustChangeSelectionForNonEditCells can tell which way to skip read-only cells.
               lastNavigationKeyEvent = e;
            } // a navigation key was pressed
         } // key pressed
      });
      
      addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            SwingPortal.hideInvaildFieldPanel();
            repaint();
         } // focusLost
         
         public void focusGained(FocusEvent e) {
            repaint();
         } // focusGained
      }); // focus listener
      
   } // installSomeListeners
   
   /**
    * 
    * @return True if an empty line at the end of the table is supported.
    */
   public boolean isAllowingRowAdditions() {
      // A read-only table never allows row additions or deletions, whatever those flags are set
      // to.
      if (isTableReadOnly()) {
         return false;
      }
      return allowRowAdditions;
   } // isAllowingRowAdditions
   
   /**
    * 
    * @return True if user can click on a row and delete it by hitting the "delete" key.
    */
   public boolean isAllowingRowDeletions() {
      if (isTableReadOnly()) {
         return false;
      }
      return allowRowDeletions;
   } // isAllowingRowDeletions
   
   public boolean isManagingFocus() {
      if (isTableReadOnly()) {
         return false;
      }
      return super.isManagingFocus();
   }
   
   /**
    * 
    * @return True if a border is shown around the entire row.
    */
   public boolean isShowingRowSelectionBorder() {
      Boolean showRowSelectionBorder = (Boolean) getConfigSet().get("showRowSelectionBorder");
      return (showRowSelectionBorder == null) ? true : showRowSelectionBorder.booleanValue();
   } // isShowingRowSelectionBorder
   
   /**
    * This checks to see if all fields should be readonly.
    * 
    * @return true if the table is readonly.
    */
   public boolean isTableReadOnly() {
      return tableReadOnly;
   } // isTableReadOnly
   
   /**
    * Removes a BOTableRowListener registration from this BOTable.
    * 
    * @param l
    *           the listener to remove
    */
   public void removeBOTableRowListener(BOTableRowListener l) {
      listenerList.remove((rowListenerClass == null) ? (rowListenerClass = initClass("com.talnonor.ui.swing.table.BOTableRowListener"))
            : rowListenerClass, l);
   } // removeBOTableRowListener
   
   public void removeXMLComponentListener(XMLComponentListener l) {
      listenerList.remove((xmlComponentListenerClass == null) ? (xmlComponentListenerClass = initClass("com.talnonor.ui.swing.XMLComponentListener"))
            : xmlComponentListenerClass, l);
   } // removeXMLComponentListener
   
   /**
    * Set whether the row addition feature is enabled or not.
    * 
    * @param allow
    *           True when allowed.
    */
   public void setAllowRowAdditions(boolean allow) {
      allowRowAdditions = allow;
      getBOTableModel().setHasNewRow(allow);
   } // setAllowRowAdditions
   
   public void setAllowRowAdditions(boolean allow, String preferredType) {
      // The new-row type is set before row additions are enabled, so the placeholder row is
      // created with that type.
      getBOTableModel().setNewRowType(preferredType);
      setAllowRowAdditions(allow);
   }
   
   public void setAllowRowAdditions(boolean allow, BOTableModel.NewRowObjectCreator creator) {
      getBOTableModel().setNewRowType(creator);
      setAllowRowAdditions(allow);
   }
   
   /**
    * Set whether the row deletion feature is enabled or not.
    * 
    * @param allow
    *           True when allowed.
    */
   public void setAllowRowDeletions(boolean allow) {
      allowRowDeletions = allow;
   } // setAllowRowDeletions
   
   /**
    * Set the color alternating with the normal table background color on successive table lines.
    * 
    * @param newAltRowBackground
    *           The Color instance that you wish to make the alternate row background.
    */
   public void setAltRowBackground(Color newAltRowBackground) {
      Color oldValue = getAltRowBackground();
      getConfigSet().put(BOTable.PROPERTY_ALTROW_BACKGROUND, newAltRowBackground);
      repaint();
      firePropertyChange(PROPERTY_ALTROW_BACKGROUND, oldValue, newAltRowBackground);
   } // setAltRowBackground
   
   private void setAsLockedColumnTable(BOTable parentTable) {
      isLockedColumnTable = true;
      lockedColumnTableParentTable = parentTable;
   } // setAsLockedColumnTable
   
   /**
    * This method copies out business objects in an array to an ArrayList and sets that as the table
    * data. A null array results in an empty table.
    */
   public void setBusinessObjectData(BusinessObject[] businessObjects) {
      // A null array gives an empty table rather than an error.
      if (businessObjects != null) {
         ArrayList newList = new ArrayList(businessObjects.length);
         for (int i = 0; i < businessObjects.length; ++i) {
            newList.add(businessObjects[i]);
         }
         setBusinessObjectData(newList);
      } // if businessObjects is non-null
      else {
         setBusinessObjectData(new ArrayList(0));
      } // else set to a list of length zero
   } // setBusinessObjectData(BusinessObject[])
    
   /**
    * Sets the list of business objects shown in the table.
    */
   public void setBusinessObjectData(List businessObjects) {
      // Make sure the value editor is not still bound to an object that was just removed from
      // the model
      if (isEditing()) {
         getCellEditor().stopCellEditing();
      }
      getBOTableModel().setBusinessObjectData(businessObjects);
   } // setBusinessObjectData(List)
    
   /**
    * You must call this method to establish the fields/fieldnames that you want displayed in the
    * table and in what order.
    * 
    * @param fieldNames
    *           array of field names to be displayed, in order
    * @param columnTitles
    *           array of column titles for the field names
    * @throws IllegalArgumentException
    *            if either parameter is null or the two are not the same length
    */
   public void setLayoutColumns(String[] fieldNames, String[] columnTitles) {
      if ((fieldNames == null) || (columnTitles == null)) {
         throw new IllegalArgumentException(
               "BOTable: attempted to setColumnStructure with either fieldName or columnTitles set to null");
      }
      
      if (fieldNames.length != columnTitles.length) {
         throw new IllegalArgumentException(
               "BOTable: attempted to setColumnStructure with fieldname and title lists having different sizes");
      }
      
      // Settings are built in the same "column[i]" ConfigSet form that setLayoutXML reads.
      ConfigSet newValues = new ConfigSet();
      for (int i = 0; i < fieldNames.length; ++i) {
         newValues.put("column[" + i + "].fieldname", fieldNames[i]);
         newValues.put("column[" + i + "].title", columnTitles[i]);
      }
      
      setLayoutXML(newValues.getXML());
   } // setLayoutColumns(String[],String[])
   
   /**
    * Sets a default set of column layouts based on the fields within a particular BO example. Every
    * field becomes a column titled with its field name.
    * 
    * @param object
    */
   public void setLayoutColumns(BusinessObject object) {
      if (object == null) {
         setLayoutColumns(new String[0], new String[0]);
         return;
      } // if given a null object
      List allFields = object.getAllFields();
      String[] fieldNames = new String[allFields.size()];
      for (int i = 0; i < allFields.size(); ++i) {
         fieldNames[i] = ((Field) allFields.get(i)).getName();
      }
      setLayoutColumns(fieldNames, fieldNames);
   } // setLayoutColumns(BusinessObject)
   
   /**
    * Sets the fetcher that supplies the default layout XML.
    * 
    * @param fetcher
    */
   public void setDefaultXML(XMLDefaultFetcher fetcher) {
      xmlDefaultFetcher = fetcher;
   } // setDefaultXML
   
   /**
    * Set the background color with which the focused cell flashes when the table is in editing
    * mode.
    * 
    * @param newFocusCellEditableBackground
    *           The Color instance to use.
    */
   public void setFocusCellEditableBackground(Color newFocusCellEditableBackground) {
      Color oldValue = getFocusCellEditableBackground();
      getConfigSet().put("focusCellEditableBackground", newFocusCellEditableBackground);
      
      // Repaint the focused cell, if any
      int column = getSelectedColumn();
      int row = getSelectedRow();
      if ((column >= 0) && (row >= 0)) {
         Rectangle cell = getCellRect(row, column, true);
         repaint(cell);
      }
      firePropertyChange(PROPERTY_FOCUSCELL_BACKGROUND, oldValue, newFocusCellEditableBackground);
   } // setFocusCellEditableBackground
   
   /**
    * Set the font for the table. A non-default font is remembered in the table settings.
    * 
    * @param newFont
    *           The font to use
    */
   public void setFont(Font newFont) {
      super.setFont(newFont);
      // Only a font that differs from DEFAULT_TABLE_FONT is stored, so default settings produce no
      // "font" entry.
      if (newFont.equals(DEFAULT_TABLE_FONT)) {
         getConfigSet().clear("font");
      } else {
         getConfigSet().put("font", newFont);
      }
      if (getTableHeader() != null) {
         getTableHeader().resizeAndRepaint();
      }
   } // setFont
   
   /**
    * Set whether the table should create a second locked column table and keep the left-most row
    * from scrollings.
    * 
    * @param doIt
    *           boolean true if and only if you wish to lock the first column in place.
    */
   public void setLockedFirstColumn(boolean doIt) {
      if (doIt == hasLockedFirstColumn()) {
         return; // already in state wanted by user
         
      }
      JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(
         (jScrollPaneClass == null) ? (jScrollPaneClass = initClass("javax.swing.JScrollPane")) : jScrollPaneClass,
         this);
      // Locking needs an enclosing JScrollPane to host the row header view. Without one, the call
      // does nothing and lockedColumnTable stays null.
      if (scrollPane == null) {
         return; // no-op - we do nothing if the table does not yet have a scrollpane around it
         
      }
      TableColumnModel tcm = getColumnModel();
      if (doIt) {
         BOTableColumn firstColumn = (BOTableColumn) tcm.getColumn(0);
         
         // A plain BOTable is created directly so that any subclass behaviour of this table is not
         // copied into the locked column table.
         lockedColumnTable = new BOTable(); // we don't want a subclass to get created
         lockedColumnTable.setAsLockedColumnTable(this);
         
         lockedColumnTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
         lockedColumnTable.getTableHeader().setReorderingAllowed(false);
         
         // Make the preferred view size equal to just the size of this column
         int singleColumnWidth = (firstColumn.getPreferredWidth()) + lockedColumnTable.getColumnModel().getColumnMargin();
         lockedColumnTable.setPreferredScrollableViewportSize(new Dimension(singleColumnWidth, 0));
         lockedColumnTable.setAutoCreateColumnsFromModel(false);
         lockedColumnTable.setModel(getModel());
         
         // NOTE that you MUST call setModel to set the model before removing all columns! If you
         // don't do this,
         // when the table eventually calls getModel before setModel has been called, it will get
         // the empty model instead of the one from the BOTable.
         TableColumnModel lockedTCM = lockedColumnTable.getColumnModel();
         while (lockedTCM.getColumnCount() > 0) {
            lockedTCM.removeColumn(lockedTCM.getColumn(0));
         }
         lockedColumnTable.addColumn(firstColumn);
         // The locked table listens to the moved column so that column property changes repaint
         // the table that now shows it.
         firstColumn.addBOTableColumnListener(lockedColumnTable);
         firstColumn.setCurrentlyLocked(true);
         
         setPropertiesInLockedTable();
         lockedColumnTable.getSelectionModel().setSelectionInterval(getSelectedRow(), getSelectedRow());
         // The column is removed from this table only after the locked table has taken it over and
         // copied the settings and selection.
         tcm.removeColumn(firstColumn);
         
         scrollPane.setRowHeaderView(lockedColumnTable);
         scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, lockedColumnTable.getTableHeader());
         
         getConfigSet().put("lockedfirstcolumn", Boolean.TRUE);
         return;
       } // locking the first column
       
      int numCols = tcm.getColumnCount(); // get the number of columns BEFORE i move the locked
      // column over
      
      BOTableColumn firstColumn = (BOTableColumn) lockedColumnTable.getColumnModel().getColumn(0);
      firstColumn.removeBOTableColumnListener(lockedColumnTable);
      firstColumn.setCurrentlyLocked(false);
      tcm.addColumn(firstColumn);
      // numCols was read before the locked column was appended, so it is the index of that column
      // at the end; moving it to 0 restores it as the leftmost column.
      tcm.moveColumn(numCols, 0);
      
      scrollPane.setRowHeaderView(null);
      lockedColumnTable = null;
      getConfigSet().clear("lockedfirstcolumn");
   } // setLockedFirstColumn
   
   /**
    * Gathers all the appropriate user-settable properties from this table and sets them in the
    * locked column table, as appropriate.
    */
   private void setPropertiesInLockedTable() {
      if (lockedColumnTable == null) {
         return; // no point in doing this if no table is locked
         
      }
      lockedColumnTable.setFont(getFont());
      lockedColumnTable.setBackground(getBackground());
      lockedColumnTable.setForeground(getForeground());
      lockedColumnTable.setAltRowBackground(getAltRowBackground());
      lockedColumnTable.setShowGrid(getShowVerticalLines()); // same as horiz. lines
      lockedColumnTable.setFocusCellEditableBackground(getFocusCellEditableBackground());
      lockedColumnTable.setShowRowSelectionBorder(isShowingRowSelectionBorder());
      lockedColumnTable.setRowHeight(getRowHeight());
   } // setPropertiesInLockedTable
   
   /**
    * We have to override this so that we can propagate any update to the locked column table, if we
    * have one.
    */
   public void setRowHeight(int row, int rowHeight) {
      super.setRowHeight(row, rowHeight);
      if (hasLockedFirstColumn()) {
         lockedColumnTable.setRowHeight(row, rowHeight);
      }
   } // setRowHeight(int,int)
   
   /**
    * Set the grid as visible or not visible. This has a default of false set by the constructor.
    * 
    * @param showIt
    *           Boolean true if grid lines are to be displayed.
    */
   public void setShowGrid(boolean showIt) {
      // The old value is read from vertical lines only, since this method always sets both grid
      // directions together.
      boolean oldValue = getShowVerticalLines();
      if (showIt) {
         // Intercell spacing follows the grid setting: 1x1 makes room for grid lines and 0x0
         // leaves none.
         setIntercellSpacing(new Dimension(1, 1));
      } else {
         setIntercellSpacing(new Dimension(0, 0));
      }
      super.setShowGrid(showIt);
      firePropertyChange(PROPERTY_SHOWGRID, oldValue, showIt);
      if (showIt) {
         getConfigSet().put(PROPERTY_SHOWGRID, Boolean.TRUE);
      } else {
         getConfigSet().clear(PROPERTY_SHOWGRID);
      }
   } // setShowGrid
   
   /**
    * Sets whether to show a full-row selection border. By default, this is true.
    * 
    * @param showIt
    *           Pass true to show a border.
    */
   public void setShowRowSelectionBorder(boolean showIt) {
      boolean oldValue = isShowingRowSelectionBorder();
      getConfigSet().put("showRowSelectionBorder", new Boolean(showIt));
      
      // Now get repaint of cell rectangles if something is selected.
      int row = getSelectedRow();
      if (row >= 0) {
         // The union of the first and last cell rectangles covers the whole selected row, so its
         // border is repainted in one call.
         Rectangle cellLeft = getCellRect(row, 0, true);
         Rectangle cellRight = getCellRect(row, getColumnCount() - 1, true);
         repaint(cellLeft.union(cellRight));
      }
      firePropertyChange(PROPERTY_SHOW_ROW_SELECTION_BORDER, oldValue, showIt);
   } // setShowRowSelectionBorder
   
   /**
    * Set the column that is sorted on this table. The first time this is set, the column will be
    * sorted ascending. The second time, it is sorted descending. The third time it is unsorted so
    * the objects are in their original order.
    * 
    * @param column
    *           The column number that the user clicked on.
    */
   public void setSortedColumn(int column) {
      BOTableColumn boColumn = (BOTableColumn) (getColumnModel().getColumn(column));
      
      // First make sure that no other column is sorted.
      for (int i = 0; i < getColumnModel().getColumnCount(); ++i) {
         BOTableColumn tempColumn = (BOTableColumn) (getColumnModel().getColumn(i));
         if ((i != column) && (tempColumn.getCurrentSortMethod() != SORT_NONE)) {
            tempColumn.setCurrentSortMethod(SORT_NONE);
         }
      }
      
      // Runtime sort
      if (boColumn.getCurrentSortMethod() == SORT_ASCENDING) {
         boColumn.setCurrentSortMethod(SORT_DESCENDING);
         getBOTableModel().sortBusinessObjectData(boColumn.getModelIndex(), SORT_DESCENDING);
       } else if (boColumn.getCurrentSortMethod() == SORT_DESCENDING) {
         boColumn.setCurrentSortMethod(SORT_NONE);
         getBOTableModel().sortBusinessObjectToOriginal();
       } else {
         boColumn.setCurrentSortMethod(SORT_ASCENDING);
         getBOTableModel().sortBusinessObjectData(boColumn.getModelIndex(), SORT_ASCENDING);
       }
   } // setSortedColumn
   
   /**
    * Sets the tables readonly attribute.
    * 
    * @param readonly
    *           sets readonly to true or false.
    */
   public void setTableReadOnly(boolean readonly) {
      this.tableReadOnly = readonly;
   } // setTableReadOnly
   
   /**
    * Set XML describing this component completely, including the table settings and the column
    * structure.
    * 
    * @param tableXML
    *           An XML string.
    */
   public void setLayoutXML(String tableXML) {
      if (tableXML == null) {
         return;
      }
      
      //
      // This must come before others, so that locked column won't set also. It is only decremental
      // in its action so we don't
      // have to worry about column restructure turning it back on.
      //
      setLockedFirstColumn(false);
      
      //
      // Now loop through and put all structure-related settings into place.
      //
      configSet = new ConfigSet(tableXML);
      
      Boolean showgrid = (Boolean) getConfigSet().get(BOTable.PROPERTY_SHOWGRID);
      setShowGrid(((showgrid == null) ? false : (showgrid.booleanValue())));
      
      Color background = (Color) getConfigSet().get("background");
      setBackground((background == null) ? Color.white : background);
      
      Color foreground = (Color) getConfigSet().get("foreground");
      setForeground((foreground == null) ? Color.black : foreground);
      
      Font font = (Font) getConfigSet().get("font");
      setFont((font == null) ? DEFAULT_TABLE_FONT : font);
      
      // Sets column arrangement, width, visibility and does all the work - gets those interface
      // columns
      getBOTableModel().setTableXML(tableXML);
      
      //
      // This must come after the columns have been restructured since it holds onto specific column
      // configs and inserts them into its own.
      //
      Boolean lockIt = (Boolean) getConfigSet().get("lockedfirstcolumn");
      if (lockIt != null) {
         if (lockIt.booleanValue()) {
            setLockedFirstColumn(true);
         } // if we must lock first column
         
      } // if the field is set
      // Listeners are told only after the whole layout, including the locked column, has been
      // applied.
      fireXMLComponentUpdated();
   } // setLayoutXML
   
   /**
    * Shows the SwingPortal invalid panel for the field at the specified cell
    * 
    * @param row
    * @param col
    */
   private void showSwingPortalInvalidPanel(int row, int col) {
      if (SwingPortal.isRunning()) {
         if ((row < 0) || (col < 0)) {
            SwingPortal.hideInvaildFieldPanel();
            return;
         } // if we are not at a real cell
         // The new-row placeholder is not validated, so no panel is shown for it.
         if (getBOTableModel().isNewRowObject(getBusinessObjectAtRow(row))) {
            SwingPortal.hideInvaildFieldPanel();
            return;
         } // if it is the new row object
         
         Field field = getFieldFor(row, col);
         if ((field != null) && (!field.isValid())) {
            Rectangle cellRect = this.getCellRect(row, col, true);
            int x = cellRect.x;
            // The panel is placed just below the cell, at the cell's left x and its bottom edge.
            int y = cellRect.y + cellRect.height;
            SwingPortal.showInvaildFieldPanel(field, this, x, y);
         } else {
            SwingPortal.hideInvaildFieldPanel();
         } // it is valid or there is no field
         
      } // if SwingPortal running
      
   } // showSwingPortalInvalidPanel
   
   /**
    * Deletes the BusinessObject at the currently selected row. Assures that the new row is excluded
    * from being removed.
    */
   final void userWantsToDeleteObjectAtSelectedRow() {
      if (!isAllowingRowDeletions()) {
         return;
      } // if not allowing row deletions
      if (getSelectedRow() == -1) {
         return; // no selection to delete
         
      } // nothing selected
      // The new-row placeholder can never be deleted.
      if (getBOTableModel().isNewRowObject(getBusinessObjectAtSelectedRow())) {
         return; // They may not delete the extra new line !!!
         
      } // if the new row
      
      // Let any registered row listener veto the deletion.
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ((rowListenerClass == null) ? (rowListenerClass = initClass("com.talnonor.ui.swing.table.BOTableRowListener"))
            : rowListenerClass)) {
            if (!((BOTableRowListener) listeners[i + 1]).rowDeleted(getBusinessObjectAtSelectedRow())) {
               return; // vetoed
               
            }
         }
      } // for all listeners
      
      // The index is saved before removal so the selection can stay on the same row index, or move
      // to the last row if the removed row was at the end.
      int selectedIndex = getSelectedRow();
      getBOTableModel().removeBusinessObject(getBusinessObjectAtSelectedRow());
      // An interval of (-1, -1) is used when the table becomes empty.
      if (getRowCount() == 0) {
         getSelectionModel().setSelectionInterval(-1, -1);
       } else if (selectedIndex >= getRowCount()) {
         getSelectionModel().setSelectionInterval(getRowCount() - 1,
         getRowCount() - 1);
       } else {
         getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);
       } // table is not empty now
       
   } // userWantsToDeleteObjectAtSelectedRow()
    
   //
   // Some methods may be overridden by subclasses, to change the rules about what cells may be
   // accessed by navigation keys.
   //
   public void changeSelection(int row, int col, boolean toggle, boolean extend) {
      //
      // Compensate if we have been instructed to move to a read-only cell.
      // BUT only do this if a normal non-toggle and non-extend style selection, like singleton.
      //
      if ((toggle == false) && (extend == false)) {
         // Read-only cell skipping applies only to plain single selection, never to toggle or
         // extend.
         int[] changedCoords = adjustChangeSelectionForNonEditCells(row, col);
         if (changedCoords != null) {
            row = changedCoords[0];
            col = changedCoords[1];
         } // if we must make an adjustment
         
      } // if not in one of those configs
      
      super.changeSelection(row, col, toggle, extend);
      
      //
      // If the column is a combo or checkbox (like False/True), we want to automatically go into
      // edit mode on that cell so it will display the dropdown combo. So this makes mouse selection
      // also automatically prime the combo box for arrow key selection from the keyboard.
      //
      if ((row >= 0) && (col >= 0)) {
         BOTableColumn boCol = (BOTableColumn) getColumnModel().getColumn(col);
         Field field = getFieldFor(row, col);
         // Combo and Boolean cells go straight into edit mode, so the dropdown is ready for arrow
         // key selection.
         if (boCol.isCombobox()
               || ((field == null) ? false : (field.getFieldDefinition() instanceof BooleanFieldDefinition))) {
            if (editCellAt(row, col)) {
               getEditorComponent().requestFocus();
            } // if edit mode was successful
            
         } // if we had a combo box type
      } // if there is a row and column
      
      //
      // Show or hide the invalid field panel for the newly selected cell.
      //
      if (hasFocus()) {
         showSwingPortalInvalidPanel(row, col);
      } // if focus
   } // changeSelection(int, int, toggle, extend)
   
   /**
    * Compensates if we have been instructed to move to a read-only cell. We must push ourselves in
    * the correct direction as instructed by the last key pressed !
    * 
    * @param rowWanted
    *           The row wanted by superclass logic.
    * @param colWanted
    *           The column wanted by superclass logic.
    * @return int[] with [0] set to the row to select; [1] set to the column to select. If no
    *         adjustment is needed, returns null.
    */
   private int[] adjustChangeSelectionForNonEditCells(int rowWanted, int colWanted) {
      Object navIsOk = getConfigSet().get("navigateReadOnlyCells");
      // Skipping read-only cells happens only when "navigateReadOnlyCells" is an explicit Boolean
      // false. A missing or non-Boolean value leaves navigation unchanged.
      if (!(navIsOk instanceof Boolean)) {
         return null; // property is not set
         
      }
      if (((Boolean) navIsOk).booleanValue()) {
         return null; // navigation IS ok and we are not reqd to do anything
         
      }
      if (lastNavigationKeyEvent == null) {
         return null; // never seen a navigational key, can't do anything
         
      }
      int currentRow = getSelectedRow();
      int currentCol = getSelectedColumn();
      
      //
      // Check the column wanted against the column selected. If they are the same, superclass
      // logic will adjust the cell, so we will assume all is ok.
      //
      if (colWanted < 0) {
         return null; // no hope to split hairs, leave it alone
         
      }
      // A move within the same column is a row change only, so it is left to the superclass.
      if (currentCol == colWanted) {
         return null; // user wants to visit a different row in the same column only
         
      }
      
      //
      // Check to see if this is a read-only column. If it is NOT read-only, then leave it alone !!!
      //
      BOTableColumn boCol = (BOTableColumn) getColumnModel().getColumn(colWanted);
      int newRow = rowWanted;
      int newCol = colWanted;
      if ((boCol == null) || boCol.isEditable()) {
         return null;
      }
      
      //
      // Now push along in the correct direction until we hit something allowable.
      //
      boolean moveRight = ((currentCol < colWanted) ? true : false);
      if (lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
         if (((lastNavigationKeyEvent.getModifiers() & Event.SHIFT_MASK) != 0)) {
            moveRight = false; // shift-return is same as tab backwards
            
         }
         if ((lastNavigationKeyEvent.getModifiers() & Event.SHIFT_MASK) == 0) {
            moveRight = true; // return is like just tabbing
            
         }
      } // assuming user pushed enter
      
      if (lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_TAB) {
         if (((lastNavigationKeyEvent.getModifiers() & Event.SHIFT_MASK) != 0)) {
            moveRight = false; // shift-tab is reverse
            
         }
         if ((lastNavigationKeyEvent.getModifiers() & Event.SHIFT_MASK) == 0) {
            moveRight = true; // tab is forwards
            
         }
      } // assuming user pushed tab
      
      if (lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_HOME) {
         moveRight = true;
      }
      if (lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_END) {
         moveRight = false;
      }
      
      if (moveRight) {
         // Each pass advances newCol and then rereads boCol at the new index, so the loop stops on
         // the first editable column to the right. Example: with 5 columns, wanted column 2
         // read-only and column 3 editable, the result is column 3 on the same row.
         for (; !boCol.isEditable(); boCol = (BOTableColumn) getColumnModel().getColumn(newCol)) {
            ++newCol;
            // Running past the last column wraps only for Enter and Tab. Tab also moves down one
            // row and wraps from the last row to row 0, while Enter stays on the same row.
            if (newCol == getColumnCount()) {
               if ((lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                     || (lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_TAB)) {
                  newCol = 0;
                  if (lastNavigationKeyEvent.getKeyCode() != KeyEvent.VK_ENTER) {
                     ++newRow;
                  } // if enter was not pressed
                  
                  if (getRowCount() == newRow) {
                     newRow = 0;
                  } // went off the end
                  
               } // if a tab or enter key was used
               else {
                  // Refuse to move, it's a cursor key
                  newCol = currentCol;
                  newRow = currentRow;
                  break;
               }
            } // if we went off the end to the right
            // Coming back to the wanted column means a full lap found no editable column, so the
            // selection stays where it was instead of looping forever.
            if (newCol == colWanted) {
               newCol = currentCol;
               newRow = currentRow;
               break;
            } // if we looped right back around without finding an edit cell - nothing is editable
               // so just stay put
         } // for loop to push along to the right until we find an editable column
       } else {
         // This mirrors the rightward search. Falling off the left edge wraps to the last column,
         // Tab also moves up one row, and row -1 wraps to the last row.
         for (; !boCol.isEditable(); boCol = (BOTableColumn) getColumnModel().getColumn(newCol)) {
            --newCol;
            if (newCol == -1) {
               if ((lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                     || (lastNavigationKeyEvent.getKeyCode() == KeyEvent.VK_TAB)) {
                  newCol = getColumnCount() - 1;
                  if (lastNavigationKeyEvent.getKeyCode() != KeyEvent.VK_ENTER) {
                     --newRow;
                  } // if enter was not pressed
                  
                  if (newRow == -1) {
                     newRow = getRowCount() - 1;
                  } // went off the end
                  
               } // if a tab or enter key was used
               else {
                  // Refuse to move, it's a cursor key
                  newCol = currentCol;
                  newRow = currentRow;
                  break;
               }
            } // if we went off the end to the left
            // A full lap back to the wanted column means nothing is editable, so the current cell
            // is kept.
            if (newCol == colWanted) {
               newCol = currentCol;
               newRow = currentRow;
               break;
            } // if we looped right back around without finding an edit cell - nothing is editable
               // so just stay put
         } // for loop to push along to the left until we find an editable column
      } // else we must push along in that direction
      return new int[] { newRow, newCol };
   } // adjustChangeSelectionForNonEditCells
   
   /**
    * Sets the row height to the height needed by the cell renderers of the first row. This does not
    * happen if the table's model is null, if there are no rows, nor if it is a locked column table.
    * 
    * This will try to scan the first cell and see what its preferred height is, and it will also
    * check every cell in the first row to see if any of them is even bigger.
    */
   public void revalidate() {
      //
      // Do not perform this if there is no model or no rows in the table
      //
      if ((getModel() == null) || (getRowCount() == 0)) {
         super.revalidate();
         return;
      } // if there is nothing here to be idle about
      
      //
      // Or if it is a locked column table
      //
      if (isLockedColumnTable) {
         super.revalidate();
         return;
      } // if it is a locked column model
      
      int newHeight = 0;
      try {
         TableCellRenderer renderer = getCellRenderer(0, 0);
         // The height starts from a renderer given sample text, then takes the tallest real cell
         // in row 0.
         Component component = renderer.getTableCellRendererComponent(this, "TEST", true, true, 0, 0);
         newHeight = component.getPreferredSize().height;
         if (getRowCount() > 0) {
            for (int i = 0; i < getColumnCount(); ++i) {
               renderer = getCellRenderer(0, i);
               component = renderer.getTableCellRendererComponent(this, getValueAt(0, i), true, true, 0, i);
               if (component.getPreferredSize().height > newHeight) {
                  newHeight = component.getPreferredSize().height;
               }
            } // for all columns in the row
         } // if there are rows in the table
      } catch (Exception e) {
         super.revalidate();
         return; // no-op
         
      }
      // Calling setRowHeight only when the height actually changes keeps revalidate from looping
      // through its own calls. A computed height of 0 is ignored.
      if ((newHeight != getRowHeight()) && (newHeight > 0)) {
         // They changed something
         setRowHeight(newHeight);
      } else {
         super.revalidate();
      }
   } // revalidate
   
   /**
    * Retrieves the business object that this BOTable is coordinating with.
    * 
    * @see com.talnonor.ui.swing.BusinessObjectComponent#getObservedBusinessObject()
    */
   public BusinessObject getObservedBusinessObject() {
      return observedBusinessObject;
   } // getObservedBusinessObject
   
   /**
    * Sets the business object that this BOTable will observe for changes.
    * 
    * @see com.talnonor.ui.swing.BusinessObjectComponent#setObservedBusinessObject(com.talnonor.businessobject.BusinessObject)
    */
   public void setObservedBusinessObject(BusinessObject newBusinessObject) {
      // we need to stop editing before we change the business object, otherwise we may end up
      // editing a cell and the editor will be in an inconsistant state.
      if (isEditing()) {
         getCellEditor().stopCellEditing();
      }
      
      // Without a collection field name the observed object is not stored at all. Any edit was
      // still stopped above.
      if (collectionFieldName == null) {
         // do nothing if there is no collection field to observe
         return;
      }
      
      // set the actual field
      observedBusinessObject = newBusinessObject;
      
      // now process the change
      if ((observedBusinessObject != null) && (observedBusinessObject.getCollectionField(collectionFieldName) != null)) {
         CollectionField field = observedBusinessObject.getCollectionField(collectionFieldName);
         getBOTableModel().setBusinessObjectData(field);
      } else {
         getBOTableModel().setBusinessObjectData(new ArrayList(0));
      }
   } // setObservedBusinessObject
   
   /**
    * Used to recognize a table that is locked via first column and scrolling.
    * 
    * @return boolean true/false
    */
   boolean isLockedColumnTable() {
      return isLockedColumnTable;
   } // isLockedColumnTable
   
   /**
    * Refuses editing when the table is read-only.
    * 
    * @param row
    *           The row to edit.
    * @param column
    *           The column to edit.
    * @param e
    *           The EventObject that started this whole thing.
    * @return Always false if isTableReadOnly() returns true.
    */
   public boolean editCellAt(int row, int column, EventObject e) {
      // A read-only table refuses every edit, including the automatic edit started by
      // changeSelection.
      if (isTableReadOnly()) {
         return false;
      }
      return super.editCellAt(row, column, e);
   } // editCellAt
    
   /**
    * This resolves the class lazily for the cached Class fields. A missing class turns into
    * NoClassDefFoundError.
    */
   private static Class initClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      } // no such class
   } // initClass
   
} // BOTable class definition
