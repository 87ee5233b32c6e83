/*
 * Declares a callback that receives a single id string.
 */
package com.account.client;

public abstract interface IdCallback
{
  public abstract void onId(String id);
}
