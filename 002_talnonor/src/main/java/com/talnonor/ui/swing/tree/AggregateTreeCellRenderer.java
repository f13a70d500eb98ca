package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.AggregatorBusinessObject;
import com.talnonor.businessobject.BusinessObject;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of an AggregatorTreeModel: an aggregator shows its category label, a leaf
 * business object its treeLabel field or else its identity, and any other node (the root field,
 * the empty model's "") its string form.
 */
public class AggregateTreeCellRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		String text;
		// Checked before the BusinessObject branch, so an aggregator that is also a BusinessObject
		// shows its category label.
		if (value instanceof AggregatorBusinessObject) {
			text = ((AggregatorBusinessObject) value).getCategoryLabel();
		} else if (value instanceof BusinessObject) {
			BusinessObject object = (BusinessObject) value;
			text = object.hasField("treeLabel") ? object.getFieldDisplayValue("treeLabel") : object.getIdentity();
		} else {
			// A null node shows as the text "null".
			text = String.valueOf(value);
		}
		// The default renderer gets the computed text instead of the node, and it shows that text
		// as the label.
		return super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, hasFocus);
	}
}
