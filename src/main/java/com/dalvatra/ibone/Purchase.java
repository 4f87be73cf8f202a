/*
 * Mutable value holder for one purchase, filled by PurchaseVerifier from a single order entry in
 * signed billing data.
 */
package com.dalvatra.ibone;

/**
 * Represents an in-app billing purchase.
 */
public final class Purchase {
    public Consts.PurchaseState state;
    public String notificationId;
    public String productId;
    public String orderId;
    public long purchaseTime;
    public String developerPayload;
    /**
     * Set only when the server's transaction list has a transaction for this purchase's product
     * that reports a transaction time.
     */
    public boolean verified;

    public Purchase(Consts.PurchaseState purchaseState, String notificationId, String productId,
            String orderId, long purchaseTime, String developerPayload, boolean verified) {
        this.state = purchaseState;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.verified = verified;
    }

}
