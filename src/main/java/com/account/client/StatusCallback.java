/*
 * Declares a callback that reports either a success result or a failure code with a message.
 */
package com.account.client;

public abstract interface StatusCallback
{
  public abstract void onSuccess(String result);

  public abstract void onFailure(int code, String message);
}
