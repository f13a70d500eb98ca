package com.talnonor.businessobject;

import com.talnonor.conversation.Conversation;

import java.util.HashSet;
import java.util.Set;

public class AccumulatorBusinessObject extends DefaultBusinessObject {

	/**
	 * Keeps a set of the fields that are marked as "accumulator" fields for
	 * this class.
	 */
	Set accumulatedFields = new HashSet(10);

	/**
	 * Creates a new accumulator object from the behavior provided.
	 * 
	 * @param busObjectName
	 *            The name of this object (what the conversation and other
	 *            objects will know it as).
	 * @param conversation
	 *            The conversation this object will run in (if any).
	 * @param behavior
	 *            The behavior of the object includes the initial references,
	 *            fields, collections, etc. The behavior must be one that managed
	 *            to identify the accumulated fields or this object will not be
	 *            able to do its job accurately.
	 */
	public AccumulatorBusinessObject(String busObjectName,
			Conversation conversation, BusinessObjectBehavior behavior) {
		// The cast throws ClassCastException unless the behavior is an AccumulatorBehavior, and
		// the shared set is the behavior's own, not a copy.
		super(busObjectName, conversation, behavior);
		// Store a reference to the accumulated fields Set of the behavior.
		accumulatedFields = ((AccumulatorBehavior) behavior)
				.getAccumulatedFields();
	}

	/**
	 * Tells whether the given field is marked as an accumulator field. It does
	 * not tell if the field exists on the object or not.
	 */
	public boolean isAccumulatedField(String accumulatorFieldName) {

		// The behavior's set stays null until a field is marked, so a null set means no
		// accumulators.
		if (accumulatedFields == null) {

			return false;

		}

		return accumulatedFields.contains(accumulatorFieldName);

	}

}
