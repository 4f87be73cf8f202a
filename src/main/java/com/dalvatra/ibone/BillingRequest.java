/*
 * Base for billing requests sent to the market billing service through BillingService's shared
 * state. queueOrRun tries execute first; if no service is bound, it asks BillingService to connect
 * and parks the request in pendingRequests. A sent request with a non-negative id is stored in
 * sentRequests under that id. Subclasses supply sendRequest and may override handleResponse and
 * onRemoteException.
 */
package com.dalvatra.ibone;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dalvatra.ibone.Consts.ResponseCode;

abstract class BillingRequest {
	private final int startId;
	private long requestId;
	private BillingService service;

	public BillingRequest(BillingService billingService, int startId) {
		this.service = billingService;
		this.startId = startId;
	}

	protected static void logResponse(String method, Bundle bundle) {
		ResponseCode responseCode = Consts.ResponseCode.fromCode(bundle
				.getInt("RESPONSE_CODE"));
		Log.e("BillingService", method + " received " + responseCode.toString());
	}

	public final int getStartId() {
		return this.startId;
	}

	/**
	 * Every request bundle carries the method name, API version 1 and this package's name.
	 */
	protected final Bundle makeRequestBundle(String method) {
		Bundle bundle = new Bundle();
		bundle.putString("BILLING_REQUEST", method);
		bundle.putInt("API_VERSION", 1);
		bundle.putString("PACKAGE_NAME", this.service.getPackageName());

		return bundle;
	}

	protected abstract long sendRequest() throws RemoteException;

	protected void onRemoteException(RemoteException e) {
		BillingService.handleRemoteException();
	}

	protected void handleResponse(ResponseCode responseCode) {
	}

	public final boolean queueOrRun() {
		boolean queued = true;
		// Returns false only when the request could neither run now nor start a connection to be
		// queued for.
		if (!execute()) {
			if (this.service.connectToMarketBilling())
				BillingService.pendingRequests.add(this);
			else
				queued = false;
		}
		
		return queued;
	}

	public final boolean execute() {
		if (BillingService.marketBillingService != null) {
			try {
				requestId = sendRequest();

				// A negative id still counts as sent, but the request is not stored for lookup.
				if (requestId >= 0) {
					BillingService.sentRequests.put(Long.valueOf(requestId),
							this);
				}
				
				return true;
			} catch (RemoteException e) {
				// After a RemoteException, execute falls through to return false, so queueOrRun
				// then tries to connect and queue.
				onRemoteException(e);
			}
		}
		
		return false;
	}
}
