/*
 * Runs the RetailNet warehouse against a named H2 in-memory database made by
 * OracleServer.createDatabase. ServiceManager.restart configures one Primary connection to URL,
 * and one ADMIN conversation, opened in startWarehouse, is shared by every test. The tests go
 * through that conversation's make, store, locate and remove calls, and call
 * RetailNetSecuredUserHelpers directly on a JDBC connection to the same URL. All tests share the
 * one database, so rows a test stores and keeps, such as site group SOUTH or attribute SIZE, are
 * still there for the tests run after it. stopWarehouse shuts the services down before it closes
 * the database connection.
 */
package com.talnonor.warehouse.rnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.conversation.InvalidUserOrPasswordException;
import com.talnonor.exception.PortalFrameworkRuntimeException;
import com.talnonor.servicemanager.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import oraemu.OracleServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RetailNet warehouse on the Oracle stand-in (stubs: oraemu), set up with its sample data:
 * users ADMIN/foo and CLERK/clerk101, HQ site 1, attributes of the functional area SITE, the
 * attribute-type domain of ATTRIBUTE_NAME.TYPE_CD, secured user ADMIN/foo.
 */
public class RnetWarehouseTest {

	/**
	 * The database name rnettest matches createDatabase("rnettest"), so the warehouse and the
	 * helpers' own DriverManager connections reach the same in-memory data.
	 */
	private static final String URL = "jdbc:oraemu:jdbc:h2:mem:rnettest";
	private static final String ATTRIBUTE = "com.talnonor.codesandattributes.Attribute";
	private static final String SITE = "com.talnonor.site.SiteDefinition";
	private static final String USER = "com.talnonor.user.UserBusinessObject";

	/**
	 * Kept open until stopWarehouse; an H2 named in-memory database lasts only while some
	 * connection to it is open.
	 */
	private static Connection database;
	/**
	 * Logged in once as ADMIN in startWarehouse and used by every test but the refusal tests.
	 */
	private static Conversation conversation;

	@BeforeClass
	public static void startWarehouse() throws Exception {
		database = OracleServer.createDatabase("rnettest");
		ServiceManager.restart(new ConfigSet("<tmx-config><db-connection><name>Primary</name>"
				+ "<class>com.talnonor.warehouse.rnet.RnetWarehouse</class><user>base2</user>"
				+ "<password>base2</password><connection-url>" + URL + "</connection-url>"
				+ "</db-connection></tmx-config>"));
		// Started after restart, so the login runs against the Primary connection just configured.
		conversation = ConversationStarter.start("ADMIN", "foo");
	}

	@AfterClass
	public static void stopWarehouse() throws Exception {
		// The warehouse services stop first, then the connection that holds the in-memory database
		// open is closed.
		ServiceManager.shutdown();
		database.close();
	}

	// ---------------------------------------------------------------- jobs

	/** Login against tmxusers; a stored user's site falls back to the HQ site (NVL(MY_SITE_NO, TMXGBL.HQ_SITE_NO)). */
	@Test
	public void loginGivesAuthenticatedConversation() throws Exception {
		assertTrue(conversation.isUserAuthenticated());
		// ADMIN reads site 1, the HQ site, while CLERK below keeps its own site 101; both are
		// checked again through locateUniqueObject.
		assertEquals("1", conversation.getUser().getFieldValue("siteNo"));
		assertTrue(ConversationStarter.start("CLERK", "clerk101").isUserAuthenticated());
		assertEquals("101", conversation.locateUniqueObject(USER, "uid", "CLERK").getFieldValue("siteNo"));
		assertEquals("1", conversation.locateUniqueObject(USER, "uid", "ADMIN").getFieldValue("siteNo"));
	}

	/** RetailNetSecuredUserHelpers as run from its command line; the printed hash is one the database accepts. */
	@Test
	public void securedUserHashIsComputedByTheDatabase() throws Exception {
		String printed = runHelpers(URL, "base2", "base2", "admin", "foo");
		// 14 is the length of "ADMIN,foo ==> ", so the substring starts just after that marker;
		// the printed name is upper case although "admin" was passed.
		String hash = printed.substring(printed.indexOf("ADMIN,foo ==> ") + 14).trim();
		try (Connection conn = DriverManager.getConnection(URL, "base2", "base2")) {
			assertEquals(hash, RetailNetSecuredUserHelpers.getRnetUserHash(conn, "ADMIN", "foo"));
			// The same hash leads to the schema owner BASE2 and to the role password hash of the
			// sample data.
			assertEquals("BASE2", RetailNetSecuredUserHelpers.getSecuredSchemaOwner(conn, hash));
			assertEquals("roleXpw", RetailNetSecuredUserHelpers.getRoleXPasswordHash(conn, hash));
		}
		// With four arguments, user but no password, main prints text starting with Usage instead
		// of a hash.
		assertTrue(runHelpers(URL, "base2", "base2", "admin").startsWith("Usage"));
	}

	/** Attribute with a usage (made by choosing its functional area) and a list value: store, locate, remove. */
	@Test
	public void attributeIsStoredLocatedAndRemovedWithUsageAndValues() throws Exception {
		BusinessObject attribute = conversation.make(ATTRIBUTE);
		attribute.setFieldValue("attributeName", "COLOR");
		attribute.setFieldValue("typeCode", "LIST");
		attribute.setFieldValue("functionalArea", "ITEM");
		BusinessObject value = conversation.make("com.talnonor.codesandattributes.AttributeValue");
		value.setFieldValue("codeValue", "R");
		value.setFieldValue("codeMeaning", "Red");
		attribute.addItemToCollection("values", value);
		// The id is read from the object that store returns; the later lookup and both counts find
		// the rows by it.
		Object id = conversation.store(attribute).getFieldValue("attributeId");

		BusinessObject located = conversation.locateUniqueObject(ATTRIBUTE, "attributeId", id);
		assertEquals("COLOR", located.getFieldValue("attributeName"));
		assertEquals("ITEM", located.getFieldValue("functionalArea"));
		// The single usage comes only from setting functionalArea; the test adds no usage itself.
		assertEquals(1, ((List) located.getFieldValue("usages")).size());
		List values = (List) located.getFieldValue("values");
		// codeValueAndMeaning joins code value and meaning, here R and Red, as "R: Red".
		assertEquals("R: Red", ((BusinessObject) values.get(0)).getFieldValue("codeValueAndMeaning"));

		conversation.remove(located);
		// Both counts must be 0: remove takes the attribute and also its values with that
		// attributeId.
		assertEquals(0, conversation.locateCount(locator(ATTRIBUTE, "attributeId", id)));
		assertEquals(0, conversation.locateCount(locator("com.talnonor.codesandattributes.AttributeValue", "attributeId", id)));
	}

	/** HQ site number: the LocateHqSiteNumber activity, and the host site of every new site. */
	@Test
	public void hqSiteNumberComesFromTheDatabase() throws Exception {
		BusinessObject hqSite = conversation.doServiceManagerActivity(
				"com.talnonor.servicemanageractivities.LocateHqSiteNumber", null);
		// Integer.valueOf(1) also makes the check require an Integer, since Integer.equals is
		// false for a Long 1.
		assertEquals(Integer.valueOf(1), hqSite.getFieldValue("hqSiteNo"));
		// A site only made, not stored, already holds hostSiteNumber; it is read as a Number so
		// any numeric type with value 1 passes.
		assertEquals(1, ((Number) conversation.make(SITE).getFieldValue("hostSiteNumber")).intValue());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void wrongPasswordOrUnknownUserIsRefused() {
		// Each pair must throw InvalidUserOrPasswordException: a returned conversation reaches
		// fail, and any other exception fails the test.
		for (String[] login : new String[][] { { "ADMIN", "bar" }, { "NOBODY", "foo" } }) {
			try {
				ConversationStarter.start(login[0], login[1]);
				fail(login[0] + " was let in");
			} catch (InvalidUserOrPasswordException expected) {
			}
		}
	}

	/**
	 * The three-argument getSecuredSchemaOwner takes user and password; with the wrong password it
	 * must throw PortalFrameworkRuntimeException.
	 */
	@Test(expected = PortalFrameworkRuntimeException.class)
	public void securedUserWithWrongPasswordIsRefused() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "base2", "base2")) {
			RetailNetSecuredUserHelpers.getSecuredSchemaOwner(conn, "ADMIN", "bar");
		}
	}

	/** A field mapped to an attribute is joined from site_attribute_value: inserted, updated, and deleted when null. */
	@Test
	public void attributeFieldIsJoinedFromItsAttributeTable() throws Exception {
		// Site 101 of the sample data has the business unit RETAIL.
		assertEquals("RETAIL", conversation.locateUniqueObject(SITE, "siteNumber", 101).getFieldValue("businessUnit"));

		BusinessObject site = conversation.make(SITE);
		site.setFieldValue("siteNumber", 200);
		site.setFieldValue("businessUnit", "OUTLET");
		// The returned stored copy is changed and stored again, so the second store updates site
		// 200 instead of making another site.
		site = conversation.store(site);
		site.setFieldValue("businessUnit", "WHOLESALE");
		conversation.store(site);
		site = conversation.locateUniqueObject(SITE, "siteNumber", 200);
		assertEquals("WHOLESALE", site.getFieldValue("businessUnit"));
		site.setFieldValue("businessUnit", null);
		conversation.store(site);
		assertNull(conversation.locateUniqueObject(SITE, "siteNumber", 200).getFieldValue("businessUnit"));
		// Site 200 is removed, so it does not stay in the shared database for later tests.
		conversation.remove(site);
	}

	/** Retrieve-only shelves are outer joined: an attribute without a usage is found; a domain by the column using it. */
	@Test
	public void retrieveOnlyShelvesAreOuterJoined() throws Exception {
		BusinessObject attribute = conversation.make(ATTRIBUTE);
		attribute.setFieldValue("attributeName", "SIZE");
		Object id = conversation.store(attribute).getFieldValue("attributeId");
		// SIZE has no functional area and so no usage, yet it is found, with functionalArea null.
		assertNull(conversation.locateUniqueObject(ATTRIBUTE, "attributeId", id).getFieldValue("functionalArea"));

		// The domain is found by table and column together, ATTRIBUTE_NAME and TYPE_CD, given as
		// two locator keys.
		Locator byColumn = locator("com.talnonor.codesandattributes.DomainCodeDefinition", "shelfName", "ATTRIBUTE_NAME");
		byColumn.addKey("binName", "TYPE_CD");
		BusinessObject domain = conversation.locateUniqueObject(byColumn);
		assertEquals("TEXT", domain.getFieldValue("defaultCode"));
		// The sample data gives this domain the default code TEXT and three domain codes.
		assertEquals(3, ((List) domain.getFieldValue("domainCodes")).size());
	}

	/** A site-group link is stored with its site number and read back with the joined site name. */
	@Test
	public void siteGroupLinkIsStoredWithItsSiteNumber() throws Exception {
		BusinessObject link = conversation.make("com.talnonor.site.SiteGroup");
		link.setFieldValue("groupID", "SOUTH");
		link.setFieldValue("siteNumber", 101);
		conversation.store(link);
		// SOUTH is not removed afterwards, so it stays in the shared database.
		BusinessObject located = conversation.locateUniqueObject("com.talnonor.site.SiteGroup", "groupID", "SOUTH");
		assertEquals(101, ((Number) located.getFieldValue("siteNumber")).intValue());
		// siteName is never set on the link; it comes from the row of site 101.
		assertEquals("Store 101 Main Street", located.getFieldValue("siteName"));
	}

	/**
	 * One-key Locator for locateCount and locateUniqueObject; callers may add more keys with
	 * addKey.
	 */
	private static Locator locator(String name, String field, Object value) {
		Locator locator = new Locator(name);
		locator.addKey(field, value);
		return locator;
	}

	/**
	 * Captures what main prints by swapping System.out; the finally restores it even when main
	 * throws, and the trimmed text is returned.
	 */
	private static String runHelpers(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			RetailNetSecuredUserHelpers.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}
}
