/*
 * Declares a callback that receives a single error message string.
 */
package com.account.client;

public abstract interface ErrorCallback
{
  public abstract void onError(String message);
}
