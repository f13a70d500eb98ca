/*
 * Holds the validators of one business object and caches whether that object passes them. isValid
 * runs every validator once and stores the outcome in a three-state Boolean. Later calls reuse
 * that result until clearValidation resets it to null. Error messages go into one list that is
 * reused and cleared on each run.
 */
package com.talnonor.businessobject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValidatorSubSystem {
	private final ServiceableBusinessObject parentBusinessObject;

	private List validatorList;
	private List errors;
	/**
	 * A null value means no result is cached yet; isValid then runs validate.
	 */
	private Boolean valid;

	public ValidatorSubSystem(ServiceableBusinessObject parentBusinessObject) {
		this.parentBusinessObject = parentBusinessObject;
	}

	public ValidatorSubSystem(ServiceableBusinessObject parentBusinessObject, BusinessObjectBehavior behavior) {
		this(parentBusinessObject);

		Iterator allValidators = behavior.getBusinessObjectValidators().iterator();

		while (allValidators.hasNext()) {
			addValidator((BusinessObjectValidator) allValidators.next());
		}
	}

	public void addValidator(BusinessObjectValidator newValidator) {
        // Null validators are ignored. Adding the same validator twice makes it run twice.
        if (newValidator == null) {
            return;
        }

		if (validatorList == null) {
			validatorList = new ArrayList();
		}

		//TODO check if validator exists?
		validatorList.add(newValidator);
	}

	public void clearValidation() {
		valid = null;
	}

	/**
	 * List of all validation errors that have occured for this BusinessObject.
	 */
	public List getValidationErrors() {
		// A valid object gets a new empty list. An invalid one gets the shared errors list, which
		// the next validate run clears.
		if (isValid()) {
			return new ArrayList(0);
		}

		return errors;
	}

	public boolean isValid() {
		// With no validators added, this returns true without setting or reading the cached flag.
		if (validatorList == null) {
			return true;
		}

		if (valid == null) {
			validate();
		}

		return valid.booleanValue();
	}

	private void validate() {
		if ((validatorList == null) || validatorList.isEmpty()) {
			valid = Boolean.TRUE;
			return;
		}

		if (errors == null) {
			errors = new ArrayList();
		} else {
			errors.clear();
		}

		for (int i = 0; i < validatorList.size(); i++) {
			BusinessObjectValidator validator = (BusinessObjectValidator) validatorList.get(i);

			try {
				String errorMessage = validator.getValidationError(parentBusinessObject);

				if (errorMessage != null) {
					errors.add(errorMessage);
				}
			} catch (RuntimeException e) {
				// A validator that throws a RuntimeException counts as a failure and records a
				// generic message naming its rule.
				errors.add(new StringBuffer("Unexpected error checking validation rule: \"").append(
					validator.getValidationRuleName()).append("\"").toString());
			}
		}

		// For example, with three validators where only one returns a message, errors holds one
		// entry, so valid becomes false.
		valid = new Boolean(errors.size() == 0);
	}
}
