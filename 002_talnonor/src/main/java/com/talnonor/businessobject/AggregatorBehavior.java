/*
 * Builds summary field definitions for an aggregator behavior: totals, averages and string
 * summaries. Each definition draws its values from the same-named field across the aggregators,
 * leafNodes and outOfScopeLeafNodes collections. Each one is registered through the base class's
 * addField, always with false.
 */
package com.talnonor.businessobject;

import com.talnonor.businessobject.field.NumberSummaryFieldDefinition;
import com.talnonor.businessobject.field.StringSummaryFieldDefinition;

public class AggregatorBehavior extends BusinessObjectBehavior {

	AggregatorBehavior(String businessObjectName) {
		super(5, businessObjectName);
	}

	/**
	 * The one-argument forms of addAverage and addTotal pass the pattern #######0.00, so a value
	 * of 3.5 displays as 3.50.
	 */
	public void addAverage(String fieldName) {
		// Default number format
		addAverage(fieldName, "#######0.00");
	}

	public void addAverage(String fieldName, String numberFormat) {
		// Summary type 2: average
		NumberSummaryFieldDefinition def = new NumberSummaryFieldDefinition(
				fieldName, 2, new String[] {
						"aggregators", "leafNodes", "outOfScopeLeafNodes" },
				fieldName, numberFormat);
		super.addField(def, false);
	}

	public void addStringSummary(String fieldName) {

		StringSummaryFieldDefinition def = new StringSummaryFieldDefinition(
				fieldName, new String[] { "aggregators", "leafNodes",
						"outOfScopeLeafNodes" }, fieldName);

		super.addField(def, false);

	}

	public void addTotal(String fieldName) {
		// Default number format
		addTotal(fieldName, "#######0.00");
	}

	public void addTotal(String fieldName, String numberFormat) {
		// Summary type 1: total
		NumberSummaryFieldDefinition def = new NumberSummaryFieldDefinition(
				fieldName, 1, new String[] {
						"aggregators", "leafNodes", "outOfScopeLeafNodes" },
				fieldName, numberFormat);
		super.addField(def, false);
	}
}
