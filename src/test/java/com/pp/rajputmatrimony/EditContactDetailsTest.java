/*
 * Exercises the contact details editor, opened from the dashboard menu with the exact intent the
 * dashboard launched. The happy path saves a new mobile and e-mail, waits for the verification
 * panel and its code, and checks that a wrong code is refused without closing the screen. With the
 * right code, both values are stored on the device and on the server. The refusal test walks the
 * field errors one at a time, then tries a mobile already used by the other member.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.pp.rajputmatrimony.utilities.DBHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class EditContactDetailsTest extends DashboardSupport {

    /**
     * Picking the menu item and building the activity from the dashboard's next started intent
     * gives the editor the same extras it gets in the app.
     */
    private EditContactDetailsActivity openFromDashboard() {
        startDashboard();
        pickMenuItem(R.id.menuContactDetails);
        return Robolectric.buildActivity(EditContactDetailsActivity.class,
                shadowOf(dashboard.get()).getNextStartedActivity()).setup().get();
    }

    /** New mobile and e-mail: checked, phone code sent and verified (a wrong one refused), saved. */
    @Test
    public void contactDetailsChangeAfterPhoneCode() throws Exception {
        EditContactDetailsActivity activity = openFromDashboard();
        EditText mobile = activity.findViewById(R.id.etMemberMobile);
        EditText email = activity.findViewById(R.id.etMemberEmail);
        EditText code = activity.findViewById(R.id.etVerificationCode);
        // The fields open pre-filled with the signed-in member's stored mobile and e-mail.
        assertEquals("9800000001", mobile.getText().toString());
        assertEquals("arjun@example.com", email.getText().toString());
        View verification = activity.findViewById(R.id.llVerificationCode);
        assertEquals(View.GONE, verification.getVisibility());

        // Typed with the trunk prefix 0, the number is sent and kept as validated.
        mobile.setText("09800000009");
        email.setText("arjun.singh@example.com");
        activity.findViewById(R.id.btnSave).performClick();
        // The save is asynchronous, and the sent code shows up in the code field once the request
        // completes, so the test polls for it.
        waitUntil(() -> code.getText().length() > 0);
        // The last entry logged under tag "mobile" is the number as sent. Typed as "09800000009"
        // with country code 91, it becomes "+919800000009" with the leading 0 dropped.
        List<ShadowLog.LogItem> numbers = ShadowLog.getLogsForTag("mobile");
        assertEquals("+919800000009", numbers.get(numbers.size() - 1).msg);
        assertEquals(View.VISIBLE, verification.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());

        String sent = code.getText().toString();
        // Picks a code that cannot match the sent one: "111111" if the sent code is "000000",
        // otherwise "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnVerify).performClick();
        waitUntil(() -> "Invalid code entered...".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave the screen open so the member can try again.
        assertFalse(activity.isFinishing());

        code.setText(sent);
        activity.findViewById(R.id.btnVerify).performClick();
        // Finishing marks the end of a successful save; the toast and result code are already set
        // by then.
        waitUntil(activity::isFinishing);
        assertEquals("Contact details successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // The device copy holds the ten digits only, without the +91 prefix or the trunk 0.
        assertEquals("9800000009", dbHelper.getMemberMobile());
        assertEquals("arjun.singh@example.com", dbHelper.getMemberEmail());
        // A login with the new number under country code 91 succeeds, which proves the server
        // record changed and not just the device copy.
        assertEquals("true", api("action=member_login_with_country_code&member_country_code=91&member_mobile=9800000009")
                .getString("result"));
    }

    /** Field errors, and a number another member uses. */
    @Test
    public void contactDetailsRefusals() throws Exception {
        EditContactDetailsActivity activity = openFromDashboard();
        EditText mobile = activity.findViewById(R.id.etMemberMobile);
        EditText email = activity.findViewById(R.id.etMemberEmail);
        View save = activity.findViewById(R.id.btnSave);

        // Each row gives the mobile, the e-mail, the field expected to carry the error, and its
        // text. Mobile rows use a valid e-mail and e-mail rows a valid mobile, so only one check
        // fails per row.
        String[][] cases = {{"", "arjun@example.com", "mobile", "Enter mobile number"},
                {"98x", "arjun@example.com", "mobile", "Enter valid mobile number"},
                {"9800000009", "", "email", "Enter email address"},
                {"9800000009", "arjun.example.com", "email", "Incorrect email"}};
        for (String[] c : cases) {
            mobile.setText(c[0]);
            email.setText(c[1]);
            save.performClick();
            EditText field = c[2].equals("mobile") ? mobile : email;
            // String.valueOf turns a missing error into "null", so the assertion reports a
            // readable mismatch instead of throwing.
            assertEquals(c[3], String.valueOf(field.getError()));
        }

        // The other member's number passes every field check, so only the server can refuse it.
        mobile.setText(other.getString("member_mobile"));
        email.setText("arjun@example.com");
        save.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Contact number is already used by another account, Please choose different contact number",
                ShadowToast.getTextOfLatestToast());
        // The verification panel stays hidden, so no code was sent for a taken number.
        assertEquals(View.GONE, activity.findViewById(R.id.llVerificationCode).getVisibility());
        // After the refusal the device still holds the original number.
        assertEquals("9800000001", new DBHelper(RuntimeEnvironment.getApplication()).getMemberMobile());
    }
}
