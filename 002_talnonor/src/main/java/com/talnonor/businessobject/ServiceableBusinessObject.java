package com.talnonor.businessobject;

import com.talnonor.conversation.Conversation;

/**
 * Interface for BusinessObjects that can have services attached.
 */
public interface ServiceableBusinessObject extends BusinessObject {
	FieldSubSystem getDefinedFieldSubSystem();

	FieldSubSystem getPrivateFieldSubSystem();

	/**
	 * Returns the ObserverSubSystem
	 *
	 * @precondition none
	 * @postcondition Returns the ObserverSubSystem that's associated with
	 * this object, which could be null.
	 */
	ObserverSubSystem getObserverSubSystem();

	void setHasBeenStored(boolean hasBeenStored);

	void setConversation(Conversation conversation);

	ValidatorSubSystem getValidatorSubSystem();

	FieldSubSystemManager getFieldSubSystemManager();

	void removeParentFieldReference(Field field);

	boolean hasUndoPointChanged();

	void getCommonFieldsFromParents();

	void addParentFieldReference(Field field);
}
