/*
 * Drives the purchase of a contact package through the app's screens under Robolectric.
 * openPackages goes from a member's details screen through the credit-points dialog's upgrade
 * button into PackagesActivity. buySilver taps the first package and captures the SDK's chooser
 * intent. returnResult hands the packages screen's result back to the details screen, using the
 * details activity and request intent that openPackages stored in fields, so openPackages must run
 * first. The order id read from the chooser's payment link is used to check the local pending
 * transaction, to mark the order paid on the test server and to report it again.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.paytm.intentupi.activities.UpiOptionsActivity;
import com.pp.rajputmatrimony.utilities.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a package: the details screen's Upgrade opens PackagesActivity for a result, which pays
 * through the bundled UPI SDK and reports the order to the backend.
 */
public class PackagesActivityTest extends MemberDetailsTestBase {

    /**
     * Set by openPackages and read by returnResult and by the tests to check the details screen
     * once the result arrives.
     */
    MemberProfileDetailsActivity details;
    ShadowActivity.IntentForResult packagesRequest;

    /** Opens the packages screen as the details screen does when I have no points, and waits for its list. */
    PackagesActivity openPackages() throws Exception {
        details = openDetails();
        details.findViewById(R.id.btnUnlockContact).performClick();
        creditPointsDialog().findViewById(R.id.btnUpgradeAccount).performClick();
        // The upgrade button starts the packages screen for a result; the request is kept so
        // returnResult can answer that same intent.
        packagesRequest = shadowOf(details).getNextStartedActivityForResult();
        // The packages screen is built from the intent the details screen sent, so it receives
        // whatever extras the details screen put there.
        PackagesActivity packages = Robolectric.buildActivity(PackagesActivity.class, packagesRequest.intent).setup().get();
        ListView list = packages.findViewById(R.id.lvPackages);
        // The package list fills asynchronously, and three rows are expected before anything is
        // tapped.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        return packages;
    }

    /** Taps the first package (Silver, 499.00 for 10 contacts) and returns the app chooser the SDK opened. */
    static Intent buySilver(PackagesActivity packages) {
        ListView list = packages.findViewById(R.id.lvPackages);
        assertEquals("Silver: Rs. 499.00 for 10 contacts", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Picking a package starts the SDK's own chooser screen rather than a UPI app directly;
        // its data extra holds the payment link.
        Intent chooser = shadowOf(packages).getNextStartedActivity();
        assertEquals(UpiOptionsActivity.class.getName(), chooser.getComponent().getClassName());
        return chooser;
    }

    static String orderId(Intent chooser) {
        // The tr query parameter is the transaction reference, which carries the app's order id.
        return Uri.parse(chooser.getStringExtra("data")).getQueryParameter("tr");
    }

    /** Waits for the packages screen's result and hands it back to the details screen. */
    void returnResult(PackagesActivity packages) {
        // The packages screen finishes once the order has been reported, so waiting for that is
        // what makes the result code readable.
        waitUntil(packages::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(packages).getResultCode());
        // The details-screen assertions that follow depend on this result being delivered to it by
        // hand.
        shadowOf(details).receiveResult(packagesRequest.intent, shadowOf(packages).getResultCode(),
                shadowOf(packages).getResultIntent());
    }

    @Test
    public void aPaidPackageIsCreditedOnceAndShowsTheContact() throws Exception {
        // With one installed UPI app the chooser has a single row, picked later at index 0.
        installUpiApp("com.example.bank", "Bank UPI");
        PackagesActivity packages = openPackages();
        Intent chooser = buySilver(packages);

        String orderId = orderId(chooser);
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // Before any payment the order is already stored locally as a pending transaction for
        // package id 1.
        try (Cursor pending = dbHelper.getTransactions()) {
            assertTrue(pending.moveToFirst());
            assertEquals(orderId, pending.getString(pending.getColumnIndex("transaction_id")));
            assertEquals("1", pending.getString(pending.getColumnIndex("package_id")));
        }
        // The order id fills both tid and tr, the price goes in am with two decimals, and the @ in
        // the payee address is percent-encoded.
        assertEquals("upi://pay?pa=rajputmatrimony%40upi&pn=Rajput%20Matrimony&mc=5999&tid=" + orderId
                + "&am=499.00&tr=" + orderId, chooser.getStringExtra("data"));

        // Marking the order paid before the UPI app returns lets the app's check find it paid: the
        // result reports success, the pending row is cleared and 10 points are credited.
        server.payments().markPaid(orderId);
        Intent launched = pickUpiApp(chooser, 0);
        assertEquals("com.example.bank", launched.getComponent().getPackageName());
        returnResult(packages);

        assertEquals("true", shadowOf(packages).getResultIntent().getStringExtra("member_call_status"));
        assertEquals("1", shadowOf(packages).getResultIntent().getStringExtra("package_id"));
        assertFalse(dbHelper.isTransactionPending());
        assertEquals("10", creditPoints(me));
        // Once the result is delivered, the locked contact block is hidden and the real number is
        // shown.
        assertFalse(shown(details, R.id.llContactDetails));
        assertEquals("9000000002", text(details, R.id.tvMemberMobile));

        // Reported again (as a replay would), the order is not credited twice.
        buyCredits(me, orderId);
        assertEquals("10", creditPoints(me));
    }

    @Test
    public void anOrderPaidOnlyAfterTheAppAskedIsCreditedWhenPaidOnce() throws Exception {
        installUpiApp("com.example.bank", "Bank UPI");
        PackagesActivity packages = openPackages();
        Intent chooser = buySilver(packages);
        // The member comes back from the UPI app before paying: the app asks at once.
        pickUpiApp(chooser, 0);
        returnResult(packages);

        // A failed check returns member_call_status false, yet the pending row is still cleared,
        // so the app itself will not report this order again.
        assertEquals("false", shadowOf(packages).getResultIntent().getStringExtra("member_call_status"));
        assertEquals("Your transaction is not successful, if your transaction is successful your account will "
                + "automatically receive credit points.", ShadowToast.getTextOfLatestToast());
        assertFalse(new DBHelper(RuntimeEnvironment.getApplication()).isTransactionPending());
        assertEquals("0", creditPoints(me));
        assertTrue(shown(details, R.id.llContactDetails));
        assertEquals("Locked", text(details, R.id.tvMemberMobile));

        // Then the member pays: the gateway's notice credits the recorded order, once.
        server.payments().markPaid(orderId(chooser));
        // Ten points for Silver, matching the 10 contacts in the package's label.
        assertEquals("10", creditPoints(me));
        server.payments().markPaid(orderId(chooser));
        assertEquals("10", creditPoints(me));
        // An order the backend never recorded credits nothing when paid.
        server.payments().markPaid("ORDER-NEVER-REPORTED");
        assertEquals("10", creditPoints(me));
    }

    @Test
    public void anOrderLeftPendingOfflineIsReplayedByUnlock() throws Exception {
        installUpiApp("com.example.bank", "Bank UPI");
        PackagesActivity packages = openPackages();
        Intent chooser = buySilver(packages);
        server.payments().markPaid(orderId(chooser));

        // Going offline after payment but before the app returns stops the report: the screen
        // stays open, the order stays pending locally and nothing is credited.
        setOnline(false);
        pickUpiApp(chooser, 0);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(packages.isFinishing());
        assertTrue(new DBHelper(RuntimeEnvironment.getApplication()).isTransactionPending());
        assertEquals("0", creditPoints(me));
        setOnline(true);
        // Finishing by hand stands for the member leaving; the pending order remains in the local
        // database.
        packages.finish();

        // Tapping unlock again first reports the pending order, so by the time the dialog is shown
        // it counts 10 contacts and the pending row is gone.
        details.findViewById(R.id.btnUnlockContact).performClick();
        Dialog dialog = creditPointsDialog();
        assertFalse(new DBHelper(RuntimeEnvironment.getApplication()).isTransactionPending());
        assertEquals("You have left 10 contacts to be unlocked",
                ((android.widget.TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        dialog.findViewById(R.id.btnConsumePoints).performClick();
        waitUntil(() -> !shown(details, R.id.llContactDetails));
        assertEquals("9000000002", text(details, R.id.tvMemberMobile));
        // Unlocking one contact spends one of the ten points.
        assertEquals("9", creditPoints(me));
    }
}
