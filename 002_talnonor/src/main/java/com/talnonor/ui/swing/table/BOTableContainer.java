/*
 * Wraps a BOTable in a panel that also holds a one-row summary table and a bottom info bar with
 * the main scroll pane's horizontal scrollbar, a row count label, and "XML" and "edit" buttons.
 * The summary table shares the parent's column model and column list, so column width and order
 * follow the parent. Model events, scrollbar adjustments and column property events all lead to
 * updateSummaryRow or updateTableCountLabel. The constructor must give the summary table its data
 * before initBOTableContainer runs, because updateSummaryRow reads that data.
 */
package com.talnonor.ui.swing.table;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.ui.swing.BevelBorderSingleLine;
import com.talnonor.ui.swing.XMLEditorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A <code>JPanel</code> that holds a {@link BOTable} and some additional GUI widgets, such as a "Table Count" label and an "XML editor" button.
 * 
 * @see BOTable
 */
public class BOTableContainer extends JPanel implements TableModelListener, AdjustmentListener, BOTableColumnListener
{
    /**
     * Holds the main scroll pane at CENTER and, only while there is something to summarise, the
     * summary row scroll pane at SOUTH.
     */
    private JPanel tablesPanel;         // Top area. Holds 1 or more JTables    
    private final BOTable parentTable;
    /**
     * Shares the parent's column model, so it always lines up with the parent's columns; it holds
     * one row, the parent model's summary object.
     */
    final BOTable summaryRowTable;
    private JButton xmlButton;          // The "XML" button in the infopanel
    private JButton editButton;         // The "edit" button in the infopanel
    private JLabel tableCountLabel;     // The "Table Count" label in the infopanel
    private final JScrollPane scrollPaneMain;
    private final JScrollPane scrollPaneSummaryRow;
    
    /**
     * The main scroll pane's own scrollbar, moved into the info bar; a component has only one
     * parent, so it no longer sits inside scrollPaneMain.
     */
    private JScrollBar scrollBarHorizontal;
    private JPanel scrollBarHorizontalPanel;

    private JScrollBar scrollBarVertical;
    
    static final Color INFOBAR_COLOR;
    static final Font INFOBAR_FONT;
    /**
     * Used by every info bar widget; the horizontal scrollbar panel carries it only while the
     * scrollbar is hidden.
     */
    static final Border INFOBAR_BORDER;
    static {
        INFOBAR_COLOR = Color.lightGray;
        INFOBAR_FONT = new Font("SansSerif", Font.PLAIN, 11);
        INFOBAR_BORDER =
            BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0,0,1,1,Color.black),
                new BevelBorderSingleLine(0));
    }

    
    /**
     * Constructor. Build a <code>BOTableContainer</code> out of a given {@link BOTable}.
     */
    public BOTableContainer (BOTable boTable) {
        super();
        
        // Assigned first because getBOTable() is called in the following lines.
        parentTable = boTable;
        scrollPaneMain = new JScrollPane(boTable);
        scrollPaneMain.getViewport().setBackground(getBOTable().getBackground());
        summaryRowTable = new BOTable();
        scrollPaneSummaryRow = new JScrollPane(summaryRowTable);
        scrollPaneSummaryRow.getViewport().setBackground(getBOTable().getBackground());
        
        summaryRowTable.setBackground(getBOTable().getBackground());
        summaryRowTable.setShowGrid(getBOTable().getShowVerticalLines());
        summaryRowTable.setAutoResizeMode(parentTable.getAutoResizeMode());
        // With automatic column creation off, setting a model below does not rebuild columns and
        // replace the shared column model set on the next line.
        summaryRowTable.setAutoCreateColumnsFromModel(false);
        summaryRowTable.setColumnModel(parentTable.getColumnModel());
        // No header, so only the single summary row shows beneath the parent table.
        summaryRowTable.setTableHeader(null);
        summaryRowTable.setShowRowSelectionBorder(false);
        summaryRowTable.setBackground(parentTable.getBackground());
        summaryRowTable.setForeground(parentTable.getForeground());
        summaryRowTable.setFont(parentTable.getFont());
        summaryRowTable.setModel(new BOTableModel(true) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Columns are set before the data so the summary model knows the parent's columns when the
        // summary object arrives.
        updateSummaryRowTableColumns();
        summaryRowTable.setBusinessObjectData(new BusinessObject[] { parentTable.getBOTableModel().getSummaryObject() });
        
        // Runs last because it calls updateSummaryRow, which reads row 0 of the summary table's
        // data.
        initBOTableContainer();
    }

    
    /**
     * Hides a scrollbar when the whole content fits (maximum equals visible amount) and shows it
     * otherwise. Both bars were moved out of scrollPaneMain, so they must be toggled here.
     * Example: maximum 800 and visible amount 500 shows the bar; 500 and 500 hides it.
     */
    public void adjustmentValueChanged (AdjustmentEvent evt) {
        JScrollBar scrollBar = (JScrollBar) evt.getSource();
        if (scrollBar.isVisible()) {
            if (scrollBar.getMaximum() == scrollBar.getVisibleAmount()) {
                scrollBar.setVisible(false);

                // The hidden bar leaves an empty strip, so the panel gets the info bar border; it
                // is dropped again when the bar shows.
                if (scrollBar == scrollBarHorizontal) {
                    scrollBarHorizontalPanel.setBorder(INFOBAR_BORDER);
                }
                
                revalidate();
            }
        } else {
            if (scrollBar.getMaximum() != scrollBar.getVisibleAmount()) {
                scrollBar.setVisible(true);

                if (scrollBar == scrollBarHorizontal) {
                    scrollBarHorizontalPanel.setBorder(null);
                }
                
                revalidate();
            }
        }
        
        // The summary pane never shows scrollbars, but setting its bar's value still scrolls it,
        // so a main scroll to 120 moves the summary row to 120 too.
        if (scrollBar == scrollBarHorizontal) {
            scrollPaneSummaryRow.getHorizontalScrollBar().setValue(scrollBar.getValue());
        }
    }
    
    
    /** When a {@link BOTableColumn} has a property we are interested in changing, make the appropriate update. */ 
    public void columnPropertyChanged (BOTableColumnChangeEvent evt) {
        // Only these four properties can change the summary row; any other property is ignored
        // here.
        if (evt.getPropertyName().equals("hidden")
                || evt.getPropertyName().equals("font")
                || evt.getPropertyName().equals("showAverage")
                || evt.getPropertyName().equals("showTotal"))
            updateSummaryRow();
    }

    
    /** Return the {@link BOTable} that this <code>BOTableContainer</code> holds. */
    public final BOTable getBOTable () {
        return parentTable;
    }
    
    
    /** Called from the constructor to layout subcomponents and add listeners. */
    private void initBOTableContainer () {
        // The table area sits at CENTER, the info bar at SOUTH, and the vertical scrollbar at EAST
        // beside the table area.
        setLayout(new BorderLayout(0, 0));

        tablesPanel = new JPanel(new BorderLayout(0, 0));
        tablesPanel.add(scrollPaneMain, BorderLayout.CENTER);
        tablesPanel.setBackground(getBOTable().getBackground());
        // The summary pane keeps no visible scrollbars; its horizontal position is driven from
        // adjustmentValueChanged.
        scrollPaneSummaryRow.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneSummaryRow.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        
        // May add the summary pane to tablesPanel at SOUTH before tablesPanel goes into the
        // container.
        updateSummaryRow();
        add(tablesPanel, BorderLayout.CENTER);

        JPanel infoPanel = new JPanel(new BorderLayout(0, 0));
        infoPanel.setBackground(INFOBAR_COLOR);
        add(infoPanel, BorderLayout.SOUTH);
        
        scrollBarHorizontal = scrollPaneMain.getHorizontalScrollBar();
        scrollBarHorizontalPanel = new JPanel(new GridLayout(1,1,0,0));
        scrollBarHorizontalPanel.setOpaque(false);
        scrollBarHorizontalPanel.setBorder(INFOBAR_BORDER);
        scrollBarHorizontalPanel.add(scrollBarHorizontal);
        infoPanel.add(scrollBarHorizontalPanel, BorderLayout.CENTER);
        // Starts hidden; adjustmentValueChanged shows it once the content overflows.
        scrollBarHorizontal.setVisible(false);

        scrollBarVertical = scrollPaneMain.getVerticalScrollBar();
        scrollBarVertical.setVisible(false);
        add(scrollBarVertical, BorderLayout.EAST);
        
        
        // The XML button goes WEST and the count label EAST in this panel; sideStuff2 then puts
        // the edit button to their left.
        JPanel sideStuff1 = new JPanel(new BorderLayout(0, 0));
        sideStuff1.setOpaque(false);
        
        tableCountLabel = new JLabel("");
        tableCountLabel.setOpaque(false);
        tableCountLabel.setFont(INFOBAR_FONT);
        tableCountLabel.setBorder(INFOBAR_BORDER);
        sideStuff1.add(tableCountLabel, BorderLayout.EAST);

        xmlButton = new JButton("XML");
        xmlButton.setOpaque(false);
        xmlButton.setFont(INFOBAR_FONT);
        xmlButton.setBorder(INFOBAR_BORDER);
        xmlButton.setToolTipText("View Table XML");
        sideStuff1.add(xmlButton, BorderLayout.WEST);
        xmlButton.setFocusPainted(false);
        xmlButton.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                // Discards any open cell editor before the table XML is read for the dialog.
                if (getBOTable().isEditing()) {
                    getBOTable().removeEditor();
                }
                // The title uses the table's name, else this container's name, else "BOTable"; an
                // empty table name with a container named "Orders" gives "Edit Orders XML".
                String showName;
                if (getBOTable().getName() != null && getBOTable().getName().length() > 0) {
                    showName = getBOTable().getName();
                } else if (getName() != null && getName().length() > 0) {
                    showName = getName();
                } else {
                    showName = "BOTable";
                }
                XMLEditorDialog.displayIt(getBOTable().getTableXML(), "Edit " + showName + " XML", 
                        new XMLEditorDialog.XMLDialogInterface() {
                            // XML saved in the dialog is applied back to the table as its layout.
                            public void setXML (String xml) {
                                getBOTable().setLayoutXML(xml);
                            }
                        });
            }
        });
        // The XML button starts hidden, unlike the edit button; setShowXMLButton turns it on.
        xmlButton.setVisible(false);
        
        JPanel sideStuff2 = new JPanel(new BorderLayout(0, 0));
        sideStuff2.setOpaque(false);
        sideStuff2.add(sideStuff1, BorderLayout.CENTER);
        infoPanel.add(sideStuff2, BorderLayout.WEST);
        
        editButton = new JButton("edit");
        editButton.setOpaque(false);
        editButton.setFont(INFOBAR_FONT);
        editButton.setBorder(INFOBAR_BORDER);
        editButton.setToolTipText("Edit Table Layout");
        sideStuff2.add(editButton, BorderLayout.WEST);
        editButton.setFocusPainted(false);
        editButton.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent e) {
                if (getBOTable().isEditing()) {
                    getBOTable().removeEditor();
                }
                BOTableDesignEditorDialog.displayIt(getBOTable());
            }
        });

        // Listeners are attached only after the scrollbars and the label they use have been
        // created.
        initListeners();
        setBackground(getBOTable().getBackground());
        updateTableCountLabel();
        revalidate();        
    }
    
    
    /** Called from initBOTableContainer() to attach listeners to subcomponents. */
    private void initListeners () {
        getBOTable().getSelectionModel().addListSelectionListener(new ListSelectionListener () {
            public void valueChanged (ListSelectionEvent evt) {
                // Skips events fired while a selection is still being dragged, so the label
                // updates once per finished change.
                if (!evt.getValueIsAdjusting()) {
                    updateTableCountLabel();
                }
            }
        });

        // Keeps the panel, both viewports and the summary table on the parent's background colour.
        getBOTable().addPropertyChangeListener("background", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tablesPanel.setBackground(getBOTable().getBackground());
                scrollPaneMain.getViewport().setBackground(getBOTable().getBackground());
                scrollPaneSummaryRow.getViewport().setBackground(getBOTable().getBackground());
                summaryRowTable .setBackground(getBOTable().getBackground());
            }
        });

        getBOTable().addPropertyChangeListener("showgrid", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
            	// The summary grid follows the parent's vertical-line setting, not its horizontal
            	// lines.
            	summaryRowTable.setShowGrid(getBOTable().getShowVerticalLines());
            }
        });
        
        getBOTable().getBOTableModel().addTableModelListener(this);

        scrollBarHorizontal.addAdjustmentListener(this);
        scrollBarVertical.addAdjustmentListener(this);
        // A mouse release on the header ends a column drag or resize on the shared column model,
        // so the summary row is laid out and painted again.
        getBOTable().getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseReleased (MouseEvent e) {
                summaryRowTable.revalidate();
                summaryRowTable.repaint();
            }
        });
    }
    
    
    /** Display or hide the "edit" button to show the BOTableDesignEditorDialog. */
    public void setShowEditButton (boolean showIt) {
        editButton.setVisible(showIt);
    }

    
    /** Display or hide the "Table Count" label. */
    public void setShowTableCount (boolean showIt) {
        tableCountLabel.setVisible(showIt);
    }
    
    
    /** Display or hide the "XML" button to show the XMLEditorDialog. */
    public void setShowXMLButton (boolean showIt) {
        xmlButton.setVisible(showIt);
    }
    
    
    /** On structural or full-data model changes, refreshes the summary row columns, the count label and the summary row. */
    public void tableChanged (TableModelEvent e) {
        // Acts on a null event, an all-columns event or a header-row event; single-cell updates
        // change neither the columns nor the row count. Columns are refreshed first so
        // updateSummaryRow sees the new field set.
        if (e == null || e.getColumn() == TableModelEvent.ALL_COLUMNS || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            updateSummaryRowTableColumns();

            updateTableCountLabel();
            
            updateSummaryRow();
        }
    }
    

    /** Displays or hides the summary row depending on whether there is anything to display. */
    private void updateSummaryRow () {
        // Sizes the summary viewport to exactly one row at the parent's preferred width, and
        // revalidates only when the height differs; with a row height of 16 and a preferred height
        // of 400 it becomes 16.
        int rowHeight = summaryRowTable.getRowHeight();
        int currentHeight = summaryRowTable.getPreferredScrollableViewportSize().height;
        if (rowHeight != currentHeight) {
            summaryRowTable.setPreferredScrollableViewportSize(new Dimension(parentTable.getPreferredScrollableViewportSize().width, rowHeight));
            tablesPanel.revalidate();
            tablesPanel.repaint();
        }
        
        // Checks whether the summary pane is currently a child of tablesPanel, so it is neither
        // added twice nor removed when absent.
        Component[] components = tablesPanel.getComponents();
        boolean hasIt = false;
        for (int i=0; i<components.length; i++) {
            if (components[i] == scrollPaneSummaryRow) {
                hasIt = true;
                break;
            }
        }
        
        BusinessObject summary = (BusinessObject)summaryRowTable.getBOTableModel().getBusinessObjectData().get(0);
        // The summary pane shows only when the summary object has more than one field and is
        // removed at exactly one; with zero fields neither branch runs and the pane stays as it
        // is.
        if (summary.getAllFields().size() == 1 && hasIt) {
            tablesPanel.remove(scrollPaneSummaryRow);
            tablesPanel.revalidate();
            tablesPanel.repaint();
        }
        if (summary.getAllFields().size() > 1 && !hasIt) {
            tablesPanel.add(scrollPaneSummaryRow, BorderLayout.SOUTH);
            tablesPanel.revalidate();
            tablesPanel.repaint();
        }
    }
    
    
    /** Updates the "pseudo column model" of the summary row to reflect changes to the parent table's column model. */
    private void updateSummaryRowTableColumns () {
        // Both models get the same column list, and the summary table and this container register
        // as listeners on each column, the latter receiving columnPropertyChanged.
        List columns = parentTable.getBOTableModel().getBoColumns();

        summaryRowTable.getBOTableModel().setBoColumns(columns);
        
        for (int i=0; i<columns.size(); i++) {
            ((BOTableColumn)columns.get(i)).addBOTableColumnListener(summaryRowTable);
            ((BOTableColumn)columns.get(i)).addBOTableColumnListener(this);
        }
    }
    
    
    /** Updates the "Table Count" label. */
    public void updateTableCountLabel () {
        BOTable boTable = getBOTable();
        // When row additions are allowed the last row is the blank add row and is not counted.
        // Example: 11 rows gives "Count: 10"; selecting index 10 gives "New", index 3 gives "4 of
        // 10".
        int actualRowCount = boTable.isAllowingRowAdditions() ? boTable.getRowCount() - 1 : boTable.getRowCount();
        
        // Shows the plain count when there are no rows, the selection border is off, or nothing is
        // selected.
        if (actualRowCount <= 0 || !boTable.isShowingRowSelectionBorder() || boTable.getSelectedRow() == -1)
            tableCountLabel.setText("Count: " + actualRowCount);
        else {
            int actualRowSelected = boTable.getSelectedRow();
            if (boTable.isAllowingRowAdditions() && actualRowSelected == actualRowCount)
                tableCountLabel.setText("New");
            else
                tableCountLabel.setText((actualRowSelected + 1) + " of " + actualRowCount);
        }
    }
}
