package com.talnonor.businessobject.metadata;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.field.BOFieldMetaData;
import com.talnonor.ui.swing.table.BOTable;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Window showing the meta data of a business object: on the left a tree of the object and of the
 * business objects held in its fields; on the right the details of the selected node and a table
 * of its fields (all fields of an object, or the one selected field).
 */
public class BOMetaDataDisplay {

	/**
	 * Column i is headed by title i, so both arrays must keep the same length and order. The
	 * column names are fields of the BOFieldMetaData rows.
	 */
	private static final String[] FIELD_COLUMNS =
		{ "fieldName", "displayValue", "definitionClass", "isValid", "hasChanged", "isEditable" };
	private static final String[] FIELD_TITLES =
		{ "Field", "Value", "Definition", "Valid", "Changed", "Editable" };

	private BOMetaDataDisplay() {}

	/**
	 * Opens a non-modal window with the meta data of the object. It belongs to the active window,
	 * so it can be used while a modal dialog (such as the exception dialog) is open.
	 *
	 * @param object a business object with a conversation
	 */
	public static void showForObject(BusinessObject object) {
		BOMetaDataInfo info = BOMetaDataInfo.makeObjectFor(object);
		final JTree tree = new JTree(new BOMetaDataTreeNode(info));
		final JTextArea details = new JTextArea();
		details.setEditable(false);
		details.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		final BOTable fieldTable = new BOTable();
		fieldTable.setLayoutColumns(FIELD_COLUMNS, FIELD_TITLES);
		fieldTable.setTableReadOnly(true);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// The last path component is the newly selected node.
				BOMetaDataTreeNode node = (BOMetaDataTreeNode) e.getPath().getLastPathComponent();
				showNode(node.getMetaDataObject(), details, fieldTable);
			}
		});

		JPanel right = new JPanel(new BorderLayout());
		right.add(details, BorderLayout.NORTH);
		right.add(new JScrollPane(fieldTable), BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right);
		split.setDividerLocation(200);
		// The owner is the currently active window. A JDialog also takes a null owner when no
		// window is active.
		JDialog window = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				"Object Meta Data: " + object.getName());
		// No reference to the window is kept; closing it disposes it.
		window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		window.getContentPane().add(split);
		window.setSize(800, 500);
		// A null reference centers the window on the screen.
		window.setLocationRelativeTo(null);
		// Selecting the root row fires the listener, so the details text and the table are filled
		// before the window shows.
		tree.setSelectionRow(0);
		window.setVisible(true);
	}

	/**
	 * Fills the details text and the field table for the selected node's meta data object, a
	 * BOMetaDataInfo or a BOFieldMetaData.
	 */
	static void showNode(BusinessObject metadata, JTextArea details, BOTable fieldTable) {
		StringBuffer text = new StringBuffer();
		List rows = new ArrayList();
		// Any other kind of meta data object leaves both empty, clearing the text and the table.
		if (metadata instanceof BOMetaDataInfo) {
			text.append("Business object: ").append(metadata.getFieldDisplayValue("businessObjectName"))
				.append(" (").append(metadata.getFieldDisplayValue("objectType")).append(")\n");
			text.append("Changed: ").append(metadata.getFieldDisplayValue("hasChanged"))
				.append("   Valid: ").append(metadata.getFieldDisplayValue("isValid")).append('\n');
			text.append("Weight: ").append(metadata.getFieldDisplayValue("weight"))
				.append(" (compressed: ").append(metadata.getFieldDisplayValue("weightCompressed")).append(")\n");
			text.append(metadata.getFieldDisplayValue("frameworkVersionInfo")).append('\n');
			List services = metadata.getCollectionField("services").getAllItems();
			for (int i = 0; i < services.size(); i++) {
				BusinessObject service = (BusinessObject) services.get(i);
				text.append("Service: ").append(service.getFieldDisplayValue("serviceName"))
					.append(" - ").append(service.getFieldDisplayValue("implementingClass")).append('\n');
			}
			List observers = metadata.getCollectionField("observers").getAllItems();
			for (int i = 0; i < observers.size(); i++) {
				BusinessObject observer = (BusinessObject) observers.get(i);
				text.append("Observer: ").append(observer.getFieldDisplayValue("implementingClass"))
					.append(" on ").append(observer.getFieldDisplayValue("observedFields")).append('\n');
			}
			// Table rows come in the order defined, private, then joined fields.
			rows.addAll(metadata.getCollectionField("definedFieldsMetaData").getAllItems());
			rows.addAll(metadata.getCollectionField("privateFieldsMetaData").getAllItems());
			rows.addAll(metadata.getCollectionField("joinedFieldsMetaData").getAllItems());
		} else if (metadata instanceof BOFieldMetaData) {
			text.append("Field: ").append(metadata.getFieldDisplayValue("fieldName")).append('\n');
			text.append("Definition: ").append(metadata.getFieldDisplayValue("definitionClass")).append('\n');
			text.append("Value: ").append(metadata.getFieldDisplayValue("displayValue")).append('\n');
			// For a field node the table shows just that one field.
			rows.add(metadata);
		}
		// Both the text and the table are replaced on every selection, not appended to.
		details.setText(text.toString());
		fieldTable.setBusinessObjectData(rows);
	}
}
