package com.talnonor.businessobject;

import com.talnonor.businessobject.field.FormulaFieldDefinition;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The FormulaField is used to implement a field whose value is calculated using a formula.
 * If the formula uses any fields, the formula field registers itself as an observer of
 * its parent business object, so changes to those fields cause the formula to be
 * recalculated the next time the value is needed.
 */
public class FormulaField extends Field
	implements BusinessObjectObserver
{
	/**
	 * Used to indicate that the values of the fields used
	 * in the formula have changed.
	 */
	private boolean needsToRecalculate = true;


	FormulaField(FieldSubSystem fieldSubSystem, FormulaFieldDefinition formulaFieldDefinition)
	{
		super(fieldSubSystem, formulaFieldDefinition);
		// Calculated at construction, so the first read needs no recalculation when the dependant
		// fields are already valid.
		this.executeFormula();

		if (this.getObservedFieldNames() != null)
		{
			// Formulas that use no fields never register and are never flagged by change
			// notifications.
			this.getParentBusinessObject().addObserver(this);
		}
	}


	/**
	 * Returns null, since there is no conversion for a formula.
	 * @param valueToConvert The value to convert.
	 * @return Always returns <code>null</code>.
	 */
	public Object convertValueToFieldType(Object valueToConvert)
	{
		return null;
	}


	public static final FormulaField createField(FieldSubSystem subSystem, FormulaFieldDefinition fieldDefinition)
	{
		return new FormulaField(subSystem, fieldDefinition);
	}


	/**
	 * Executes this field's formula and stores the result in the field.
	 */
	private void executeFormula()
	{
		FormulaFieldDefinition formulaDefintion = (FormulaFieldDefinition)this.getFieldDefinition();

		// When dependants are not valid the value becomes null and recalculation stays pending, so
		// the next read tries again.
		if (formulaDefintion.dependantFieldsAreValid(this.getFieldValue()))
		{
			this.getFieldValue().setValue(
				this.getFormulaFieldDefinition().getFormula().getValue(this.getParentBusinessObject()));
			this.needsToRecalculate = false;
		}
		else
		{
			// Clear the value and keep the recalculation pending.
			this.getFieldValue().setValue(null);
			this.needsToRecalculate = true;
		}

		// Validation runs on every execution, including the null result.
		this.executeValidation();
	}

	/**
	 * Returns the FormulaFieldDefinition for this field.
	 */
	FormulaFieldDefinition getFormulaFieldDefinition()
	{
		return (FormulaFieldDefinition)super.getFieldDefinition();
	}


	/**
	 * Gets the set of fields that participate in this formula.
	 * @return The set of fields that participate in this formula.
	 */
	public Set getObservedFieldNames()
	{
		List participatingFields = this.getFormulaFieldDefinition().getFormula().getParticipatingFieldNames();
		if (participatingFields == null || participatingFields.size() == 0)
		{
			// Null rather than an empty set signals a formula that uses no fields.
			return null;
		}
		else
		{
			return new HashSet(participatingFields);
		}
	}


	/**
	 * Gets the value of this field. If the fields participating in this
	 * formula have been updated since the last time the formula was
	 * executed, then the formula is re-executed before returning the
	 * value.
	 *
	 * @return	The result of the calculated value
	 */
	public Object getValue()
	{
		if (this.needsToRecalculate)
		{
			this.executeFormula();
		}
		return super.getValue();
	}


	/**
	 * Determines if the value has changed. A change in any of the observed
	 * fields marks this field as changed too.
	 */
	public boolean hasChanged()
	{
		if (super.hasChanged())
		{
			return true;
		}
		// Determine which fields are being observed.
		if (this.getObservedFieldNames() == null)
		{
			// A formula without observed fields always reports itself as changed.
			return true;
		}
		// Iterate through each observed field name.
		Iterator fieldnames = this.getObservedFieldNames().iterator();
		while (fieldnames.hasNext())
		{
			Field field = this.getParentBusinessObject().getField((String)fieldnames.next());
			if (field != null)
			{
				if (field.hasChanged())
				{
					// This field has changed. Update this field.
					this.setChanged(true);
					return super.hasChanged();
				}
			}
		}
		return super.hasChanged();
	}


	/**
	 * Used to process update notifications from observed business
	 * objects. This flags the field for recalculation, which happens
	 * whenever the field is next accessed.
	 * @param object The observed business object.
	 * @param changedFieldName The name of the observed field.
	 */
	public void receiveChangeNotification(BusinessObject object, String changedFieldName)
	{
		// The value passed is ignored; this only marks the formula stale and forwards
		// notification, skipping this field as an observer to avoid notifying itself.
		this.setValue(null, this);
	}


	/**
	 * This gets called from receiveChangeNotification after it received
	 * a notification that said that an observed field has changed. Thus, we
	 * flag the needsToRecalculate flag and then notify any observers which is
	 * different than the regular Field.
	 *
	 * @param	value				The new value (not used since we're doing a
	 * 								lazy, "call it when I need it" evaluation)
	 * @param	observerToIgnore	The observer to ignore unless it is
	 * 								<code>null</code> which means everyone will
	 * 								be notified
	 */
	public void setValue( Object value, BusinessObjectObserver observerToIgnore )
	{
		// Let the lazy evaluation know to call this if we need to recalculate
		this.needsToRecalculate = true;

		// Notify observers
		this.executeObservers( observerToIgnore );
	}


	/**
	 * This is used to check for validation.  Since the validation and the executing
	 * of the formula are lazy, sometimes a formula field will try to check for
	 * validation while internally we know we need to recalculate.  Thus, go ahead
	 * and recalculate first!
	 *
	 * @return Returns the validation state
	 */
	public boolean isValid()
	{
		if (this.needsToRecalculate)
		{
			// Recalculating first keeps validation from judging a stale value.
			executeFormula();
		}

		return super.isValid();
	}


	/**
	 * This is to indicate if we need to recalculate for the next getValue or
	 * isValid request.
	 *
	 * @return The value of where or not we need to recalculate
	 */
	public boolean needsToRecalculate()
	{
		return this.needsToRecalculate;
	}


	/**
	 * Clears the field validation and flags the formula for recalculation.
	 */
	public void clearValidation()
	{
		super.clearValidation();

		// Cleared validation is rebuilt by the next read or validity check through executeFormula.
		this.needsToRecalculate = true;
	}

}
