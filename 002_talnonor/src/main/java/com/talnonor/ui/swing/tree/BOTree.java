/*
 * A JTree over a BOTreeModel with a hidden root; the public methods forward to the model, which
 * rebuilds its nodes after each change.
 */
package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.BusinessObject;

import javax.swing.JTree;

public class BOTree extends JTree
{
    public BOTree()
    {
        super(new BOTreeModel());
        // The renderer throws if it is used with any tree that is not a BOTree.
        setCellRenderer(new BOTreeCellRenderer());
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    public void addLeafPath(String path)
    {
        ((BOTreeModel)getModel()).addLeafPath(path);
    }

    public void removeLeafPath(String path)
    {
        ((BOTreeModel)getModel()).removeLeafPath(path);
    }

    public void setRootBusinessObject(BusinessObject root)
    {
        ((BOTreeModel)getModel()).setRootBusinessObject(root);
    }
}
