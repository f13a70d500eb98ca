package com.talnonor.servicemanager;

import com.talnonor.exception.PortalFrameworkNamedException;

/**
* ServiceManagerException - An error raised by the service manager,
* e.g. while looking up or executing a service manager activity.
*/
public class ServiceManagerException extends PortalFrameworkNamedException
{
  /**
   * Constructs ServiceManagerException
   * @param caughtException Exception (or subclass) which is to act as
   * the root exception for this ServiceManagerException.
   */
  public ServiceManagerException(Exception caughtException)
  {
    // Passes the caught exception through as the root exception.
    super(caughtException);
  }

  /**
   * Constructs ServiceManagerException
   * @param detail String (or subclass) which is to provide a message.
   */
  public ServiceManagerException(String detail)
  {
    super(detail);
  }

  /**
   * Constructs a ServiceManagerException object.
   * @param detail a <code>String</code> value
   * @param caughtException an <code>Exception</code> value
   */
  public ServiceManagerException(String detail, Exception caughtException) {
    super(detail, caughtException);
  }
}
