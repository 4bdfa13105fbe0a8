package com.paytm.intentupi.callbacks;

/**
 * Why the SDK refused a payment request.
 */
public enum PaytmResponseCode {
    /**
     * This is the only value, so the code alone does not tell one refusal from another.
     */
    INVALID_PARAM
}
