/*
 * Declares the callback through which HttpConnect reports a result code and response.
 */
package com.account.client;

public abstract interface ConnectCallback
{
  public abstract void onResult(HttpConnect connect, Object tag, int code, String response);
}
