/*
 * Shows that a child added to a collection field reads the parent's values for the fields the
 * collection definition names as common. It also checks that the parent's meta data lists the
 * collection, and what the child keeps once it is removed.
 */
package com.talnonor.businessobject.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.metadata.BOMetaDataInfo;
import com.talnonor.businessobject.metadata.BOMetaDataTreeNode;
import com.talnonor.businessobject.metadata.BOServiceMetaData;
import com.talnonor.conversation.Conversation;
import com.talnonor.conversation.ConversationStarter;

import org.junit.Test;

/** Child business objects in a collection field: common fields and the field meta data. */
public class BusinessObjectFieldsTest {

	@Test
	public void childSharesCommonFieldsUntilRemovedAndShowsInMetaData() throws Exception {
		Conversation conversation = ConversationStarter.start();
		BusinessObject parent = conversation.make(BOServiceMetaData.class);
		parent.addPrivateField(new IntegerFieldDefinition("orderId", 7));
		// The last argument names the common fields: orderId, a private field of the parent, and
		// serviceName.
		parent.addPrivateField(new CollectionFieldDefinition("children",
				new BusinessObjectFieldDefinition("children"), null, new String[] {"orderId", "serviceName"}));
		BusinessObject child = conversation.make(BOServiceMetaData.class);
		CollectionField children = parent.getCollectionField("children");
		children.addItem(child);
		// Set after the child was added, yet the child reads it, so common values follow the
		// parent instead of being copied when the item is added.
		parent.setFieldValue("serviceName", "store");
		assertEquals("store", child.getFieldValue("serviceName"));
		assertEquals(new Integer(7), child.getFieldValue("orderId"));

		BOMetaDataInfo info = BOMetaDataInfo.makeObjectFor(parent);
		// The parent's meta data keys its private fields by name, so the collection is found under
		// "children".
		BusinessObject childrenMetaData = (BusinessObject) info.getCollectionField("privateFieldsMetaData").getItemByKey("children");
		assertEquals(1, childrenMetaData.getCollectionField("childMetaData").size());
		// The tree node built from the meta data shows the collection as its first child.
		assertEquals("children", new BOMetaDataTreeNode(info).getChildAt(0).toString());

		// the child keeps its own copy of a defined common field and loses a private one
		children.removeItem(child);
		// A new parent value no longer reaches the removed child.
		parent.setFieldValue("serviceName", "remove");
		assertEquals("store", child.getFieldValue("serviceName"));
		assertFalse(child.hasField("orderId"));
		conversation.disconnect();
	}
}
