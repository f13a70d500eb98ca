package com.talnonor.ui;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.ui.swing.table.BOTable;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>
 * A Swing Dialog for selecting a Business Object from a table as modeled by an array of Business Objects.
 * </p>
 * 
 */
public class SwingSingleSelectionDialog extends SwingPortalDialog {
  /**
   * Created here, not in a constructor, so both constructors can configure it before initDialog.
   */
  private BOTable table = new BOTable();
  private JLabel headerLabel;
  private BusinessObject selectedObject;
  /**
   * Returns the table used to display the Business Objects.
   * 
   */
  public BOTable getBOTable() {
    return table;
  }


  /**
   * Create a new dialog for selecting results from this query.
   * 
   * @param bos the business objects for table data
   * @param fieldNames the names of the fields to display
   * @param columnTitles the titles for all of the columns
   * 
   */
  public SwingSingleSelectionDialog(String title, BusinessObject[] bos, String[] fieldNames, String[] columnTitles) throws ClassNotFoundException {
    super(title);
    table.setLayoutColumns(fieldNames, columnTitles);
    table.setBusinessObjectData(bos);
    initDialog();
  }

  /**
   * Create a new dialog for selecting results from this query.
   * 
   * @param bos the business objects for table data
   * @param layoutXML xml layout data to use for the table
   * 
   */
  public SwingSingleSelectionDialog(String title, BusinessObject[] bos, String layoutXML) throws ClassNotFoundException {
    super(title);
    table.setLayoutXML(layoutXML);
    table.setBusinessObjectData(bos);
    initDialog();
  }

  /**
   * This will return the BusinessObject at the selected row.
   */
  public BusinessObject getSelectedBusinessObject() {
    // Null until a row is chosen; cancelling or reopening clears it.
    return selectedObject;
  }
  /**
   * A common routine to both constructors
   */
  private void initDialog() {
    // Allow double click
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Only left-button clicks count; a double right-click does not select.
        if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
          return;
        }
        // user double clicked...
        if (e.getClickCount() == 2) {
          makeCurrentSelection();
        }
      }
    });

    // allow ENTER to select the currently chosen row
    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == e.VK_ENTER) {
          makeCurrentSelection();
        }
      }
    });

    /* Create and add the footer panel and its buttons */
    JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    setContentPaneFooter(footer);

    JButton okBut = new JButton("Done", SwingPortal.getImageIcon("/images/iconDone.gif"));
    okBut.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Done with no row selected does nothing and keeps the dialog open.
        if (table.getSelectedRow() >= 0) {
          makeCurrentSelection();
        }
      }
    });

    footer.add(okBut);

    JButton cancelBut = new JButton("Cancel", SwingPortal.getImageIcon("/images/iconCancel.gif"));
    cancelBut.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel hides the dialog without setDialogAnswered, so the selection stays null.
        hide();
      }
    });

    footer.add(cancelBut);
    /* Label at the top */
    headerLabel = new JLabel("");
    headerLabel.setOpaque(true);
    headerLabel.setBackground(footer.getBackground());
    headerLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The header stays hidden until setLabelText receives non-empty text.
    headerLabel.setVisible(false);
    setContentPaneHeader(headerLabel);
    setContentPane(new JScrollPane(getBOTable()));
  }
  /**
   * Set the business object represented by the current row of the table.
   * Set the dialog answered.
   * And hide the dialog.
   */
  public void makeCurrentSelection() {
    // The selection is stored before hiding, so callers blocked in show can read it once it
    // returns.
    selectedObject = table.getBusinessObjectAtSelectedRow();
    setDialogAnswered();
    hide();
  }

  /**
   * Set the label text for this dialog.  If text is null or empty hide the label.
   *
   */
  public void setLabelText(String lbl) {
    if (lbl != null && lbl.length() != 0) {
      headerLabel.setText(lbl);
      headerLabel.setVisible(true);
      getContentPaneHeader().setVisible(true);
    } else {
      // The header container is hidden but the label keeps its old text and visibility.
      getContentPaneHeader().setVisible(false);
    }
  }

  /**
   * Clear the previous selection, select the first row and show the dialog.
   */
  public void show() {
    selectedObject = null;
    // The check is there because show can run during super-construction, before the table field is
    // set.
    if (table != null) {
      // Selecting row 0 means Done and Enter work right away; with an empty table no row is
      // selected.
      table.getSelectionModel().setSelectionInterval(0, 0);
    }
    super.show();
  }
}
