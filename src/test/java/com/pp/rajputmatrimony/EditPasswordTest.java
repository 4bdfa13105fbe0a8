/*
 * Exercises the change-password screen, opened from the dashboard menu with the intent the
 * dashboard started. A valid save with the member's own mobile must make one POST to /api, finish
 * the screen, and leave only the new password working at login. The refusal test walks the
 * validation chain one rule at a time, then sends a mobile that belongs to the other member and
 * checks that nothing changed.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EditPasswordTest extends DashboardSupport {

    /**
     * Building the activity from the dashboard's next started intent gives it the same extras it
     * receives in the app.
     */
    private EditPasswordActivity openFromDashboard() {
        startDashboard();
        pickMenuItem(R.id.menuChangePassword);
        return Robolectric.buildActivity(EditPasswordActivity.class,
                shadowOf(dashboard.get()).getNextStartedActivity()).setup().get();
    }

    /**
     * Logs in through the API with the signed-in member's mobile passed in the member_email
     * parameter, and returns the result string that callers compare with "true" or "false".
     */
    private static String login(String password) throws Exception {
        return api("action=member_login&member_email=9800000001&member_password=" + password).getString("result");
    }

    @Test
    public void passwordChangesWithOwnMobile() throws Exception {
        EditPasswordActivity activity = openFromDashboard();
        // Counting the requests first lets addressesSince report only the requests the save itself
        // made.
        int seen = server.requests().size();
        ((EditText) activity.findViewById(R.id.etMemberPassword)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.etMemberMobile)).setText("9800000001");
        activity.findViewById(R.id.btnSave).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("Your password successfully updated", ShadowToast.getTextOfLatestToast());
        // Expects the requests made since seen to read "POST /api", the single call the save
        // makes.
        assertEquals("POST /api", addressesSince(seen));
        assertEquals("true", login("newpass1"));
        // The old password must stop working, which shows the server replaced it.
        assertEquals("false", login("secret1"));
    }

    /** Each rule of the chain in order, then a mobile that is not the member's. */
    @Test
    public void passwordRefusals() throws Exception {
        EditPasswordActivity activity = openFromDashboard();
        EditText password = activity.findViewById(R.id.etMemberPassword);
        EditText confirm = activity.findViewById(R.id.etConfirmPassword);
        EditText mobile = activity.findViewById(R.id.etMemberMobile);
        // Each row gives password, confirm, mobile, the field expected to carry the error, and its
        // text. Each row fills one more step correctly than the row before, so it reaches the next
        // rule; for example "abcd" has 4 characters and fails the minimum of 5.
        Object[][] cases = {{"", "", "", password, "Enter password"},
                {"abcd", "", "", password, "Enter min 5 characters"},
                {"newpass1", "", "", confirm, "Enter password"},
                {"newpass1", "abcd", "", confirm, "Enter min 5 characters"},
                {"newpass1", "newpass2", "", confirm, "Passwords are not matching"},
                {"newpass1", "newpass1", "", mobile, "Enter mobile number"},
                {"newpass1", "newpass1", "980000000", mobile, "Enter 10 digit mobile number"}};
        for (Object[] c : cases) {
            password.setText((String) c[0]);
            confirm.setText((String) c[1]);
            mobile.setText((String) c[2]);
            activity.findViewById(R.id.btnSave).performClick();
            // String.valueOf makes a missing error read "null" rather than throw.
            assertEquals(c[4], String.valueOf(((EditText) c[3]).getError()));
        }
        // No toast appeared, so none of the invalid rows reached the server.
        assertNull(ShadowToast.getLatestToast());

        // Password and confirm still hold "newpass1" from the last row, so the only problem left
        // is a mobile that is not the member's own.
        mobile.setText(other.getString("member_mobile"));
        activity.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Failed to update your password, Please enter correct data", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // "secret1" still signs in, so the refused request changed nothing.
        assertEquals("true", login("secret1"));
    }
}
