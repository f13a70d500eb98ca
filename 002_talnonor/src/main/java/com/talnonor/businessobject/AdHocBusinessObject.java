package com.talnonor.businessobject;

import com.talnonor.conversation.Conversation;

/**
 * An ad hoc business object is a DefaultBusinessObject that has not had a
 * BusinessObjectBehavior pre-populated. These business objects can interact
 * with the other Portalizer business objects, but are managed and configured
 * entirely on an ad-hoc basis using other "features" objects like the fields,
 * behaviors, etc.
 */
public class AdHocBusinessObject extends DefaultBusinessObject {

	/**
	 * The constructor for this class is the same as DefaultBusinessObject, with
	 * the exception that a behavior is not passed in.
	 */
	public AdHocBusinessObject(String businessObjectName,
			Conversation conversation) {
		// A null behavior means the object starts with no predefined fields, references or
		// collections.
		super(businessObjectName, conversation, null);
	}

}
