/*
 * Static relay between the billing code and a single PurchaseObserver. Callers post billing
 * events, and each event is passed on only while an observer is registered; otherwise it is
 * dropped. setListener and clearListener are synchronized, while the post methods read the field
 * without locking.
 */
package com.dalvatra.ibone;

import android.app.PendingIntent;
import android.content.Intent;

import com.dalvatra.ibone.Consts.ResponseCode;

public final class BillingNotifier {
	/**
	 * Only one observer at a time; setting a new one replaces the old one.
	 */
	private static PurchaseObserver listener;

	public static synchronized void clearListener() {
		listener = null;
	}

	public static void forwardIntent(PendingIntent pendingIntent,
			Intent intent) {
		if (listener != null) {
			listener.startPurchaseIntent(pendingIntent, intent);
		}
	}

	public static void postPurchaseState(Consts.PurchaseState purchaseState,
			String s, String s1, long l, String s2, boolean result) {
		if (listener != null) {
			// The arguments are reordered here: s1 moves to the end of the observer call, after s2
			// and result.
			listener.postPurchaseState(purchaseState, s, l, s2, result, s1);
		}
	}

	public static void postRestoreTransactionsResponse(ResponseCode responseCode) {
		if (listener != null) {
			listener.onRestoreTransactions(responseCode);
		}
	}

	public static void postRequestPurchaseResponse(RequestPurchaseTask request,
			ResponseCode responseCode) {
		if (listener != null) {
			listener.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void setListener(PurchaseObserver observer) {
		listener = observer;
	}

	public static void postBillingSupported(boolean supported) {
		if (listener != null) {
			listener.onCheckBillingSupported(supported);
		}
	}
}
