package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.BusinessObject;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A default implementation of the MutableTreeNode behavior for use in displaying and
 * manipulating business objects in a JTree.
 *
 * This implementation is the same as DefaultMutableTreeNode, except there is a
 * getBusinessObject() method to get the user object as a BusinessObject (valid if
 * this node is being used in a BOTree)
 *
 * @see BOTreeModel
 * @see BOTree
 * @see BOTreeCellRenderer
 * @see javax.swing.tree.DefaultMutableTreeNode
 */
public class BOTreeNode extends DefaultMutableTreeNode
{
    /**
     * Null is allowed and is used for the empty root BOTreeModel starts with.
     */
    public BOTreeNode(BusinessObject businessObject)
    {
        super(businessObject);
    }


    public BusinessObject getBusinessObject()
    {
        // Throws ClassCastException if some other kind of user object was set on this node.
        return (BusinessObject)getUserObject();
    }
}
