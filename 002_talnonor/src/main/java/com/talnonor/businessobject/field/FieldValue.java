/*
 * Holds one field's current and previous value, a cached validity flag and the validation messages
 * gathered for it. The flag has three states: null means not yet determined, while
 * updateAndReturnValidFlag sets true or false from whether any message was recorded. setValue and
 * clearValidation reset the flag to null, so the next validity check runs validation again.
 */
package com.talnonor.businessobject.field;

import com.talnonor.businessobject.Field;

import java.io.Serializable;
import java.util.ArrayList;

public class FieldValue implements Serializable {
  private final Field parentField;
  private Object value;
  private Object previousValue;
  private Boolean valid;
  /**
   * Created on the first message; errors (severity 1) and warnings (severity 2) share this list.
   */
  private ArrayList validationErrors;

  public FieldValue(Field field) {
    this(field, null);
  }

  public FieldValue(Field field, Object initialValue) {
    this.parentField = field;
    this.value = initialValue;
  }

  /**
   * With no parent field, getFieldName returns null and toString prints "null: value".
   */
  public FieldValue(Object initalValue) {
    this(null, initalValue);
  }

  public void addValidationError(String message) {
    if (this.validationErrors == null) {
      this.validationErrors = new java.util.ArrayList(1);
    }

    // severity 1: error
    this.validationErrors.add(new ValidationError(this, 1, message));
  }

  public void addValidationWarning(String message) {
    if (this.validationErrors == null) {
      this.validationErrors = new java.util.ArrayList(1);
    }

    // severity 2: warning
    this.validationErrors.add(new ValidationError(this, 2, message));
  }

  public void clearValidation() {
    if (this.validationErrors != null) {
      this.validationErrors.clear();
    }

    // A null flag makes FieldDefinition.isValid revalidate on its next call.
    this.valid = null;
  }

  public final String getFieldName() {
    // Values built without a parent field have no field name.
    return this.getParentField() == null ? null : this.getParentField().getName();
  }

  public final Field getParentField() {
    return parentField;
  }

  public Object getPreviousValue() {
    return previousValue;
  }

  public Boolean getValid() {
    return valid;
  }

  /**
   * When nothing is recorded, a new empty list is returned, so adding to it stores nothing here.
   */
  public ArrayList getValidationErrors() {
    if (this.validationErrors == null) {
      return new java.util.ArrayList(0);
    }

    return this.validationErrors;
  }

  public Object getValue() {
    return value;
  }

  public boolean hasFailedValidation() {
    if (this.validationErrors == null || this.validationErrors.size() <= 0) {
      return false;
    }

    return true;
  }

  void invalidate() {
    this.valid = null;
  }

  public void setValue(Object newValue) {
    this.invalidate();
    this.previousValue = this.value;
    this.value = newValue;
  }

  public String toString() {
    return "" + this.getFieldName() + ": " + this.getValue();
  }

  boolean updateAndReturnValidFlag() {
    // Warnings count as failures too, since they share the list: one warning alone yields false.
    this.valid = new Boolean(this.validationErrors == null || this.validationErrors.size() == 0);

    return this.valid;
  }
}
