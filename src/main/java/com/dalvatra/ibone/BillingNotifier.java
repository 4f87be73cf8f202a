package com.dalvatra.ibone;

import android.app.PendingIntent;
import android.content.Intent;

import com.dalvatra.ibone.Consts.ResponseCode;

public final class BillingNotifier {
	private static PurchaseObserver listener;

	public static synchronized void clearListener() {
		listener = null;
	}

	public static void forwardIntent(PendingIntent pendingintent,
			Intent intent) {
		if (listener != null) {
			listener.startPurchaseIntent(pendingintent, intent);
		}
	}

	public static void postPurchaseState(Consts.PurchaseState purchaseState,
			String s, String s1, long l, String s2, boolean result) {
		if (listener != null) {
			listener.postPurchaseState(purchaseState, s, l, s2, result, s1);
		}
	}

	public static void postResponseCode(ResponseCode responseCode) {
		if (listener != null) {
			listener.onRestoreTransactions(responseCode);
		}
	}

	public static void postNotificationResponse(NotificationRequest request,
			ResponseCode responseCode) {
		if (listener != null) {
			listener.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void setListener(PurchaseObserver purchaseobserver) {
		listener = purchaseobserver;
	}

	public static void postStatus(boolean status) {
		if (listener != null) {
			listener.onCheckBillingSupported(status);
		}
	}
}
