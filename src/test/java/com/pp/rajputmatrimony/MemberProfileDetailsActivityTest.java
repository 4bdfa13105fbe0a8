/*
 * Drives MemberProfileDetailsActivity under Robolectric against the test backend, checking which
 * profile rows appear, how the contact panel behaves locked and unlocked, and how credit points
 * and Play purchases change the account. Each test first sets server-side state through api(...)
 * or buyCredits, then opens the screen with openDetails from the base class. It clicks views and
 * reads toasts, started intents and the activity result. Work that finishes later, such as
 * shortlisting, unlocking, loading and purchase handling, is awaited with waitUntil before
 * anything is asserted. The opened profile is `other`, and the signed-in viewer is `me`.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

public class MemberProfileDetailsActivityTest extends MemberDetailsTestBase {

    @Test
    public void showsTheProfileOpenedFromACardWithItsContactLocked() throws Exception {
        MemberProfileDetailsActivity activity = openDetails();

        assertEquals("Vikram Singh", activity.getTitle().toString());
        assertEquals("Vikram Singh", text(activity, R.id.tvMemberName));
        assertEquals("25 Yrs", text(activity, R.id.tvMemberAge));
        assertEquals("Male", text(activity, R.id.tvMemberGender));
        assertEquals("5 ft 6 in", text(activity, R.id.tvMemberHeight));
        assertEquals("Rajput", text(activity, R.id.tvMemberCaste));
        assertEquals("India", text(activity, R.id.tvMemberCitizenship));
        assertEquals("18 - 40 Yrs", text(activity, R.id.tvMemberPrefAge));
        assertEquals("Any", text(activity, R.id.tvMemberPrefHeight));
        assertEquals("Rajput", text(activity, R.id.tvMemberPrefCaste));
        assertEquals("Any", text(activity, R.id.tvMemberPrefCountry));
        // Never married, no weight, body type, complexion, zodiac, college, siblings; citizen where he lives.
        for (int row : new int[]{R.id.llChildren, R.id.llChildrenLivingWith, R.id.llWeight, R.id.llBodyType,
                R.id.llComplexion, R.id.llZodiac, R.id.llCollegeInstitution, R.id.llResidentialStatus,
                R.id.llMemberBrothers, R.id.llMemberSisters}) {
            // The resource entry name is the assertion message, so a failure names the row that
            // was wrongly shown.
            assertFalse(activity.getResources().getResourceEntryName(row), shown(activity, row));
        }
        // With no occupation set, the occupation, employment and income rows show. The next test
        // sets occupation Student, which hides these three rows and shows the college row instead.
        assertTrue(shown(activity, R.id.llOccupationDetails) && shown(activity, R.id.llEmployedIn)
                && shown(activity, R.id.llAnnualIncome));

        // Locked: the unlock panel shows, the contact does not, and call, mail and chat do nothing.
        assertTrue(shown(activity, R.id.llContactDetails));
        assertEquals("Locked", text(activity, R.id.tvMemberMobile));
        assertEquals("INACTIVE", text(activity, R.id.tvMemberChatStatus));
        // Each locked control is clicked once. Because getNextStartedActivity pops the queue, the
        // single null check that follows proves that none of the five clicks started anything.
        for (int view : new int[]{R.id.llCallNow, R.id.tvMemberMobile, R.id.tvMemberMail, R.id.llChatNow, R.id.tvMemberChatStatus}) {
            activity.findViewById(view).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.llShortlist).performClick();
        // Shortlisting answers asynchronously, so the toast is polled. The second click on the
        // same view toggles back and reports the member as unlisted.
        waitUntil(() -> "You shortlisted member".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.llShortlist).performClick();
        waitUntil(() -> "You unlisted member".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.ivMemberProfile).performClick();
        // The photo tap passes both the member id and the name to the photos screen.
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberProfilePhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(id(other), photos.getStringExtra("member_id"));
        assertEquals("Vikram Singh", photos.getStringExtra("member_name"));
    }

    @Test
    public void rowsFollowTheProfileValuesAndChatOpensOnceHeUnlockedMe() throws Exception {
        // This suffix is appended to every update action, so all five updates change `other`'s
        // profile and not the viewer's.
        String base = "&member_id=" + id(other);
        api("action=update_member_basic_details" + base + "&member_weight=60&member_marital_status=Divorced"
                + "&member_children=No%20Children&member_body_type=Slim&member_complexion=Fair");
        api("action=update_member_religious_information" + base + "&member_zodiac=Leo&member_dosham=Yes"
                + "&member_dosham_details=Manglik");
        api("action=update_member_professional_information" + base + "&member_occupation=Student"
                + "&member_college_institution=IIT");
        // Citizenship id 2 comes out as "Nepal" further down. The residential status "Select"
        // gives an empty text, yet its row still shows.
        api("action=update_member_location" + base + "&member_citizenship=2&member_residential_status=Select");
        // Ancestral origin "Others" with details shows the details text "Mewar". Dosham "Yes" with
        // details likewise shows "Manglik".
        api("action=update_member_family_details" + base + "&member_brothers=2&member_ancestral_origin=Others"
                + "&member_ancestral_origin_details=Mewar");
        // `other` needs credits of his own before the backend lets him unlock the viewer. The
        // unlock call answers result "true".
        buyCredits(other, "ORDER-OTHER-1");
        assertEquals("true", api("action=unlock_member_details&member_id=" + id(other) + "&member_unlocked=" + id(me))
                .getString("result"));

        MemberProfileDetailsActivity activity = openDetails();

        assertEquals("60 Kg", text(activity, R.id.tvMemberWeight));
        assertEquals("No Children", text(activity, R.id.tvMemberChildren));
        assertEquals("Manglik", text(activity, R.id.tvMemberDosham));
        assertEquals("Nepal", text(activity, R.id.tvMemberCitizenship));
        assertEquals("", text(activity, R.id.tvMemberResidentialStatus));
        assertEquals("Mewar", text(activity, R.id.tvMemberAncestralOrigin));
        for (int row : new int[]{R.id.llWeight, R.id.llChildren, R.id.llBodyType, R.id.llComplexion, R.id.llZodiac,
                R.id.llCollegeInstitution, R.id.llResidentialStatus, R.id.llMemberBrothers}) {
            assertTrue(activity.getResources().getResourceEntryName(row), shown(activity, row));
        }
        // Children-living-with stays hidden even though children is set to "No Children". Sisters
        // stays hidden because only brothers was given.
        for (int row : new int[]{R.id.llChildrenLivingWith, R.id.llOccupationDetails, R.id.llEmployedIn,
                R.id.llAnnualIncome, R.id.llMemberSisters}) {
            assertFalse(activity.getResources().getResourceEntryName(row), shown(activity, row));
        }

        // He unlocked me: chat is open, but his contact stays locked to me.
        assertEquals("ACTIVE", text(activity, R.id.tvMemberChatStatus));
        // Being unlocked by him opens chat only. The contact panel still shows and Call Now starts
        // nothing, while Chat Now starts ChatActivity for his id.
        assertTrue(shown(activity, R.id.llContactDetails));
        activity.findViewById(R.id.llCallNow).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.llChatNow).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(other), chat.getStringExtra("member_id"));
    }

    @Test
    public void unlockSpendsACreditPointAndShowsTheContact() throws Exception {
        // Buying credits gives the viewer 10 points, and one unlock spends one of them, leaving
        // "9".
        buyCredits(me, "ORDER-ME-1");
        MemberProfileDetailsActivity activity = openDetails();

        activity.findViewById(R.id.btnUnlockContact).performClick();
        Dialog dialog = creditPointsDialog();
        assertEquals("You have left 10 contacts to be unlocked", ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        assertTrue(dialog.findViewById(R.id.btnConsumePoints).isShown() && dialog.findViewById(R.id.btnUpgradeAccount).isShown());
        dialog.findViewById(R.id.btnConsumePoints).performClick();
        // The unlock panel hiding is the signal that the unlock request has finished and the
        // contact is filled in.
        waitUntil(() -> !shown(activity, R.id.llContactDetails));

        assertFalse(dialog.isShowing());
        assertEquals("9", creditPoints(me));
        assertEquals("9000000002", text(activity, R.id.tvMemberMobile));
        assertEquals("vikram@example.com", text(activity, R.id.tvMemberMail));
        Calendar dob = Calendar.getInstance();
        // The date of birth is stored as epoch milliseconds in a string. Calendar months are
        // zero-based, so January reads 0 and the expected text adds 1, e.g. "5/1/2000".
        dob.setTimeInMillis(Long.parseLong(other.getString("member_dob")));
        assertEquals(dob.get(Calendar.DAY_OF_MONTH) + "/" + (dob.get(Calendar.MONTH) + 1) + "/" + dob.get(Calendar.YEAR),
                text(activity, R.id.tvMemberDob));

        activity.findViewById(R.id.llCallNow).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9000000002", call.getDataString());
        activity.findViewById(R.id.tvMemberMail).performClick();
        // The mail tap starts an intent carrying the actual mail intent in EXTRA_INTENT, the way a
        // chooser does. The address is read from that inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("vikram@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.llChatNow).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The server keeps the unlock: the screen opens unlocked next time.
        MemberProfileDetailsActivity again = openDetails();
        assertFalse(shown(again, R.id.llContactDetails));
        assertEquals("9000000002", text(again, R.id.tvMemberMobile));
    }

    @Test
    public void withoutPointsUnlockOffersOnlyTheUpgradeToPackages() throws Exception {
        // No credits were bought here, so the dialog reports 0 contacts left and hides the consume
        // button.
        MemberProfileDetailsActivity activity = openDetails();

        activity.findViewById(R.id.btnUnlockContact).performClick();
        Dialog dialog = creditPointsDialog();
        assertEquals("You have left 0 contacts to be unlocked", ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        assertFalse(dialog.findViewById(R.id.btnConsumePoints).isShown());
        dialog.findViewById(R.id.btnUpgradeAccount).performClick();

        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult packages = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackagesActivity.class.getName(), packages.intent.getComponent().getClassName());
        // Upgrade starts PackagesActivity for a result with request code 100, and the contact
        // stays locked.
        assertEquals(100, packages.requestCode);
        assertEquals("Locked", text(activity, R.id.tvMemberMobile));
    }

    @Test
    public void withoutAConnectionOrAnswerTheScreenTellsSo() throws Exception {
        MemberProfileDetailsActivity activity = openDetails();
        // Offline, both click handlers toast at once without waiting. Opening this screen, or
        // PackagesActivity, while offline finishes it right away.
        setOnline(false);
        activity.findViewById(R.id.btnUnlockContact).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the second check cannot pass on the toast left over from the
        // first.
        ShadowToast.reset();
        activity.findViewById(R.id.llShortlist).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        assertTrue(openDetails().isFinishing());
        assertTrue(Robolectric.buildActivity(PackagesActivity.class).create().get().isFinishing());
        setOnline(true);

        // Nothing listens on port 1 of the loopback address, so the connection fails. The screen,
        // rebuilt with the same intent extras, toasts the no-response message and finishes.
        Config.setBackendUrl("http://127.0.0.1:1/");
        MemberProfileDetailsActivity noAnswer = Robolectric.buildActivity(MemberProfileDetailsActivity.class,
                activity.getIntent()).setup().get();
        waitUntil(noAnswer::isFinishing);
        assertEquals("No response from server, Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidPlayPurchaseIsSentOnResumeAndCreditsMe() throws Exception {
        // The server marks order GPA.1001 as paid, and a PURCHASED purchase for package "1" is
        // queued for the billing client to report when the screen resumes.
        server.payments().markPaid("GPA.1001");
        BillingClient.addPurchase(new Purchase("GPA.1001", "1", "token-1", Purchase.PurchaseState.PURCHASED));

        MemberProfileDetailsActivity activity = openDetails();
        waitUntil(() -> shadowOf(activity).getResultIntent() != null);

        // A verified purchase sets RESULT_OK with member_call_status "true" and the package id,
        // credits 10 points, and leaves no pending transaction in the local database.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("true", shadowOf(activity).getResultIntent().getStringExtra("member_call_status"));
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("package_id"));
        assertEquals("Your transaction is successful, credit points are added to your account.", ShadowToast.getTextOfLatestToast());
        assertEquals("10", creditPoints(me));
        assertFalse(new DBHelper(RuntimeEnvironment.getApplication()).isTransactionPending());
    }

    @Test
    public void unpaidPendingAndCancelledPlayPurchasesCreditNothing() throws Exception {
        // GPA.2002 is never marked paid on the server, so the same flow reports member_call_status
        // "false" and credits nothing.
        BillingClient.addPurchase(new Purchase("GPA.2002", "1", "token-2", Purchase.PurchaseState.PURCHASED));
        MemberProfileDetailsActivity activity = openDetails();
        waitUntil(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals("false", shadowOf(activity).getResultIntent().getStringExtra("member_call_status"));
        assertEquals("0", creditPoints(me));

        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK, "");
        // A PENDING purchase only toasts; nothing is recorded as pending in DBHelper.
        activity.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase("GPA.2003", "1", "token-3", Purchase.PurchaseState.PENDING)));
        assertEquals("Payment is in pending mode, if transaction was successful you will get your credit points updated automatically...",
                ShadowToast.getTextOfLatestToast());
        assertFalse(new DBHelper(RuntimeEnvironment.getApplication()).isTransactionPending());

        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
        assertEquals("Payment was cancelled", ShadowToast.getTextOfLatestToast());
        // USER_CANCELED with a null list and any other code, here 6 with an empty list, each toast
        // their own message. Neither changes the credit points.
        activity.onPurchasesUpdated(new BillingResult(6, "error"), Collections.emptyList());
        assertEquals("Payment cancelled, due to another error", ShadowToast.getTextOfLatestToast());
        assertEquals("0", creditPoints(me));
    }
}
