package com.talnonor.businessobject;

import com.talnonor.conversation.Conversation;

/**
 * A BusinessObject that behaves as a plain {@link DefaultBusinessObject}.
 */
public class ConventionalBusinessObject extends DefaultBusinessObject {

	/**
	 * The constructor, passing in the name, conversation and Behavior, per
	 * a plain old {@link DefaultBusinessObject }. 
	 * @param name The name of the BusinessObject
	 * @param conversation The conversation the BusinessObject belongs to
	 * @param behavior The behavior of the BusinessObject
	 */
	public ConventionalBusinessObject(String name, Conversation conversation,
			BusinessObjectBehavior behavior) {
		// All behavior comes from DefaultBusinessObject. This type only gives that plain behavior
		// its own concrete class.
		super(name, conversation, behavior);		
	}

}
