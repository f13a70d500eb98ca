/*
 * Checks core framework rules with assertions: FrameFactory refusing names without a definition
 * while the assembler rebuilds unknown values as ad hoc objects, a system property that forbids
 * the local connector, exceptions keeping root message and cause, FileUtil on missing and present
 * files, and SocketUtil's length-prefixed messages, timeout and refusals.
 */
package com.talnonor.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnonor.businessobject.AdHocBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectNames;
import com.talnonor.businessobject.BusinessObjectValues;
import com.talnonor.businessobject.util.FileUtil;
import com.talnonor.businessobject.util.SocketUtil;
import com.talnonor.exception.PortalFrameworkException;
import com.talnonor.exception.PortalFrameworkNamedException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.framefactory.FrameFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Rules of the framework core: frame factory, connector lookup, exceptions, file and socket utilities. */
public class CoreRulesTest {

	@Test
	public void frameFactoryRefusesNamesWithoutDefinitionAndAssemblerFallsBackToAdHoc() throws Exception {
		Conversation conversation = new ClientConversation();
		FrameFactory factory = new FrameFactory();
		// One name has no class at all and the other is a real class that is not a business object
		// definition; for both, getBehavior gives null and make must throw
		// ConversationMakeException.
		String[] names = { "NoSuchBusinessObject", "java.lang.String" };
		for (int i = 0; i < names.length; i++) {
			assertNull(factory.getBehavior(conversation, names[i]));
			try {
				factory.make(conversation, names[i]);
				fail(names[i]);
			}
			catch (ConversationMakeException expected) {
			}
		}
		// A definition class makes an object of its behavior.
		assertEquals("Anonymous", factory.make(conversation, BusinessObjectNames.ANONYMOUSUSER).getFieldValue("uid"));

		BusinessObjectValues values = new BusinessObjectValues("NoSuchBusinessObject");
		values.setFieldValue("hqSiteNo", Integer.valueOf(7));
		// Unlike make, rebuilding from values does not refuse an unknown name: it yields an
		// AdHocBusinessObject that still holds the field set on the values.
		BusinessObject rebuilt = conversation.getAssembler().makeBusinessObjectFromValues(values);
		assertTrue(rebuilt instanceof AdHocBusinessObject);
		assertEquals(Integer.valueOf(7), rebuilt.getFieldValue("hqSiteNo"));
	}

	@Test
	public void disallowedLocalConnectorGivesUnconnectedConversation() {
		// The property is global to the JVM, so it is cleared in the finally block; otherwise it
		// would stay set for later tests in the same JVM.
		System.setProperty("tomax.localServiceManagerConversation", "disallow");
		try {
			try {
				ConversationStarter.getConnector();
				fail();
			}
			catch (ConversationDisconnectedException expected) {
			}
			// start does not throw when no connector is available; it returns a conversation that
			// reports itself unconnected.
			assertFalse(ConversationStarter.start().isConnected());
		}
		finally {
			System.clearProperty("tomax.localServiceManagerConversation");
		}
	}

	@Test
	public void activityFailureIsNamedException() throws Exception {
		Conversation conversation = ConversationStarter.start();
		try {
			// No RetailNet warehouse is configured, so the activity fails.
			conversation.doServiceManagerActivity("com.talnonor.servicemanageractivities.LocateHqSiteNumber", null);
			fail();
		}
		catch (ConversationServiceManagerActivityException expected) {
		}
		finally {
			conversation.disconnect();
		}
	}

	@Test
	public void exceptionsKeepRootMessageAndCause() {
		IOException root = new IOException("disk gone");
		// With a null message the exception takes its message from the root exception.
		PortalFrameworkNamedException named = new PortalFrameworkNamedException(null, root);
		assertEquals("disk gone", named.getMessage());
		assertTrue(named.getRootException() == root);

		PortalFrameworkRuntimeException runtime = new PortalFrameworkRuntimeException("load failed", named);
		assertTrue(runtime instanceof PortalFrameworkException);
		// getMessageWithRootMessage joins the outer message and the cause's message with a
		// newline.
		assertEquals("load failed\ndisk gone", runtime.getMessageWithRootMessage());
		StringWriter trace = new StringWriter();
		runtime.printStackTrace(new PrintWriter(trace));
		assertTrue(trace.toString().contains("Caused by: java.io.IOException: disk gone"));
	}

	@Test
	public void fileUtilThrowsForMissingFilesAndKeepsLineBreaks() throws Exception {
		try {
			FileUtil.getTextFileAsStringBuffer("/no/such/file.xml");
			fail();
		}
		catch (FileNotFoundException expected) {
		}
		try {
			// Only an IOException is required here, not the FileNotFoundException required for the
			// file path above.
			FileUtil.getTextResourceAsBufferedReader("/no/such/resource.xml");
			fail();
		}
		catch (IOException expected) {
		}
		File file = File.createTempFile("fileutil", ".txt");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("first\r\nsecond\n");
		writer.close();
		// The text comes back unchanged, carriage return included, so line breaks are not
		// normalised.
		assertEquals("first\r\nsecond\n", FileUtil.getTextFileAsStringBuffer(file.getPath()).toString());
	}

	@Test
	public void socketMessagesRoundTripAndTimeOut() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List command = new ArrayList(Arrays.asList(new String[] { "open", "file.txt" }));
		SocketUtil.sendMessage(out, command);
		SocketUtil.sendMessage(out, Boolean.TRUE);
		// Both messages sit in one buffer; each starts with its length as four bytes, which is how
		// the reads below find where the first ends.
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals(command, SocketUtil.listenForMessage(in, 1000));
		assertEquals(Boolean.TRUE, SocketUtil.listenForMessage(in));
		try {
			// Both messages are consumed, so available() stays below the four bytes of a length
			// and the wait ends after about 50 ms with InterruptedIOException.
			SocketUtil.listenForMessage(in, 50);
			fail();
		}
		catch (InterruptedIOException expected) {
		}
		out.reset();
		// Date is outside the ArrayList, Boolean and Object classes the filter admits, so the
		// filter rejects it and ObjectInputStream throws InvalidClassException.
		SocketUtil.sendMessage(out, new Date(0));
		try {
			SocketUtil.listenForMessage(new ByteArrayInputStream(out.toByteArray()));
			fail("only the classes of AppNotifier's messages are read");
		}
		catch (InvalidClassException expected) {
		}
		try {
			// Four bytes of -1 read as the int -1, which listenForMessage refuses before reading
			// any message bytes.
			SocketUtil.listenForMessage(new ByteArrayInputStream(new byte[] { -1, -1, -1, -1, 1 }));
			fail("a negative length is refused");
		}
		catch (IOException expected) {
		}
	}
}
