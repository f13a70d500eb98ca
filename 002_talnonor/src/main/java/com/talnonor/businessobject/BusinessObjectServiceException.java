package com.talnonor.businessobject;

import com.talnonor.exception.PortalFrameworkNamedException;

/**
 * This exception is thrown when an error occurs
 * in the execution of a BusinessObjectService
 */
public class BusinessObjectServiceException extends PortalFrameworkNamedException {
    /**
     * Constructor which takes a message.
     * @param msg Text description of exception.
     */
    public BusinessObjectServiceException(String msg) {
        // A message with no cause; the cause passed on is null.
        this(msg, null);
    }

    /**
     * Constructor which takes a message and an Exception object.  This
     * implies that the BusinessObjectServiceException wraps another exception.
     * @param msg Text description of exception.
     * @param e Exception object that is the first cause of the error.
     */
    public BusinessObjectServiceException(String msg, Exception e) {
        super(msg, e);
    }

    /**
     * Constructor that only take an Exception object.
     * @param e Exception object that is the first cause of the error.
     */
    public BusinessObjectServiceException(Exception e) {
        // A cause with no message; the message passed on is null.
        this(null, e);
    }
}
