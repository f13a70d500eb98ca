package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.ui.SwingPortal;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class BOTreeCellRenderer extends JLabel implements TreeCellRenderer
{
    /**
     * Background used when a cell is selected; it shows only when the label is opaque.
     */
    private static Color SELECTED_BACKGROUND = new Color(0x84);

    public BOTreeCellRenderer()
    {
        // Contents are aligned to the left
        setHorizontalAlignment(JLabel.LEFT);
        setBackground(SELECTED_BACKGROUND);
    }

    /**
     * Returns a component representing the passed in Object. The returned
     * component varies depending on the type and the value of the Object.
     *
     * @param tree JTree containing the value to be drawn
     * @param value BOTreeNode whose backing business object determines how node is drawn
     * @param selected True if the value is selected
     * @param expanded True if the node is expanded
     * @param leaf True if the node is a leaf
     * @param row Row of the Object reperesented by value in the tree's display
     * @param hasFocus True if the value has the focus
     *
     * @return Component to use for rendering the value
     * @throws PortalFrameworkRuntimeException Thrown if tree parameter is not a BOTree
     */
    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean selected,
        boolean expanded, boolean leaf, int row,
        boolean hasFocus
        )
    {
        if (!(tree instanceof BOTree))
        {
            // Only a BOTree is accepted; its nodes are BOTreeNodes, and the value is cast to
            // BOTreeNode without a check.
            throw new PortalFrameworkRuntimeException("BOTreeCellRenderer can only be used with a BOTree");
        }
        BOTree boTree = (BOTree)tree;
        BOTreeNode node = (BOTreeNode)value;

        BusinessObject object = node.getBusinessObject();

        // Use the tree's font for this label
        setFont(tree.getFont());

        // Set the label's text and Icon
        setTextAndIcon(object, boTree);

        // Set this label's attributes based on its status in the tree
        if (selected)
        {
            // Opaque only when selected, so the blue background shows just behind the selected
            // row.
            setOpaque(true);
            setForeground(Color.white);
        }
        else
        {
            setOpaque(false);
            setForeground(tree.getForeground());
        }

        return this;
    }

    /**
     * Sets the Icon and Text mappings for the displayed Object.
     *
     * @param object BusinessObject being drawn
     * @param tree BOTree that contains <CODE>object</CODE>
     */
    private void setTextAndIcon(BusinessObject object, BOTree tree)
    {
        if (object == null)
        {
            // The root node holds no object until setRootBusinessObject is called, so an empty
            // label is drawn.
            setText("");
            setIcon(null);
            return;
        }

        // A treeLabel field on the object overrides the label text; otherwise the identity is
        // shown.
        if (object.hasField("treeLabel"))
        {
            setText(object.getFieldDisplayValue("treeLabel"));
        }
        else
        {
            setText(object.getIdentity());
        }
        if (object.hasField("treeIcon"))
        {
            // The treeIcon field's display value is used to look up the icon.
            setIcon(SwingPortal.getImageIcon(object.getFieldDisplayValue("treeIcon")));
        }
        else
        {
            setIcon(null);
        }
    }
}
