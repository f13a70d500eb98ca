/*
 * Adapts a tree of metadata objects to the Swing TreeNode interface so that it can be shown in a
 * Swing tree component. Node kinds alternate by level. A BOMetaDataInfo node gets a child for each
 * defined or private field whose childMetaData collection is not empty. Each such field node gets
 * a child for every BOMetaDataInfo in that collection. The constructors build the whole subtree
 * eagerly, and nothing here changes a child list afterwards, so the tree shows the metadata as it
 * stood when the root was created.
 */
package com.talnonor.businessobject.metadata;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.field.BOFieldMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree node wrapping business object and field metadata.
 */
public class BOMetaDataTreeNode implements TreeNode{

	/**
	 * Holds either a BOMetaDataInfo or a BOFieldMetaData, depending on which constructor built the
	 * node; toString branches on that type.
	 */
	protected final BusinessObject metadata;
    protected final List children;
    protected final BOMetaDataTreeNode parent;

    
    /**
     * Wrapper constructor
     * Creates a BOMetaDataTreeNode for the specified {@link BOMetaDataInfo}.
     * @param subject the associated BOMetaDataInfo
     */
    public BOMetaDataTreeNode(BOMetaDataInfo subject) {
        // A root node has a null parent.
        this(subject, null);
    }
    /**
     * Base BOMetaDataInfo Constructor
     * @param subject 
     * @param parent 
     */
    protected BOMetaDataTreeNode(BOMetaDataInfo subject, BOMetaDataTreeNode parent) {
        this.metadata = subject;
        this.parent = parent;
        this.children = new ArrayList();
        List fieldChildren;
        BOFieldMetaData fieldMetaData;
        BOMetaDataTreeNode childNode;
        int i;

		// Joined fields are not walked. Fields with no child metadata are skipped, so they do not
		// appear as nodes at all.
		fieldChildren = (List) subject.getFieldValue("definedFieldsMetaData");
       	for (i = 0; i < fieldChildren.size(); i++) {
       	    fieldMetaData = (BOFieldMetaData)fieldChildren.get(i);
            if (fieldMetaData.getCollectionField("childMetaData").size()>0) {
                childNode = new BOMetaDataTreeNode(fieldMetaData, this);
                children.add(childNode);
            }
        }

		fieldChildren = (List) subject.getFieldValue("privateFieldsMetaData");
      	for (i = 0; i < fieldChildren.size(); i++) {
      	    fieldMetaData = (BOFieldMetaData)fieldChildren.get(i);
            if (fieldMetaData.getCollectionField("childMetaData").size()>0) {
                childNode = new BOMetaDataTreeNode(fieldMetaData, this);
                children.add(childNode);
            }
        }

    }

    /**
     * Base BOFieldMetaData Constructor 
     * @param subject 
     * @param parent 
     */
     protected BOMetaDataTreeNode(BOFieldMetaData subject, BOMetaDataTreeNode parent) {
        int i;
        this.metadata = subject;
        this.parent = parent;
        // Every item in childMetaData is cast to BOMetaDataInfo and recursed into. The recursion
        // stops only where the nested metadata has no further field children.
        List allChildren = (List) subject.getFieldValue("childMetaData");
        this.children = new ArrayList(allChildren.size());
        
        BOMetaDataTreeNode childNode;
        for(i = 0; i < allChildren.size(); i++) {
            childNode = new BOMetaDataTreeNode((BOMetaDataInfo)allChildren.get(i), this);
            children.add(childNode);
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getChildAt(int)
     */
    public TreeNode getChildAt(int index) {
     	return (BOMetaDataTreeNode)children.get(index);
    }
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getChildCount()
     */
    public int getChildCount() {
    	return children.size();
    }
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getParent()
     */
    public TreeNode getParent() {
    	return parent;
    }
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
     */
    public int getIndex(TreeNode node) {
    	// This class does not override equals, so indexOf matches by identity. A node that is not
    	// a direct child gives -1.
    	return children.indexOf(node);
    }
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    public boolean getAllowsChildren() {
    	return true;
    }
    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#isLeaf()
     */
    public boolean isLeaf() {
      // A node counts as a leaf whenever it has no children, even though getAllowsChildren always
      // answers true.
      if(children.size()==0) {
      	return true;
      }
      return false;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {

        if (metadata instanceof BOMetaDataInfo) {
            // A node with a parentCollectionKey is labelled as key, colon, short name, such as 3:
            // Order. Otherwise the label is just the short name.
            if (metadata.getFieldValue("parentCollectionKey") == null) {
                return metadata.getFieldDisplayValue("businessObjectShortName");
            } else {
                return new StringBuffer(
                        String.valueOf(//String value needed to avoid null exception
                                metadata.getFieldDisplayValue("parentCollectionKey"))
                       ).append(
                    ": "
               ).append(
                       metadata.getFieldDisplayValue("businessObjectShortName")
               ).toString();
            }
        } else if (metadata instanceof BOFieldMetaData) {
            return metadata.getFieldDisplayValue("fieldName");
        } else {
            return super.toString();
        }
    }
    public Enumeration children() {
    	return Collections.enumeration(children);
    }

    /**
     * Returns the metadata object wrapped by this node.
     */
    public BusinessObject getMetaDataObject() {
    	return metadata;
	}

}
