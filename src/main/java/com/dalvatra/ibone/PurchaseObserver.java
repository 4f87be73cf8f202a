/*
 * Base for purchase observers: it starts a purchase flow from a PendingIntent and forwards
 * purchase state changes to the thread of the given Handler. The constructor looks up a public
 * startIntentSender method on the activity by reflection. startPurchaseIntent calls that method
 * when it was found and otherwise sends the PendingIntent directly. postPurchaseState wraps its
 * arguments in a PurchaseStateRunnable, which calls onPurchaseStateChanged when the handler runs
 * it.
 */
package com.dalvatra.ibone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class PurchaseObserver
{
  /**
   * Integer.TYPE is primitive int, so the lookup matches startIntentSender(IntentSender, Intent,
   * int, int, int).
   */
  private static final Class[] startIntentSenderParams = new Class[] { IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE };
  private final Activity activity;
  private final Handler handler;
  private Method startIntentSenderMethod;
  /**
   * Refilled in full before each reflective call.
   */
  private Object[] startArgs = new Object[5];
  
  public PurchaseObserver(Activity activity, Handler handler)
  {
    this.activity = activity;
    this.handler = handler;
    try
    {
      this.startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", startIntentSenderParams);
    }
    catch (SecurityException e)
    {
      this.startIntentSenderMethod = null;
    }
    catch (NoSuchMethodException e)
    {
      this.startIntentSenderMethod = null;
    }
  }
  
  final void startPurchaseIntent(PendingIntent pendingIntent, Intent intent)
  {
    // Without the method, PendingIntent.send runs the intent with result code 0.
    if (this.startIntentSenderMethod != null) {
      try
      {
        this.startArgs[0] = pendingIntent.getIntentSender();
        this.startArgs[1] = intent;
        // The three zeros fill flagsMask, flagsValues and extraFlags.
        this.startArgs[2] = Integer.valueOf(0);
        this.startArgs[3] = Integer.valueOf(0);
        this.startArgs[4] = Integer.valueOf(0);
        this.startIntentSenderMethod.invoke(this.activity, this.startArgs);
      }
      catch (Exception e)
      {
        // Failures are only logged; the caller is not told.
        Log.e("PurchaseObserver", "error starting activity", e);
      }
    } else {
      try
      {
        pendingIntent.send(this.activity, 0, intent);
      }
      catch (PendingIntent.CanceledException e)
      {
        Log.e("PurchaseObserver", "error starting activity", e);
      }
    }
  }
  
  final void postPurchaseState(Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String notificationId, boolean restored, String orderId)
  {
    this.handler.post(new PurchaseStateRunnable(this, purchaseState, itemId, purchaseTime, notificationId, restored, orderId));
  }
  
  public abstract void onCheckBillingSupported(boolean supported);
  
  public abstract void onPurchaseStateChanged(Consts.PurchaseState purchaseState, String itemId, String notificationId, boolean restored, String orderId);
  
  public abstract void onRequestPurchaseResponse(RequestPurchaseTask request, Consts.ResponseCode responseCode);
  
  public abstract void onRestoreTransactions(Consts.ResponseCode responseCode);
}
