/*
 * Covers the sign-in screen against the backend. The paths tested are e-mail and password sign-in
 * followed by a phone code, and mobile plus phone code with a wrong code and a resend. Also
 * covered are the forgot-password dialog that mails the password, the redirect when a session
 * already exists, field validation, server refusals and the offline path. Tests reach the screen's
 * widgets through its fields directly. awaitCode and assertSignedInAs are shared checks: the first
 * waits for a fresh code in the code field, the second checks the finished screen, the dashboard
 * intent and the session DBHelper stores.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pp.rajputmatrimony.countrycodepicker.Country;
import com.pp.rajputmatrimony.utilities.DBHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MailOutbox;

public class LoginActivityTest extends BackendTest {

    /**
     * Runs the full create, start and resume setup, so views and listeners are ready when the test
     * gets the activity.
     */
    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits for the phone code the sign-in stand-in reports and returns it. */
    private static String awaitCode(LoginActivity a, String before) {
        // The panel must be visible and the field must hold six characters that differ from
        // before. Passing the previous code makes a resend wait for a new one; with "" any
        // six-character code counts.
        waitUntil(() -> a.verificationCodeLayout.getVisibility() == View.VISIBLE
                && a.verificationCodeField.getText().length() == 6
                && !a.verificationCodeField.getText().toString().equals(before));
        return a.verificationCodeField.getText().toString();
    }

    private static void assertSignedInAs(LoginActivity a, JSONObject member) throws Exception {
        // The screen finishes only after verification succeeds, so the toast, intent and session
        // checks run after the hand-off.
        waitUntil(a::isFinishing);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DBHelper dbHelper = new DBHelper(a);
        // A session must be stored, with the id and mobile taken from the registered member's
        // JSON.
        assertTrue(dbHelper.isLoggedIn());
        assertEquals(member.getString("member_id"), dbHelper.getId());
        assertEquals(member.getString("member_mobile"), dbHelper.getMemberMobile());
    }

    @Test
    public void signsInWithEmailAndPassword() throws Exception {
        JSONObject member = registerMember("Asha Rathore", "Female", "9876500001", "asha@example.com");
        LoginActivity a = start();
        // Requests are counted before the click, so the check below sees only those the login
        // made.
        int seen = server.requests().size();
        a.emailField.setText("asha@example.com");
        a.passwordField.setText("secret1");
        a.loginButton.performClick();
        awaitCode(a, "");
        // A single POST to /api covers the password check and the code request.
        assertEquals("POST /api", addressesSince(seen));
        // The mobile-code button is hidden once the e-mail path has asked for a code.
        assertEquals(View.GONE, a.otpLoginButton.getVisibility());
        List<ShadowLog.LogItem> numbers = ShadowLog.getLogsForTag("mobile");
        // The code goes to the member's registered mobile with +91 in front, read from the last
        // log entry under tag "mobile".
        assertEquals("+919876500001", numbers.get(numbers.size() - 1).msg);
        // The flow has already filled the code field, so verify submits it unchanged.
        a.verifyButton.performClick();
        assertSignedInAs(a, member);
    }

    @Test
    public void signsInWithMobileAndPhoneCodeAfterAWrongCodeAndAResend() throws Exception {
        JSONObject member = registerMember("Vikram Singh", "Male", "9876500002", "vikram@example.com");
        LoginActivity a = start();
        // The picker starts on country code 91 before anything is chosen.
        assertEquals("91", a.countryCodePicker.getSelectedCountryCode());
        a.mobileField.setText("9876500002");
        a.otpLoginButton.performClick();
        awaitCode(a, "");

        // "12345" has five digits, so it can never equal a six-digit sent code and must be
        // refused.
        a.verificationCodeField.setText("12345");
        a.verifyButton.performClick();
        waitUntil(() -> "Invalid code entered...".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        a.resendOtpText.performClick();
        // The field still holds the wrong "12345", so the wait ends only when the resent code
        // replaces it.
        awaitCode(a, "12345");
        a.verifyButton.performClick();
        assertSignedInAs(a, member);
    }

    @Test
    public void forgotPasswordSendsItForAKnownMobile() throws Exception {
        registerMember("Meera Bhati", "Female", "9876500003", "meera@example.com");
        LoginActivity a = start();
        a.forgotPasswordText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens straight from the tap, before any request.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etMobileNumber)).setText("9876500003");
        dialog.findViewById(R.id.btnSendPassword).performClick();
        waitUntil(() -> "Password is sent on your email address".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog closes once the password has been sent.
        assertFalse(dialog.isShowing());
        List<MailOutbox.Mail> mails = server.mails().sent();
        // Exactly one mail goes out, to the registered address, and its body contains "secret1",
        // the password the other tests sign in with.
        assertEquals(1, mails.size());
        assertEquals("meera@example.com", mails.get(0).to());
        assertTrue(mails.get(0).body().contains("secret1"));
    }

    @Test
    public void staysSignedIn() throws Exception {
        JSONObject member = registerMember("Karan Chauhan", "Male", "9876500004", "karan@example.com");
        // signIn stores a session before the screen starts, so LoginActivity finds it when it is
        // created.
        signIn(member);
        LoginActivity a = start();
        // With a session present, the screen finishes at once and starts the dashboard.
        assertTrue(a.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldErrors() {
        LoginActivity a = start();
        // Each row gives the login text, the password text, the field expected to carry the error,
        // and its text. "abcd" is neither an e-mail nor a mobile and gets the same error as an
        // empty field, and two spaces count as no password.
        String[][] cases = {{"", "secret1", "email", "Enter E-mail ID / Mobile No"},
                {"abcd", "secret1", "email", "Enter E-mail ID / Mobile No"},
                {"asha@example.com", "  ", "password", "Enter password"},
                {"asha@example.com", "abcd", "password", "Enter minimum 5 characters"}};
        for (String[] c : cases) {
            // Errors are cleared each round, so a stale error from the previous row cannot satisfy
            // the assertion.
            a.emailField.setError(null);
            a.passwordField.setError(null);
            a.emailField.setText(c[0]);
            a.passwordField.setText(c[1]);
            a.loginButton.performClick();
            EditText field = c[2].equals("email") ? a.emailField : a.passwordField;
            assertEquals(c[3], String.valueOf(field.getError()));
        }

        // The code button and the resend link check the mobile field the same way, so both give
        // the same error.
        a.otpLoginButton.performClick();
        assertEquals("Enter mobile no", String.valueOf(a.mobileField.getError()));
        a.resendOtpText.performClick();
        assertEquals("Enter mobile no", String.valueOf(a.mobileField.getError()));
        // libphonenumber refuses a number too long for any country; the short-length check would pass it
        a.mobileField.setError(null);
        a.mobileField.setText("12345678901234567890");
        a.otpLoginButton.performClick();
        assertEquals("Enter valid mobile number", String.valueOf(a.mobileField.getError()));
        a.mobileField.setError(null);
        // The resend link applies the same validity check to the over-long number.
        a.resendOtpText.performClick();
        assertEquals("Enter valid mobile number", String.valueOf(a.mobileField.getError()));
        a.mobileField.setError(null);
        // Three digits fail too, with the same error text.
        a.mobileField.setText("123");
        a.otpLoginButton.performClick();
        assertEquals("Enter valid mobile number", String.valueOf(a.mobileField.getError()));

        // With the code field empty, verify sets a field error and sends nothing.
        a.verifyButton.performClick();
        assertEquals("Enter verification code", String.valueOf(a.verificationCodeField.getError()));
        // a code typed before any was sent
        a.verificationCodeField.setText("123456");
        a.verifyButton.performClick();
        // This refusal shows as a toast, not as a field error.
        assertEquals("Invalid code entered...", ShadowToast.getTextOfLatestToast());

        a.forgotPasswordText.performClick();
        EditText dialogMobile = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etMobileNumber);
        View send = ShadowDialog.getLatestDialog().findViewById(R.id.btnSendPassword);
        send.performClick();
        assertEquals("Enter mobile no", String.valueOf(dialogMobile.getError()));
        // Nine digits, one short of the ten the dialog requires.
        dialogMobile.setText("987650000");
        send.performClick();
        assertEquals("Enter 10 digit mobile number", String.valueOf(dialogMobile.getError()));
        // No alert and no finish: none of these inputs got as far as a server answer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unknownMemberOrWrongPasswordIsRefused() throws Exception {
        registerMember("Asha Rathore", "Female", "9876500001", "asha@example.com");
        LoginActivity a = start();
        a.emailField.setText("asha@example.com");
        a.passwordField.setText("wrong-password");
        a.loginButton.performClick();
        // The server refuses the wrong password, and the result appears as an alert after the
        // asynchronous request, so the test waits for it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Authentication Failed", shadowOf(dialog).getTitle().toString());
        // The positive button leads to SignUpActivity for a result. Idling the main looper runs
        // the click's posted work before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the same member's mobile under another country code is unknown
        ShadowAlertDialog.reset();
        // Selects Nepal by its name code. The selection is applied asynchronously, so the test
        // waits until the picker reports 977.
        a.countryCodePicker.setSelection(indexOfCountry(a, "NP"));
        waitUntil(() -> a.countryCodePicker.getSelectedCountryCode().equals("977"));
        a.mobileField.setText("9876500001");
        a.otpLoginButton.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Authentication Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The code panel stays hidden, so the unknown number got no code.
        assertEquals(View.GONE, a.verificationCodeLayout.getVisibility());

        a.forgotPasswordText.performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.etMobileNumber)).setText("9999999999");
        forgot.findViewById(R.id.btnSendPassword).performClick();
        waitUntil(() -> "Verification failed".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the dialog stays open and no mail goes out.
        assertTrue(forgot.isShowing());
        assertTrue(server.mails().sent().isEmpty());
        // None of the refusals left a session behind.
        assertFalse(new DBHelper(a).isLoggedIn());
    }

    /**
     * Scans the picker's items for the country with the given name code. If none matches, it
     * throws an AssertionError carrying that code, so the failure names the missing country.
     */
    private static int indexOfCountry(LoginActivity a, String nameCode) {
        for (int i = 0; i < a.countryCodePicker.getCount(); i++) {
            if (((Country) a.countryCodePicker.getItemAtPosition(i)).getNameCode().equals(nameCode)) {
                return i;
            }
        }
        throw new AssertionError(nameCode);
    }

    @Test
    public void noConnection() {
        LoginActivity a = start();
        // Connectivity is turned off after the screen is up. Each action must then toast at once
        // without a wait, which shows nothing was sent.
        setOnline(false);
        a.emailField.setText("asha@example.com");
        a.passwordField.setText("secret1");
        a.loginButton.performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Clearing toasts between checks means each assertion sees only the toast from the action
        // just taken.
        ShadowToast.reset();
        a.mobileField.setText("9876500001");
        a.otpLoginButton.performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        a.resendOtpText.performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        a.forgotPasswordText.performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.etMobileNumber)).setText("9876500001");
        forgot.findViewById(R.id.btnSendPassword).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // No alert dialog appeared, so no action reached an authentication result.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
