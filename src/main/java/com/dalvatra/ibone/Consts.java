/*
 * Holds a shared unset marker of -1 and two enums that turn integer codes into constants by
 * ordinal position; out-of-range codes fall back to CANCELED or RESULT_ERROR.
 */
package com.dalvatra.ibone;

public final class Consts {
    public static long unsetValue = -1;

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;
        public static PurchaseState fromCode(int code) {
            if (code < 0 || code >= PurchaseState.values().length) {
                return CANCELED;
            }
            // The ordinal is the code, so code 2 gives REFUNDED; reordering the constants changes
            // the mapping.
            return PurchaseState.values()[code];
        }
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, // 2
        RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;
        public static ResponseCode fromCode(int code) {
            if (code < 0 || code >= ResponseCode.values().length) {
                return RESULT_ERROR;
            }
            return ResponseCode.values()[code];
        }
    }

}
