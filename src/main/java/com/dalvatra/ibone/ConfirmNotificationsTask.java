/*
 * Tells the market billing service that the given notification ids have been handled. It sends a
 * CONFIRM_NOTIFICATIONS bundle carrying those ids over the shared static service binding, logs the
 * reply, and returns the reply's REQUEST_ID, or Consts.unsetValue when the reply has none.
 */
package com.dalvatra.ibone;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsTask extends BillingRequest {
    private String[] notifyIds;
	private BillingService billingService;

	public ConfirmNotificationsTask(BillingService billingService, int startId,
            String[] notifyIds) {
        // startId is handed to BillingRequest unchanged.
        super(billingService, startId);
        this.billingService = billingService;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);

        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        logResponse("confirmNotifications", response);
        return response.getLong("REQUEST_ID", Consts.unsetValue);
    }
}
