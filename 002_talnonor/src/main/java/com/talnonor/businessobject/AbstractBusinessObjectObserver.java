/*
 * Base observer that can record the names of the fields it watches and leaves
 * receiveChangeNotification to subclasses.
 */
package com.talnonor.businessobject;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractBusinessObjectObserver implements BusinessObjectObserver {

  /**
   * Stays null with the no-argument constructor or a null array. Duplicate names collapse into one
   * entry.
   */
  Set observedFieldNames;

  public AbstractBusinessObjectObserver() {
    // no op unless subclassed with a constructor defined
  }
  
  public AbstractBusinessObjectObserver(String[] observedFieldsArray) {
    if (observedFieldsArray == null) return;
    observedFieldNames = new HashSet(observedFieldsArray.length);
    for (int i = 0; i < observedFieldsArray.length; i++) {
      observedFieldNames.add(observedFieldsArray[i]);
    }
  }

  public abstract void receiveChangeNotification(BusinessObject changedBO, String changedFieldName);

  public Set getObservedFieldNames() {
    return observedFieldNames;
  }

}
