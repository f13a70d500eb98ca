/*
 * Base service that holds a fixed name, returned by getName, and leaves execute to subclasses.
 */
package com.talnonor.businessobject;

public abstract class AbstractBusinessObjectService implements BusinessObjectService {

  public final String name;

  public AbstractBusinessObjectService(String name) {
    this.name = name;
  }

  public abstract Object execute(BusinessObject businessObject) throws BusinessObjectServiceException;

  public String getName() {
    return name;
  }
}
