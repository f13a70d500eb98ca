package com.talnonor.businessobject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.nfunk.jep.JEP;

/**
 * A business object formula that evaluates a JEP expression over the
 * values of the business object's fields.
 * <p/>
 * If any of the involved field values are non-numeric, or if the expression
 * contains string literals (denoted by being contained within quotes ("")),
 * the fields are passed to JEP as their display values (strings) instead
 * of their raw values.
 */
public class ExpressionFormula implements BusinessObjectFormula {

	private final String expression;
	private final JEP parser;
	private final boolean isStringExpression;
	private final DecimalFormat numberFormat;

	/**
	 * One-time cache of the field names involved in this expression, generated
	 * on first use.
	 */
	private List fieldnames;

	/**
	 * Parses the expression once with undeclared variables allowed, so field names become symbols
	 * that are filled in at evaluation time.
	 */
	public ExpressionFormula(String expression) {
		this(expression, null);
	}

	public ExpressionFormula(String expression, String numberFormatString) {
		this.expression = expression;

		if (numberFormatString == null) {
			this.numberFormat = null;
		} else {
			this.numberFormat = new DecimalFormat(numberFormatString);
		}

		parser = new JEP();
		parser.setAllowUndeclared(true);
		parser.parseExpression(expression);

		// Any double quote in the expression forces string evaluation.
		isStringExpression = (expression.indexOf("\"") > -1);
	}

	public final DecimalFormat getDecimalFormat() {
		return numberFormat;
	}

	public String getDisplayValue(Object value) {
		if (value == null) {
			return "";
		}
		if ((numberFormat != null) && (value instanceof Number)) {
			return numberFormat.format(value);
		} else {
			return value.toString();
		}
	}

	/**
	 * Field names are read once from the parser's symbol table and cached.
	 */
	public List getParticipatingFieldNames() {
		if (fieldnames == null) {
			fieldnames = new ArrayList(((Hashtable) parser.getSymbolTable()).keySet());
		}

		return fieldnames;
	}

	/**
	 * Fetches the values of all participating fields of the business object
	 * and returns the value of the parsed expression.
	 * <p/>
	 * If any of the field values are non-Numbers or if the expression contains
	 * string literals, the display values of the fields are used instead.
	 * <p/>
	 * When evaluating numerically, returns null if any participating field
	 * value is null.
	 */
	public Object getValue(BusinessObject businessobject) {
		List fieldnames = getParticipatingFieldNames();

		// A single non-null, non-Number value switches the whole evaluation to display strings.
		boolean computeAsStrings = isStringExpression;

		if (!computeAsStrings) {
			for (int i = 0; i < fieldnames.size(); i++) {
				String fieldname = (String) fieldnames.get(i);
				Object value = businessobject.getFieldValue(fieldname);
				if ((value != null) && (!(value instanceof Number))) {
					computeAsStrings = true;
					break;
				}
			}
		}

		// In numeric mode a null value makes the result null rather than feeding null to the
		// parser.
		if (!computeAsStrings) {
			for (int i = 0; i < fieldnames.size(); i++) {
				String fieldname = (String) fieldnames.get(i);
				Object value = businessobject.getFieldValue(fieldname);
				if (value == null) {
					return null;
				}
			}
		}

		// Variables are rebound on the shared parser for each call, so concurrent evaluations on
		// one instance would overwrite each other.
		for (int i = 0; i < fieldnames.size(); i++) {
			String fieldname = (String) fieldnames.get(i);
			if (computeAsStrings) {
				parser.addVariableAsObject(fieldname, businessobject.getFieldDisplayValue(fieldname));
			} else {
				parser.addVariableAsObject(fieldname, businessobject.getFieldValue(fieldname));
			}
		}

		return parser.getValueAsObject();
	}

	public String getExpression() {
		return expression;
	}
}
