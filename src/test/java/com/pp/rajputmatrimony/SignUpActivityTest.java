/*
 * Drives the three-step sign-up form against the test backend under Robolectric by working the
 * activity's views and lists directly. Helpers wrap the recurring gestures. pick taps a field that
 * opens the shared options dialog, and choose waits until that dialog is showing and lists the
 * wanted subtitle before clicking it. select sets a spinner and next presses Continue, and each
 * ends with settle so posted work runs before the next assertion. fillStepOne and
 * fillStepTwoInIndia leave the form at the start of the following step. The validation tests press
 * Continue on an incomplete step, read the error on the first invalid field, fill it in and go on,
 * so each assertion relies on every earlier field already being valid.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pp.rajputmatrimony.data_modules.DialogOptionItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/**
 * Uses helpers from BackendTest for waiting, calling the API, registering members and switching
 * connectivity.
 */
public class SignUpActivityTest extends BackendTest {

    /** LoginActivity's sign-up link starts the screen without extras. */
    private static SignUpActivity start() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // onCreate looks up the subcastes of caste 2
        waitUntil(() -> a.llSubcaste.getVisibility() == View.VISIBLE && a.subcasteOptions.size() > 0);
        return a;
    }

    /** Runs posted work and a layout pass (spinner selections, dialog buttons). */
    private static void settle() {
        // Advances the paused main looper by a fixed 50 ms and runs what falls due in that time;
        // lookups that finish later are waited for with waitUntil instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Linear search of the options dialog's list by subtitle; returns -1 while the option is
     * absent, for example before a lookup has filled the list, which choose treats as not ready.
     */
    private static int position(SignUpActivity a, String option) {
        ListView list = a.optionsList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(((DialogOptionItem) list.getAdapter().getItem(i)).getOption_subtitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Picks an option in the open options dialog once it is listed (lookups load meanwhile). */
    private static void choose(SignUpActivity a, String option) {
        // Both conditions are needed because the dialog can be showing before its list holds the
        // option.
        waitUntil(() -> a.optionsDialog.isShowing() && position(a, option) >= 0);
        ListView list = a.optionsList;
        // The position is looked up again after the wait, since the list may have been refilled in
        // the meantime.
        int i = position(a, option);
        // ListView.performItemClick needs a row view; a fresh one from the adapter is enough to
        // fire the item listener with position and id both set to i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    private static void pick(SignUpActivity a, TextView field, String option) {
        field.performClick();
        choose(a, option);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        settle();
    }

    private static void next(SignUpActivity a) {
        a.btnContinue.performClick();
        settle();
    }

    private static String spinnerError(Spinner spinner) {
        // Spinner errors live on the TextView of the selected row; String.valueOf turns a missing
        // error into the text null, so a failing assertion shows it.
        return String.valueOf(((TextView) spinner.getSelectedView()).getError());
    }

    /** Opens the date picker, checks its latest allowed birth year and sets the date. */
    private static void pickBirthDate(SignUpActivity a, int minimumAge, int year, int month, int day) {
        // The picker's max date encodes the minimum age, compared by year only: in
        // stepOneValidation 21 applies to a male and 18 to a female.
        a.tvDateofBirth.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(dialog.getDatePicker().getMaxDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - minimumAge, max.get(Calendar.YEAR));
        // Months are zero-based as in Calendar, so 4 is May and 0 is January; the positive button
        // writes the date into the field.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Fills every step-one field with valid values, with the email derived from the mobile number;
     * the gender is female, so the 18-year limit is checked.
     */
    private static void fillStepOne(SignUpActivity a, String mobile) {
        pick(a, a.tvProfileFor, "Myself");
        a.etName.setText("Asha Rathore");
        a.rbFemale.performClick();
        pickBirthDate(a, 18, 1998, 4, 10);
        pick(a, a.tvMotherTongue, "Hindi");
        a.etMobileNumber.setText(mobile);
        a.etEmail.setText(mobile + "@example.com");
        a.etPassword.setText("secret1");
        a.cbTerms.setChecked(true);
        next(a);
        assertEquals(View.VISIBLE, a.backgroundInfoLayout.getVisibility());
    }

    /**
     * Choosing India skips citizenship; the same dialog then moves on to the state list and then
     * the city list, so choose is called for each without tapping another field.
     */
    private static void fillStepTwoInIndia(SignUpActivity a) {
        select(a.spMaritalStatus, 1);
        pick(a, a.tvSubCaste, "Rathore");
        // Dosham position 2 asks for no details, unlike position 1, which reveals the dosham
        // details field.
        select(a.spDosham, 2);
        pick(a, a.tvCountry, "India");
        choose(a, "Rajasthan");
        choose(a, "Jaipur");
        next(a);
        assertEquals(View.VISIBLE, a.otherInfoLayout.getVisibility());
    }

    @Test
    public void registersThroughTheThreeStepsAndCanSignIn() throws Exception {
        // Starting from the login screen's link shows that the form works with exactly the intent
        // LoginActivity sends.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.signUpText.performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        waitUntil(() -> a.llSubcaste.getVisibility() == View.VISIBLE && a.subcasteOptions.size() > 0);
        // Religion and caste come preset, so step one never asks for them.
        assertEquals("Hindu", a.tvReligion.getText().toString());
        assertEquals("Rajput", a.tvCaste.getText().toString());

        fillStepOne(a, "9876500011");

        select(a.spMaritalStatus, 1);
        // Marital status 1, saved as Never married, keeps the children questions hidden.
        assertEquals(View.GONE, a.childrenLayout.getVisibility());
        pick(a, a.tvSubCaste, "Rathore");
        // Dosham 1, saved as Yes, reveals a checkable list; ticking the first two rows and
        // pressing done joins their labels with a comma.
        select(a.spDosham, 1);
        assertEquals(View.VISIBLE, a.tvDosham.getVisibility());
        a.tvDosham.performClick();
        for (int i : new int[]{0, 1}) {
            View row = a.checkableList.getAdapter().getView(i, null, a.checkableList);
            ((CheckBox) row.findViewById(R.id.cbOptionSubtitle)).performClick();
        }
        a.doneButton.performClick();
        assertEquals("Manglik, Sarp Dosh", a.tvDosham.getText().toString());
        pick(a, a.tvCountry, "India");
        assertEquals(View.GONE, a.llCitizenship.getVisibility());
        choose(a, "Rajasthan");
        choose(a, "Jaipur");
        next(a);
        assertEquals("Complete Registration", a.btnContinue.getText().toString());
        // On reaching step three, the about text is prefilled from the profile-for choice and the
        // chosen city and state.
        assertEquals("Hi, this profile is for Myself, Living in Jaipur, Rajasthan.", a.etAboutYou.getText().toString());

        pick(a, a.tvHeight, "5 ft 4 in");
        select(a.spPhysicalStatus, 1);
        a.tvEducation.performClick();
        // The search box filters the options without regard to case, here down to one match.
        a.optionSearch.setText("b.tech");
        assertEquals(1, a.optionsList.getAdapter().getCount());
        choose(a, "B.Tech");
        pick(a, a.tvOccupation, "Software Professional");
        pick(a, a.tvEmployedIn, "Private");
        a.etAnnualIncome.setText("5-6 Lakh");
        select(a.spFamilyStatus, 1);
        a.rbJoint.performClick();
        select(a.spFamilyValues, 2);
        pick(a, a.tvAncestralOrigin, "Rajasthan");
        next(a);

        // Completing step three registers the member, and then the screen finishes with RESULT_OK.
        waitUntil(a::isFinishing);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // No request address recorded from the first one onward may contain the password.
        assertFalse(addressesSince(0).contains("secret1"));

        // Signing in with the mobile number in the email parameter shows that the backend accepts
        // it as a login id.
        JSONObject signIn = api("action=member_login&member_email=9876500011&member_password=secret1");
        assertEquals("true", signIn.getString("result"));
        String id = signIn.getJSONObject("data").getString("member_id");
        JSONObject p = api("action=get_my_profile_details&member_id=" + id).getJSONObject("data");
        assertEquals("Asha Rathore", p.getString("member_name"));
        assertEquals("Female", p.getString("member_gender"));
        Calendar dob = Calendar.getInstance();
        // The birth date comes back as epoch milliseconds, and only its year is compared.
        dob.setTimeInMillis(Long.parseLong(p.getString("member_dob")));
        assertEquals(1998, dob.get(Calendar.YEAR));
        assertEquals("2", p.getString("member_caste"));
        assertEquals("Rathore", p.getString("member_subcaste"));
        assertEquals("Yes", p.getString("member_dosham"));
        assertEquals("Manglik, Sarp Dosh", p.getString("member_dosham_details"));
        assertEquals("Never married", p.getString("member_marital_status"));
        assertEquals("101", p.getString("member_city"));
        assertEquals("16", p.getString("member_height"));
        assertEquals("B.Tech", p.getString("member_education"));
        assertEquals("Traditional", p.getString("member_family_values"));
        assertEquals("Joint", p.getString("member_family_type"));
    }

    @Test
    public void stepOneValidation() {
        SignUpActivity a = start();
        next(a);
        assertEquals("Select profile for", String.valueOf(a.tvProfileFor.getError()));
        // Profile for Daughter forces female and disables the male button; Myself enables it
        // again.
        pick(a, a.tvProfileFor, "Daughter");
        assertTrue(a.rbFemale.isChecked());
        assertFalse(a.rbMale.isEnabled());
        pick(a, a.tvProfileFor, "Myself");
        assertTrue(a.rbMale.isEnabled());
        // Clearing female leaves no gender, so the next presses report the name first and only
        // then the gender.
        a.rbFemale.setChecked(false);
        next(a);
        assertEquals("Enter name", String.valueOf(a.etName.getError()));
        a.etName.setText("Vikram Singh");
        next(a);
        assertEquals("Select gender", String.valueOf(a.rbMale.getError()));
        a.rbMale.performClick();
        next(a);
        assertEquals("Select date of birth", String.valueOf(a.tvDateofBirth.getError()));
        pickBirthDate(a, 21, 1995, 0, 15);
        // The field shows the age followed by day-month-year with a one-based month.
        assertTrue(a.tvDateofBirth.getText().toString().endsWith(" Years / 15-1-1995"));
        // changing the gender clears the date, whose limit then follows the gender
        a.rbFemale.performClick();
        assertEquals("", a.tvDateofBirth.getText().toString());
        pickBirthDate(a, 18, 1995, 0, 15);
        next(a);
        assertEquals("Select mother tongue", String.valueOf(a.tvMotherTongue.getError()));
        pick(a, a.tvMotherTongue, "Marathi");
        next(a);
        assertEquals("Enter mobile number", String.valueOf(a.etMobileNumber.getError()));
        // A 20-digit number is refused as invalid, while a 10-digit one passes.
        a.etMobileNumber.setText("12345678901234567890");
        next(a);
        assertEquals("Enter valid mobile number", String.valueOf(a.etMobileNumber.getError()));
        a.etMobileNumber.setText("9876500012");
        next(a);
        assertEquals("Enter email address", String.valueOf(a.etEmail.getError()));
        // An address without @ is reported as Incorrect email.
        a.etEmail.setText("vikram-at-example");
        next(a);
        assertEquals("Incorrect email", String.valueOf(a.etEmail.getError()));
        a.etEmail.setText("vikram@example.com");
        next(a);
        // The terms box is checked last, and until it is, step one stays on screen.
        assertEquals("Agree to Terms and Conditions to proceed", String.valueOf(a.cbTerms.getError()));
        assertEquals(View.VISIBLE, a.basicInfoLayout.getVisibility());
        a.cbTerms.setChecked(true);
        next(a);
        assertEquals(View.GONE, a.basicInfoLayout.getVisibility());
        assertEquals(View.VISIBLE, a.backgroundInfoLayout.getVisibility());
    }

    @Test
    public void stepTwoValidation() {
        SignUpActivity a = start();
        fillStepOne(a, "9876500013");
        next(a);
        assertEquals("Select marital status", spinnerError(a.spMaritalStatus));
        // Status 2 reveals the number of children; choosing 2 there reveals the living-with Yes/No
        // question, whose missing answer is reported by a toast rather than on a view.
        select(a.spMaritalStatus, 2);
        assertEquals(View.VISIBLE, a.childrenLayout.getVisibility());
        next(a);
        assertEquals("Select number of children", spinnerError(a.spNumberofChildren));
        select(a.spNumberofChildren, 2);
        assertEquals(View.VISIBLE, a.childrenLivingWithLayout.getVisibility());
        next(a);
        assertEquals("Select Yes/No", ShadowToast.getTextOfLatestToast());
        a.rbNo.performClick();
        next(a);
        assertEquals("Select subcaste", String.valueOf(a.tvSubCaste.getError()));
        pick(a, a.tvSubCaste, "Bhati");
        next(a);
        assertEquals("Select dosham", spinnerError(a.spDosham));
        // Dosham 1 requires details in the dosham field, while position 3 hides that field and
        // asks for none.
        select(a.spDosham, 1);
        next(a);
        assertEquals("Select dosham", String.valueOf(a.tvDosham.getError()));
        select(a.spDosham, 3);
        assertEquals(View.GONE, a.tvDosham.getVisibility());
        next(a);
        assertEquals("Select country", String.valueOf(a.tvCountry.getError()));

        // outside India: state, city, citizenship and residential status are asked for
        pick(a, a.tvCountry, "Nepal");
        // Outside India the dialog moves on to the state list once it loads; closing it lets the
        // empty state be validated.
        waitUntil(() -> a.llState.getVisibility() == View.VISIBLE);
        a.optionsDialog.dismiss();
        next(a);
        assertEquals("Select state", String.valueOf(a.tvState.getError()));
        pick(a, a.tvState, "Gandaki");
        // The city list comes from a lookup for the chosen state, so its options must arrive
        // before the dialog is closed.
        waitUntil(() -> a.llCity.getVisibility() == View.VISIBLE && a.cityOptions.size() > 0);
        a.optionsDialog.dismiss();
        next(a);
        assertEquals("Select city", String.valueOf(a.tvCity.getError()));
        pick(a, a.tvCity, "Pokhara");
        next(a);
        assertEquals("Select citizenship", String.valueOf(a.tvCitizenship.getError()));
        // Citizenship India reveals residential status, which then becomes required.
        pick(a, a.tvCitizenship, "India");
        assertEquals(View.VISIBLE, a.llResidentialStatus.getVisibility());
        next(a);
        assertEquals("Select residential status", spinnerError(a.spResidentialStatus));
        select(a.spResidentialStatus, 2);
        next(a);
        assertEquals(View.VISIBLE, a.otherInfoLayout.getVisibility());
        // Back steps from step three to step two instead of leaving the screen.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.backgroundInfoLayout.getVisibility());
        assertEquals(View.GONE, a.otherInfoLayout.getVisibility());
    }

    @Test
    public void stepThreeValidationRefusalAndNoConnection() throws Exception {
        SignUpActivity a = start();
        fillStepOne(a, "9876500014");
        fillStepTwoInIndia(a);
        next(a);
        assertEquals("Select height", String.valueOf(a.tvHeight.getError()));
        pick(a, a.tvHeight, "6 ft");
        next(a);
        assertEquals("Select education", String.valueOf(a.tvEducation.getError()));
        // This education choice reveals a free-text details field, which becomes required.
        pick(a, a.tvEducation, "Other Bachelor Degree in Engineering / Computers");
        assertEquals(View.VISIBLE, a.llEducationDetails.getVisibility());
        next(a);
        assertEquals("Enter educational details", String.valueOf(a.etEducationalDetails.getError()));
        a.etEducationalDetails.setText("B.Sc. Agriculture Engineering");
        next(a);
        assertEquals("Select occupation", String.valueOf(a.tvOccupation.getError()));
        pick(a, a.tvOccupation, "Architect");
        next(a);
        assertEquals("Select member employed in", String.valueOf(a.tvEmployedIn.getError()));
        pick(a, a.tvEmployedIn, "Self Employed");
        next(a);
        assertEquals("Enter annual income", String.valueOf(a.etAnnualIncome.getError()));
        // a student has no employer or income to give
        pick(a, a.tvOccupation, "Student");
        assertEquals(View.GONE, a.llOccupationDetails.getVisibility());
        // Student hides the employer fields and sets income to 0, which passes the income check.
        assertEquals("0", a.etAnnualIncome.getText().toString());
        next(a);
        assertEquals("Select family status", spinnerError(a.spFamilyStatus));
        select(a.spFamilyStatus, 3);
        next(a);
        // The family type error sits on the nuclear radio button, and only its presence is
        // checked.
        assertNotNull(a.rbNuclear.getError());
        a.rbNuclear.performClick();
        next(a);
        assertEquals("Select family values", spinnerError(a.spFamilyValues));
        select(a.spFamilyValues, 4);
        next(a);
        assertEquals("Select ancestral origin", String.valueOf(a.tvAncestralOrigin.getError()));
        // Others reveals a free-text ancestral origin field.
        pick(a, a.tvAncestralOrigin, "Others");
        assertEquals(View.VISIBLE, a.llAncestralOrigin.getVisibility());
        a.etAncestralOrigin.setText("Kumaon");
        // The prefilled about text is cleared to test the empty case; then 19 characters fail the
        // 50-character minimum.
        a.etAboutYou.setText("");
        next(a);
        assertEquals("Enter about member", String.valueOf(a.etAboutYou.getError()));
        a.etAboutYou.setText("Too short about me.");
        next(a);
        assertEquals("Enter min 50 characters about member", String.valueOf(a.etAboutYou.getError()));

        a.etAboutYou.setText("I am a student of architecture in Jaipur and love music and travel.");
        // Registering a member with the same mobile number on the backend first makes the form's
        // submission fail, so the screen stays open with a failure toast.
        registerMember("Kiran Rathore", "Male", "9876500014", "kiran@example.com");
        next(a);
        waitUntil(() -> "Registration failed, Please check entered data".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // Offline, Continue on the last step only shows a toast and keeps the screen open.
        setOnline(false);
        next(a);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Resetting toasts makes the next check come from the new screen's onCreate: started
        // offline, it shows a toast and never reveals the subcaste row.
        ShadowToast.reset();
        SignUpActivity offline = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.llSubcaste.getVisibility());
    }
}
