/*
 * Asks the market billing service whether in-app billing is supported and posts the yes/no answer
 * through BillingNotifier. It sends a CHECK_BILLING_SUPPORTED bundle over the shared static
 * service binding and returns Consts.unsetValue in place of a request id.
 */
package com.dalvatra.ibone;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckBillingSupportedTask extends BillingRequest {
    private BillingService billingService;
	public CheckBillingSupportedTask(BillingService billingService) {
        super(billingService, -1);
        this.billingService = billingService;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        
        int responseCode = response.getInt("RESPONSE_CODE");
        // Only a code whose ordinal equals RESULT_OK counts as supported; every other code reports
        // false.
        boolean billingSupported = (responseCode == Consts.ResponseCode.RESULT_OK.ordinal());

        // Report whether billing is supported.
        BillingNotifier.postBillingSupported(billingSupported);
        return Consts.unsetValue;
    }
}
