package com.dalvatra.ibone;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * The purchase request for one item; the observer reports it by its item id.
 */
final class RequestPurchaseTask extends BillingRequest {
	final String itemId;

	RequestPurchaseTask(BillingService billingService, String itemId) {
		super(billingService, -1);
		this.itemId = itemId;
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemId);
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		// The market's checkout screen is started from the observer's activity.
		BillingNotifier.forwardIntent((PendingIntent) response.getParcelable("PURCHASE_INTENT"), new Intent());
		return response.getLong("REQUEST_ID", Consts.unsetValue);
	}

	@Override
	protected final void handleResponse(Consts.ResponseCode responseCode) {
		BillingNotifier.postRequestPurchaseResponse(this, responseCode);
	}
}
