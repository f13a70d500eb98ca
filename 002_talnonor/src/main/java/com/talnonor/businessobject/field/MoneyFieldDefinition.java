/*
 * Removes a leading currency sign from text input, then hands the rest to the decimal conversion;
 * for example " $ 12.50 " is trimmed, loses the "$", is trimmed again and arrives as "12.50".
 */
package com.talnonor.businessobject.field;

import java.text.DecimalFormatSymbols;

/**********************************************************************
 * A decimal field holding an amount of money. Text may start with the
 * currency sign, so "$12.50" gives 12.5.
 **********************************************************************/
public class MoneyFieldDefinition extends DecimalFieldDefinition
{
    public MoneyFieldDefinition(String name)
    {
        super(name);
    }

    public Object convertValueToCorrectType(Object value)
    {
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            // The sign comes from the default locale, so text starting with another locale's sign
            // is passed on unchanged.
            String currencySign = DecimalFormatSymbols.getInstance().getCurrencySymbol();
            if (text.startsWith(currencySign))
            {
                value = text.substring(currencySign.length()).trim();
            }
        }
        // Non-String values and text without the sign reach the decimal conversion untouched.
        return super.convertValueToCorrectType(value);
    }
}
