package com.talnonor.businessobject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The ObserverSubSystem registers BusinessObjectObservers
 * and spawns notifications to those Observers when
 * notifyObservers() is invoked.
 */
public class ObserverSubSystem {

	// ----------------------------------------------------------
	// Instance variables
	// ----------------------------------------------------------


	/**
	 * The BusinessObject instance that this ObserverSubSystem
	 * belongs to.
	 */
	private final BusinessObject parentBusinessObject;


	/**
	 * A map from field name to the Set of BusinessObjectObservers
	 * registered to that field within the parent BusinessObject.
         * The null key holds the observers watching all fields.
	 */
	private HashMap observerSets;



	// ----------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------

	public ObserverSubSystem(BusinessObject parentBusinessObject) {
		// The observer map is created lazily on the first registration. Until then every method
		// returns early or returns an empty set.
		this.parentBusinessObject = parentBusinessObject;
	}



	// ----------------------------------------------------------
	// Instance methods
	// ----------------------------------------------------------


        /**
         * Registers a BusinessObjectObserver object to receive change notifications
         * on one or more specific fields within the parent BusinessObject instance.
         *
         * @param newObserver An implementation of the BusinessObjectObserver interface
         * that will be registered to receive change notifications on the specified
         * field
         *
         */
        public void addObserver(BusinessObjectObserver newObserver) {

            if (newObserver == null) {
                return;
            }

            // A null set of names registers the observer under the null key, which means every
            // field. An empty set registers it nowhere.
            if (newObserver.getObservedFieldNames() != null) {
                Iterator iterator = newObserver.getObservedFieldNames().iterator();

                while (iterator.hasNext()) {
                    String changeName = (String) iterator.next();
                    addObserverForField(changeName, newObserver);
                }
            }
            else {
                addObserverForField(null, newObserver);
            }
         }

         /**
          *  Create or modify ObserverSet(s) to add
          *  this observer for the field name passed
          *  to the list.  A fieldName name of null
          *  indicates observation upon any field
          *  within the parent BusinessObject
          */

        private void addObserverForField(String fieldName, BusinessObjectObserver newObserver) {

                if (newObserver == null) {
                        return;
                }

                if (observerSets == null) {
                    observerSets = new HashMap(10);
                }

                // HashMap accepts the null key used for all-field observers.
                Set fieldObserver = (Set) observerSets.get(fieldName);

                if (fieldObserver == null) {
                    fieldObserver = new HashSet(10);
                    observerSets.put(fieldName, fieldObserver);
                }

                // Sets keep each observer at most once per field name, by equals and hashCode.
                fieldObserver.add(newObserver);
        }


        /**
         * Returns all the observers in this ObserverSubSystem.
         * This is useful in cases where the observers need to
         * be persisted along with the parent BusinessObject.
         */
        public Set getAllObservers() {
            if (observerSets == null) {
                return new HashSet(0);
            }
            else {

                // The union removes duplicates, so an observer registered under several names
                // appears once.
                Set allFields = new HashSet(observerSets.size());

                Iterator iterator = observerSets.values().iterator();
                while (iterator.hasNext()) {
                    Set fieldObserverSet = (Set) iterator.next();
                    if (fieldObserverSet != null) {
                        allFields.addAll(fieldObserverSet);
                    }
                }

                return allFields;
            }
        }


        /**
         *  Get observers for specific field, including the observers
         *  watching all fields.
         *
         *  @param field The Field.
         *
         *  @return Set A Set of BusinessObjectObservers
         */
        private Set getObserversFor(Field field) {

            // might want to cache these sets for efficieny as well
            if (observerSets == null) {
                return new HashSet(0);
            }
            else {

                Set allFieldsSet = (Set) observerSets.get(null);
                if (allFieldsSet == null) {
                    allFieldsSet = new HashSet(0);
                }

                Set singleFieldSet = (Set) observerSets.get(field.getName());
                if (singleFieldSet == null) {
                    singleFieldSet = new HashSet(0);
                }

                // An observer in both the all-fields set and the field's own set ends up once
                // here, so it is notified only once.
                Set fieldObservers = new HashSet(allFieldsSet.size() + singleFieldSet.size());
                fieldObservers.addAll(allFieldsSet);
                fieldObservers.addAll(singleFieldSet);
                fieldObservers.remove(null);

                return fieldObservers;
            }
        }


        /**
         * Checks if a given BusinessObjectObserver is already added to the list of
         * observers.
         *
         * @param observer The BusinessObjectObserver in question.
         *
         * @return boolean observer exists or not.
         */
        public boolean hasObserver(BusinessObjectObserver observer) {

            if (observerSets == null) {
                return false;
            }
            else {

                Iterator iterator = observerSets.values().iterator();

                while (iterator.hasNext()) {
                    Set observerSet = (Set) iterator.next();
                    if ((observerSet != null) && (observerSet.contains(observer))) {
                        return true;
                    }
                }
                
                return false;
            }
        }


        /**
         * Method notifies the registered observers of a possible
         * field value change.
         *
         * @param changedField The Field.
         * @param observerToIgnore the observer which is not notified
         */
        public void notifyObservers(Field changedField, BusinessObjectObserver observerToIgnore) {

            if (observerSets == null) {
                return;
            }
            else {

                // Notify from a copy, in case the observers change while we're notifying.
                List observerCollection = new ArrayList(getObserversFor(changedField));

                for (int ii = 0; ii < observerCollection.size(); ii++) {

                    BusinessObjectObserver observer = (BusinessObjectObserver) observerCollection.get(ii);

                    // The observer to ignore is assumed to already know about the change.
                    if (observer != observerToIgnore) {
                        observer.receiveChangeNotification(parentBusinessObject, changedField.getName());
                    }
                }
            }
        }



        /**
         * Removes all registered observers.
         *
         */
        void removeAllObservers() {

            if (observerSets == null) {
                return;
            }
            else {
                // The map is kept but emptied, so later calls find no observers.
                observerSets.clear();
            }
        }




        /**
         * Removes a BusinessObjectObserver object from all sets of observers.
         *
         * @param observer The BusinessObjectObserver object to be removed
         */
        void removeObserver(BusinessObjectObserver observer) {

            if (observerSets == null) {
                return;
            }
            else {

                Iterator iterator = observerSets.values().iterator();

                while (iterator.hasNext()) {
                    Set observerSet = (Set) iterator.next();
                    if (observerSet != null) {
                        // Sets left empty stay in the map and are harmless to later lookups.
                        observerSet.remove(observer);
                    }
                }
            }
        }


}
