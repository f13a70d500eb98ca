package com.talnonor.servicemanageractivities;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.conversation.ConversationLocateException;
import com.talnonor.servicemanager.ServiceManagerActivity;
import com.talnonor.servicemanager.ServiceManagerException;

/**
 * Checks a user object's uid and password against the stored user of that uid and returns the
 * context with isAuthenticated set. A user that cannot be located is not authenticated.
 */
public class Authenticate implements ServiceManagerActivity {

	public BusinessObject execute(Conversation conversation, BusinessObject context) throws ServiceManagerException {
		// A null password never authenticates, even when the stored password is null too.
		Object password = context.getFieldValue("password");
		boolean authenticated;
		try {
			// A locate failure counts as a failed login. A lost connection is an error instead, so
			// callers can tell the two apart.
			BusinessObject storedUser = conversation.locateUniqueObject(context.getName(), "uid",
					context.getFieldValue("uid"));
			authenticated = password != null && password.equals(storedUser.getFieldValue("password"));
		}
		catch (ConversationLocateException e) {
			authenticated = false;
		}
		catch (ConversationDisconnectedException e) {
			throw new ServiceManagerException("Authenticate: unable to locate the user", e);
		}
		// This is reached on both non-throwing paths, so isAuthenticated always holds a Boolean
		// when the context is returned.
		context.setFieldValue("isAuthenticated", Boolean.valueOf(authenticated));
		return context;
	}
}
