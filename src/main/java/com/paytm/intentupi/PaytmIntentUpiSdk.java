package com.paytm.intentupi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.paytm.intentupi.activities.UpiOptionsActivity;
import com.paytm.intentupi.callbacks.PaytmResponseCode;
import com.paytm.intentupi.callbacks.SetPaytmUpiSdkListener;

public class PaytmIntentUpiSdk {

  private SetPaytmUpiSdkListener listener;
  private String payeeVpa, payeeName, merchantCode, transactionRefId, pspGeneratedId, transactionNote, amount,
      minimumAmount, currency, txnRefUrl, genericDeepLink;
  private Uri.Builder uriBuilder;
  private String upiUri;

  /**
   * Only reachable through PaytmIntentUpiSdkBuilder.build(); the builder does no checking, so bad
   * values surface only when startTransaction runs.
   */
  private PaytmIntentUpiSdk(PaytmIntentUpiSdkBuilder builder) {
    this.listener = builder.listener;
    this.payeeVpa = builder.payeeVpa;
    this.payeeName = builder.payeeName;
    this.merchantCode = builder.merchantCode;
    this.transactionRefId = builder.transactionRefId;
    this.pspGeneratedId = builder.pspGeneratedId;
    this.transactionNote = builder.transactionNote;
    this.amount = builder.amount;
    this.minimumAmount = builder.minimumAmount;
    this.currency = builder.currency;
    this.txnRefUrl = builder.txnRefUrl;
    this.genericDeepLink = builder.genericDeepLink;
    SingletonClass.getInstance().setListener(listener);
  }

  /**
   * Failed checks are reported through the listener and leave the call silent. A null listener
   * instead throws out of here before any check runs.
   */
  public void startTransaction(Context context) throws IllegalArgumentException {
    // A new builder each call, so calling this twice doesn't append the query parameters again.
    uriBuilder = new Uri.Builder().scheme("upi").authority("pay");
    boolean validParams = validate();
    if (validParams) {
      Intent intent = new Intent(context, UpiOptionsActivity.class);
      intent.putExtra("data", upiUri);
      // The amount extra is read back from the final URI's "am" parameter, so it is filled the
      // same way whether the URI was built here or came from a deep link.
      intent.putExtra("amount", Uri.parse(upiUri).getQueryParameter("am"));
      context.startActivity(intent);
    }
  }

  /**
   * Required fields are checked in the order pa, pn, mc, tid, am, and each is appended to
   * uriBuilder only after passing. A failure returns early without building upiUri, so a partly
   * filled builder is dropped.
   */
  private boolean validate() throws IllegalArgumentException {

    // Checked first because every other failure path reports through listener.onError.
    if (listener == null) {
      throw new NullPointerException("SetPaytmUpiSdkListener cannot be null");
    }

    // A non-empty deep link takes priority, and the separate payee fields are then ignored
    // entirely.
    if (!TextUtils.isEmpty(genericDeepLink)) {
      if (validateDeepLink(genericDeepLink)) {
        upiUri = genericDeepLink;
      } else {
        return false;
      }
    } else {
      if (TextUtils.isEmpty(payeeVpa) || !isValidVpa(payeeVpa)) {
        listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid PayeeVpa");
        return false;

      } else {
        uriBuilder.appendQueryParameter("pa", payeeVpa);
        if (TextUtils.isEmpty(payeeName)) {
          listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid PayeeName");
          return false;

        } else {
          uriBuilder.appendQueryParameter("pn", payeeName);
          if (TextUtils.isEmpty(merchantCode)) {
            listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid Merchant Code");
            return false;

          } else {
            uriBuilder.appendQueryParameter("mc", merchantCode);
            if (TextUtils.isEmpty(transactionRefId)) {
              listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid TransactionRefId");
              return false;

            } else {
              uriBuilder.appendQueryParameter("tid", transactionRefId);
              if (amount == null || !isValidAmount(amount)) {
                listener.onError(PaytmResponseCode.INVALID_PARAM,
                    "Invalid Amount. It should be upto 2 decimal places");
                return false;
              } else {
                uriBuilder.appendQueryParameter("am", amount);
              }
            }
          }
        }
      }

      // transactionRefId has already passed the non-empty check above, so "tr" carries the same
      // value as "tid".
      if (!TextUtils.isEmpty(transactionRefId)) {
        uriBuilder.appendQueryParameter("tr", transactionRefId);
      }
      if (!TextUtils.isEmpty(transactionNote)) {
        uriBuilder.appendQueryParameter("tn", transactionNote);
      }
      if (!TextUtils.isEmpty(minimumAmount)) {
        uriBuilder.appendQueryParameter("mam", minimumAmount);
      }
      if (!TextUtils.isEmpty(currency)) {
        uriBuilder.appendQueryParameter("cu", currency);
      }
      if (!TextUtils.isEmpty(txnRefUrl)) {
        uriBuilder.appendQueryParameter("url", txnRefUrl);
      }
      // appendQueryParameter percent-encodes values, so a payee name "A B" appears as "pn=A%20B"
      // in the result.
      upiUri = uriBuilder.build().toString();
    }
    return true;
  }

  private boolean validateDeepLink(String link) {
    if (!link.startsWith("upi://pay?")) {
      listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid Deeplink");
      return false;
    } else {
      Uri uri = Uri.parse(link);
      String vpa = uri.getQueryParameter("pa");
      if (TextUtils.isEmpty(vpa) || !isValidVpa(vpa)) {
        listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid PayeeVpa");
        return false;
      }
      if (TextUtils.isEmpty(uri.getQueryParameter("pn"))) {
        listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid PayeeName");
        return false;
      }
      if (TextUtils.isEmpty(uri.getQueryParameter("mc"))) {
        listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid Merchant Code");
        return false;
      }
      if (TextUtils.isEmpty(uri.getQueryParameter("tid"))) {
        listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid TransactionRefId");
        return false;
      }

      String amount = uri.getQueryParameter("am");
      if (TextUtils.isEmpty(amount) || !isValidAmount(amount)) {
        listener.onError(PaytmResponseCode.INVALID_PARAM, "Invalid Amount");
        return false;
      }
    }

    return true;
  }

  private boolean isValidAmount(String amount) { // Exactly 2 decimal places
    // For example, "10.50" passes, while "10.5", "10" and ".50" fail. The pattern allows no sign
    // or thousands separators.
    return amount.matches("^\\d+\\.\\d{2}$");
  }

  private boolean isValidVpa(String vpa) { // Non-empty, not ending in '@', exactly one '@'
    // "name@bank" passes, while "name@" and "a@b@c" fail. A leading '@' such as "@bank" still
    // passes.
    return !TextUtils.isEmpty(vpa) && !vpa.endsWith("@") && countAtSigns(vpa) == 1;
  }

  /**
   * A plain linear scan of the whole string, so the result counts every '@' wherever it appears.
   */
  private int countAtSigns(String vpa) {
    int count = 0;
    for (int i = 0; i < vpa.length(); i++) {
      if (vpa.charAt(i) == '@') {
        count++;
      }
    }
    return count;
  }

  /**
   * The constructor takes the five required payment fields and the listener; the optional fields
   * are set through chained setters that each return this.
   */
  public static class PaytmIntentUpiSdkBuilder {
    private SetPaytmUpiSdkListener listener;
    private String payeeVpa, payeeName, merchantCode, transactionRefId, pspGeneratedId, transactionNote, amount,
        minimumAmount, currency, txnRefUrl, genericDeepLink;

    public PaytmIntentUpiSdkBuilder(String payeeVpa, String payeeName, String merchantCode
        , String transactionRefId, String amount, SetPaytmUpiSdkListener listener) {
      this.payeeVpa = payeeVpa;
      this.payeeName = payeeName;
      this.merchantCode = merchantCode;
      this.transactionRefId = transactionRefId;
      this.amount = amount;
      this.listener = listener;
    }

    public PaytmIntentUpiSdkBuilder setPspGeneratedId(String pspGeneratedId) {
      this.pspGeneratedId = pspGeneratedId;
      return this;
    }

    public PaytmIntentUpiSdkBuilder setTransactionNote(String txnNote) {
      this.transactionNote = txnNote;
      return this;
    }

    public PaytmIntentUpiSdkBuilder setMinimumAmount(String minimumAmount) {
      this.minimumAmount = minimumAmount;
      return this;
    }

    public PaytmIntentUpiSdkBuilder setCurrency(String currency) {
      this.currency = currency;
      return this;
    }

    public PaytmIntentUpiSdkBuilder setTxnRefUrl(String txnRefUrl) {
      this.txnRefUrl = txnRefUrl;
      return this;

    }

    /**
     * When this link is non-empty, validate() uses it in place of every other field set on the
     * builder.
     */
    public PaytmIntentUpiSdkBuilder setGenericDeepLink(String deepLink) {
      this.genericDeepLink = deepLink;
      return this;
    }

    public PaytmIntentUpiSdk build() {
      return new PaytmIntentUpiSdk(this);
    }
  }
}
