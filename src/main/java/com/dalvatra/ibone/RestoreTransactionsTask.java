/*
 * Billing request that sends RESTORE_TRANSACTIONS with a fresh nonce. Its RESPONSE_CODE result is
 * posted through BillingNotifier, and a failed remote call drops the nonce again.
 */
package com.dalvatra.ibone;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the market to send again every purchase made with this account.
 */
final class RestoreTransactionsTask extends BillingRequest {
	private long nonce;

	RestoreTransactionsTask(BillingService billingService) {
		super(billingService, -1);
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		// Stored so that onRemoteException can remove this send's nonce after the base class's
		// handling.
		nonce = PurchaseVerifier.generateNonce();
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
		logResponse("restoreTransactions", response);
		return response.getLong("REQUEST_ID", Consts.unsetValue);
	}

	@Override
	protected final void onRemoteException(RemoteException e) {
		super.onRemoteException(e);
		PurchaseVerifier.removeNonce(nonce);
	}

	@Override
	protected final void handleResponse(Consts.ResponseCode responseCode) {
		BillingNotifier.postRestoreTransactionsResponse(responseCode);
	}
}
