/*
 * Issues random nonces for billing requests and checks the signed purchase data that comes back
 * with them. verifySignedData parses the JSON and rejects data whose nonce was never issued. It
 * then posts the data and signature as form fields to a server and turns each order into a
 * Purchase. A Purchase is marked verified when the server reports a transaction for its product.
 * The nonce set is static and shared by all callers, and a nonce is removed only after every order
 * parses.
 */
package com.dalvatra.ibone;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class PurchaseVerifier {

    // Nonces generated for pending requests; removed once their response is verified.
    private static final SecureRandom random = new SecureRandom();
    private static HashSet<Long> usedNonces = new HashSet<Long>();

    /**
     * Returns a fresh random long and records it, so that a later verifySignedData call accepts
     * data carrying this nonce.
     */
    public static long generateNonce() {
        long nonce = random.nextLong();
        usedNonces.add(nonce);
        return nonce;
    }

    public static ArrayList<Purchase> verifySignedData(String data, String signature) {
        ArrayList<Purchase> purchases = null;
        if (data == null) {
            Log.e("Security", "data is null");
            return purchases;
        }

        JSONObject json = null;
        long nonce = 0;
        try {
            json = new JSONObject(data);
            // optLong yields 0 when "nonce" is absent or not numeric, so such data passes the
            // check below only if 0 was issued.
            nonce = json.optLong("nonce");
        } catch (JSONException e) {
            return purchases;
        }

        // An unknown nonce returns null, the same result as null or unparsable data, so callers
        // cannot tell these cases apart.
        if (!usedNonces.contains(nonce)) {
            return purchases;
        }

        // Send the signed data and its signature to the server for validation.
        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.add("data", data);
        params.add("sig", signature);
        String url = ApiRequestSigner.appendApiKey(App.getAppContext(), "https://billing.example/google_transactions.xml");

        // The true argument adds Spring's default message converters, which decode the server
        // response into GoogleTransactionList.
        RestTemplate template = new RestTemplate(true);
        // This POST blocks until the server answers, so the method cannot be called on Android's
        // main thread.
        GoogleTransactionList transactions = template.postForObject(url, params,
                GoogleTransactionList.class);

        JSONArray orders = json.optJSONArray("orders");
        int numTransactions = 0;
        // A missing or non-array "orders" value produces an empty list rather than null, and the
        // nonce is still removed.
        if (orders != null) {
            numTransactions = orders.length();
        }
        purchases = new ArrayList<Purchase>();
        for (int i = 0; i < numTransactions; i++) {
            try {
                JSONObject jElement = orders.getJSONObject(i);
                int response = jElement.getInt("purchaseState");
                Consts.PurchaseState purchaseState = Consts.PurchaseState.fromCode(response);
                String productId = jElement.getString("productId");
                String packageName = jElement.getString("packageName");
                long purchaseTime = jElement.getLong("purchaseTime");
                // orderId defaults to "" and developerPayload to null when absent. productId,
                // packageName and purchaseTime are required, and a missing one throws
                // JSONException.
                String orderId = jElement.optString("orderId", "");
                String notificationId = null;
                if (jElement.has("notificationId")) {
                    notificationId = jElement.getString("notificationId");
                }
                String developerPayload = jElement.optString("developerPayload", null);

                // The purchase counts as verified if the server knows its transaction.
                boolean verified = false;
                GoogleTransaction trans = transactions.findTransactionById(productId);
                if (trans != null) {
                    verified = trans.hasTransactedAt();
                }

                // Construct the Purchase object...
                Purchase purchase = new Purchase(purchaseState, notificationId, productId, orderId,
                        purchaseTime, developerPayload, verified);
                // ... and add it to the purchases array
                purchases.add(purchase);
            } catch (JSONException e) {
                Log.e("Security", "JSON exception: ", e);
                // One malformed order discards the whole batch and returns null, and the nonce
                // stays registered.
                return null;
            }
        }
        removeNonce(nonce);
        return purchases;
    }

    /**
     * Lets callers drop an issued nonce so that data carrying it is rejected later.
     */
    public static void removeNonce(long nonce) {
        usedNonces.remove(nonce);
    }

}
