/*
 * Wraps a Conversation so that test code can create and store business objects and then have them
 * removed again. make records every object it creates, and store and storeAsTransaction record
 * every object that was stored successfully. tearDown deletes only objects found in both sets and
 * then resets the service manager. setUp must be called first: it points the service manager at
 * the SSWTEST Access warehouse and caches one existing id from each of several tables.
 */
package test.tomax.ssw.kronos.businessobjects;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.AbstractConversationDecorator;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationDisconnectedException;
import com.talnonor.conversation.ConversationLocateException;
import com.talnonor.conversation.ConversationMakeException;
import com.talnonor.conversation.ConversationRemoveException;
import com.talnonor.conversation.ConversationStoreException;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.warehouse.msaccess.MSAccessWarehouse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

public class SSWTestFactory extends AbstractConversationDecorator {
	/**
	 * Both sets are HashSets, so tracking relies on the equals and hashCode of BusinessObject.
	 */
	public Set objectsCreated = new HashSet();
	public Set objectsStored = new HashSet();

	public SSWTestFactory(Conversation conv) {
		super(conv);
	}

	/**
	 * -1 means the ids have not been looked up yet; each query keeps only ids above 1.
	 */
	int validEmployeeId = -1;
	int validScheduleId = -1;
	int validShiftTemplateId = -1;
	int validActivityClassId = -1;
	int validDepartmentId = -1;

	public void setUp(TestCase testCase) {

		ConfigSet config =
			new ConfigSet(
				"<tmx-config>"
					+ "<warehouse>"
					+ "<name>Primary</name>"
					+ "<class>com.talnonor.warehouse.msaccess.MSAccessWarehouse</class>"
					+ "<datasource>SSWTEST</datasource>"
					+ "</warehouse>"
					+ "</tmx-config>");
		ServiceManager.restart(config);

		MSAccessWarehouse warehouse =
			(MSAccessWarehouse) ServiceManager.getWarehouseByType(
				MSAccessWarehouse.class);
		// Without the warehouse none of the tests can run, so the JVM exits instead of letting
		// every test fail.
		if (warehouse == null) {
			System
				.out
				.println(
					"\n\n------------------------------------------------------\n\n"
						+ "Unable to connect to SSWTEST data source.\n"
						+ "This data source must be setup in your system in order for these tests to run");
			System.exit(1);
		}
		// validDepartmentId is assigned last, so if any earlier assertion fails it stays -1 and
		// the next setUp runs every lookup again.
		if (validDepartmentId == -1) {

			// find a valid employee id
			List listOfStuff =
				warehouse.fetchInformation(
					"SELECT employee_id from employee where employee_id > 1");
			TestCase.assertTrue(
				"Found at least one employee",
				listOfStuff.size() > 0);
			// The first returned row is used; reading it through Number accepts whatever numeric
			// type the driver returns for the column.
			validEmployeeId =
				((Number) ((Map) listOfStuff.get(0)).get("employee_id"))
					.intValue();

			listOfStuff =
				warehouse.fetchInformation(
					"SELECT sched_id from schedules where sched_id > 1");
			TestCase.assertTrue("Found at least one schedule",
				listOfStuff.size() > 0);
			// just grab the first valid sched_id
			validScheduleId =
				((Number) ((Map) listOfStuff.get(0)).get("sched_id")).intValue();

			listOfStuff =
				warehouse.fetchInformation(
					"SELECT shift_template_id from shift_template where shift_template_id > 1");
			TestCase.assertTrue(
				"Found at least one shift template",
				listOfStuff.size() > 0);
			validShiftTemplateId =
				((Number) ((Map) listOfStuff.get(0)).get(
					"shift_template_id")).intValue();
			
			listOfStuff =
				warehouse.fetchInformation(
					"SELECT activity_class_id from activity_class where activity_class_id > 1");
			TestCase.assertTrue(
				"Found at least one activity class",
				listOfStuff.size() > 0);
			validActivityClassId =
				((Number) ((Map) listOfStuff.get(0)).get(
					"activity_class_id")).intValue();

			listOfStuff = warehouse.fetchInformation(
				"SELECT department_id from department where department_id > 1");
			TestCase.assertTrue("Found at least one department id", listOfStuff.size() > 0);
			validDepartmentId = ((Number) ((Map) listOfStuff.get(0)).get(
				"department_id")).intValue();			
		}

	}

	/**
	 * Removes all the objects that were created and stored through this
	 * conversation from the data store.
	 */
	public void tearDown() {
		Iterator objectsCreatedIt = objectsCreated.iterator();
		while (objectsCreatedIt.hasNext()) {
			BusinessObject object = (BusinessObject) objectsCreatedIt.next();
			// Objects that were made but never stored are skipped, and so are objects stored
			// through another conversation.
			if (objectsStored.contains(object)) {
				try {
					// super.remove bypasses this class's bookkeeping; any error is printed so that
					// the remaining objects are still removed.
					super.remove(object);
				} catch (Exception e) {
					System.out.println("error in test data factory tearDown: "
							+ e.getMessage());
				}
			}
		}

		// Called with no config, unlike the restart in setUp.
		ServiceManager.restart(); // reset the warehouse for the next test case

	}

	@Override
	public BusinessObject make(String businessObjectName)
			throws ConversationMakeException {
		BusinessObject object = super.make(businessObjectName);

		objectsCreated.add(object);
		return object;
	}

	public BusinessObject make(Class businessObjectClass)
			throws ConversationMakeException {
		// Delegating by class name sends every creation through the tracking make(String).
		return make(businessObjectClass.getName());
	}

	@Override
	public void remove(BusinessObject objectToRemove)
			throws ConversationRemoveException,
			ConversationDisconnectedException {
		// The object is dropped from tracking before the delegate runs, so even if removal fails,
		// tearDown will not try it again.
		objectsStored.remove(objectToRemove);
		super.remove(objectToRemove);
	}

	@Override
	public void remove(Locator locator) throws ConversationRemoveException,
			ConversationDisconnectedException {
		try {
			// Locating first shows which objects the locator covers, so they can be untracked
			// before the bulk remove.
			BusinessObject[] objectsToRemove = super.locate(locator);
			for (int i = 0; i < objectsToRemove.length; i++) {
				objectsStored.remove(objectsToRemove[i]);
			}
			super.remove(locator);
		} catch (ConversationLocateException e) {
			// A locate failure is rethrown as a remove failure to fit this method's declared
			// exceptions.
			throw new ConversationRemoveException(e);
		}
	}

	@Override
	public BusinessObject store(BusinessObject objectToStore)
			throws ConversationStoreException,
			ConversationDisconnectedException {
		BusinessObject returnObject = super.store(objectToStore);
		// The object passed in is tracked, not the one returned, and only after super.store
		// returns without throwing.
		objectsStored.add(objectToStore);
		return returnObject;
	}

	@Override
	public void storeAsTransaction(BusinessObject[] objectsToStore)
			throws ConversationStoreException,
			ConversationDisconnectedException {
		super.storeAsTransaction(objectsToStore);
		// Objects are tracked only after the whole transaction succeeds; if it throws, none of
		// them is recorded.
		for (int i = 0; i < objectsToStore.length; i++) {
			objectsStored.add(objectsToStore[i]);
		}
	}
}
