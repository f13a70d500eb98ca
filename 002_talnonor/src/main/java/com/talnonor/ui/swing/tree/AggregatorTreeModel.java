package com.talnonor.ui.swing.tree;

import com.talnonor.businessobject.AggregatorBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;

import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model over one field of a container business object; the root is that Field, its children
 * are AggregatorBusinessObjects, and their children are aggregators followed by leaf nodes.
 */
public class AggregatorTreeModel implements TreeModel
{
	private BusinessObject containerBusinessObject;
	/**
	 * True when there is nothing worth showing; every query method checks it first and answers as
	 * for an empty tree.
	 */
	private boolean isAggTreeInvalid = false;
	private String containerFieldName;
	private boolean showLeafNodes = true;
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructs a TreeModel that expects aggregator business objects
	 * in the specified field of the parent business object.
	 */
	public AggregatorTreeModel(BusinessObject containerBusinessObject,
								String containerFieldName)
	{
		setTreeModelAggregators(containerBusinessObject, containerFieldName);
	}

	/**
	 * Adds a listener for the TreeModelEvent posted after the tree changes.
	 */
	public void addTreeModelListener(TreeModelListener listener) {
	    listenerList.add(TreeModelListener.class, listener);
    }

	/**
	 * Notify all listeners that have registered interest for
	 * notification on this event type.  The event instance
	 * is created if necessary.
	 *
	 * @see EventListenerList
	 */
	protected void fireTreeModelAggregatorsChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event.
		TreeModelEvent e = null;
		// The listener array holds class and listener in pairs, so i steps by two and
		// listeners[i+1] is the listener for the class at listeners[i].
		for (int i = listeners.length-2; i>=0; i-=2) {
		    if (listeners[i]==TreeModelListener.class) {
				// Lazily create the event:
				if (e == null) {
					// One event for the whole tree, rooted at the current root, is shared by all
					// listeners.
					e = new TreeModelEvent(this,
						new Object[] { getRoot() });
				}
				((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
			}
		}
	}


	/**
	 * Returns the child of parent at index index in the parent's
	 * child array.
	 */
	public Object getChild(Object parent, int index)
	{
		// If this is not a valid aggregate tree, or the parent has no
		// children, bail out
		if (getChildCount(parent) == 0) return null;

		// The root Field is either a collection of aggregators or a single business object field
		// holding one aggregator.
		if (parent instanceof Field)
		{
			Field parentField = (Field) parent;
			if (parentField instanceof CollectionField)
			{
				// Children are read from the container again rather than from parentField, so the
				// answer follows the container's current field value.
				List objects = containerBusinessObject.getCollectionField(containerFieldName).getAllItems();
				return (AggregatorBusinessObject) objects.get(index);

			}
			else if (parentField.getFieldDefinition() instanceof BusinessObjectFieldDefinition)
			{
				if (index == 0)
				{
					return (AggregatorBusinessObject)containerBusinessObject.getFieldValue(containerFieldName);
				}
				else
				{
					// shouldn't happen
					return null;
				}
			}
		}
        // Aggregator children come first, then leaf nodes; index 0 to aggregators.size()-1 are
        // aggregators and the rest are leaves, so with 3 aggregators index 4 is leaf 1.
        AggregatorBusinessObject obj = (AggregatorBusinessObject) parent;
        // The aggregators field will have nodes
        CollectionField aggregators = obj.getAggregatorsField();
		if (index < aggregators.size())
		{
            return (AggregatorBusinessObject) aggregators.getItemByIndex(index);
		}
        else
        {
            // The leaf nodes field next
            CollectionField leafNodes = obj.getLeafNodesField();
            int offset = aggregators.size();
            return (BusinessObject) leafNodes.getItemByIndex(index-offset);
        }
	}

	/**
	 * Returns the number of children under parent.
	 */
	public int getChildCount(Object parent)
	{
		// If this tree is marked as having invalid data, bail out right away
		if (isAggTreeInvalid) return 0;

		if (parent instanceof Field)
		{
			Field parentField = (Field) parent;
			if (parentField instanceof CollectionField)
			{
				return containerBusinessObject.getCollectionField(containerFieldName).size();
			}
			else if (parentField.getFieldDefinition() instanceof BusinessObjectFieldDefinition)
			{
				// A single business object field shows one child, the aggregator it holds, when it
				// holds one.
				return containerBusinessObject.getFieldValue(containerFieldName) == null ? 0 : 1;
			}
		}

		// If parent isn't an AggregatorBusinessObject, then we have bogus data
		// somewhere . . . so, just business as if this is a leaf node
		if (!(parent instanceof AggregatorBusinessObject)) return 0;

		// With leaf nodes hidden only the aggregators count, which must match the indexes getChild
		// hands out.
		AggregatorBusinessObject obj = (AggregatorBusinessObject) parent;
		// The aggregators field will have nodes
		CollectionField aggregators = obj.getAggregatorsField();

		// If we're not showing leaf nodes return the number of aggregator children
		if (!showLeafNodes()) return aggregators.size();

		// Otherwise return the size of the aggregators collection + the size of the leaf nodes collection
		return aggregators.size() + obj.getLeafNodesField().size();

	}

	/**
	 * Inverse of getChild; returns -1 when the child is not found or the parent has no children.
	 */
	public int getIndexOfChild(Object parent, Object child)
	{
		// If there are no children, then return -1
		if (getChildCount(parent) == 0)  return -1;

		if (parent instanceof Field)
		{
			Field parentField = (Field) parent;
			if (parentField instanceof CollectionField)
			{
				CollectionField aggregators = containerBusinessObject.getCollectionField(containerFieldName);
				return aggregators.getIndexOfItem(child);
			}
			else if (parentField.getFieldDefinition() instanceof BusinessObjectFieldDefinition)
			{
				AggregatorBusinessObject aggObj = (AggregatorBusinessObject)containerBusinessObject.getFieldValue(containerFieldName);
				if (aggObj == child)  return 0;
				else return -1;
			}
		}


		// A parent that is not a Field is cast without a type check; getChildCount has already
		// returned 0 for other types above.
		AggregatorBusinessObject aggParent = (AggregatorBusinessObject) parent;
		CollectionField aggregators = aggParent.getAggregatorsField();
		if (child instanceof AggregatorBusinessObject)
		{
			return aggregators.getIndexOfItem(child);
		}
		else
		{
			CollectionField leafNodes = aggParent.getLeafNodesField();
			// Leaf nodes follow the aggregators, as in getChild()
			int leafIndex = leafNodes.getIndexOfItem(child);
			if (leafIndex < 0) return -1;
			// Shifts the leaf's own index past the aggregators, the same offset getChild
			// subtracts.
			return leafIndex + aggregators.size();
		}

	}

	/**
	 * Returns the root of the tree.
	 */
	public Object getRoot()
	{
		// An empty string stands in as root when the tree is invalid, since a null root would
		// leave the tree with nothing to draw.
		if (isAggTreeInvalid) return "";
		return containerBusinessObject.getField(containerFieldName);
	}

	/**
	 * Returns if the node is a leaf? If we're showing values from a number of
	 * hierarchies, then a leaf node from one hierarchy might actually have
	 * children in another hierarchy. . . so, we need to see what our
	 * tree's current control settings are before we answer, hence
	 * this method is a little more complicated than normal.
	 */
	public boolean isLeaf(Object node)
	{
		// An invalid tree never affirms a leaf node
		if (isAggTreeInvalid) return false;

		// The root field is never a leaf, so its handle stays expandable.
		if (node instanceof Field) return false;

		// If we're showing leaf nodes, then any object that is not an
		// aggregator business object is a leaf node
		if (showLeafNodes())
		{
			return !(node instanceof AggregatorBusinessObject);
		}
		else
		{
			// However, if the node is an aggregator business object and it has
			// no children in the aggregators collection, then it is a leaf in the
			// display
			AggregatorBusinessObject aggregator = (AggregatorBusinessObject) node;
			// With leaves hidden, an aggregator whose only children are leaf nodes has no visible
			// children and so is drawn as a leaf.
			if (aggregator.getAggregatorsField().size() == 0) return true;

			// Otherwise, it's not a leaf.
			return false;
		}
	}

	/**
	 * Removes a listener previously added with
	 * <B>addTreeModelListener()</B>.
	 *
	 * @see #addTreeModelListener
	 */
	public void removeTreeModelListener(TreeModelListener listener) {
		listenerList.remove(TreeModelListener.class, listener);
	}

	/**
	 * This method is empty, since we're taking no actions on changes to the
	 * tree.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {}

	/**
	 * Sets if leaf nodes should be shown in the tree display. By default
	 * they are.
	 */
	public void setShowLeafNodes(boolean newShowLeafNodes)
	{
		showLeafNodes = newShowLeafNodes;
	}

	/**
	 * Sets the parent business object for the model. This method should be
	 * called to change the model.
	 */
	public void setTreeModelAggregators(BusinessObject containerBusinessObject,
										String containerFieldName)
	{
		// Stores the new source, recomputes validity and then notifies listeners; the notify must
		// come last so listeners see the new root.
		this.containerBusinessObject = containerBusinessObject;
        this.containerFieldName = containerFieldName;

		// Set the valid bit back to valid
		isAggTreeInvalid = false;


		// Check for a null container on which we're supposed to base the tree for
		if (containerBusinessObject == null)
		{
			isAggTreeInvalid = true;
		}
		else
		{
			Field field = containerBusinessObject.getField(containerFieldName);
			// If the container field is thought not to have any children, bail
			// out and mark the tree as not valid
			if (field == null)
			{
				isAggTreeInvalid = true;
			}
			// If it's a collection, the collection's size is zero, we don't have
			// a tree worth displaying
			else if (field instanceof CollectionField)
			{
				// An empty collection marks the tree invalid so nothing is shown under the root.
				if (containerBusinessObject.getCollectionField(containerFieldName).size() == 0)
				{
					isAggTreeInvalid = true;
				}
			}
		}

		// Tell all listeners that we have new data
		fireTreeModelAggregatorsChanged();
	}

	/**
	 * Checks if the tree should show leaf nodes or not.
	 */
	public boolean showLeafNodes()
	{
		return showLeafNodes;
	}
}
