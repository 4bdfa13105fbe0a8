package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.paytm.intentupi.PaytmIntentUpiSdk;
import com.paytm.intentupi.PaytmIntentUpiSdk.PaytmIntentUpiSdkBuilder;
import com.paytm.intentupi.activities.UpiOptionsActivity;
import com.paytm.intentupi.callbacks.PaytmResponseCode;
import com.paytm.intentupi.callbacks.SetPaytmUpiSdkListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled UPI SDK on its own: validation, the upi://pay link, the app chooser, the launch and
 * the completion callback.
 */
public class PaytmIntentUpiSdkTest extends MemberDetailsTestBase {

    /** Records what the SDK reports. */
    static class Listener implements SetPaytmUpiSdkListener {
        /**
         * Grows in call order; an error is stored as the response code followed by its message,
         * for example INVALID_PARAM: Invalid PayeeVpa.
         */
        final List<String> reports = new ArrayList<>();

        @Override
        public void onTransactionComplete() {
            reports.add("complete");
        }

        @Override
        public void onError(PaytmResponseCode code, String message) {
            reports.add(code + ": " + message);
        }
    }

    /**
     * Arguments in constructor order: payee address, payee name, merchant code, transaction
     * reference, amount, then the listener.
     */
    static PaytmIntentUpiSdkBuilder builder(String vpa, String name, String code, String ref, String amount, Listener listener) {
        return new PaytmIntentUpiSdkBuilder(vpa, name, code, ref, amount, listener);
    }

    @Test
    public void chooserListsTheUpiAppsPaytmFirstAndLaunchesTheChosenOne() {
        installUpiApp("com.example.bank", "Bank UPI");
        // The bank app is installed before net.one97.paytm, yet the chooser lists the latter
        // first, so row order does not follow install order.
        installUpiApp("net.one97.paytm", "Paytm");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        builder("shop@upi", "Shop", "5999", "T1", "10.50", listener)
                .setTransactionNote("Gold").setCurrency("INR").build().startTransaction(host);

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(UpiOptionsActivity.class.getName(), chooser.getComponent().getClassName());
        // The reference T1 fills both tid and tr, the @ is percent-encoded, and the optional note
        // and currency are appended as tn and cu after tr.
        String link = "upi://pay?pa=shop%40upi&pn=Shop&mc=5999&tid=T1&am=10.50&tr=T1&tn=Gold&cu=INR";
        assertEquals(link, chooser.getStringExtra("data"));

        ActivityController<UpiOptionsActivity> controller = Robolectric.buildActivity(UpiOptionsActivity.class, chooser).setup();
        // Recreated, as for a rotation, the screen reports nothing.
        UpiOptionsActivity options = controller.recreate().get();
        assertEquals("Payment Options", options.getTitle().toString());
        // The amount is shown as it was given, after the rupee sign.
        assertEquals("Amount: ₹ 10.50", text(options, R.id.txtAmount));
        RecyclerView apps = options.findViewById(R.id.rv_apps);
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals("Paytm", ((TextView) apps.getChildAt(0).findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Bank UPI", ((TextView) apps.getChildAt(1).findViewById(R.id.txtAppName)).getText().toString());

        // Position 1 is the bank app because the net.one97.paytm row sits at position 0.
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chosen app is started for a result with ACTION_VIEW, its own activity component and
        // the unchanged link as data.
        Intent launched = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("com.example.bank", launched.getComponent().getPackageName());
        assertEquals("com.example.bank.PayActivity", launched.getComponent().getClassName());
        assertEquals(link, launched.getDataString());
        // Completion waits for the chosen app to return.
        assertFalse(options.isFinishing());
        // The app's result finishes the chooser screen, but the listener stays silent;
        // onTransactionComplete arrives only when the activity is destroyed.
        shadowOf(options).receiveResult(launched, Activity.RESULT_OK, null);
        assertTrue(options.isFinishing());
        assertTrue(listener.reports.isEmpty());
        controller.pause().stop().destroy();
        assertEquals(List.of("complete"), listener.reports);

        // A complete deep link is handed on as it is, whatever the other fields say.
        String deepLink = "upi://pay?pa=a@b&pn=N&mc=1&tid=T2&am=1.00";
        builder(null, null, null, null, null, listener).setGenericDeepLink(deepLink).build().startTransaction(host);
        assertEquals(deepLink, shadowOf(host).getNextStartedActivity().getStringExtra("data"));
    }

    @Test
    public void badPaymentDetailsAreReportedToTheListenerAndOpenNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        List<PaytmIntentUpiSdk> refused = List.of(
                builder(null, "Shop", "5999", "T1", "10.50", listener).build(),
                builder("shop", "Shop", "5999", "T1", "10.50", listener).build(),
                builder("shop@", "Shop", "5999", "T1", "10.50", listener).build(),
                builder("a@b@c", "Shop", "5999", "T1", "10.50", listener).build(),
                builder("shop@upi", "", "5999", "T1", "10.50", listener).build(),
                builder("shop@upi", "Shop", "", "T1", "10.50", listener).build(),
                builder("shop@upi", "Shop", "5999", null, "10.50", listener).build(),
                builder("shop@upi", "Shop", "5999", "T1", "10", listener).build(),
                builder("shop@upi", "Shop", "5999", "T1", "10.5", listener).build(),
                builder("shop@upi", "Shop", "5999", "T1", "-1.00", listener).build(),
                builder("shop@upi", "Shop", "5999", "T1", null, listener).build(),
                builder(null, null, null, null, null, listener).setGenericDeepLink("UPI://pay?pa=a@b&pn=N&mc=1&tid=T&am=1.00").build(),
                builder(null, null, null, null, null, listener).setGenericDeepLink("upi://pay?pa=ab&pn=N&mc=1&tid=T&am=1.00").build(),
                builder(null, null, null, null, null, listener).setGenericDeepLink("upi://pay?pa=a@b&mc=1&tid=T&am=1.00").build(),
                builder(null, null, null, null, null, listener).setGenericDeepLink("upi://pay?pa=a@b&pn=N&tid=T&am=1.00").build(),
                builder(null, null, null, null, null, listener).setGenericDeepLink("upi://pay?pa=a@b&pn=N&mc=1&am=1.00").build(),
                builder(null, null, null, null, null, listener).setGenericDeepLink("upi://pay?pa=a@b&pn=N&mc=1&tid=T&am=1").build());
        for (PaytmIntentUpiSdk sdk : refused) {
            sdk.startTransaction(host);
        }

        // Bad amounts given as fields share this message, while a bad amount inside a deep link
        // gets the shorter Invalid Amount text.
        String amount = "INVALID_PARAM: Invalid Amount. It should be upto 2 decimal places";
        assertEquals(List.of("INVALID_PARAM: Invalid PayeeVpa", "INVALID_PARAM: Invalid PayeeVpa",
                "INVALID_PARAM: Invalid PayeeVpa", "INVALID_PARAM: Invalid PayeeVpa", "INVALID_PARAM: Invalid PayeeName",
                "INVALID_PARAM: Invalid Merchant Code", "INVALID_PARAM: Invalid TransactionRefId", amount, amount, amount,
                amount, "INVALID_PARAM: Invalid Deeplink", "INVALID_PARAM: Invalid PayeeVpa",
                "INVALID_PARAM: Invalid PayeeName", "INVALID_PARAM: Invalid Merchant Code",
                "INVALID_PARAM: Invalid TransactionRefId", "INVALID_PARAM: Invalid Amount"), listener.reports);
        // None of the refused transactions started any activity on the host.
        assertNull(shadowOf(host).getNextStartedActivity());

        try {
            // A null listener is not reported but thrown as a NullPointerException, before any
            // activity is started.
            builder("shop@upi", "Shop", "5999", "T1", "10.50", null).build().startTransaction(host);
            fail("a missing listener must be refused");
        } catch (NullPointerException expected) {
            assertNull(shadowOf(host).getNextStartedActivity());
        }
    }
}
