/*
 * Declares a callback that receives a JSON string through onToken.
 */
package com.account.client;

public abstract interface TextCallback
{
  public abstract void onToken(String json);
}
