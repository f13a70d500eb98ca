/*
 * Runs a business object through a MemoryWarehouse that the service manager builds from an inline
 * configuration, using a conversation to store, locate, count and remove notes. Note has an
 * integer id as its identity field plus a text field, and its assembly names MemoryWarehouse as
 * the warehouse type. The service manager is restarted with that configuration before each test
 * and with default settings after the class; the tests cover equality, starts-with with and
 * without case, not-equals and greater-than locators.
 */
package com.talnonor.warehouse.memorywarehouse;

import static org.junit.Assert.assertEquals;

import com.talnonor.businessobject.AbstractBusinessObject;
import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.Locator;
import com.talnonor.businessobject.LocatorKey;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.businessobject.field.StringFieldDefinition;
import com.talnonor.config.ConfigSet;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;
import com.talnonor.servicemanager.ServiceManager;
import com.talnonor.warehouse.BusinessObjectAssembly;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * A business object kept by the MemoryWarehouse that the service manager starts from its settings.
 */
public class MemoryWarehouseTest {

  public static class Note extends AbstractBusinessObject {
    public Note(Conversation conversation) {
      super(conversation);
    }
    protected int getBehaviorType() {
      return 2;
    }
    protected String[] getBehaviorIdentityFields() {
      return new String[] {"id"};
    }
    protected void buildAssembly(BusinessObjectAssembly assembly) {
      assembly.getAssemblyInstructionsForWarehouseType(MemoryWarehouse.class);
    }
    protected List getBehaviorFieldDefintions() {
      // Adds the two fields to the list the superclass gives, so any fields it already defines are
      // kept.
      List fields = super.getBehaviorFieldDefintions();
      fields.add(new IntegerFieldDefinition("id"));
      fields.add(new StringFieldDefinition("text"));
      return fields;
    }
  }

  /**
   * Restores the default settings so test classes run later don't see the Notes warehouse
   * configuration.
   */
  @AfterClass
  public static void restartWithDefaultSettings() {
    ServiceManager.restart();
  }

  @Before
  public void startWithAMemoryWarehouse() {
    // Runs before every test; the exact counts asserted below hold only if notes stored by an
    // earlier test are gone after this restart.
    ServiceManager.restart(new ConfigSet("<tmx-config><warehouse><name>Notes</name>"
        + "<class>com.talnonor.warehouse.memorywarehouse.MemoryWarehouse</class></warehouse></tmx-config>"));
  }

  @Test
  public void storeLocateCountAndRemoveThroughAConversation() throws Exception {
    Conversation conversation = ConversationStarter.start();
    for (int id = 1; id <= 2; id++) {
      BusinessObject note = conversation.make(Note.class);
      note.setFieldValue("id", id);
      note.setFieldValue("text", "note " + id);
      conversation.store(note);
    }

    // Of the two stored notes only id 2 matches, so exactly one is found, carrying its own text.
    BusinessObject[] found = conversation.locate(new Locator(Note.class, "id", new Integer(2)));
    assertEquals(1, found.length);
    assertEquals("note 2", found[0].getFieldValue("text"));
    assertEquals(2, conversation.locateCount(new Locator(Note.class)));

    // Removing id 1 leaves one note in all and none with id 1.
    conversation.remove(new Locator(Note.class, "id", new Integer(1)));
    assertEquals(1, conversation.locateCount(new Locator(Note.class)));
    assertEquals(0, conversation.locateCount(new Locator(Note.class, "id", new Integer(1))));
  }

  @Test
  public void storingAChangedObjectAgainUpdatesIt() throws Exception {
    Conversation conversation = ConversationStarter.start();
    BusinessObject note = conversation.make(Note.class);
    note.setFieldValue("id", 2);
    note.setFieldValue("text", "call Bea");
    conversation.store(note);
    note.setFieldValue("text", "call Bea at 5");
    // The second store of the same object leaves a single note with id 2 holding the new text, and
    // no stored note still has the old text.
    conversation.store(note);

    assertEquals("call Bea at 5", note.getFieldValue("text"));
    BusinessObject[] found = conversation.locate(new Locator(Note.class, "id", new Integer(2)));
    assertEquals(1, found.length);
    assertEquals("call Bea at 5", found[0].getFieldValue("text"));
    assertEquals(0, conversation.locateCount(new Locator(Note.class, "text", "call Bea")));
  }

  @Test
  public void otherOperatorsLocateAndRemoveOnlyMatchingObjects() throws Exception {
    Conversation conversation = ConversationStarter.start();
    String[] texts = {"buy milk", "call Bea", "Call mum"};
    for (int id = 1; id <= 3; id++) {
      BusinessObject note = conversation.make(Note.class);
      note.setFieldValue("id", id);
      note.setFieldValue("text", texts[id - 1]);
      conversation.store(note);
    }

    // Matching is case-sensitive by default: only the second text starts with lower-case call,
    // while the third starts with a capital.
    assertEquals(1, conversation.locateCount(new Locator(Note.class, "text", Locator.STARTS_WITH, "call")));
    Locator anyCase = new Locator(Note.class);
    // The false argument makes this key ignore case, so the second and third notes both match.
    anyCase.addKey(new LocatorKey("text", Locator.STARTS_WITH, "call", false));
    assertEquals(2, conversation.locateCount(anyCase));
    // Ids 1 and 3 differ from 2.
    assertEquals(2, conversation.locateCount(new Locator(Note.class, "id", Locator.NOT_EQUALS, new Integer(2))));
    // Only id 3 is greater than 2, so two of the three notes remain.
    conversation.remove(new Locator(Note.class, "id", Locator.GREATER_THAN, new Integer(2)));
    assertEquals(2, conversation.locateCount(new Locator(Note.class)));
  }
}
