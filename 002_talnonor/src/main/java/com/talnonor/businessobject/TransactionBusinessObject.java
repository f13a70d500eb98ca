package com.talnonor.businessobject;

import com.talnonor.conversation.Conversation;

/**
 * Provides a distinct implementation name for transaction business objects.
 */
public class TransactionBusinessObject extends DefaultBusinessObject {

	/**
	 * Behaves exactly like DefaultBusinessObject; only the type differs, so code can test for it.
	 */
	public TransactionBusinessObject(String name, Conversation conversation, BusinessObjectBehavior behavior) {
		super(name, conversation, behavior);
	}

}
