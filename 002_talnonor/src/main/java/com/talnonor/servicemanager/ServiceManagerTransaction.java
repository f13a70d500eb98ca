/*
 * A transaction type whose constructor, commit and rollback do nothing.
 */
package com.talnonor.servicemanager;

public class ServiceManagerTransaction {
  public ServiceManagerTransaction() {}
  public void commit() {}
  public void rollback() {}
}
