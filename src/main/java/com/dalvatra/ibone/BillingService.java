package com.dalvatra.ibone;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import com.android.vending.billing.IMarketBillingService;

/**
 * Talks to the market's billing service. The activity keeps one instance, given its context, to
 * send requests; the market's broadcasts reach a started instance through BillingReceiver. The
 * connection and the request tables are static, so both instances share them.
 */
public class BillingService extends Service implements ServiceConnection {
	static IMarketBillingService marketBillingService;
	/** Requests waiting for the connection, run in order once it is made. */
	static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	/** Sent requests by the request id the market gave; its RESPONSE_CODE broadcast finds them here. */
	static HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

	public final void setContext(Context context) {
		attachBaseContext(context);
	}

	final boolean connectToMarketBilling() {
		Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
		intent.setPackage("com.android.vending");
		return bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public final boolean checkBillingSupported() {
		return new CheckBillingSupportedTask(this).queueOrRun();
	}

	public final boolean requestPurchase(String itemId) {
		return new RequestPurchaseTask(this, itemId).queueOrRun();
	}

	public final boolean restoreTransactions() {
		return new RestoreTransactionsTask(this).queueOrRun();
	}

	public final void unbind() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// never bound: nothing to release
		}
	}

	static void handleRemoteException() {
		marketBillingService = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs what BillingReceiver passed on from the market.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		String action = intent.getAction();
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			new PurchaseInformationTask(this, startId, intent.getStringExtra("notification_id")).queueOrRun();
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			purchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"), intent.getStringExtra("inapp_signature"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			long requestId = intent.getLongExtra("request_id", Consts.unsetValue);
			BillingRequest request = sentRequests.remove(requestId);
			if (request != null)
				request.handleResponse(Consts.ResponseCode.fromCode(intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal())));
		}
	}

	private void purchaseStateChanged(int startId, String signedData, String signature) {
		ArrayList<Purchase> purchases = PurchaseVerifier.verifySignedData(signedData, signature);
		if (purchases == null)
			return;
		ArrayList<String> notifyIds = new ArrayList<String>();
		for (Purchase purchase : purchases) {
			if (purchase.notificationId != null)
				notifyIds.add(purchase.notificationId);
			BillingNotifier.postPurchaseState(purchase.state, purchase.productId, purchase.orderId,
					purchase.purchaseTime, purchase.notificationId, purchase.verified);
		}
		if (!notifyIds.isEmpty())
			new ConfirmNotificationsTask(this, startId, notifyIds.toArray(new String[notifyIds.size()])).queueOrRun();
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		marketBillingService = IMarketBillingService.Stub.asInterface(service);
		BillingRequest request;
		while ((request = pendingRequests.peek()) != null && request.execute())
			pendingRequests.remove();
	}

	public void onServiceDisconnected(ComponentName name) {
		marketBillingService = null;
	}
}
