/*
 * Checks how KronosXML.processResponseXML turns a failed Kronos response into typed exceptions.
 * One test builds a single failing Response inline and expects a request-failed exception that
 * carries the parsed Error element. The other test loads a response from a classpath test file and
 * expects a missing-employees exception that holds the person-number errors and their nested
 * detail errors.
 */
package test.tomax.ssw.kronos.businessobjects;

import com.talnonor.businessobject.util.FileUtil;
import com.talnonor.ssw.kronos.xml.KronosXML;
import com.talnonor.ssw.kronos.xml.KronosXMLError;
import com.talnonor.ssw.kronos.xml.KronosXMLException;
import com.talnonor.ssw.kronos.xml.KronosXMLMissingEmployeesException;
import com.talnonor.ssw.kronos.xml.KronosXMLRequestFailedException;

import junit.framework.TestCase;

public class ResponseXMLTest extends TestCase {

	public ResponseXMLTest(String arg0) {
		super(arg0);
	}

	/**
	 * The inline document has one Response with Status="Failure" and one Error child, so the
	 * parser should report the error code, the Action attribute and the message taken from that
	 * element.
	 */
	public void testXMLParsing() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"?>");
		buffer.append("<Kronos_WFC version=\"1.0\">");
		buffer.append(
				"<Response Status=\"Failure\" Action=\"AddScheduleItems\">");
		// The &apos; entities must come back decoded: the message assertion below expects plain
		// single quotes.
		buffer.append(
				"<Error Message=\"The property name &apos;SHIFTCODETYPE&apos; is invalid.\" " +
				"ErrorCode=\"1101\" PropertyName=\"SHIFTCODETYPE\"/>");
		buffer.append("</Response>");
		buffer.append("</Kronos_WFC>");
		KronosXML kronos = new KronosXML();
		try {
			kronos.processResponseXML(buffer.toString());
			// This line is reached only if parsing returns normally; a failure response must
			// instead make processResponseXML throw.
			fail("Should have thrown a KronosXMLRequestFailedException");
		} catch (KronosXMLRequestFailedException e) {
			assertNotNull("error has a KronosXMLError object", e.kronosXMLError);
			KronosXMLError error = e.kronosXMLError;
			assertEquals("Error number is correct", "1101", error.errorCode);
			assertEquals("Request Failed action is correct", "AddScheduleItems",
					e.failedRequestAction);
			assertEquals("Request number is correct", 0,
					e.requestNumberThatFailed);
			// The check uses startsWith, not equals, so the exception message may carry more text
			// after the decoded Error message.
			assertTrue(
					"Error Message",
					e
							.getMessage()
							.startsWith(
									"The property name 'SHIFTCODETYPE' is invalid."));
		} catch (KronosXMLException e) {
			// Any other KronosXMLException reaching this catch fails the test, because the exact
			// subtype matters here.
			fail("Should have thrown a KronosXMLRequestFailedException");
		}

	}
	
	/**
	 * The method declares Exception so that a failure to read the resource file errors the test
	 * instead of being mistaken for a parsing result.
	 */
	public void testErrorWithPersonNumber() throws Exception {
		String xml = FileUtil.getTextResourceAsStringBuffer(
			"/testfiles/errorPersonNumber.xml").toString();
		try {
			KronosXML kronos = new KronosXML();
			kronos.processResponseXML(xml);

			fail("Should have thrown a KronosXMLMissingEmployeesException");
			
		} catch (KronosXMLMissingEmployeesException e) {
			// success
			assertEquals("getPersonNumberErrors has correct number of elements", 1, e.getPersonNumberErrors().length);
			KronosXMLError xmlErr = e.getPersonNumberErrors()[0];
			assertEquals("kronosXMLError has correct error code", "1004", xmlErr.errorCode);
			assertEquals("kronosXMLError has correct property name", "PersonNumber", xmlErr.propertyName);
			assertEquals("kronosXMLError has correct property value", "621369412", xmlErr.propertyValue);
			assertEquals("kronosXMLError has detail errors", 1, xmlErr.detailErrors.size());
			// detailErrors is read as an untyped list, so each element needs this cast; the size
			// check just above guarantees that index 0 exists.
			KronosXMLError detailError = (KronosXMLError) xmlErr.detailErrors.get(0);
			
			assertTrue("Details Error message starts correctly: " + detailError.errorMessage, detailError.errorMessage.startsWith("The person could not be found"));
			assertEquals("Details Error code is correct", "12007", detailError.errorCode);
		} catch (KronosXMLException e) {
			fail("Should have thrown a KronosXMLMissingEmployeesException, but instead threw " 
				+ e.getClass().getName());
		}
	}
}
