package com.talnonor.businessobject;

import com.talnonor.businessobject.field.BusinessObjectFieldDefinition;
import com.talnonor.businessobject.field.FieldDefinition;
import com.talnonor.businessobject.field.NumberFieldDefinition;
import com.talnonor.businessobject.field.NumberSummaryFieldDefinition;
import com.talnonor.businessobject.field.StringSummaryFieldDefinition;
import com.talnonor.businessobject.field.SummaryFieldDefinition;
import com.talnonor.businessobject.util.CollectionUtilities;
import com.talnonor.businessobject.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A Summary Field means a field whose value is derived
 * from the value of a field in some collection of business objects.
 *
 * Summary fields watch a specific child field belonging to some collection,
 * and aggregate the values in that field when asked for a value (cached).
 * By observing each child business object, it knows when the cache is stale.
 *
 * For string, total and average summaries, setValue() also pushes the new
 * value down to the children.
 */
public class SummaryField extends Field implements CollectionFieldObserver, BusinessObjectObserver {
	/**
	 * true when the cached summary value is stale and must be recalculated.
	 */
	private boolean needsToRecalculate = true;

	/**
	 * false while recalculation is suspended through setRecalc.
	 */
	private boolean okToRecalculate = true;
	/**
	 * -1 means the fraction digits have not yet been found; once set, the value is never
	 * recomputed.
	 */
	private int childAccuracy = -1;
	/**
	 * Set only after every watched collection has been found, so the observer hookup is retried on
	 * each getValue until then.
	 */
	private boolean doTheCollectionsKnowWhoIAm = false;

	/**
	 * Constructs a SummaryField.
	 *
	 * @param fieldSubSystem FieldSubSystem that will own the field
	 * @param fieldDefinition definition of the field that will be created
	 */
	SummaryField(FieldSubSystem fieldSubSystem, FieldDefinition fieldDefinition) {
		super(fieldSubSystem, fieldDefinition);

		checkCollectionFieldObservers();
	}

	private void checkCollectionFieldObservers() {
		if (doTheCollectionsKnowWhoIAm) {
			return;
		}

		boolean allIsOK = true;

		String[] collectionFields = getSummaryFieldDefinition().getCollectionsToWatch();

		for (int i = 0; i < collectionFields.length; ++i) {
			CollectionField collectionField = getParentBusinessObject().getCollectionField(collectionFields[i] );
			
			// A missing collection leaves the flag false so this check runs again later.
			if (collectionField == null) {
				// The collection field hasn't been created yet
				// Do not cache this - it will be asked again
				allIsOK = false;
			}
			else {
				// The hasCollectionObserver guard keeps repeated checks from registering this
				// field twice.
				if (!collectionField.hasCollectionObserver(this)) {
					collectionField.addCollectionObserver(this);
					// Newly watched items invalidate any cached value.
					needsToRecalculate = true;
	
					// All child business objects need to know that summary fields are watching them.
					Iterator allItems = collectionField.getAllItems().iterator();
	
					while (allItems.hasNext()) {
						Object object = allItems.next();
						
						if (object instanceof BusinessObject) {
							((BusinessObject) object).addObserver(this);
						}
					}
				}
			}
		}

		if (allIsOK) {
			doTheCollectionsKnowWhoIAm = true;
		}
	}

	/**
	 * Factory static method for quickly instantiating a
	 * NIMBLE SummaryField when needed
	 *
	 * @param fieldSubSystem FieldSubSystem
	 * @param fieldDefinition NumberSummaryFieldDefinition
	 * @return SummaryField
	 */
	public final static SummaryField createField(
		FieldSubSystem fieldSubSystem, NumberSummaryFieldDefinition fieldDefinition) {
		return new SummaryField(fieldSubSystem, fieldDefinition);
	}

	/**
	 * Factory static method for quickly instantiating a
	 * NIMBLE SummaryField when needed
	 *
	 * @param fieldSubSystem FieldSubSystem
	 * @param fieldDefinition StringSummaryFieldDefinition
	 * @return SummaryField
	 */
	public final static SummaryField createField(
		FieldSubSystem fieldSubSystem, StringSummaryFieldDefinition fieldDefinition) {
		return new SummaryField(fieldSubSystem, fieldDefinition);
	}

	/**
	 * Factory static method for quickly instantiating a
	 * NIMBLE SummaryField when needed
	 */
	public final static SummaryField createField(
		FieldSubSystem fieldSubSystem, SummaryFieldDefinition fieldDefinition) {
		return new SummaryField(fieldSubSystem, (FieldDefinition) fieldDefinition);
	}

	/**
	 * private method that does the real work of the summary, called by getValue
	 * when the cached value is stale
	 */
	private synchronized void executeSummary() {
		// While recalculation is suspended, the stale flag stays set and the old value is
		// returned.
		if (!okToRecalculate) {
			return;
		}

		// aggregate the watched field over all observed children
		List allChildren = getAllObservedChildren();

		String fieldname = getSummaryFieldDefinition().getFieldToWatch();

		switch (getSummaryFieldDefinition().getSummaryType()) {
			// Type 0 joins the distinct string values; for example children with "A","A","B" give
			// "A, B" style output and the field becomes read-only.
			case 0 :

				List distinctvalues = CollectionUtilities.allDistinctStringFieldValues(allChildren, fieldname, false);

				// if there's only one child value, I can be editable and know what to do with
				// user changes to my value --- if there's multiple leaves, I don't know how
				// to decend a single change.
				setEditable(distinctvalues.size() <= 1);

				getFieldValue().setValue(StringUtil.convertListToCommaDelimitedString(distinctvalues));
				break;

			case 1:
				getFieldValue().setValue(new Double(CollectionUtilities.allFieldTotal(allChildren, fieldname)));
				break;

			case 2:
				getFieldValue().setValue(new Double(CollectionUtilities.allFieldAverage(allChildren, fieldname)));
				break;

			case 3:
				getFieldValue().setValue(new Double(CollectionUtilities.allFieldMaximum(allChildren, fieldname)));
				break;

			case 4:
				getFieldValue().setValue(new Double(CollectionUtilities.allFieldMinimum(allChildren, fieldname)));
				break;

			case 5:
				// Type 5 counts children, so an empty collection gives 0.0.
				getFieldValue().setValue(new Double(allChildren.size()));
				break;

			// Unknown types leave the value untouched but still clear the stale flag.
			default :
				break;
		}

		needsToRecalculate = false;
	}

	/**
	 * marks this field as stale and tells every participating fieldSubSystem
	 * to run its set-value event handlers and notify its observers.
	 */
	private void fireMyRecalculation() {
		if (!okToRecalculate) {
			return;
		}

		needsToRecalculate = true;

		// Portable fields and fields with no participating subsystems are only marked stale, with
		// no handlers or notifications.
		if (isPortable() || (getParticipatingSubSystems() == null)) {
			return;
		}

		Iterator subsystems = getParticipatingSubSystems().iterator();

		while (subsystems.hasNext()) {
			FieldSubSystem subsystem = (FieldSubSystem) subsystems.next();

			subsystem.doSetValueEventHandlersFor(this);

			ObserverSubSystem observerSubSystem = subsystem.getObserverSubSystem();

			if (observerSubSystem != null) {
				// The field is passed as both source and changed item to the observers.
				observerSubSystem.notifyObservers(this, this);
			}
		}
	}

	private int getAccuracy() {
		// already computed
		if (childAccuracy > -1) {
			return childAccuracy;
		}

		List allChildren = getAllObservedChildren();

		// With no children the result is 0 and is not cached, so a later call can still find a
		// real accuracy.
		if (allChildren.size() == 0) {
			return 0;
		}

		String fieldname = getSummaryFieldDefinition().getFieldToWatch();

		// use the fraction digits of the first numeric child field found
		for (int i = 0; i < allChildren.size(); ++i) {
			BusinessObject child = (BusinessObject) allChildren.get(i);

			if (child.hasField(fieldname)) {
				Field field = child.getField(fieldname);

				// Only the first child that has the field and a numeric definition decides the
				// accuracy for all pushdowns.
				if (field.getFieldDefinition() instanceof NumberFieldDefinition) {
					NumberFieldDefinition numDef = (NumberFieldDefinition)field.getFieldDefinition();
					childAccuracy = numDef.getDecimalformat().getMaximumFractionDigits();
					return childAccuracy;
				}
			}
		}

		return 0;
	}

	/**
	 * collects the business objects of all watched collections; for an aggregator,
	 * the aggregation collections are replaced by all of its leaf nodes.
	 */
	private List getAllObservedChildren() {
		ArrayList children = new ArrayList();

		// need to look at ALL collection field types EXCEPT for the aggregation keys
		String[] collectionFields = getSummaryFieldDefinition().getCollectionsToWatch();

		if (getParentBusinessObject() instanceof AggregatorBusinessObject) {

			boolean collectedAllLeafNodes = false;

			for (int i = 0; i < collectionFields.length; ++i) {
				CollectionField collectionField;
				// These three aggregator collections are replaced by all leaf nodes, added once
				// however many of them are listed.
				if (collectionFields[i].equals("aggregators") ||
					collectionFields[i].equals("leafNodes") ||
					collectionFields[i].equals("outOfScopeLeafNodes")) {

                    if (!collectedAllLeafNodes) {
						AggregatorBusinessObject aggregator = (AggregatorBusinessObject) getParentBusinessObject();
						children.addAll(aggregator.getAllLeafNodes());
						collectedAllLeafNodes = true;
					}
                }
                else {
	                collectionField = getParentBusinessObject().getCollectionField(collectionFields[i]);
                    // As in the non-aggregator branch, a missing collection is skipped.
                    if (collectionField != null &&
                        collectionField.getCollectionType() instanceof BusinessObjectFieldDefinition) {
	                    children.addAll(collectionField.getAllItems());
                    }
                }
			}
		}
		else {    // collection type is BO.
			for (int i = 0; i < collectionFields.length; ++i) {
				CollectionField collectionField = getParentBusinessObject().getCollectionField(collectionFields[i]);
				// Collections that do not hold business objects are skipped.
				if (collectionField != null && collectionField.getCollectionType() != null &&
                    collectionField.getCollectionType() instanceof BusinessObjectFieldDefinition) {
					children.addAll(collectionField.getAllItems());
                }
                //TODO: Collections of other types may not be returned but at least this is better then an exception
            }
		}

		return children;
	}

	/**
	 * returns the names of the child fields this summary watches.
	 */
	public final Set getObservedFieldNames() {
		HashSet set = new HashSet(1);
		set.add(getSummaryFieldDefinition().getFieldToWatch());
		return set;
	}

	/**
	 * returns the definition cast to it's true self.
	 *
	 * @return SummaryFieldDefinition
	 */
	public final SummaryFieldDefinition getSummaryFieldDefinition() {
		return (SummaryFieldDefinition) getFieldDefinition();
	}

	/**
	 * returns the calculated values in a summary field
	 *
	 * @return Object the value
	 */
	public Object getValue() {
		// maybe the collections have been added dynamically
		checkCollectionFieldObservers();

		// if I have not been flagged as dirty, I don't have to recalculate anything
		if (needsToRecalculate) {
			executeSummary();
		}

		return super.getValue();
	}

	/**
	 * returns true only if the value of this summary field is internally dirty or if any
	 * of the watched fields in ALL child business objects are internally dirty.
	 *
	 * @return boolean true or false
	 */
	public boolean hasChanged() {
		// A child whose watched field changed marks this field changed too, so the dirty state
		// sticks after the check.
		if (super.hasChanged()) {
			return true;
		}

		Set childFields = getObservedFieldNames();

		String[] collectionFields = getSummaryFieldDefinition().getCollectionsToWatch();

		for (int c = 0; c < collectionFields.length; ++c) {
			CollectionField collectionField = getParentBusinessObject().getCollectionField(collectionFields[c]);
			if (collectionField == null) {
				continue;
			}
			List allItems = collectionField.getAllItems();

			for (int i = 0; i < allItems.size(); ++i) {
				if (!(allItems.get(i) instanceof BusinessObject)) {
					continue;
				}

				BusinessObject child = (BusinessObject)allItems.get(i);

				Iterator childFieldsIterator = childFields.iterator();

				while (childFieldsIterator.hasNext()) {
					Field childField = child.getField((String) childFieldsIterator.next());

					if (childField == null) {
						continue;
					}

					if (childField.hasChanged()) {
						setChanged(true);
						return super.hasChanged();
					}
				}
			}
		}

		return super.hasChanged();
	}

	/**
	 * returns true if this field is dirty.
	 *
	 * @return boolean yes or no
	 */
	public boolean needsToRecalculate() {
		return needsToRecalculate;
	}

	/**
	 * called when an observed child business object has changed; marks this
	 * field for recalculation and notifies its observers.
	 */
	public void receiveChangeNotification(BusinessObject busObject, String changedFieldName) {
		// I received a notification that some business object has changed.
		// send out notifications that I've changed my value so the observers know.
		fireMyRecalculation();
	}

	/**
	 * called when a business object is added to a watched collection.
	 */
	public void receiveChildAddedNotification(CollectionField field, BusinessObject businessObject) {
		// hook the observer into the new business object.
		businessObject.addObserver(this);
		fireMyRecalculation();
	}

	/**
	 * called when a business object is removed from a watched collection.
	 */
	public void receiveChildRemovedNotification(CollectionField field, BusinessObject businessObject) {
		// release the observer hook from the removed business object.
		businessObject.removeObserver(this);
		fireMyRecalculation();
	}

	/**
	 * Passing false suspends recalculation; passing true resumes and fires one recalculation for
	 * the changes made meanwhile.
	 */
	public void setRecalc(boolean recalc) {
		okToRecalculate = recalc;

		// this is the case where someone is telling me to recalculate after a while
		if (okToRecalculate) {
			fireMyRecalculation();
		}
	}

	/**
	 * setValue means that the receiver wants to go into an "finite" edit on the summary.  at any
	 * rate, the value is store there and the children are notified.
	 */
	public void setValue(Object value, BusinessObjectObserver observerToIgnore) {
		// Count, maximum and minimum cannot be pushed down, so edits to them are ignored.
		switch (getSummaryFieldDefinition().getSummaryType()) {
			// in these cases (certain types) setting the value should have no meaning.
			case 5 :
			case 3 :
			case 4 :
				return;
		}

		// first set the value of this summary field, this means for any other view that happens
		// to be pointing to this field, it's shown as dirty in some fashion
		super.setValue(value, this);

		// Null or invalid values are stored but never pushed to children.
		if (value == null || !isValid()) {
			return;
		}

		// descend the known collections in my definition and push down the value
		// to it's leaves.
		List allChildren = getAllObservedChildren();

		String fieldname = getSummaryFieldDefinition().getFieldToWatch();

		switch (getSummaryFieldDefinition().getSummaryType()) {
			case 0:
				String newStringValue = getFieldValue().getValue().toString();
				CollectionUtilities.pushDownString(newStringValue, allChildren, fieldname, this);
				break;

			case 1:
				double newTotalValue = ((Number) getFieldValue().getValue()).doubleValue();
				// The push-down is rounded to the children's fraction digits from getAccuracy.
				CollectionUtilities.pushDownTotal(newTotalValue, getAccuracy(), allChildren, fieldname, this);
				break;

			case 2:
				double newAvgValue = ((Number) getFieldValue().getValue()).doubleValue();
				CollectionUtilities.pushDownAverage(newAvgValue, getAccuracy(), allChildren, fieldname,
					this);
				break;

			default:
				return;
		}
	}

	/**
	 * for the summary field, validation means relying on the values in the leaf nodes
	 * so all it takes is a clearing of the validation flag in case someone has asked me
	 * so now I will see what my leaf nodes say
	 */
	public void clearValidation() {
		super.clearValidation();
		// Clearing validation also forces the next getValue to re-aggregate from the children.
		needsToRecalculate = true;
	}
}
