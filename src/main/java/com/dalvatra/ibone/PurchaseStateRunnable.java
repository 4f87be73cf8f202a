/*
 * Carries one purchase state change to the observer's handler thread. run passes the state, item
 * id, notification id, allowed flag and order id to onPurchaseStateChanged, where allowed arrives
 * as the restored argument.
 */
package com.dalvatra.ibone;

final class PurchaseStateRunnable
  implements Runnable
{
  private PurchaseObserver purchaseObserver;
  private final String itemId;
  private final int count;
  private final boolean allowed;
  private final Consts.PurchaseState s_state;
  private final long purchaseTime;
  private final String notificationId;
  private final String orderId;
  
  PurchaseStateRunnable(PurchaseObserver observer, Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String notificationId, boolean allowed, String orderId)
  {
    this.purchaseObserver = observer;
    this.s_state = purchaseState;
    this.itemId = itemId;
    this.count = 1;
    this.purchaseTime = purchaseTime;
    this.notificationId = notificationId;
    // Holds the restored flag given to postPurchaseState.
    this.allowed = allowed;
    this.orderId = orderId;
  }
  
  @Override
  public final void run()
  {
    this.purchaseObserver.onPurchaseStateChanged(this.s_state, this.itemId, this.notificationId, this.allowed, this.orderId);
  }
}
