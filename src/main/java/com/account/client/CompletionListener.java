/*
 * Declares a listener given a name, open id, token and token-kind flag.
 */
package com.account.client;

public abstract interface CompletionListener
{
  public abstract void onComplete(String name, String openId, String token, boolean isAuthToken);
}
