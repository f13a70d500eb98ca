/*
 * Base validator that holds a fixed rule name and leaves building the error message for a business
 * object to subclasses.
 */
package com.talnonor.businessobject;

public abstract class AbstractBusinessObjectValidator implements BusinessObjectValidator {

  public final String validationRuleName;

  public AbstractBusinessObjectValidator(String validationRuleName) {
    this.validationRuleName = validationRuleName;
  }

  public abstract String getValidationError(ServiceableBusinessObject businessObject);

  public String getValidationRuleName() {
    return validationRuleName;
  }

}
