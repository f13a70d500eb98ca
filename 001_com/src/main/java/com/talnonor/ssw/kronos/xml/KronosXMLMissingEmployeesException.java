/*
 * Reports a batch of person-number errors from the server as one exception. The message gives the
 * count, and toString adds each error's propertyValue on its own line.
 */
package com.talnonor.ssw.kronos.xml;

public class KronosXMLMissingEmployeesException extends KronosXMLException {

    private final KronosXMLError[] personNumberErrors;
    
    /**
     * The array is stored and returned as given, without a copy, so later changes to it show in
     * toString. A null array fails on its length before anything is stored.
     */
    public KronosXMLMissingEmployeesException(KronosXMLError[] personNumberErrorsPar) {
        super ("The Kronos server has reported that "+
                personNumberErrorsPar.length+" employees as not present in the system");    
        this.personNumberErrors = personNumberErrorsPar;
    }
    
    public KronosXMLError[] getPersonNumberErrors() {
        return this.personNumberErrors;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer(getMessage());
        for (int i=0;i<personNumberErrors.length;i++) {
            sb.append("\n"+personNumberErrors[i].propertyValue);
        }
        return sb.toString();
    }
}
