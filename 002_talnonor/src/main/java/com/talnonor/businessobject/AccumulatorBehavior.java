/*
 * Records which field names of a business object behavior are accumulators, in a set created on
 * first use and queried by name.
 */
package com.talnonor.businessobject;

import java.util.HashSet;
import java.util.Set;

public class AccumulatorBehavior extends BusinessObjectBehavior {

	HashSet accumulatedFields;

	AccumulatorBehavior(String businessObjectName) {

		super(4, businessObjectName);

	}

	/**
	 * Returns the live set, or null if no field has been marked yet.
	 */
	public Set getAccumulatedFields() {

		return accumulatedFields;

	}

	public void indicateFieldIsAccumulator(String accumulatorFieldName) {

		if (accumulatedFields == null) {

			this.accumulatedFields = new HashSet(10);

		}

		this.accumulatedFields.add(accumulatorFieldName);

	}

	public boolean isAccumulatedField(String accumulatorFieldName) {

		if (accumulatedFields == null) {

			return false;

		}

		return accumulatedFields.contains(accumulatorFieldName);

	}

}
