/*
 * Makes a user by its registered name and an ad-hoc object with a formula field, checks that the
 * formula follows later field changes, then disconnects.
 */
package com.talnonor.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectNames;
import com.talnonor.businessobject.ExpressionFormula;
import com.talnonor.businessobject.field.DecimalFieldDefinition;
import com.talnonor.businessobject.field.FormulaFieldDefinition;
import com.talnonor.businessobject.field.IntegerFieldDefinition;
import com.talnonor.user.UserBusinessObject;

import org.junit.Test;

public class ConversationStarterTest {

	/** Start a conversation from tomax/default.xml, make objects by class name and ad hoc, compute a formula. */
	@Test
	public void startedConversationMakesObjectsAndComputesFormulas() throws Exception {
		Conversation conversation = ConversationStarter.start();
		assertTrue(conversation.isConnected());

		BusinessObject user = conversation.make(BusinessObjectNames.USER);
		assertTrue(user instanceof UserBusinessObject);
		// The made object carries the services of its definition, here authenticate.
		assertTrue(user.hasService("authenticate"));

		BusinessObject line = conversation.makeAdHocBusinessObject("OrderLine");
		line.addPrivateField(new IntegerFieldDefinition("quantity", 3));
		line.addPrivateField(new DecimalFieldDefinition("price", 2.5));
		// The formula reads the other fields by name, so 3 * 2.5 gives 7.5.
		line.addPrivateField(new FormulaFieldDefinition("total", new ExpressionFormula("quantity * price")));
		assertEquals(7.5, ((Number) line.getFieldValue("total")).doubleValue(), 0.0);
		// Changing quantity changes the next read of total: 4 * 2.5 gives 10.0.
		line.setFieldValue("quantity", 4);
		assertEquals(10.0, ((Number) line.getFieldValue("total")).doubleValue(), 0.0);

		// After disconnect, isConnected reports false.
		conversation.disconnect();
		assertTrue(!conversation.isConnected());
	}
}
