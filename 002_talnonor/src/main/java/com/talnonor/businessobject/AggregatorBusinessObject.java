package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.CollectionFieldDefinition;
import com.talnonor.businessobject.field.NumberSummaryFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.businessobject.field.StringSummaryFieldDefinition;
import com.talnonor.businessobject.field.SummaryFieldDefinition;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AggregatorBusinessObject extends DefaultBusinessObject implements
		BusinessObjectObserver {

	/**
	 * The remaining field names to categorize on below this aggregator. They
	 * are handed down to the child aggregators.
	 */
	private String[] fieldsToCategorizeOn;

	/**
	 * The name of the field that holds this aggregator's category value.
	 */
	private String categoryFieldName = "categoryField";

	/**
	 * A cross reference from the field name stored in fieldsToCategorizeOn to
	 * the field name which contains the "matching" value to use as a label.
	 */
	private Map categoryFieldToLabelMap;

	/**
	 * The name of the key field for the leaf nodes. Objects that contain this
	 * field are placed in the "leafNodes" collection, all others in the
	 * "outOfScopeLeafNodes" collection.
	 */
	private String leafNodeKeyField;

	/**
	 * The name of the node key field used to identify which of this object's
	 * children aggregator nodes will receive the matching objects. Only those
	 * objects that contain this field will be added to any of the aggregator
	 * nodes.
	 */
	private String aggregatorNodeKeyField;

	/**
	 * Creates an aggregator. This business object may act as either a root
	 * node or a child node when either aggregate() or add() is invoked.
	 * 
	 * @param busObjectName
	 *            The name of this business object type (what the conversation
	 *            will know it as).
	 * @param conversation
	 *            The conversation this object will run in (if any).
	 * @param behavior
	 *            The behavior of the object.
	 */
	public AggregatorBusinessObject(String busObjectName,
			Conversation conversation, BusinessObjectBehavior behavior) {
		super(busObjectName, conversation, behavior);

		// By default, create a "categoryLabel" field. The field value will be
		// populated when this object is created as a child aggregator.
		addPrivateField(new StringFieldDefinition("categoryLabel", "Root"));
		setCategoryFieldName("categoryLabel");

		// Create the private collections that are used to manage the objects
		// being aggregated.

		CollectionFieldDefinition aggregatorsField = new CollectionFieldDefinition(
				"aggregators",
				new BusinessObjectFieldDefinition("aggreagators",
						getName() // The name we are, since the definition or
									// behavior could change prior to
									// aggregation calls.
				), "categoryLabel", new String[0]);
		addPrivateField(aggregatorsField);

		CollectionFieldDefinition leafNodesField = new CollectionFieldDefinition(
				"leafNodes",
				new BusinessObjectFieldDefinition("leafNodes"));
		addPrivateField(leafNodesField);

		CollectionFieldDefinition outOfScopeLeafNodesField = new CollectionFieldDefinition(
				"outOfScopeLeafNodes",
				new BusinessObjectFieldDefinition("outOfScopeLeafNodes", null));
		addPrivateField(outOfScopeLeafNodesField);

	}

	/**
	 * Adds a single object to this aggregator. The first element returned
	 * from getParentAggregatorPath (the root aggregator) will be used as the
	 * observer, and the objectToAggregate will have that observer applied
	 * prior to aggregation taking place.
	 */
	public void add(BusinessObject objectToAggregate) {
		add(objectToAggregate, (BusinessObjectObserver) this
				.getParentAggregatorPath().get(0));
		setSummaryFieldRecalc(true);
	}

	/**
	 * Used for all add(objectToAggregate) calls. This method will determine if
	 * the current aggregator can accept the object to aggregate, and if not it
	 * will forward it to one of the children. If no child exists to accept the
	 * object, a new child aggregator is created and it will be aggregated
	 * there.
	 * 
	 * @param objectToAggregate
	 *            The object to place into the hierarchy.
	 * @param observer
	 *            The observer that should be added to the object (if any).
	 */
	private synchronized void add(BusinessObject objectToAggregate,
			BusinessObjectObserver observer) {
		// The observer is the root aggregator, so any change to a category field reaches the root
		// and relocation starts from the top of the tree.
		if (observer != null) {
			// Attach the "parent aggregator" to now observe all changes on the
			// object-to-be-aggregated.
			objectToAggregate.addObserver(observer);
		}
		// Only objects that carry the aggregator key field are routed to children; an object
		// without it stays at this level even if deeper categories exist.
		if (getAggregatorKeyFrom(objectToAggregate) != null) {
			// If the object contains the aggregatorKey field, then it should by
			// definition contain an aggregator value that should be routed to
			// the appropriate children.
			findAggregatorAndAggregate(objectToAggregate);
		} else {
			// Otherwise the object belongs to this aggregator's leaf nodes.
			addLeafNode(objectToAggregate);
		}
	}

	/**
	 * Assumes the object does not exist in this tree. In other words:
	 * aggregatorFoo.contains(objectToAggregate) == false.
	 */
	private void addLeafNode(BusinessObject leafBusinessObject) {

		// With no leaf key field (two or more categories remain), hasField is asked about a null
		// name, and the object lands in outOfScopeLeafNodes.
		if (getLeafNodeKeyFrom(leafBusinessObject) != null) {

			getLeafNodesField().addItem(leafBusinessObject);

		} else {

			getOutOfScopeLeafNodesField().addItem(leafBusinessObject);

		}

	}

	public void aggregate(BusinessObject[] objectsToAggregate,
			String[] fieldsToCategorizeOn) {
		aggregate(objectsToAggregate, fieldsToCategorizeOn,
				fieldsToCategorizeOn);
	}

	/**
	 * Places all provided objects into buckets, defined by the categories
	 * specified as a list of values. This call removes all children, then
	 * creates a properly configured hierarchy using the list of buckets
	 * supplied. Use this instead of clear+add when managing the aggregator
	 * object directly. Clear is still needed when using the add() only or when
	 * deleting objects that were previously aggregated. Aggregations may look
	 * different depending on the ordering of categoryNames. Highest order of
	 * precedence is for the first element of the array: It places the
	 * highest-parent category fields first, then the second category after
	 * that, etc.
	 * 
	 * 
	 * @param objectsToAggregate
	 *            An array of all the objects to aggregate at this level and
	 *            below. Each object in the list will be placed in either a leaf
	 *            node, or children inside a category matching the value of the
	 *            category field given as the second parameter.
	 * @param fieldsToCategorizeOn
	 *            The fieldnames to use for categorizing the objects at this
	 *            node and below, in order of precedence.
	 */
	public synchronized void aggregate(BusinessObject[] objectsToAggregate,
			String[] fieldsToCategorizeOn, String[] categoryLabelFieldNames) {
		// An empty input clears any existing aggregation and returns, leaving its keys
		// untouched.
		if (objectsToAggregate.length == 0) {
			clear();
			return;
		}
		// Clearing must come before the key fields are reset, because clear() walks the children
		// built under the old configuration.
		clear();
		// This lookup map is created once.
		setCategoryFieldToLabelMap(buildCategoryFieldToLabelMap(
				fieldsToCategorizeOn, categoryLabelFieldNames));
		// This configures the leaf node key field and aggregator node key
		// field.
		setNodeKeyFields(fieldsToCategorizeOn);
		for (int i = 0; i < objectsToAggregate.length; i++) {
			// Passing this as observer makes the top-level aggregator observe every object,
			// whether or not it is the root of a larger tree.
			add(objectsToAggregate[i], this);
		}

		// Summaries are switched off while objects are added and turned on once for the whole
		// tree, so totals are not recomputed for every insert.
		setSummaryFieldRecalc(true);
	}

	public void aggregate(List objectsToAggregate, String[] fieldsToCategorizeOn) {
		aggregate(objectsToAggregate, fieldsToCategorizeOn,
				fieldsToCategorizeOn);
	}

	public void aggregate(List objectsToAggregate,
			String[] fieldsToCategorizeOn, String[] categoryLabelFieldNames) {
		Object candidateObject = null;
		// A null list element fails with a NullPointerException in getClass(), not the framework
		// exception.
		BusinessObject[] objects = new BusinessObject[objectsToAggregate.size()];

		// copy into array
		for (int i = 0; i < objectsToAggregate.size(); i++) {

			candidateObject = objectsToAggregate.get(i);

			if (candidateObject instanceof BusinessObject) {
				objects[i] = (BusinessObject) candidateObject;
			} else {
				throw new PortalFrameworkRuntimeException(
						"Expected BusinessObject in aggregate, but received: "
								+ candidateObject.getClass().getName());
			}
		}
		// call original aggregate method
		aggregate(objects, fieldsToCategorizeOn, categoryLabelFieldNames);

	}

	/**
	 * Low-overhead option to set that the aggregator field name should
	 * aggregate with averages on the given field name. The field is created
	 * here and maintained by this object.
	 * 
	 * @param fieldName
	 *            The name of the field that the summary is stored in. This must
	 *            be the same name as the field in all children (and leaf nodes)
	 *            that are eventually aggregated by this object. The summary
	 *            field MUST be a decimal field. The resulting summary value of
	 *            the field will be: SUM(fieldName)/children.size().
	 */
	public void averageOnField(String fieldName) {
		// The default pattern here has one fewer '#' than the one in AggregatorBehavior.
		averageOnField(fieldName, "######0.00");
	}

	public void averageOnField(String fieldName, String numberFormat) {
		Field field = getField(fieldName);
		if (field == null) {
			// Summary type 2: average
			field = addPrivateField(new NumberSummaryFieldDefinition(fieldName,
					2, new String[] {
							"aggregators", "leafNodes", "outOfScopeLeafNodes" },
					fieldName, numberFormat));
			((SummaryField) field).setRecalc(false);
		} else if (!(field.getFieldDefinition() instanceof NumberSummaryFieldDefinition)) {
			// An existing number summary field, total or average, is accepted as is, and its type
			// is not changed.
			throw new PortalFrameworkRuntimeException(
					"Attempt to aggregate average on fieldname " + fieldName
							+ " failed: fieldname already exists");
		}
	}

	/**
	 * Constructs a map that can pair a field name to a category label field
	 * name to use.
	 */
	private Map buildCategoryFieldToLabelMap(String[] fieldsToCategorizeOn,
			String[] categoryLabelFieldNames) {

		// With a null map, createChildAggregator uses the key field's display value as the
		// label.
		if (fieldsToCategorizeOn == null || categoryLabelFieldNames == null) {
			return null;
		}

		HashMap map = new HashMap();

		for (int i = 0; i < fieldsToCategorizeOn.length; i++) {

			// Label names pair with category fields by position; missing ones fall back to the
			// field itself. Example: fields {region, store} with labels {regionName} gives
			// region->regionName, store->store.
			map.put(fieldsToCategorizeOn[i],
					(categoryLabelFieldNames.length > i ? categoryLabelFieldNames[i]
							: fieldsToCategorizeOn[i]));
		}

		return map;
	}

	/**
	 * Removes all aggregated objects from this object.
	 */
	public synchronized void clear() {
		List childAggregators = getAggregators();
		// Children are cleared first so their own leaf nodes are emptied before they are dropped
		// from this list.
		for (int i = 0; i < childAggregators.size(); i++) {
			((AggregatorBusinessObject) childAggregators.get(i)).clear();
		}
		CollectionField aggregators = getAggregatorsField();
		aggregators.removeAllItems();
		CollectionField leafNodes = getLeafNodesField();
		leafNodes.removeAllItems();
		CollectionField outOfScopeLeafNodes = getOutOfScopeLeafNodesField();
		outOfScopeLeafNodes.removeAllItems();
	}

	/**
	 * This method returns true if the given business object is currently
	 * aggregated in this aggregator. Consider the method to be expensive. It
	 * iterates over all objects in the aggregator.
	 */
	public boolean contains(BusinessObject object) {
		if (getLeafNodesField().contains(object)) {
			return true;
		}
		if (getOutOfScopeLeafNodesField().contains(object)) {
			return true;
		}

		List aggregators = getAggregators();
		for (int i = 0; i < aggregators.size(); i++) {
			if (((AggregatorBusinessObject) aggregators.get(i))
					.contains(object)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a child of the appropriate type and adds it to the list of
	 * children to route aggregations to.
	 */
	private AggregatorBusinessObject createAndAddChildAggregator(
			BusinessObject objectContext) {
		// The child is configured before it is added to the collection, because the collection
		// keys it by the category field value set in createChildAggregator.
		AggregatorBusinessObject aggregator = createChildAggregator(objectContext);
		getAggregatorsField().addItem(aggregator);
		return aggregator;
	}

	/**
	 * A category field is created using the definition and value given and
	 * assigned to this object.
	 */
	private void createCategoryField(Field newCategory, Object categoryValue) {
		Field category = addPrivateField(newCategory.getFieldDefinition());
		category.setValue(categoryValue);
		setCategoryFieldName(category.getName());
	}

	/**
	 * Children of aggregators should be aggregators of the same type as the
	 * current object. Note: the new child configures it's own category field
	 * with the value of the given object.
	 * 
	 * @param firstChild
	 *            This is used for identifying the object context (current
	 *            field values) when creating this child.
	 */
	private AggregatorBusinessObject createChildAggregator(
			BusinessObject firstChild) {
		BusinessObject candidateAggregator = null;
		if (getConversation() != null) {

			try {

				// The conversation is asked first, so a registered subclass with its own behavior
				// can be used; any other result falls through to the plain constructor.
				candidateAggregator = getConversation().make(getName());

			} catch (ConversationMakeException e) {
				// Falls back to a plain aggregator below.
			}

		}

		if (!(candidateAggregator instanceof AggregatorBusinessObject)) {

			// The fallback has a null behavior, so it starts with only the fields the constructor
			// adds itself.
			candidateAggregator = new AggregatorBusinessObject(getName(),
					getConversation(), null);

		}

		AggregatorBusinessObject newAggregator = (AggregatorBusinessObject) candidateAggregator;

		newAggregator.setCategoryFieldToLabelMap(getCategoryFieldToLabelMap());

		// Copy the summary fields of this aggregator to the new child.
		Iterator allFields = getAllFields().iterator();

		// Summary fields are copied by name and type, so every level of the tree computes the same
		// totals, averages and string summaries.
		while (allFields.hasNext()) {

			Field field = (Field) allFields.next();

			if (field.getFieldDefinition() instanceof SummaryFieldDefinition) {
				if (!newAggregator.hasField(field.getName())) {

					if (field.getFieldDefinition() instanceof NumberSummaryFieldDefinition) {
						NumberSummaryFieldDefinition def = (NumberSummaryFieldDefinition) field
								.getFieldDefinition();

						// Summary type 1: total
						if (def.getSummaryType() == 1) {

							newAggregator.totalOnField(field.getName(), def
									.getDecimalformat().toPattern());

						}
						// Summary type 2: average
						if (def.getSummaryType() == 2) {

							newAggregator.averageOnField(field.getName(), def
									.getDecimalformat().toPattern());

						}
					} else if (field.getFieldDefinition() instanceof StringSummaryFieldDefinition) {
						newAggregator.summarizeString(field.getName());
					}
				}

				((SummaryField) field).setRecalc(false);
			}

		}

		// The child receives the parent's remaining categories, so each level uses up one category
		// field.
		newAggregator.setNodeKeyFields(getFieldsToCategorizeOn());
		// The child's category field is a copy of the routing field, holding this first object's
		// value, and it becomes the key the parents aggregators collection looks it up by.
		newAggregator.createCategoryField(firstChild
				.getField(getAggregatorNodeKeyField()), firstChild
				.getFieldValue(getAggregatorNodeKeyField()));

		String categoryLabelField = getCategoryFieldToLabelMap() == null ? null
				: (String) getCategoryFieldToLabelMap().get(
						getAggregatorNodeKeyField());

		// A label name that is absent from the map uses the key field's display value instead.
		if (categoryLabelField != null) {

			newAggregator
					.setFieldValue("categoryLabel", firstChild
							.getFieldDisplayValue(categoryLabelField));

		} else {

			newAggregator.setFieldValue("categoryLabel", firstChild
					.getFieldDisplayValue(getAggregatorNodeKeyField()));

		}

		return newAggregator;
	}

	/**
	 * Routes the objectToAggregate to an aggregator. If none exist, a new one
	 * is created. Assumes the aggregator field is defined.
	 */
	private void findAggregatorAndAggregate(BusinessObject objectToAggregate) {
		// The key is the value of the first remaining category field. Example: with categories
		// {region, store}, an object with region=West goes to the child keyed West, which then
		// sorts by store.
		Object key = getAggregatorKeyFrom(objectToAggregate);
		CollectionField aggregators = getAggregatorsField();
		AggregatorBusinessObject aggregator = (AggregatorBusinessObject) aggregators
				.getItemByKey(key);
		if (aggregator == null) {
			// no existing aggregator matching key
			aggregator = createAndAddChildAggregator(objectToAggregate);
		}
		// The root is attached again as observer; presumably adding an
		// observer that is already attached has no effect.
		aggregator.add(objectToAggregate, (BusinessObjectObserver) aggregator
				.getParentAggregatorPath().get(0));
	}

	private Object getAggregatorKeyFrom(BusinessObject objectToAggregate) {
		if (objectToAggregate.hasField(getAggregatorNodeKeyField())) {
			return objectToAggregate
					.getFieldValue(getAggregatorNodeKeyField());
		} else {
			return null;
		}
	}

	public String getAggregatorNodeKeyField() {

		return aggregatorNodeKeyField;

	}

	public List getAggregators() {

		return getAggregatorsField().getAllItems();

	}

	public CollectionField getAggregatorsField() {

		return getCollectionField("aggregators");

	}

	public List getAllLeafNodes() {

		List allLeafNodes = new ArrayList();

		allLeafNodes = getAllLeafNodes(allLeafNodes);

		return allLeafNodes;
	}

	/**
	 * Collects the leaf nodes of this aggregator and all its children into the
	 * given list.
	 */
	private List getAllLeafNodes(List allLeafNodes) {

		// Out-of-scope leaf nodes are included along with keyed ones.
		allLeafNodes.addAll(getLeafNodesField().getAllItems());
		allLeafNodes.addAll(getOutOfScopeLeafNodesField().getAllItems());

		List aggregators = getAggregators();

		for (int i = 0; i < aggregators.size(); i++) {

			AggregatorBusinessObject aggregator = (AggregatorBusinessObject) aggregators
					.get(i);

			aggregator.getAllLeafNodes(allLeafNodes);

		}

		return allLeafNodes;

	}

	public String getCategoryFieldName() {

		return categoryFieldName;

	}

	Map getCategoryFieldToLabelMap() {

		return categoryFieldToLabelMap;

	}

	public String getCategoryLabel() {

		return getFieldDisplayValue("categoryLabel");

	}

	/**
	 * This is a convenience method for using the
	 * getAggregatorsField().getItemByKey() method.
	 */
	public AggregatorBusinessObject getChildAggregator(Object key) {
		return (AggregatorBusinessObject) getAggregatorsField().getItemByKey(
				key);
	}

	String[] getFieldsToCategorizeOn() {
		return fieldsToCategorizeOn;
	}

	public BusinessObject getLeafNode(Object key) {
		return (BusinessObject) getLeafNodesField().getItemByKey(key);
	}

	public String getLeafNodeKeyField() {
		return leafNodeKeyField;
	}

	private Object getLeafNodeKeyFrom(BusinessObject objectToAggregate) {
		if (objectToAggregate.hasField(getLeafNodeKeyField())) {
			return objectToAggregate.getFieldValue(getLeafNodeKeyField());
		} else {
			return null;
		}
	}

	public List getLeafNodes() {
		return getLeafNodesField().getAllItems();
	}

	public CollectionField getLeafNodesField() {
		return getCollectionField("leafNodes");
	}

	/**
	 * A null set appears to stand for "no filter"; receiveChangeNotification does its own check on
	 * the field name.
	 */
	public Set getObservedFieldNames() {
		// Always returns null.
		return null;
	}

	public List getOutOfScopeLeafNodes() {
		return getOutOfScopeLeafNodesField().getAllItems();
	}

	public CollectionField getOutOfScopeLeafNodesField() {
		return getCollectionField("outOfScopeLeafNodes");
	}

	/**
	 * Returns the immediate parent of this object (if any) that is an
	 * AggregatorBusinessObject with the same name as this object. This is
	 * assumed to work only as long as the root of the parent tree *is* also an
	 * AggregatorBusinessObject.
	 */
	public final AggregatorBusinessObject getParentAggregator() {
		// A parent is found through the collection field that holds this object, and only a parent
		// with the same business object name counts.
		Set ref = getParentFieldReferences();
		if (ref.size() == 0) {
			return null;
		}
		BusinessObject parentCandidate;
		Iterator allRefs = ref.iterator();
		while (allRefs.hasNext()) {
			parentCandidate = ((Field) allRefs.next()).getParentBusinessObject();
			if (parentCandidate instanceof AggregatorBusinessObject) {
				if (parentCandidate.getName().equals(getName())) {
					return (AggregatorBusinessObject) parentCandidate;
				}
			}
		}
		return null;
	}

	public List getParentAggregatorPath() {

		ArrayList objects = new ArrayList();

		objects.add(0, this);

		// The path is built from the bottom up with inserts at index 0, so the root always ends up
		// at index 0.
		AggregatorBusinessObject workingObj = getParentAggregator();

		while (workingObj != null) {

			objects.add(0, workingObj);
			workingObj = workingObj.getParentAggregator();

		}

		return objects;

	}

	public boolean hasAggregators() {
		if (getAggregatorsField().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasLeafNodes() {
		if (getLeafNodesField().size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCategoryField(String fieldName) {
		// The current routing field is checked first, followed by the categories still passed down
		// to children.
		if (aggregatorNodeKeyField != null
				&& aggregatorNodeKeyField.equals(fieldName)) {
			return true;
		}
		if (fieldsToCategorizeOn == null) {
			return false;
		}
		for (int i = 0; i < fieldsToCategorizeOn.length; i++) {
			if (fieldsToCategorizeOn[i].equals(fieldName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Relocation happens when a change to an aggregator category field is
	 * detected.
	 */
	public void receiveChangeNotification(BusinessObject busObject,
			String changedFieldName) {
		// Changes to fields that are not categories leave the object where it is; summary fields
		// handle value updates.
		if (!isCategoryField(changedFieldName)) {
			return;
		}
		// The observer stays attached after clear(), so an object that is no longer in the tree is
		// dropped here.
		if (!contains(busObject)) {
			// The object is no longer aggregated here; stop observing it.
			busObject.removeObserver(this);
			return;
		}
		// If we got here, we have to remove and re-add.
		remove(busObject);
		add(busObject);
	}

	/**
	 * Removes the object from whatever list it is currently in. Removes itself
	 * from it's parent list if it is now empty.
	 */
	public void remove(BusinessObject object) {
		if (getLeafNodesField().contains(object)) {
			getLeafNodesField().removeItem(object);
			// The root is the only registered observer, so it is the one that must be removed.
			object.removeObserver((BusinessObjectObserver) this
					.getParentAggregatorPath().get(0));
			removeSelfIfEmpty();
			return;
		}
		if (getOutOfScopeLeafNodesField().contains(object)) {
			getOutOfScopeLeafNodesField().removeItem(object);
			object.removeObserver((BusinessObjectObserver) this
					.getParentAggregatorPath().get(0));
			removeSelfIfEmpty();
			return;
		}
		List aggregators = getAggregators();
		for (int i = 0; i < aggregators.size(); i++) {
			AggregatorBusinessObject aggregator = (AggregatorBusinessObject) aggregators
					.get(i);
			if (aggregator.contains(object)) {
				// Only the first child that contains the object removes it; contains() walks the
				// whole subtree, so this costs about O(n) per level.
				aggregator.remove(object);
				return;
			}
		}
	}

	/**
	 * If our children are all gone, we need to be removed from our parent, and
	 * the parent in turn removes itself if it is now empty.
	 */
	private void removeSelfIfEmpty() {
		// size() counts the whole subtree, so a child aggregator that still holds objects keeps
		// this node alive.
		if (size() > 0) {
			return;
		}
		AggregatorBusinessObject parent = getParentAggregator();
		if (parent == null) {
			// The root aggregator stays in place.
			return;
		}
		CollectionField parentAggregatorsField = parent.getAggregatorsField();
		parentAggregatorsField.removeItem(this);
		// An empty parent is removed from its own parent as well, so empty branches are pruned all
		// the way up to the root.
		if (parentAggregatorsField.size() == 0) {
			parent.removeSelfIfEmpty();
		}
	}

	private void setAggregatorNodeKeyField(String newAggregatorNodeKeyField) {
		aggregatorNodeKeyField = newAggregatorNodeKeyField;
		// The collection's key field is changed in place as well, so getItemByKey looks children
		// up by this category.
		getAggregatorsField().getCollectionFieldDefinition()
				.setKeyFieldName(newAggregatorNodeKeyField);
	}

	private void setCategoryFieldName(String newCategoryFieldName) {
		categoryFieldName = newCategoryFieldName;
	}

	void setCategoryFieldToLabelMap(Map newCategoryFieldToLabelMap) {
		categoryFieldToLabelMap = newCategoryFieldToLabelMap;
	}

	private void setFieldsToCategorizeOn(String[] newFieldsToCategorizeOn) {
		fieldsToCategorizeOn = newFieldsToCategorizeOn;
	}

	private void setLeafNodeKeyField(String newLeafNodeKeyField) {
		leafNodeKeyField = newLeafNodeKeyField;
		getLeafNodesField().getCollectionFieldDefinition()
				.setKeyFieldName(newLeafNodeKeyField);
	}

	/**
	 * Configures which fields should be used for the leaf node key and the
	 * "aggregator key".
	 */
	private void setNodeKeyFields(String[] fieldsToCategorizeOn) {

		// No categories: every object becomes an out-of-scope leaf, because the leaf key field is
		// null.
		if (fieldsToCategorizeOn == null || fieldsToCategorizeOn.length == 0) {

			this.setLeafNodeKeyField(null);
			this.setAggregatorNodeKeyField(null);
			setFieldsToCategorizeOn(new String[0]);

		} else if (fieldsToCategorizeOn.length == 1) {

			// One category: objects are leaves keyed by that field, and no further child levels
			// are made.
			this.setLeafNodeKeyField(fieldsToCategorizeOn[0]);
			this.setAggregatorNodeKeyField(null);
			setFieldsToCategorizeOn(new String[0]);

		} else {

			// With two or more categories the first one routes to children and the rest are passed
			// down. Example: {a,b,c} routes on a and passes {b,c}.
			this.setLeafNodeKeyField(null);
			// we know the array is at least 2 in length.
			this.setAggregatorNodeKeyField(fieldsToCategorizeOn[0]);

			String[] newCategoryFields = new String[fieldsToCategorizeOn.length - 1];
			for (int i = 0; i < newCategoryFields.length; i++) {
				newCategoryFields[i] = fieldsToCategorizeOn[i + 1];
			}
			setFieldsToCategorizeOn(newCategoryFields);

		}
	}

	/**
	 * Recursively sets the recalc flag of all SummaryFields in this object and
	 * children.
	 */
	private synchronized void setSummaryFieldRecalc(boolean recalc) {
		// Children are set before this node, so a child's summary is ready before the parent's is
		// computed.
		Iterator aggregators = getAggregators().iterator();
		while (aggregators.hasNext()) {
			AggregatorBusinessObject aggregator = ((AggregatorBusinessObject) aggregators
					.next());
			aggregator.setSummaryFieldRecalc(recalc);

		}

		Iterator allFields = getAllFields().iterator();
		while (allFields.hasNext()) {
			Field field = (Field) allFields.next();
			if (field instanceof SummaryField) {
				((SummaryField) field).setRecalc(recalc);
			}
		}

	}

	/**
	 * Computes the number of objects in total that are stored underneath this
	 * aggregator. Arbitrarily deep.
	 */
	public int size() {

		int size = getLeafNodesField().size();

		size += getOutOfScopeLeafNodesField().size();

		List aggregators = getAggregators();

		for (int i = 0; i < aggregators.size(); i++) {

			size += ((AggregatorBusinessObject) aggregators.get(i)).size();

		}

		return size;

	}

	/**
	 * Low-overhead option to set that the aggregator field name should
	 * aggregate by stringing together all of the provided values.
	 * 
	 * @param fieldName
	 *            The name of the field that the summary is stored in. This must
	 *            be the same name as the field in all children (and leaf nodes)
	 *            that are eventually aggregated by this object.
	 */
	public void summarizeString(String fieldName) {

		Field field = getField(fieldName);

		if (field == null) {

			// Recalc starts off, the same as the number summaries, and is turned on by
			// aggregate().
			field = addPrivateField(new StringSummaryFieldDefinition(fieldName,
					new String[] { "aggregators", "leafNodes",
							"outOfScopeLeafNodes" }, fieldName));

			((SummaryField) field).setRecalc(false);

		} else if (!(field.getFieldDefinition() instanceof StringSummaryFieldDefinition)) {

			throw new PortalFrameworkRuntimeException(
					"Attempt to summarize fieldname "
							+ fieldName
							+ " failed: fieldname already exists and is not a String summary field.");
		}
		
	}

	public String toString() {

		return ("Aggregator for " + getCategoryFieldName() + ": " + getCategoryLabel());

	}

	/**
	 * Low-overhead option to set that the aggregator field name should
	 * aggregate with totals on the given field name. The field is created here
	 * and maintained by this object.
	 * 
	 * @param fieldName
	 *            The name of the field that the summary is stored in. This must
	 *            be the same name as the field in all children (and leaf nodes)
	 *            that are eventually aggregated by this object. The summary
	 *            field MUST be a decimal field. The resulting summary value of
	 *            the field will be: SUM(fieldName).
	 */
	public void totalOnField(String fieldName) {
		// Same default pattern as averageOnField.
		totalOnField(fieldName, "######0.00");
	}

	public void totalOnField(String fieldName, String numberFormat) {
		Field field = getField(fieldName);
		if (field == null) {
			// Summary type 1: total
			field = addPrivateField(new NumberSummaryFieldDefinition(fieldName,
					1, new String[] {
							"aggregators", "leafNodes", "outOfScopeLeafNodes" },
					fieldName, numberFormat));
			((SummaryField) field).setRecalc(false);
		} else if (!(field.getFieldDefinition() instanceof NumberSummaryFieldDefinition)) {
			throw new PortalFrameworkRuntimeException(
					"Attempt to aggregate total on fieldname " + fieldName
							+ " failed: fieldname already exists");
		}
	}

}
