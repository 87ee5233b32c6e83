/*
 * Declares a callback that receives a single URL string.
 */
package com.account.client;

public abstract interface UrlCallback
{
  public abstract void onUrl(String url);
}
