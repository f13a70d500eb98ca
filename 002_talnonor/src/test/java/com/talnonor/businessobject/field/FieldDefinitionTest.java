/*
 * Each test builds a Field through Field.createPortableField from a FieldDefinition made by type
 * name or by constructor, sets raw values, and checks the parsed value, the display and SQL forms,
 * and the validation message. An invalid value stays as entered for display, while its SQL form
 * becomes the text null.
 */
package com.talnonor.businessobject.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnonor.businessobject.CollectionField;
import com.talnonor.businessobject.Field;
import com.talnonor.codesandattributes.DomainCodeFieldDefinition;
import com.talnonor.exception.PortalFrameworkRuntimeException;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/** Parse, format and validate rules of the field kinds, used through Field as business objects use them. */
public class FieldDefinitionTest {

	/**
	 * A field of the named type with no default, mask or other option, holding value.
	 */
	private static Field field(String type, Object value) {
		return Field.createPortableField(FieldDefinition.create("f", type), value);
	}

	@Test
	public void everyTypeNameCreatesItsOwnKind() {
		// Eleven type names are registered, and each must map back to itself.
		Map names = FieldDefinition.NAMES.typeNamesToClasses;
		assertEquals(11, names.size());
		for (Iterator it = names.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			// The name is padded and upper-cased, so create must trim and ignore case; getTypeName
			// still gives back the registered key.
			assertEquals(name, FieldDefinition.create("f", " " + name.toUpperCase() + " ").getTypeName());
		}
		// Text after the first comma is meta data; the spaces around each part are dropped: "
		// ATTRIBUTE_NAME, TYPE_CD" becomes "ATTRIBUTE_NAME,TYPE_CD".
		DomainCodeFieldDefinition code = (DomainCodeFieldDefinition) FieldDefinition.create("typeCode",
				"domaincode, ATTRIBUTE_NAME, TYPE_CD", true, null, null);
		assertEquals("ATTRIBUTE_NAME,TYPE_CD", code.getDefinitionMetaData());
		try {
			// An unknown type name throws instead of falling back to some default kind.
			FieldDefinition.create("f", "color");
			fail();
		} catch (PortalFrameworkRuntimeException expected) {
		}
	}

	@Test
	public void integerParsesThousandsAndConvertsNumbers() {
		// The "5" argument becomes the field's starting value, already parsed to Integer 5.
		Field f = Field.createPortableField(FieldDefinition.create("qty", "integer", true, "5", null));
		assertEquals(Integer.valueOf(5), f.getValue());
		// Grouping commas are accepted: "1,234" becomes 1234, and the SQL form is written without
		// them.
		f.setValue("1,234");
		assertEquals(Integer.valueOf(1234), f.getValue());
		assertEquals("1234", f.getSQLStringValue());
		// Other Number types are converted, BigDecimal 7 to Integer 7.
		f.setValue(new BigDecimal("7"));
		assertEquals(Integer.valueOf(7), f.getValue());

		f.setValue("12x");
		assertFalse(f.isValid());
		assertEquals("Unable to create a valid integer from this value.\n", f.getValidationErrorsForDisplay());
		assertEquals("12x", f.getDisplayValue());
		assertEquals("null", f.getSQLStringValue());
	}

	@Test
	public void decimalFormatsThroughItsMask() {
		Field plain = field("decimal", "1,234.5");
		// With no mask a decimal displays two fraction digits, 1234.5 as 1234.50, while SQL keeps
		// 1234.5.
		assertEquals("1234.50", plain.getDisplayValue());
		assertEquals("1234.5", plain.getSQLStringValue());

		// The fifth argument is the display mask, kept as a DecimalFormat: 1234.5 through
		// #,##0.000 shows as 1,234.500.
		NumberFieldDefinition masked = (NumberFieldDefinition) FieldDefinition.create("amt", "decimal", true, null, "#,##0.000");
		assertEquals("#,##0.000", masked.getDecimalformat().toPattern());
		assertEquals("1,234.500", Field.createPortableField(masked, new Double(1234.5)).getDisplayValue());
		// An integer's format allows no fraction digits.
		assertEquals(0, ((NumberFieldDefinition) FieldDefinition.create("n", "integer")).getDecimalformat().getMaximumFractionDigits());
		// The last argument of a summary definition is its mask too.
		assertEquals("#,##0.0", new NumberSummaryFieldDefinition("t", 1, new String[] {"lines"}, "t", "#,##0.0")
				.getDecimalformat().toPattern());

		// Money drops the $ sign and percentage drops the % with its space; both give Double 12.5.
		assertEquals(new Double(12.5), field("money", "$12.50").getValue());
		assertEquals(new Double(12.5), field("percentage", "12.5 %").getValue());
		Field bad = field("decimal", "twelve");
		assertFalse(bad.isValid());
		assertEquals("Unable to create a valid decimal number from this value.\n", bad.getValidationErrorsForDisplay());
	}

	@Test
	public void booleanReadsStoredFlagsAndWords() {
		// The stored flags Y and N give the Boolean constants and are written back to SQL as
		// quoted 'Y' and 'N'; lower-case n is read too.
		Field f = field("boolean", "Y");
		assertSame(Boolean.TRUE, f.getValue());
		assertEquals("'Y'", f.getSQLStringValue());
		f.setValue("n");
		assertSame(Boolean.FALSE, f.getValue());
		assertEquals("'N'", f.getSQLStringValue());
		// The word true is accepted and shown as the word.
		f.setValue("true");
		assertEquals("true", f.getDisplayValue());
		// A number 0 gives FALSE.
		f.setValue(new Integer(0));
		assertSame(Boolean.FALSE, f.getValue());
		// Empty text clears the value to null.
		f.setValue("");
		assertNull(f.getValue());

		f.setValue("maybe");
		assertFalse(f.isValid());
		assertEquals("null", f.getSQLStringValue());
	}

	@Test
	public void dateAndTimeParseAndFormatTheirPart() {
		// Dates read and display as MM/dd/yyyy, so 03/07/2021 is March 7; SQL wraps the same text
		// in TO_DATE with the matching mask.
		Field date = field("date", "03/07/2021");
		assertEquals(new GregorianCalendar(2021, Calendar.MARCH, 7).getTime(), date.getValue());
		assertEquals("03/07/2021", date.getDisplayValue());
		assertEquals("TO_DATE('03/07/2021','MM/DD/YYYY')", date.getSQLStringValue());
		date.setValue("the 7th of March");
		assertEquals("Unable to create a valid date from this value.\n", date.getValidationErrorsForDisplay());

		// 12-hour text with AM/PM is read and shown in 24-hour form with seconds: 3:05 PM displays
		// as 15:05:00.
		Field time = Field.createPortableField(new TimeFieldDefinition("opens"), "3:05 PM");
		assertEquals("15:05:00", time.getDisplayValue());
		time.setValue("noon");
		assertEquals("Unable to create a valid time from this value.\n", time.getValidationErrorsForDisplay());
	}

	/** A date-time is read only from a whole mask: no day rolls over and no time is left unread. */
	@Test
	public void dateTimeRefusesValuesItCannotReadWhole() {
		// June has 30 days, so 06/31/2003 is refused instead of rolling over to July 1.
		Field when = Field.createPortableField(new DateTimeFieldDefinition("when"), "06/31/2003");
		assertFalse(when.isValid());
		// Without seconds the text does not fill the mask and is refused.
		when.setValue("06/29/2003 10:30");
		assertFalse(when.isValid());
		when.setValue("06/29/2003 10:30:00");
		assertEquals(new GregorianCalendar(2003, Calendar.JUNE, 29, 10, 30).getTime(), when.getValue());
	}

	@Test
	public void stringConvertsValuesAndQuotesSql() {
		// A value that is not a String is stored as its string form: Integer 42 becomes "42".
		Field f = field("string", new Integer(42));
		assertEquals("42", f.getValue());
		f.setValue("it's");
		// Single quotes are doubled inside the quoted SQL literal.
		assertEquals("'it''s'", f.getSQLStringValue());
		f.setValue("");
		// Empty text stays empty here, where a boolean field turns it into null.
		assertEquals("", f.getValue());
	}

	@Test
	public void collectionFieldsKeepTheirOwnOrderedItems() {
		// Two fields from one definition get separate item lists; items keep insertion order and
		// go through the element definition, so Integer 2 is stored as "2".
		CollectionFieldDefinition def = new CollectionFieldDefinition("names", new StringFieldDefinition("names"));
		CollectionField first = (CollectionField) Field.createPortableField(def);
		CollectionField second = (CollectionField) Field.createPortableField(def);
		first.addAllItems(new Object[] {"c", "a", new Integer(2)});
		assertEquals(Arrays.asList(new Object[] {"c", "a", "2"}), first.getAllItems());
		assertEquals(0, second.size());
		assertFalse(def.isKeyed());

		// A business object field refuses a plain string.
		Field child = Field.createPortableField(new BusinessObjectFieldDefinition("child"));
		child.setValue("not an object");
		assertEquals("Unable to create a valid business object from this value.\n", child.getValidationErrorsForDisplay());
	}
}
