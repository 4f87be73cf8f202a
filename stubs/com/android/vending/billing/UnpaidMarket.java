package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Stand-in for the market app (com.android.vending) as the in-app billing service bound by
 * "com.android.vending.billing.MarketBillingService.BIND", first protocol (API_VERSION 1), for one
 * app on the device. It answers as the market does for a user who pays nothing: the checkout screen
 * of a purchase request is left unpaid (RESPONSE_CODE RESULT_USER_CANCELED). Only markPaid, a test's
 * own call, records a payment; the market then tells the app (IN_APP_NOTIFY), hands the signed
 * purchase on GET_PURCHASE_INFORMATION and restores it on RESTORE_TRANSACTIONS. Answers that the
 * market broadcasts go to the app's package as broadcasts.
 */
public final class UnpaidMarket extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_DEVELOPER_ERROR = 5;
	private final Context app;
	private final KeyPair key;
	private long nextId = 1;
	/** Paid orders by item id, and the same orders by the notification id not yet confirmed. */
	private final LinkedHashMap<String, JSONObject> paid = new LinkedHashMap<String, JSONObject>();
	private final HashMap<String, JSONObject> unconfirmed = new HashMap<String, JSONObject>();
	/** Every BILLING_REQUEST received, in order. */
	public final List<String> requests = new ArrayList<String>();

	public UnpaidMarket(Context app) throws Exception {
		this.app = app;
		key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** The user has paid for itemId: the market records the order and notifies the app. */
	public synchronized void markPaid(String itemId) throws Exception {
		String notificationId = "notify-" + nextId++;
		JSONObject order = new JSONObject().put("notificationId", notificationId)
				.put("orderId", "order-" + nextId++).put("packageName", app.getPackageName())
				.put("productId", itemId).put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0);
		paid.put(itemId, order);
		unconfirmed.put(notificationId, order);
		broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
	}

	/** Whether the app has confirmed the notification of itemId's purchase. */
	public synchronized boolean confirmed(String itemId) throws Exception {
		return paid.containsKey(itemId) && !unconfirmed.containsKey(paid.get(itemId).getString("notificationId"));
	}

	public synchronized Bundle sendBillingRequest(Bundle request) {
		String type = request.getString("BILLING_REQUEST");
		requests.add(type);
		Bundle answer = new Bundle();
		long requestId = nextId++;
		if (request.getInt("API_VERSION") != 1 || !app.getPackageName().equals(request.getString("PACKAGE_NAME"))) {
			answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return answer;
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putLong("REQUEST_ID", requestId);
		try {
			if ("REQUEST_PURCHASE".equals(type)) {
				String itemId = request.getString("ITEM_ID");
				Intent checkout = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
						.putExtra("ITEM_ID", itemId);
				answer.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(app, (int) requestId, checkout,
						PendingIntent.FLAG_IMMUTABLE));
				// What the user does on the checkout screen: nothing is paid unless a test paid it.
				respond(requestId, paid.containsKey(itemId) ? RESULT_OK : RESULT_USER_CANCELED);
			} else if ("GET_PURCHASE_INFORMATION".equals(type)) {
				JSONArray orders = new JSONArray();
				for (String id : request.getStringArray("NOTIFY_IDS"))
					if (unconfirmed.containsKey(id))
						orders.put(unconfirmed.get(id));
				sendPurchaseState(request.getLong("NONCE"), orders);
				respond(requestId, RESULT_OK);
			} else if ("CONFIRM_NOTIFICATIONS".equals(type)) {
				for (String id : request.getStringArray("NOTIFY_IDS"))
					unconfirmed.remove(id);
				respond(requestId, RESULT_OK);
			} else if ("RESTORE_TRANSACTIONS".equals(type)) {
				JSONArray orders = new JSONArray();
				for (JSONObject order : paid.values()) {
					JSONObject restored = new JSONObject(order.toString());
					restored.remove("notificationId");
					orders.put(restored);
				}
				if (orders.length() > 0)
					sendPurchaseState(request.getLong("NONCE"), orders);
				respond(requestId, RESULT_OK);
			} else if (!"CHECK_BILLING_SUPPORTED".equals(type)) {
				answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	/** The signed purchase data carries the app's nonce; it is signed with the market's own key. */
	private void sendPurchaseState(long nonce, JSONArray orders) throws Exception {
		String data = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", data)
				.putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
	}

	private void respond(long requestId, int responseCode) {
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId)
				.putExtra("response_code", responseCode));
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
	}
}
