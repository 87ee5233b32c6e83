/*
 * Declares a callback that receives a single name string.
 */
package com.account.client;

public abstract interface NameCallback
{
  public abstract void onName(String name);
}
