/*
 * A JTree that shows an AggregatorTreeModel with leaf nodes hidden, the root hidden and root
 * handles shown. Calling setAggregatorField resets the model's container and field, and the model
 * then tells the tree that its structure changed.
 */
package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.BusinessObject;

import javax.swing.JTree;

public class AggregatorTree extends JTree
{
	private final AggregatorTreeModel model;

	public AggregatorTree()
	{
		// A null container marks the model invalid, so the tree stays empty until
		// setAggregatorField supplies one.
		this(null, null);
	}

	/**
	 * Contructs a new JTree that uses an AggregatorTreeModel.
	 */
	public AggregatorTree(BusinessObject containerBusinessObject,
							String aggregatorFieldName)
	{
		model = new AggregatorTreeModel(containerBusinessObject, aggregatorFieldName);
		model.setShowLeafNodes(false);
		setModel(model);
		setRootVisible(false);
		setShowsRootHandles(true);
        setCellRenderer(new AggregateTreeCellRenderer());
	}


	public void setAggregatorField(BusinessObject parentBusinessObject,
								   String aggregatorFieldName)
	{
		model.setTreeModelAggregators(parentBusinessObject, aggregatorFieldName);
	}
}
