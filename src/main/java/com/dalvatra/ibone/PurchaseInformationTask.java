/*
 * Billing request for one notification id. sendRequest builds a GET_PURCHASE_INFORMATION bundle
 * with a fresh nonce and the id, and returns the market's REQUEST_ID, or Consts.unsetValue when
 * the response lacks one.
 */
package com.dalvatra.ibone;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the market for the purchase behind an IN_APP_NOTIFY; the answer comes as
 * PURCHASE_STATE_CHANGED carrying the nonce sent here.
 */
final class PurchaseInformationTask extends BillingRequest {
	private long nonce;
	private String[] notifyIds;

	PurchaseInformationTask(BillingService billingService, int startId, String notifyId) {
		super(billingService, startId);
		this.notifyIds = new String[] { notifyId };
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		// Kept in the field so that, when the remote call fails, onRemoteException can pass this
		// same nonce to removeNonce.
		nonce = PurchaseVerifier.generateNonce();
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		logResponse("getPurchaseInformation", response);
		return response.getLong("REQUEST_ID", Consts.unsetValue);
	}

	@Override
	protected final void onRemoteException(RemoteException e) {
		super.onRemoteException(e);
		PurchaseVerifier.removeNonce(nonce);
	}
}
