/*
 * Builds a tree of BOTreeNodes from a root business object by following slash-separated paths of
 * collection field names. Each path adds its own group of top-level nodes under the root, and
 * deeper names nest nodes under each item. Any change to the paths or the root discards the whole
 * tree and rebuilds it.
 */
package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * A default implementation of DefaultTreeModel designed to display business
 * objects.
 */
public class BOTreeModel extends DefaultTreeModel
{
    /**
     * Distinct, non-null path strings kept in insertion order, which sets the order of the node
     * groups under the root.
     */
    private List leafPaths = new ArrayList(5);
    private BusinessObject rootBusinessObject;

    public BOTreeModel()
    {
        // The root starts out holding null, so the tree is empty until a root object is set.
        super(new BOTreeNode(null));
    }

    public void addLeafPath(String path)
    {
        // A null or duplicate path is ignored and causes no rebuild.
        if (path != null && !leafPaths.contains(path))
        {
            leafPaths.add(path);
            rebuildLeafTree();
        }
    }

    /**
     * Recursive. For example, ["orders", "lines"] gives one node per order, and each of those
     * nodes holds one node per line of that order.
     */
    private BOTreeNode[] getBOTreeNodes(BusinessObject root, List fieldnames)
    {
        if (fieldnames == null || fieldnames.size() == 0) return new BOTreeNode[0];

        Field field = root.getField((String)fieldnames.get(0));
        // If there is no field with this name or if it isn't a
        // collection then return an empty array
        if (field == null || !(field instanceof CollectionField))
        {
            // A missing field or a non-collection field cuts off this branch without any error.
            return new BOTreeNode[0];
        }

        CollectionField collection = (CollectionField)field;
        // Only collections of business objects can become nodes.
        if (!(collection.getCollectionType() instanceof BusinessObjectFieldDefinition))
        {
            return new BOTreeNode[0];
        }

        // Otherwise return an array of all the items in the list
        // hanging off the root object
        List allItems = collection.getAllItems();
        BOTreeNode[] nodes = new BOTreeNode[allItems.size()];
        for (int i=0; i<allItems.size(); i++)
        {
            BusinessObject obj = (BusinessObject)allItems.get(i);
            nodes[i] = new BOTreeNode(obj);
        }

        if (fieldnames.size() > 1)
        {
            // A view of the list that is only read while recursing, one name shorter on each
            // level.
            List subFieldnames = fieldnames.subList(1, fieldnames.size());
            for (int i=0; i<nodes.length; i++)
            {
                BOTreeNode node = nodes[i];
                BOTreeNode[] subnodes = getBOTreeNodes((BusinessObject)node.getUserObject(), subFieldnames);
                for (int k=0; k<subnodes.length; k++)
                {
                    node.add(subnodes[k]);
                }
            }
            return nodes;
        }
        else
        {
            return nodes;
        }
    }

    private void rebuildLeafTree()
    {
        // A fresh root is built on each call, so no nodes from an earlier build are reused.
        DefaultMutableTreeNode rootNode = new BOTreeNode(rootBusinessObject);
        if (rootBusinessObject != null)
        {
            for (int i=0; i<leafPaths.size(); i++)
            {
                String leafPath = (String)leafPaths.get(i);
                // StringTokenizer skips empty tokens, so "a//b/" gives [a, b]. A path made only of
                // slashes yields no names and adds nothing.
                StringTokenizer tokens = new StringTokenizer(leafPath, "/");
                List fieldNames = new ArrayList(tokens.countTokens());
                while (tokens.hasMoreElements()) fieldNames.add(tokens.nextToken());
                MutableTreeNode[] nodes = getBOTreeNodes(rootBusinessObject, fieldNames);
                for (int k=0; k<nodes.length; k++)
                {
                    rootNode.add(nodes[k]);
                }
            }
        }
        // setRoot tells listeners that the tree changed. With a null root object, only an empty
        // root remains.
        setRoot(rootNode);
    }

    public void removeLeafPath(String path)
    {
        // Matches by equals. A path that is not in the list changes nothing.
        if (leafPaths.contains(path))
        {
            leafPaths.remove(path);
            rebuildLeafTree();
        }
    }

    public void setRootBusinessObject(BusinessObject root)
    {
        rootBusinessObject = root;
        // The existing paths are applied again to the new root.
        rebuildLeafTree();
    }
}
