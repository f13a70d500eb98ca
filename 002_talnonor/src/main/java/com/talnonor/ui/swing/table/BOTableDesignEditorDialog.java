/*
 * A single shared Swing dialog edits a BOTable's look live. At table level it covers colors, grid,
 * row selection border, the locked first column and the default font. For each column it covers
 * the title, colors, hide, resize, total and average flags, and the cell and title fonts.
 * displayIt creates the one instance on first use, binds it to a table through setToUseBOTable,
 * centers it and shows it. A combo box at the top lists "Table Properties" and then one entry per
 * column, and choosing an entry swaps the center of the content pane between the table tab pane
 * and the column tab pane. Each listener writes straight to parentTable or to the column at
 * currentEditingColumn, so changes apply as they are made, and titles show real newlines as the
 * two characters backslash and n.
 */
package com.talnonor.ui.swing.table;

import com.talnonor.ui.SwingPortalDialog;
import com.talnonor.ui.swing.BusinessObjectJComboBox;
import com.talnonor.ui.swing.ColorSelectComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Dialog for dynamically editing a BOTable.
 * <p>
 * See {@link com.talnonor.ui.swing.table.BOTableDesignEditorFontPanel BOTableDesignEditorFontPanel} for a reusable dialog component for font styles.
 * 
 */
public class BOTableDesignEditorDialog extends SwingPortalDialog {

	// BOTable this dialog operates on
	private BOTable parentTable;
	
	// Columns of the parent table, in their current order.
	private List boColumns;

	// DropDown containing all the header text strings
	// in the table.
	BusinessObjectJComboBox headerCombobox;
	
	// Table's background color
	private ColorSelectComponent clrBackground;
	
	// Column color selectors
	private ColorSelectComponent colClrHeader;
	private ColorSelectComponent colClrBackground;
	// foreground in fontPanel
	
	private ColorSelectComponent  clrFocusEdit;
	private ColorSelectComponent clrAltRow;
	private JCheckBox chkGrid;
	private JCheckBox chkLockColumn;
	
	private JCheckBox colHideCheck;
	private JCheckBox colResizableCheck;
	private JCheckBox colTotalCheck;
	private JCheckBox colAverageCheck;
	
	// FontPanels
	private BOTableDesignEditorFontPanel panelFont;
	private BOTableDesignEditorFontPanel colFontCell;
	private BOTableDesignEditorFontPanel colFontHeader;
	
	// Row selection border
	private JCheckBox chkRow;
	
	// Controls
	private JTextField	title;

	static final Font			DEFAULT_FONT			= new Font("SansSerif",		Font.PLAIN, 11);
	
	/**
	 * Created on the first displayIt call and reused for every table afterwards; each call rebinds
	 * it with setToUseBOTable instead of building a new dialog.
	 */
	static BOTableDesignEditorDialog self;

	// Panels
	JTabbedPane panelTableEdit;
	/**
	 * Stays null until a column is first chosen in the combo box, which is why the window listener
	 * and showPanelTableEdit check it before use.
	 */
	JTabbedPane panelColumnEdit;


	/**
	 * Constructor creates components and layout only.
	 * Call displayIt() to show it.
	 */
	private BOTableDesignEditorDialog() throws ClassNotFoundException {
		super("Table Design");

		setSize(300,250);

		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		JPanel panel = new JPanel(new BorderLayout(0,0));
		
		// Add drop down for choosing the table column.
		panel.add(createHeaderDropDown(), BorderLayout.WEST);
		
		// Add a reset button
		panel.add(createResetDefaultsButton(), BorderLayout.EAST);
		
		// attach it
		mainPanel.add(panel, BorderLayout.NORTH);

		// On close the tabs and the combo go back to their first entries, so the next showing
		// starts on "Table Properties"; index 0 of the combo is always the "table" entry added
		// first by refreshHeaderDropDown.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				if (panelTableEdit != null)
					panelTableEdit.setSelectedIndex(0);
				if (panelColumnEdit != null)
					panelColumnEdit.setSelectedIndex(0);
				if (headerCombobox != null)
					headerCombobox.setSelectedIndex(0);

				headerCombobox.requestDefaultFocus();
				headerCombobox.requestFocus();
			}
		});

		// The table pane must be built here, because setToUseBOTable and refreshHeaderDropDown
		// write to its controls (clrBackground, chkGrid, chkLockColumn, panelFont) and would fail
		// if they did not exist yet.
		showPanelTableEdit();
	}
	
	/**
	 * Replaces each real newline with the two characters backslash and n, so a multi-line header
	 * fits a one-line text field or combo entry; "Unit" newline "Price" becomes "Unit\nPrice" as
	 * six plus five visible characters. The text must not be null; every other character passes
	 * through unchanged.
	 */
	private String convertNewlineToText(String text) {
		StringBuffer newValue = new StringBuffer();
		char ch;
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			if (ch == '\n') {
				newValue.append("\\n");
			}
			else {
				newValue.append(ch);
			}
		}
		return newValue.toString();
	}
	
	/**
	 * Reverses convertNewlineToText by sliding a two-character window along the text. For the
	 * typed text a, backslash, n, b: i=0 sees "a\" and copies a; i=1 sees "\n" and emits a
	 * newline, jumping to i=3; the loop stops because 3 is not below 3, and the tail check copies
	 * b. A lone backslash not followed by n is kept.
	 */
	private String convertTextToRealNewline(String text) {
		if (text == null || text.length() == 0)
			return "";
		
		StringBuffer newValue = new StringBuffer();
		int i = 0;
		String checkString;
		while (i < (text.length() - 1)) {
			checkString = text.substring(i, i + 2);
			if (checkString.equals("\\n")) {
				newValue.append("\n");
				i += 2;
			}
			else {
				newValue.append(text.charAt(i));
				i++;
			}
		}
		// The last character is still pending unless it was consumed by a "\n" pair.
		if (i == text.length() - 1)
			newValue.append(text.charAt(text.length()-1));
		return newValue.toString();
	}

	/**
	 * Builds the column chooser. Its values are "table" or a column index as a decimal string, and
	 * their display texts are filled in by refreshHeaderDropDown; boColumns is still null when
	 * this runs, so the refresh here returns early and the list stays empty until setToUseBOTable.
	 */
	private JComponent createHeaderDropDown() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.setOpaque(false);

        headerCombobox = new BusinessObjectJComboBox();
        
        // Fixes the width at 190 pixels and keeps the combo's own preferred height.
        headerCombobox.setPreferredSize(new Dimension(190, headerCombobox.getPreferredSize().height));       
        
        refreshHeaderDropDown();
        headerCombobox.setSelectedItem("table");
        headerCombobox.setFont(new Font("SansSerif", Font.PLAIN, 10));
        panel.add(headerCombobox);

		// Listen to combo box
		headerCombobox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The value read here is matched against the value strings that
				// refreshHeaderDropDown stores, not against the "1) ..." display text.
				String value = (String)headerCombobox.getSelectedItemActual();
				if (value == null || value.equals("table")) {
					showPanelTableEdit();
				}
				else {
					try {
						// For example, the value "2" selects the third column of boColumns, whose
						// display text starts with "3) ". A value that is not a number is ignored.
						int integerValue = Integer.parseInt(value);
						showPanelColumnEdit(integerValue);
					}
					catch (NumberFormatException nfe) {
						// Not an integer value. Do nothing.
					}
				}
			}
		});
		
		return panel;
	}

	/**
	 * Builds the three-tab column editor once. Every listener looks up its target column at event
	 * time through getEditingBOTableColumn, so the same controls serve whichever column is
	 * currently chosen.
	 */
	private void createPanelColumnEdit()
	{
		JPanel panelGeneral = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object is reused for every row: gridy advances per row, and gridx moves
		// from the label in column 0 to the control in column 1.
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;

		JLabel label = new JLabel("Title");
		label.setFont(DEFAULT_FONT);

		panelGeneral.add(label, gbc);
		gbc.gridx++;

		title = new JTextField("", 20);
		title.setFont(DEFAULT_FONT);

		panelGeneral.add(title, gbc);
		title.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				JTextField source = (JTextField)e.getSource();
				// The typed text is converted back so that a backslash-n becomes a real line break
				// in the header, and the combo is rebuilt so its entry shows the new title.
				getEditingBOTableColumn().setHeaderValue(convertTextToRealNewline(source.getText()));
				refreshHeaderDropDown();
			}
			
			public void focusGained(FocusEvent e) {
				// Do nothing
			}
		});
		title.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				// Do nothing
			}
			public void keyPressed(KeyEvent e) {
				// Enter commits the title the same way losing focus does, so the user need not
				// leave the field.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					JTextField source = (JTextField)e.getSource();
					getEditingBOTableColumn().setHeaderValue(convertTextToRealNewline(source.getText()));
					refreshHeaderDropDown();
				}
			}
			public void keyReleased(KeyEvent e) {
				// Do nothing
			}
		});
		
		// Column background color
		gbc.gridx = 0;
		gbc.gridy++;

		label = new JLabel("Cell Background  ");
		label.setFont(DEFAULT_FONT);

		panelGeneral.add(label, gbc);
		gbc.gridx++;

		// Starts with no color; showPanelColumnEdit loads the column's real background before the
		// pane is shown.
		colClrBackground = new ColorSelectComponent(null);

		panelGeneral.add(colClrBackground, gbc);
		colClrBackground.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				ColorSelectComponent source = (ColorSelectComponent)e.getSource();
				getEditingBOTableColumn().setBackground(source.getCurrentColor());
			}
		});

		// Column header color
		gbc.gridx = 0;
		gbc.gridy++;

		label = new JLabel("Title Background  ");
		label.setFont(DEFAULT_FONT);

		panelGeneral.add(label, gbc);
		gbc.gridx++;

		colClrHeader = new ColorSelectComponent(null);

		panelGeneral.add(colClrHeader, gbc);
		colClrHeader.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				ColorSelectComponent source = (ColorSelectComponent)e.getSource();
				getEditingBOTableColumn().setTitleBackground(source.getCurrentColor());
			}
		});


		// spacer
		gbc.gridx = 0;
		gbc.gridy++;
		// From here on each row spans both grid columns, and later rows keep gridwidth at 2.
		gbc.gridwidth = 2;

		panelGeneral.add(Box.createVerticalStrut(5), gbc);

		// colHideCheck
		Dimension checkboxDimension = new Dimension(100, colClrHeader.getPreferredSize().height);
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		colHideCheck = new JCheckBox("Hide Column", false);
        colHideCheck.setFont(DEFAULT_FONT);
		colHideCheck.setPreferredSize(checkboxDimension);
        
		panelGeneral.add(colHideCheck, gbc);
		colHideCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				getEditingBOTableColumn().setHidden(source.isSelected());
                // The combo is rebuilt so the " (Hidden)" mark on this column's entry is added or
                // removed.
                refreshHeaderDropDown();
			}
		});

		// colResizableCheck
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		colResizableCheck = new JCheckBox("Resizable", false);
        colResizableCheck.setFont(DEFAULT_FONT);
		colResizableCheck.setPreferredSize(checkboxDimension);

		panelGeneral.add(colResizableCheck, gbc);
		colResizableCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				getEditingBOTableColumn().setResizable(source.isSelected());

				// The header is repainted only when the table has one.
				if (parentTable.getTableHeader() != null)
					parentTable.getTableHeader().repaint();
			}
		});

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		colTotalCheck = new JCheckBox("Show Total", false);
        colTotalCheck.setFont(DEFAULT_FONT);
		colTotalCheck.setPreferredSize(checkboxDimension);

		panelGeneral.add(colTotalCheck, gbc);
		colTotalCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				getEditingBOTableColumn().setShowTotal(source.isSelected());
			}
		});

		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		colAverageCheck = new JCheckBox("Show Average", false);
        colAverageCheck.setFont(DEFAULT_FONT);
		colAverageCheck.setPreferredSize(checkboxDimension);

		panelGeneral.add(colAverageCheck, gbc);
		colAverageCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				getEditingBOTableColumn().setShowAverage(source.isSelected());
			}
		});
		
		
		// Create FontPanels
		
		colFontCell = new BOTableDesignEditorFontPanel(BOTable.DEFAULT_TABLE_FONT, null, 2);

		// handle events for Column font edits
		colFontCell.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BOTableDesignEditorFontPanel source = (BOTableDesignEditorFontPanel)e.getSource();
				BOTableColumn boColumn = getEditingBOTableColumn();
				// The font panel names the changed property in the action command: "actionFont",
				// "actionColor" and "actionAlign" map to the column's cell font, foreground and
				// alignment, and any other command is ignored.
				if (e.getActionCommand().equals("actionFont")) {
					boColumn.setFont(source.getCurrentFont());
				}
				else if (e.getActionCommand().equals("actionColor")) {
					boColumn.setForeground(source.getCurrentColor());
				}
				else if (e.getActionCommand().equals("actionAlign")) {
					boColumn.setAlignment(source.getCurrentAlignment());
				}
			}
		});
		
		colFontHeader = new BOTableDesignEditorFontPanel(BOTable.DEFAULT_TABLE_FONT, null, 2);

		// handle events for Column title font edits
		colFontHeader.addActionListener(new ActionListener() {
			// Same dispatch as the cell panel, but aimed at the column's title font, title
			// foreground and title alignment.
			public void actionPerformed(ActionEvent e) {
				BOTableDesignEditorFontPanel source = (BOTableDesignEditorFontPanel)e.getSource();
				BOTableColumn boColumn = getEditingBOTableColumn();
				if (e.getActionCommand().equals("actionFont")) {
					boColumn.setTitleFont(source.getCurrentFont());
				}
				else if (e.getActionCommand().equals("actionColor")) {
					boColumn.setTitleForeground(source.getCurrentColor());
				}
				else if (e.getActionCommand().equals("actionAlign")) {
					boColumn.setTitleAlignment(source.getCurrentAlignment());
				}
			}
		});
		
		
		// Create tabbed panes
		
		JTabbedPane tabPane = new JTabbedPane();

		// Each tab wraps its content in a left-aligned FlowLayout panel, which lays children out
		// at their preferred size, so the grid keeps its compact size at the top left instead of
		// stretching.
		JPanel leftaligned;
		leftaligned = new JPanel(new FlowLayout(FlowLayout.LEFT));
		leftaligned.setOpaque(false);
		leftaligned.add(panelGeneral);
		tabPane.addTab("General", leftaligned);

		leftaligned = new JPanel(new FlowLayout(FlowLayout.LEFT));
		leftaligned.setOpaque(false);
		leftaligned.add(colFontCell);
		tabPane.addTab("Cell", leftaligned);

		leftaligned = new JPanel(new FlowLayout(FlowLayout.LEFT));
		leftaligned.setOpaque(false);
		leftaligned.add(colFontHeader);
		tabPane.addTab("Title", leftaligned);

		tabPane.setFont(new Font("SansSerif", Font.BOLD, 10));

		// The field is set only after every control exists, so the null check in
		// showPanelColumnEdit never sees a half-built pane.
		this.panelColumnEdit = tabPane;
	}

	/**
	 * Builds the table-level editor. The guard makes repeated calls return at once, keeping the
	 * controls the constructor created. Listeners read parentTable when they fire, so rebinding
	 * the dialog to another table needs no new listeners.
	 */
	private void createPanelTableEdit()
	{
		if (panelTableEdit != null)
			return;

		JPanel panelGeneral = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(1, 1, 1, 1);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;

		JLabel label = new JLabel("Background");
		label.setFont(DEFAULT_FONT);

		panelGeneral.add(label, gbc);
		gbc.gridx++;

		// White is only the starting value; setToUseBOTable loads the table's actual colors into
		// all three selectors.
		clrBackground = new ColorSelectComponent(Color.white);

		panelGeneral.add(clrBackground, gbc);
		clrBackground.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				ColorSelectComponent source = (ColorSelectComponent)e.getSource();
				parentTable.setBackground(source.getCurrentColor());
			}
		});
		
		gbc.gridx = 0;
		gbc.gridy++;

		label = new JLabel("Alternate Row");
        label.setFont(DEFAULT_FONT);

		panelGeneral.add(label, gbc);
		gbc.gridx++;

		clrAltRow = new ColorSelectComponent(Color.white);

		panelGeneral.add(clrAltRow, gbc);
		clrAltRow.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				ColorSelectComponent source = (ColorSelectComponent)e.getSource();
				parentTable.setAltRowBackground(source.getCurrentColor());
			}
		});
		
		// edit background
		gbc.gridx = 0;
		gbc.gridy++;

		label = new JLabel("Focus Editable  ");
        label.setFont(DEFAULT_FONT);

		panelGeneral.add(label, gbc);
		gbc.gridx++;
		
		clrFocusEdit = new ColorSelectComponent(Color.white);
		
		panelGeneral.add(clrFocusEdit, gbc);
		clrFocusEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				ColorSelectComponent source = (ColorSelectComponent)e.getSource();
				parentTable.setFocusCellEditableBackground(source.getCurrentColor());
			}
		});
		

		// spacer
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		panelGeneral.add(Box.createVerticalStrut(5), gbc);

		// gridCheck
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		chkGrid = new JCheckBox("Show Grid", false);
		chkGrid.setFont(DEFAULT_FONT);
		// Keeps the checkbox's own width but takes the color selector's height, so rows have an
		// even pitch.
		chkGrid.setPreferredSize(new Dimension(
                chkGrid.getPreferredSize().width,
                clrBackground.getPreferredSize().height));
        
		
		panelGeneral.add(chkGrid, gbc);
		chkGrid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				parentTable.setShowGrid(source.isSelected());
			}
		});

		// row selection border
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		chkRow = new JCheckBox("Show Row Selection Border", true);
        chkRow.setPreferredSize(new Dimension(
                chkRow.getPreferredSize().width,
                clrBackground.getPreferredSize().height));
        
		chkRow.setFont(DEFAULT_FONT);

		panelGeneral.add(chkRow, gbc);
		chkRow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				parentTable.setShowRowSelectionBorder(source.isSelected());
			}
		});

		// Lock Column Checkbox
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 2;

		chkLockColumn = new JCheckBox("Lock First Column", false);
		chkLockColumn.setPreferredSize(new Dimension(
                chkLockColumn.getPreferredSize().width,
                clrBackground.getPreferredSize().height));
        
        chkLockColumn.setFont(DEFAULT_FONT);

		// Listen to changes
		chkLockColumn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox source = (JCheckBox)e.getSource();
				parentTable.setLockedFirstColumn(source.isSelected());
                // The combo is rebuilt so the " (Locked)" mark follows the change.
                refreshHeaderDropDown();
			}
		});
		panelGeneral.add(chkLockColumn, gbc);
		
		panelFont = new BOTableDesignEditorFontPanel(BOTable.DEFAULT_TABLE_FONT, Color.black);
		
		// handle events for table font edits
		panelFont.addActionListener(new ActionListener() {
			// Only font and color commands are handled for the table as a whole; an alignment
			// command from this panel changes nothing.
			public void actionPerformed(ActionEvent e) {
				BOTableDesignEditorFontPanel source = (BOTableDesignEditorFontPanel)e.getSource();
				if (e.getActionCommand().equals("actionFont")) {
					parentTable.setFont(source.getCurrentFont());
				}
				else if (e.getActionCommand().equals("actionColor")) {
					parentTable.setForeground(source.getCurrentColor());
				}
			}
		});
		
		
		
		// Build tabbed pane using those items
		
		JTabbedPane tabPane = new JTabbedPane();
        tabPane.setFont(new Font("SansSerif", Font.BOLD, 10));

		JPanel leftaligned;
		leftaligned = new JPanel(new FlowLayout(FlowLayout.LEFT));
		leftaligned.setOpaque(false);
		leftaligned.add(panelGeneral);
		tabPane.addTab("General", leftaligned);

		leftaligned = new JPanel(new FlowLayout(FlowLayout.LEFT));
		leftaligned.setOpaque(false);
		leftaligned.add(panelFont);
		tabPane.addTab("Default Font", leftaligned);

		this.panelTableEdit = tabPane;
	}
	
	private JButton resetDefaultsButton;
	/**
	 * Reset applies the table's stored default layout XML and then calls setToUseBOTable, which
	 * fetches boColumns again and reloads the table-level controls from the table. It then selects
	 * "table" and shows the table pane, so no stale column index stays in view.
	 */
	private JButton createResetDefaultsButton() {
		resetDefaultsButton = new JButton("Reset Defaults");
        resetDefaultsButton.setFont(DEFAULT_FONT);
        resetDefaultsButton.setOpaque(false);

		// Build nice looking buttons
		resetDefaultsButton.setBorder(BOTableContainer.INFOBAR_BORDER);
		resetDefaultsButton.setFocusPainted(false);

		// set event handler
		resetDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parentTable.setLayoutXML(parentTable.getDefaultXML());
				setToUseBOTable(parentTable);
				headerCombobox.setSelectedIndex(0);
				showPanelTableEdit();
			}
		});
		
		return resetDefaultsButton;
	}
	

	/**
	 * The constructor's ClassNotFoundException is rethrown unchecked through sneakyThrow.
	 * Centering example: on a 1920 by 1080 screen with the 300 by 250 dialog, the location is
	 * ((1920-300)/2, (1080-250)/2) = (810, 415).
	 */
	static final void displayIt(BOTable parentTable) {
		try {
			if (self == null) {
				self = new BOTableDesignEditorDialog();
			}

			// Runs on every call, even when the dialog already exists, so it always shows the
			// table passed in.
			self.setToUseBOTable(parentTable);

			// Center dialog on screen
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			self.setLocation((screenSize.width - self.getSize().width) / 2,
							 (screenSize.height - self.getSize().height) / 2);

			self.show();
		} catch (ClassNotFoundException e) {
			throw sneakyThrow(e);
		}
	}

	// At any time we are editing one column
	private int currentEditingColumn = -1;
	
	/**
	 * Indexes boColumns, the order snapshot taken in setToUseBOTable, not the table model.
	 * currentEditingColumn is -1 until showPanelColumnEdit sets it, so this must only be called
	 * after a column has been chosen.
	 */
	private BOTableColumn getEditingBOTableColumn() {
		return (BOTableColumn) boColumns.get(currentEditingColumn);
	}

	/**
	 * Rebuilds the value and display lists in step: position 0 is the table entry, and position
	 * i+1 is column i. For a hidden column "Name" and a locked column "Qty" newline "Sold", the
	 * values are "table", "0", "1" and the displays are "Table Properties", "1) Name (Hidden)",
	 * "2) Qty\nSold (Locked)". The locked mark compares columns by identity.
	 */
	private void refreshHeaderDropDown() {
		if (boColumns == null)
			return;

		ArrayList values = new ArrayList(2 + boColumns.size());
		ArrayList display = new ArrayList(2 + boColumns.size());
		values.add("table");
		display.add("Table Properties");
		for (int i = 0; i < boColumns.size(); i++) {
			BOTableColumn boColumn = (BOTableColumn) boColumns.get(i);
			values.add(i + "");
			String desc = (i+1) + ") " + convertNewlineToText((String) boColumn.getHeaderValue());
			if (boColumn.isHidden())
				desc += " (Hidden)";
			if (boColumn == parentTable.getLockedColumn())
				desc += " (Locked)";
			display.add(desc);
		}
		String[] stringArray = new String[display.size()];
		display.toArray(stringArray);
		headerCombobox.setListItems(values.toArray(), stringArray);

		// The lock checkbox is disabled only when the table reports no columns and has no locked
		// column, so an existing lock can still be turned off.
		if (parentTable.getColumnCount() == 0 && !parentTable.hasLockedFirstColumn()) {
			chkLockColumn.setEnabled(false);
		} else {
			chkLockColumn.setEnabled(true);
        }
	}
	
	/**
	 * Binds the dialog to a table and loads the table-level controls from it. It relies on those
	 * controls already existing, which the constructor ensures.
	 */
	private void setToUseBOTable(BOTable parentTable) {
		// Cache
		this.parentTable = parentTable;
		// The combo's index values refer to positions in this list, so it must be fetched again
		// whenever the column layout changes, as the reset button does.
		this.boColumns = parentTable.getBOColumnsInCurrentOrder();
		
		// Scan, gather headers up and setup header drop down.
		refreshHeaderDropDown();

		// Show the reset button if a default XML exists.
		if (parentTable.getDefaultXML() == null) {
			resetDefaultsButton.setVisible(false);
		} else {
			resetDefaultsButton.setVisible(true);
		}
		
		// Init colors
		clrBackground.setCurrentColor(parentTable.getBackground());
		clrFocusEdit.setCurrentColor(parentTable.getFocusCellEditableBackground());
		clrAltRow.setCurrentColor(parentTable.getAltRowBackground());
		
		// The grid checkbox shows the table's vertical-line state.
		chkGrid.setSelected(parentTable.getShowVerticalLines());
		chkRow.setSelected(parentTable.isShowingRowSelectionBorder());
		chkLockColumn.setSelected(parentTable.hasLockedFirstColumn());
	
		
		// Init button panel fonts
		panelFont.setFontPanelValues(parentTable.getFont(), Color.black, -999);
	}

	/**
	 * Loads one column into the column pane, building the pane on first use, and then swaps it
	 * into the center region. Loading the checkboxes does not write back to the column, because
	 * JCheckBox.setSelected fires no ActionEvent.
	 */
	private void showPanelColumnEdit(int column) {
		if (this.panelColumnEdit == null)
			createPanelColumnEdit();

		// The pane stays hidden while its controls are reloaded and is shown again only after it
		// has been mounted.
		panelColumnEdit.setVisible(false);
		currentEditingColumn = column;

		BOTableColumn boColumn = getEditingBOTableColumn();
		
		title.setText(convertNewlineToText((String)boColumn.getHeaderValue()));
		// Init colors
		colClrBackground.setCurrentColor(boColumn.getBackground());
		colClrHeader.setCurrentColor(boColumn.getTitleBackground());
		
		// JCheckBoxes
		colTotalCheck.setSelected(boColumn.isShowingTotal());
		colAverageCheck.setSelected(boColumn.isShowingAverage());
		colResizableCheck.setSelected(boColumn.getResizable());
		colHideCheck.setSelected(boColumn.isHidden());
		
		// A locked column cannot be hidden.
		if (parentTable.getLockedColumn() == boColumn) {
			colHideCheck.setEnabled(false);
		} else
			colHideCheck.setEnabled(true);

		// Init button panel fonts
		
		// Cell
		if (boColumn.getFont() == null) {
			colFontCell.setFontPanelValues(parentTable.getFont(),
							boColumn.getForeground(),
							BOTableCellRenderer.getAlignmentViaFirstRow(parentTable, boColumn));
		}
		else {
			colFontCell.setFontPanelValues(boColumn.getFont(),
							boColumn.getForeground(),
							BOTableCellRenderer.getAlignmentViaFirstRow(parentTable, boColumn));
		}
		
		// Title
		if (boColumn.getTitleFont() == null) {
			colFontHeader.setFontPanelValues(parentTable.getFont(),
									boColumn.getTitleForeground(),
									boColumn.getTitleAlignment());
		} else {
			colFontHeader.setFontPanelValues(boColumn.getTitleFont(),
									boColumn.getTitleForeground(),
									boColumn.getTitleAlignment());
		}

		// BorderLayout holds one component per region, so the table pane is removed before the
		// column pane is added to the center.
		if (panelTableEdit != null)
			getContentPane().remove(panelTableEdit);

		getContentPane().add(panelColumnEdit, BorderLayout.CENTER);
		panelColumnEdit.setVisible(true);

		((JPanel) getContentPane()).repaint();
	}

	/**
	 * Mirrors the swap in showPanelColumnEdit but shows the table pane. It needs no reload,
	 * because setToUseBOTable has already filled the table controls.
	 */
	private void showPanelTableEdit() {
		if (this.panelTableEdit == null)
			createPanelTableEdit();

		if (panelColumnEdit != null)
			getContentPane().remove(panelColumnEdit);

		getContentPane().add(panelTableEdit, BorderLayout.CENTER);
		((JPanel) getContentPane()).repaint();
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler asks for no throws
		// clause, and the erased cast lets the original checked exception pass through unchanged.
		// The RuntimeException return type lets callers write "throw sneakyThrow(e)", although the
		// method never returns.
		throw (T) thrown;
	}
}
