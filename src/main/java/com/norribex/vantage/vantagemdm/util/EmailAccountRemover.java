/*
 * An activity that, when started, removes every account whose name contains ".local" and finishes
 * itself once a removal reports back. A static helper hides the difference between the two
 * AccountManager.removeAccount signatures so one Bundle callback serves both. If no account
 * matches or the scan throws, the activity finishes right away.
 */
package com.norribex.vantage.vantagemdm.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.norribex.vantage.vantagemdm.MyApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class EmailAccountRemover extends Activity {

  /**
   * Captured when the activity object is constructed, so MyApplication must already hold its
   * context by then.
   */
  Context appContext = MyApplication.getAppContext();

  public static void removeEmailAccount (Context context, Account account, Activity activity,
      final AccountManagerCallback<Bundle> completionCallback, Handler handler) {
    // The activity, not the context argument, obtains the AccountManager; the context is used only
    // for logging.
    final AccountManager accountManager = AccountManager.get(activity);
    if (android.os.Build.VERSION.SDK_INT >= 22) {
      // Passing the activity lets the account's authenticator launch any confirmation screen
      // itself; a null handler delivers the callback on the main thread.
      accountManager.removeAccount(account, activity, completionCallback, handler);
      ErrorLogger.getInstance(context)
          .log("[EmailAccountRemover] inside removeAccount() called successfully");
    } else {
      // Before API 22 only the Boolean-result overload exists; its result is adapted below so
      // callers always read KEY_BOOLEAN_RESULT from a Bundle.
      accountManager.removeAccount(account,
              new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                  // The legacy path ignores completion when no callback was given, while the newer
                  // path hands null straight to the platform.
                  if (completionCallback == null) {
                    return;
                  }
                  // Wrap the boolean result into a Bundle as the newer API returns it
                  completionCallback.run(new AccountManagerFuture<Bundle>() {
                    @Override
                    public boolean cancel(boolean mayInterruptIfRunning) {
                      return future.cancel(mayInterruptIfRunning);
                    }

                    @Override
                    public boolean isCancelled() {
                      return future.isCancelled();
                    }

                    @Override
                    public boolean isDone() {
                      return future.isDone();
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public Bundle getResult()
                        throws AuthenticatorException, OperationCanceledException, IOException {
                      Bundle bundle = new Bundle();
                      bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, future.getResult());
                      return bundle;
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public Bundle getResult(long timeout, TimeUnit unit)
                        throws AuthenticatorException, OperationCanceledException, IOException {
                      Bundle bundle = new Bundle();
                      bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                          future.getResult(timeout, unit));
                      return bundle;
                    }
                  });
                }
              }, handler);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    try {
      AccountManager mAccountManager = AccountManager.get(appContext);
      // Accounts of every type visible to the app are listed, so the name test alone decides
      // removal.
      Account[] accounts = mAccountManager.getAccounts();
      boolean found = false;
      for (Account account : accounts) {
        AppLogger.logInfo("[DPCUtil] inside applyAppConfigurations() " + account.name);
        AppLogger.logInfo("[DPCUtil] inside applyAppConfigurations() " + account.type);
        if (account.name.contains(".local")) {
          found = true;
          removeEmailAccount(appContext, account, this,
              new AccountManagerCallback<Bundle>() {
                                            @Override
                                            public void run(
                                                AccountManagerFuture<Bundle> future) {
                                              try {
                                                // The same key is read for both removeAccount paths
                                                // thanks to the adapter in removeEmailAccount.
                                                Boolean isSuccess = future.getResult().getBoolean(
                                                    AccountManager.KEY_BOOLEAN_RESULT);
                                                if (isSuccess) {
                                                  AppLogger.logInfo(
                                                      "[DPCUtil] inside applyAppConfigurations run() success");
                                                  // The activity finishes on the first callback
                                                  // whether removal succeeded or failed; with several
                                                  // matches, later callbacks arrive after it has
                                                  // already finished.
                                                  EmailAccountRemover.this.finish();
                                                } else {
                                                  AppLogger.logInfo(
                                                      "[DPCUtil] inside applyAppConfigurations run() failed");
                                                  EmailAccountRemover.this.finish();
                                                }
                                              } catch (
                                                  OperationCanceledException | IOException |
                                                      AuthenticatorException e) {
                                                AppLogger.logInfo(
                                                    "[DPCUtil] inside applyAppConfigurations run() something went wrong");
                                              }
                                            }
                                          }, null);
        }
      }
      // With no match no callback will ever arrive, so the activity must close here.
      if (!found) {
        this.finish();
      }

    } catch (Exception e) {

      ErrorLogger.getInstance(appContext)
          .log("[EmailAccountRemover] inside onStart() Exception is :" + e.toString());
      this.finish();
    }
  }
}
