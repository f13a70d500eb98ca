package com.talnonor.businessobject.field;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.businessobject.BusinessObjectFormula;
import com.talnonor.businessobject.ExpressionFormula;
import com.talnonor.businessobject.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructors may leave the formula null. Methods that read getFormula need one set first,
 * through setFormula or a String default.
 */
public class FormulaFieldDefinition
      extends FieldDefinition {
  private BusinessObjectFormula formula;

  public FormulaFieldDefinition(String name, BusinessObjectFormula formula) {
    super(name);
    this.formula = formula;
  }

  public FormulaFieldDefinition(String name, String expression) {
    this(name, expression, null);
  }

  /**
   * makes a FormulaField without a formula; one can be supplied
   * later through setFormula or a String default value.
   */
  public FormulaFieldDefinition(String name) {
    this(name, null, null);
  }

  public FormulaFieldDefinition(String name, String expression, String numberFormat) {
    super(name);
    if (expression != null) {
      this.formula = new ExpressionFormula(expression, numberFormat);
    }
  }

  /**
   * Returns the display value of the supplied value as rendered by
   * the formula, or "" for null.
   */
  public String getDisplayStringValue(Object value) {
    if (value == null) {
      return "";
    }

    return getFormula().getDisplayValue(value);
  }

  public final BusinessObjectFormula getFormula() {
    return formula;
  }

  public boolean isValid(FieldValue fieldValue) {
    if (!this.dependantFieldsAreValid(fieldValue)) {
      return false;
    }

    return super.isValid(fieldValue);
  }

  public boolean dependantFieldsAreValid(FieldValue fieldValue) {
    java.util.List fieldnames = this.getFormula().getParticipatingFieldNames();

    // With no formula field list or no parent context, dependencies count as valid.
    if (fieldnames == null || fieldValue.getParentField() == null) {
      return true;
    }

    BusinessObject parent = fieldValue.getParentField().getParentBusinessObject();

    if (parent == null) {
      return true;
    }

    String fieldname;
    Field field;

    for (int i = 0; i < fieldnames.size(); i++) {
      fieldname = (String) fieldnames.get(i);

      // A participating field missing from the parent counts as invalid, just like an invalid one.
      if ( (field = parent.getField(fieldname)) == null) {
        return false;
      }

      if (!field.isValid()) {
        return false;
      }
    }

    return true;
  }

  /**
   * return all participating fields that are invalid/not present
   * as Validation Errors, followed by the validation errors of
   * the fieldValue itself. Override this method to provide
   * custom or localized messages.
   *
   * @param fieldValue FieldValue
   * @return ArrayList
   */
  public java.util.ArrayList getValidationErrors(FieldValue fieldValue) {
    java.util.List fieldnames = getFormula().getParticipatingFieldNames();

    // Without a parent context only the value's own validation errors are returned.
    if (fieldnames == null || fieldValue.getParentField() == null) {
      return new java.util.ArrayList(super.getValidationErrors(fieldValue));
    }

    BusinessObject parent = fieldValue.getParentField().getParentBusinessObject();

    if (parent == null) {
      return new java.util.ArrayList(super.getValidationErrors(fieldValue));
    }
    // Dependency errors come first, then the value's own validation errors.
    java.util.ArrayList errorList = new java.util.ArrayList(fieldnames.size());
    String fieldname;
    Field field;

    for (int i = 0; i < fieldnames.size(); i++) {
      fieldname = (String) fieldnames.get(i);

      if ( (field = parent.getField(fieldname)) == null) {
        errorList.add(new ValidationError(
              fieldValue,
              1,
              "Formula relies on field " + fieldnames.get(i) + " which is not present in parent BusinessObject"));
      } else if (!field.isValid()) {
        errorList.add(new ValidationError(
              fieldValue,
              1,
              "Formula relies on field " + fieldnames.get(i) + " which is currently invalid"));
      }
    }
    //add Custom Validation Errors and field restrictions
    errorList.addAll(super.getValidationErrors(fieldValue));

    return errorList;
  }

  /**
   * Formulas, and all subtypes since they all inherit off of
   * this class, are not editable. Subclasses whose values should
   * be editable may override this.
   */
  public boolean isEditable() {
    return false;
  }

  /**
   * returns the expression of the ExpressionFormula, so that
   * Formula Field Defs that are of ExpressionFormula
   * type can be serialized back out into
   * new Formula Field Definitions. Note this only works for
   * ExpressionFormulas (subclasses would be ok as
   * well); if the Formula Field Def uses some other type of
   * BusinessObjectFormula, null is returned.
   */
  public String getDefinitionMetaData() {
    if (formula instanceof ExpressionFormula) {
      ExpressionFormula expression = (ExpressionFormula) formula;
      // An expression a+b yields expression="a+b". Quotes inside the expression are not escaped.
      return "expression=\"" + expression.getExpression() + "\"";
    }

    return null;
  }

  /**
   * overridden to turn the default into an ExpressionFormula if
   * it is in the form of a string
   */
  public void setDefaultValue(Object defaultValue) {
    // A String default replaces the formula, built with whatever mask is current at this point.
    super.setDefaultValue(defaultValue);
    if (defaultValue instanceof String) {
      formula = new ExpressionFormula( (String) defaultValue, getFormatMask());
    }
  }

  /**
   * overridden as in the setDefaultValue method: if the default
   * is a string, the ExpressionFormula is rebuilt with the new
   * formatMask
   */
  public void setFormatMask(String formatMask) {
    super.setFormatMask(formatMask);
    if(getDefaultValue() instanceof String) {
      // The formula is rebuilt so the new mask takes effect on a String default already set.
      formula = new ExpressionFormula((String)getDefaultValue(), formatMask);
    }
  }

  public void setFormula(BusinessObjectFormula formula) {
    this.formula = formula;
  }
}
