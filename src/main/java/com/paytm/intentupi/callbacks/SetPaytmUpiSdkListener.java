package com.paytm.intentupi.callbacks;

/**
 * Told when the payment app chooser closes, or why the payment details were refused.
 */
public interface SetPaytmUpiSdkListener {

    /**
     * Says only that the chooser closed; the payment outcome has to be asked for elsewhere.
     */
    void onTransactionComplete();

    void onError(PaytmResponseCode code, String message);
}
