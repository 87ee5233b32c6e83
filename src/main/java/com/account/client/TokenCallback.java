/*
 * Declares a callback that receives a message string through onCode.
 */
package com.account.client;

public abstract interface TokenCallback
{
  public abstract void onCode(String message);
}
