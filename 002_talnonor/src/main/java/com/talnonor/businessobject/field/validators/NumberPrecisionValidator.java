/*
 * Checks a Number value against a precision and scale: it rounds the absolute value to
 * fractionPrecision decimals and reports an error when rounding changed it by more than a tiny
 * tolerance, then counts the digits of the whole part against the digits that remain.
 */
package com.talnonor.businessobject.field.validators;

import com.talnonor.businessobject.field.CustomValidator;
import com.talnonor.businessobject.field.FieldValue;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Limits a number to a database NUMBER(wholePrecision, fractionPrecision):
 * at most wholePrecision digits in all, fractionPrecision of them after the
 * decimal point. "5,2" allows 999.99.
 */
public class NumberPrecisionValidator implements CustomValidator
{
    private final int wholePrecision;
    private final int fractionPrecision;

    public NumberPrecisionValidator(int wholePrecision, int fractionPrecision)
    {
        this.wholePrecision = wholePrecision;
        this.fractionPrecision = fractionPrecision;
    }

    public String checkForValidationError(FieldValue fieldValue)
    {
        // Null and other non-Number values pass this check.
        if (!(fieldValue.getValue() instanceof Number))
        {
            return null;
        }
        double value = Math.abs(((Number) fieldValue.getValue()).doubleValue());
        BigDecimal rounded = new BigDecimal(value).setScale(fractionPrecision, RoundingMode.HALF_UP);
        // binary fractions such as 0.30000000000000004 still count as 0.3
        if (Math.abs(rounded.doubleValue() - value) > 1e-9)
        {
            return "Value may have at most " + fractionPrecision + " digits after the decimal point.";
        }
        // With 5,2 this is 3: 999.99 keeps the whole part 999, three digits, and passes, while
        // 1000 has four and fails.
        int integerDigits = wholePrecision - fractionPrecision;
        // A whole part of zero is skipped, so 0.5 passes even when no integer digits are allowed.
        if (rounded.toBigInteger().signum() != 0
                && rounded.toBigInteger().toString().length() > integerDigits)
        {
            return "Value may have at most " + integerDigits + " digits before the decimal point.";
        }
        return null;
    }
}
