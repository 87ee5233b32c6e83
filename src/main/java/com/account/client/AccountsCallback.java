/*
 * Declares a callback that receives an array of Android accounts.
 */
package com.account.client;

import android.accounts.Account;

public abstract interface AccountsCallback
{
  public abstract void onAccounts(Account[] accounts);
}
