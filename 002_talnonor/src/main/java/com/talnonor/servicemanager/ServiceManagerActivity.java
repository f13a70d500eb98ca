package com.talnonor.servicemanager;

import com.talnonor.businessobject.BusinessObject;
import com.talnonor.conversation.Conversation;

/**
 * an abstract interface for all server acitivties
 */
public interface ServiceManagerActivity {
  /**
   * execute this activity with the specified context and conversatino
   * @param conversation
   * @param context
   * @return the new context that is the output of the activity
   */
  BusinessObject execute(Conversation conversation, BusinessObject context) throws ServiceManagerException; 
}
