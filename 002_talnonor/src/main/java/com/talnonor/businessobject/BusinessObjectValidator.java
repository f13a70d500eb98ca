package com.talnonor.businessobject;

/**
 * This class, which is implemented by BusinessObjectServices that do
 * validation, is an interface that can be implemented by a Service to enable the
 * validation of that service by checking a business object against the rules of
 * the service. This interface allows a data portal to determine which services can
 * be called on a business object.
 */
public interface BusinessObjectValidator {
    /**
     * Gets the name of the rule used in the validation.
     * @return rule name
     */
    public String getValidationRuleName();
    /**
     * Analyze the fields of this business object according to the rules of the
     * service, returning a String description of any problems. The fields looked
     * at should conform to the requirements of the
     * service.
     *
     * @param bo The business object to perform the analysis
     * @return The validation error, or null for no problems
     */
    public String getValidationError(ServiceableBusinessObject bo);
}
