/*
 * Gives Kronos test cases one lazily built Conversation that is shared by every instance through a
 * static field. Its user is a fixed anonymous test user.
 */
package test.tomax.ssw.kronos.businessobjects;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationException;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.user.UserBusinessObject;

import junit.framework.TestCase;

public class SSWTestCase extends TestCase {

	/**
	 * Constructor for SSWTestCase.
	 * @param arg0
	 */
	public SSWTestCase(String arg0) {
		super(arg0);
	}

	/**
	 * The field is static, so the conversation outlives each test and is reused across test
	 * classes in the same JVM.
	 */
	private static Conversation testClientConv;

	/**
	 * Returns a shared conversation instance with a test user set
	 * @return a Conversation
	 */
	public synchronized Conversation getClientConv() {
		// Only the first successful call builds the conversation; later calls return the cached
		// one.
		if (testClientConv == null) {
			Conversation conv = ConversationStarter.start();

			try {
				BusinessObject user =
					conv.make(
						UserBusinessObject.class);
				user.setFieldValue("uid", "test");
				user.setFieldValue("fullName", "AnonymousTestUser");
				user.setFieldValue("siteNo", null);
				conv.setUser(user);
			} catch (ConversationException e) {
				// fail throws, so the field stays null and the next call tries the whole setup
				// again.
				fail("unable to set user in conversation.");
			}

			testClientConv = conv;
			assertNotNull("Conversation instance created", testClientConv);
		}
		return testClientConv;
	}
}
