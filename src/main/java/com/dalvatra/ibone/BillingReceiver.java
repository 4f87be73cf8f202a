package com.dalvatra.ibone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the market's billing broadcasts (IN_APP_NOTIFY, PURCHASE_STATE_CHANGED, RESPONSE_CODE)
 * and hands each, with its extras, to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent.getAction());
		service.setClass(context, BillingService.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
