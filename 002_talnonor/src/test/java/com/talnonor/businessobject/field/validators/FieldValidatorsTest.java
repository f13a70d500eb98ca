/*
 * Each test attaches one custom validator to a field made by type name, then checks values inside
 * the limit and the exact message for each broken limit.
 */
package com.talnonor.businessobject.field.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnonor.businessobject.Field;
import com.talnonor.businessobject.field.CustomValidator;
import com.talnonor.businessobject.field.FieldDefinition;

import org.junit.Test;

/** The custom validators, as a definition runs them after its own checks. */
public class FieldValidatorsTest {

	private static Field field(String type, CustomValidator validator) {
		FieldDefinition def = FieldDefinition.create("f", type);
		def.addCustomValidator(validator);
		return Field.createPortableField(def);
	}

	@Test
	public void numberPrecisionIsTotalDigitsAndScale() {
		// Precision 5 with scale 2 leaves 3 digits before the point; -999.99 fits, since the sign
		// is not counted.
		Field f = field("decimal", new NumberPrecisionValidator(5, 2));
		f.setValue(new Double(-999.99));
		assertTrue(f.isValid());
		// As a double, 0.1 + 0.2 is 0.30000000000000004, yet it passes, so the check does not
		// count those trailing binary digits against the scale.
		f.setValue(new Double(0.1 + 0.2));
		assertTrue(f.isValid());
		f.setValue("1.234");
		assertEquals("Value may have at most 2 digits after the decimal point.\n", f.getValidationErrorsForDisplay());
		// 1000.5 has 4 digits before the point, one more than the 3 allowed.
		f.setValue("1000.5");
		assertEquals("Value may have at most 3 digits before the decimal point.\n", f.getValidationErrorsForDisplay());
	}

	@Test
	public void stringLengthLimits() {
		// One argument sets only the maximum; two set the minimum and the maximum.
		Field f = field("string", new StringMinMaxLengthValidator(3));
		f.setValue("abc");
		assertTrue(f.isValid());
		f.setValue("abcd");
		assertEquals("Value may be at most 3 characters long.\n", f.getValidationErrorsForDisplay());

		Field g = field("string", new StringMinMaxLengthValidator(2, 5));
		g.setValue("a");
		assertEquals("Value must be at least 2 characters long.\n", g.getValidationErrorsForDisplay());
	}

	@Test
	public void truncatorShortensInsteadOfFailing() {
		// The truncator cuts the value to 5 characters and records no error, so
		// getValidationErrorsForDisplay returns null rather than empty text.
		Field f = field("string", new StringFieldTruncator(5));
		f.setValue("ABCDEFG");
		assertEquals("ABCDE", f.getValue());
		assertTrue(f.isValid());
		assertNull(f.getValidationErrorsForDisplay());
	}
}
