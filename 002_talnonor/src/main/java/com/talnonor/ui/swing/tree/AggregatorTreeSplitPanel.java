package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.AggregatorBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.ui.swing.table.BOTable;
import com.talnonor.ui.swing.table.BOTableContainer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * A panel with a tree on the left and two tables on the right -- one table
 * displays the parent aggregators, and the second table shows any child
 * objects in the aggregation hierarchy.
 */
public class AggregatorTreeSplitPanel extends JSplitPane
{
	/**
	 * Selecting an aggregator in the tree fills the two tables on the right.
	 */
	private final JTree tree;
	private final BOTable aggregatorTable;
	private BOTableContainer aggregatorTableContainer;
	private final BOTable itemsTable;
	private BOTableContainer itemsTableContainer;
	private JPanel rightPanel;

	/**
	 * Constructs an aggregator tree panel with the specified container
	 * for the collection of aggregator objects.
	 */
	public AggregatorTreeSplitPanel(BusinessObject container,
									String aggregatorFieldName)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		// Set the default divider size
		setDividerSize(3);

		AggregatorTreeModel model = new AggregatorTreeModel(container, aggregatorFieldName);
		model.setShowLeafNodes(false);
		// A plain JTree with the same settings as AggregatorTree: leaves hidden, root hidden, root
		// handles shown.
		tree = new JTree(model);

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);

		// Don't forget to add the cellrenderer to the tree!
        tree.setCellRenderer(new AggregateTreeCellRenderer());

		tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			/**
			 * Called whenever the tree's selection changes. Updates the
			 * tables to show the newly selected aggregator.
			 *
			 * @see TreeSelectionListener#valueChanged(TreeSelectionEvent)
			 */
            public void valueChanged(TreeSelectionEvent evt) {
				// Every selectable node is an AggregatorBusinessObject because the root is hidden
				// and leaf nodes are not shown.
				AggregatorBusinessObject aggregator = (AggregatorBusinessObject)
					evt.getPath().getLastPathComponent();
				newAggregatorSelected(aggregator);
			}
		});

		// Set up the table that displays the parent aggregators
		aggregatorTable = new BOTable();

		// Set the aggregator table to not show any border on the row selection
		aggregatorTable.setShowRowSelectionBorder(false);

		itemsTable = new BOTable();
		initSplitPane();
	}

	/**
	 * Returns the table that will display the current aggregator object's
	 * parents.
	 */
	public final BOTable getAggregatorTable()
	{
		return aggregatorTable;
	}

	/**
	 * Returns the table used to display the child items of the current
	 * aggregator object.
	 */
	public final BOTable getItemsTable()
	{
		return itemsTable;
	}

	/**
	 * Returns the tree used to display available aggregators.
	 */
	public final JTree getTree()
	{
		return tree;
	}

	private void initSplitPane()
	{
		// Set the background color to match the item table
		setBackground(itemsTable.getBackground());

		JScrollPane scrollpane = new JScrollPane(tree);
		scrollpane.setBorder(BorderFactory.createEmptyBorder());
		setLeftComponent(scrollpane);

		// Gap of 10 pixels between the aggregator table and the items table.
		rightPanel = new JPanel(new BorderLayout(0, 10));
		// Need to make sure the panel is transparent, otherwise theres a
		// big grey square behind the vertical scroll bar in the split pane
		rightPanel.setOpaque(false);

		aggregatorTableContainer = new BOTableContainer(aggregatorTable);
		aggregatorTableContainer.setShowTableCount(false);
		rightPanel.add(aggregatorTableContainer, BorderLayout.NORTH);

		itemsTableContainer = new BOTableContainer(itemsTable);
		// Stays hidden until an aggregator with leaf nodes is selected.
		itemsTableContainer.setVisible(false);
		rightPanel.add(itemsTableContainer, BorderLayout.CENTER);
		setRightComponent(rightPanel);

		// The tree gets 150 pixels on the left to start with.
		setDividerLocation(150);
	}

	/**
	 * This method updates the state of the aggregator table and the items table
	 * to reflect the currently selected aggregator object.
	 */
	private void newAggregatorSelected(AggregatorBusinessObject aggregator)
	{
		// The list of path aggregators from root aggregator to this criterion
		List parentPath = aggregator.getParentAggregatorPath();
		// For a lowest level aggregator the table shows only its parent path; otherwise its
		// aggregator children are added after the path.
		List aggList;

		// If the aggregator has leaf nodes, then use the list
		// derived from the parent path
		if (aggregator.hasLeafNodes())
		{
			aggList = parentPath;
		}
		// Otherwise, we need to get the list of children and add these
		// so they show in the aggregatortable
		else
		{
			List aggChildren = aggregator.getAggregators();
			// Capacity is sized for both lists plus one spare slot.
			aggList = new ArrayList(parentPath.size()+aggChildren.size()+1);
			aggList.addAll(parentPath);
			aggList.addAll(aggChildren);
		}
		aggregatorTable.setBusinessObjectData(aggList);

		// If the current aggregator object has leaf nodes, update the items
		// table to reflect them and make sure the table is visible
		if (aggregator.hasLeafNodes())
		{
			itemsTable.setBusinessObjectData(aggregator.getLeafNodes());
			itemsTableContainer.setVisible(true);
		}
		// Otherwise the aggregation object is a node in the hierarchy. In this
		// case we clear out the items table and hide it
		else
		{
			itemsTable.setBusinessObjectData(new BusinessObject[0]);
			itemsTableContainer.setVisible(false);
		}

		// Set aggregator table's height to the minimum -- this effectively
		// makes the table "grab" the rest of the page that's not used by
		// the items table below it
		Dimension newSize = aggregatorTable.getPreferredScrollableViewportSize();
		// Keeps the width but shrinks the viewport to the minimum height, leaving the rest of the
		// space to the items table.
		newSize.height = aggregatorTable.getMinimumSize().height;
		aggregatorTable.setPreferredScrollableViewportSize(newSize);

		// Layout must be redone after the visibility and size changes above.
		rightPanel.revalidate();

	} // End of method newAggregatorSelected

	/**
	 * Sets the root aggregator object, from which the tree of aggregation
	 * objects is displayed.
	 */
	public void setAggregatorObject(BusinessObject container,
									String aggregatorFieldName)
	{
		// Get the tree model and then reset it's parameters
		AggregatorTreeModel model = (AggregatorTreeModel)tree.getModel();
        model.setTreeModelAggregators(container, aggregatorFieldName);

		// Clear out the tables
		aggregatorTable.setBusinessObjectData(new BusinessObject[0]);
		// Both tables are cleared because the tree selection no longer refers to the old
		// container.
		itemsTable.setBusinessObjectData(new BusinessObject[0]);
	}
}
