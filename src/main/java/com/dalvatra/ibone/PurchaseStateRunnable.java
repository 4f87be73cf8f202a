package com.dalvatra.ibone;

/**
 * Carries one purchase-state change to the observer, run on the handler's thread.
 */
final class PurchaseStateRunnable
  implements Runnable
{
  private PurchaseObserver purchaseObserver;
  private final String itemId;
  private final int count;
  private final boolean restored;
  private final Consts.PurchaseState purchaseState;
  private final long purchaseTime;
  private final String notificationId;
  private final String orderId;
  
  PurchaseStateRunnable(PurchaseObserver observer, Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String notificationId, boolean restored, String orderId)
  {
    this.purchaseObserver = observer;
    this.purchaseState = purchaseState;
    this.itemId = itemId;
    this.count = 1;
    this.purchaseTime = purchaseTime;
    this.notificationId = notificationId;
    this.restored = restored;
    this.orderId = orderId;
  }
  
  @Override
  public final void run()
  {
    // SongPackPurchaseObserver uses restored to tell new purchases from restores.
    this.purchaseObserver.onPurchaseStateChanged(this.purchaseState, this.itemId, this.notificationId, this.restored, this.orderId);
  }
}
