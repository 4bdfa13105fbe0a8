/*
 * Runs the member's own-profile screens end to end under Robolectric against the test backend.
 * Each test registers and signs in a member, then opens My Profile through the dashboard menu and
 * taps a section heading. It builds EditProfileActivity from the very intent that tap started for
 * a result, fills fields and pickers, and saves. It then hands the editor's result back to My
 * Profile and checks the reloaded texts and which rows show. The fields details and editorIntent
 * are shared: openMyProfile must run before edit, and edit before saveAndReload or refused.
 * Validation errors and a backend that fails or cannot be reached are covered too.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.rajputmatrimony.data_modules.DialogOptionItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Dashboard -> My Profile, and each section heading -> EditProfileActivity -> reload. */
public class MyProfileTest extends BackendTest {

    /**
     * The My Profile screen under test, set by openMyProfile; shown, visible, edit and
     * saveAndReload all read it, so each test must open the screen first.
     */
    private MyProfileDetailsActivity details;
    /**
     * The intent of the last editor started by edit; saveAndReload and the failure test pass it to
     * receiveResult so My Profile gets the result of that request.
     */
    private Intent editorIntent;

    /** Registers and signs in a member; extra section saves (action, key, value, ...) go in before. */
    private JSONObject member(String mobile, String... saves) throws Exception {
        JSONObject me = registerMember("Vikram Singh", "Male", mobile, mobile + "@example.com");
        for (String save : saves) {
            // Each save is a query string that gets the new member_id appended; it must answer
            // "true", so the data is in place before My Profile first loads.
            assertEquals("true", api(save + "&member_id=" + me.getString("member_id")).getString("result"));
        }
        signIn(me);
        return me;
    }

    /** Opens My Profile from the dashboard's menu, as the app does, and waits for it to load. */
    private void openMyProfile() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The tap goes through the dashboard's own menu handling, and the started intent is
        // checked, so a menu that opened another screen fails here.
        shadowOf(dashboard).clickMenuItem(R.id.menuMyProfile);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MyProfileDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the dashboard's intent keeps any extras the dashboard put on it.
        details = Robolectric.buildActivity(MyProfileDetailsActivity.class, intent).setup().get();
        // AsyncTask sets FINISHED only after onPostExecute has run, so once this wait ends the
        // loaded values are in the views.
        waitUntil(() -> details.profileTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    private String shown(int id) {
        // The cast fails for an id that is not a TextView, and a missing view gives a
        // NullPointerException rather than a false result.
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        // Both INVISIBLE and GONE count as hidden here.
        return details.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a section heading and builds the editor it starts for a result, with that very intent. */
    private EditProfileActivity edit(View heading, String type) {
        heading.performClick();
        // Pops the next activity started for a result, so each call checks the start caused by
        // this tap and not an earlier one.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        // The type extra picks which section the editor shows, for example few_words_about or
        // location.
        assertEquals(type, started.intent.getStringExtra("type"));
        editorIntent = started.intent;
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, editorIntent).setup().get();
        // The wait ends at once when the editor has no subcasteTask; otherwise it lets the
        // subcaste list finish loading before the caller checks the subcaste input against the
        // subcaste label.
        waitUntil(() -> editor.subcasteTask == null || editor.subcasteTask.getStatus() == AsyncTask.Status.FINISHED);
        return editor;
    }

    /** Taps a picker and chooses the option shown with that text, once its list has it. */
    private static void pick(EditProfileActivity editor, View picker, String option) {
        // A null picker means the option dialog is already open without a tap, as when choosing a
        // country goes straight on to the state list.
        if (picker != null) {
            picker.performClick();
        }
        assertTrue(editor.optionDialog.isShowing());
        ListView list = editor.optionList;
        // A one-element array, because the lambda below can only write to an effectively final
        // local.
        int[] at = {-1};
        // Polls until the adapter holds an item whose subtitle equals the option exactly, since
        // lists such as states and cities fill after the dialog opens.
        waitUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (option.equals(((DialogOptionItem) list.getAdapter().getItem(i)).getOption_subtitle())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks the matched row through the ListView, passing its index as both position and id,
        // so the editor's item listener runs as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
    }

    /** Saves, hands the editor's result back to My Profile and waits for its reload. */
    private void saveAndReload(EditProfileActivity editor) {
        editor.saveButton.performClick();
        // Saving posts to the backend; the editor finishes only after a successful answer.
        waitUntil(editor::isFinishing);
        assertEquals("Profile successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Keeps the current task so the check below can prove that the result started a new load.
        AsyncTask<String, Void, String> before = details.profileTask;
        // Delivers the editor's result to My Profile's onActivityResult as if the editor had
        // returned.
        shadowOf(details).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(details.profileTask != before);
        waitUntil(() -> details.profileTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Saves and expects the editor to stay open with that error on the field. */
    private static void refused(EditProfileActivity editor, TextView field, String error) {
        editor.saveButton.performClick();
        // Runs pending main-thread work so the validation has set its error before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing error into "null", which fails the equality instead of
        // throwing.
        assertEquals(error, String.valueOf(field.getError()));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void dashboardMenuOpensMyProfileWithItsSectionsAndFirstPhoto() throws Exception {
        JSONObject me = member("9876500001");
        String id = me.getString("member_id");
        // Uploads two photos with the same payload, so the check below can tell which one is
        // shown.
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            assertEquals("true", apiPost("action", "add_member_profile", "member_id", id,
                    "base64", "AAECAwQF", "image_name", name).getString("result"));
        }
        openMyProfile();

        assertEquals("Vikram Singh", shown(R.id.tvMemberName));
        assertEquals("Male", shown(R.id.tvMemberGender));
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(Long.parseLong(me.getString("member_dob")));
        // The age row reads "years / day-month-year"; Calendar.MONTH counts from zero, hence the
        // +1. A birth date of 5 March 2000 gives "5-3-2000".
        assertEquals("25 Years / " + dob.get(Calendar.DAY_OF_MONTH) + "-" + (dob.get(Calendar.MONTH) + 1) + "-"
                + dob.get(Calendar.YEAR), shown(R.id.tvMemberAge));
        assertEquals("5 ft 6 in", shown(R.id.tvMemberHeight));
        assertEquals("Rajput", shown(R.id.tvMemberCaste));
        assertEquals("Chauhan", shown(R.id.tvMemberSubcaste));
        assertEquals("No", shown(R.id.tvMemberDosham));
        assertEquals("Engineer", shown(R.id.tvMemberOccupation));
        assertEquals("5-6 Lakh", shown(R.id.tvMemberAnnualIncome));
        assertEquals("India", shown(R.id.tvMemberCountry));
        assertEquals("Rajasthan", shown(R.id.tvMemberState));
        assertEquals("Jaipur", shown(R.id.tvMemberCity));
        assertEquals("India", shown(R.id.tvMemberCitizenship));
        // Registration leaves these empty or "Never Married": their rows are hidden.
        for (int row : new int[]{R.id.llWeight, R.id.llChildren, R.id.llChildrenLivingWith, R.id.llBodyType,
                R.id.llComplexion, R.id.llZodiac, R.id.llCollegeInstitution, R.id.llResidentialStatus,
                R.id.llMemberBrothers, R.id.llMemberSisters}) {
            // The resource entry name is the failure message, so a wrongly shown row is named.
            assertFalse(details.getResources().getResourceEntryName(row), visible(row));
        }
        // These rows show because registration sets the occupation to Engineer and an income.
        for (int row : new int[]{R.id.llOccupationDetails, R.id.llEmployedIn, R.id.llAnnualIncome}) {
            assertTrue(visible(row));
        }
        // Only the first photo is shown.
        String first = api("action=get_member_profile_photos&member_id=" + id).getJSONArray("data")
                .getJSONObject(0).getString("profile_photo");
        // The photo view's tag holds the full URL, the media base plus the file name the backend
        // lists first.
        assertEquals(Config.media_url + first, details.profilePhoto.getTag());

        details.profilePhoto.performClick();
        assertEquals(MyProfilePhotosActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Opening the photos screen also closes My Profile.
        assertTrue(details.isFinishing());
    }

    @Test
    public void editAboutTextsAndBasicDetailsThenProfileReloads() throws Exception {
        member("9876500002");
        openMyProfile();

        EditProfileActivity editor = edit(details.fewWordsAboutView, "few_words_about");
        // The few_words_about type shows only its own layout and hides the basic details.
        assertEquals(View.VISIBLE, editor.fewWordsLayout.getVisibility());
        assertEquals(View.GONE, editor.basicDetailsLayout.getVisibility());
        String about = "I am a software engineer from Jaipur who likes travel, books and cricket.";
        editor.aboutYouInput.setText(about);
        saveAndReload(editor);
        assertEquals(about, shown(R.id.tvMemberAbout));

        editor = edit(details.aboutFamilyHeadingView, "about_family");
        editor.aboutFamilyInput.setText("A close family of five from Jodhpur.");
        saveAndReload(editor);
        assertEquals("A close family of five from Jodhpur.", shown(R.id.tvMemberAboutFamily));

        editor = edit(details.basicDetailsView, "basic_details");
        assertEquals("Vikram Singh", editor.nameInput.getText().toString());
        assertEquals("5 ft 6 in", editor.heightLabel.getText().toString());
        // The children rows stay hidden while the marital status is "Never Married".
        assertEquals(View.GONE, editor.childrenLayout.getVisibility());
        editor.nameInput.setText("Vikram Singh Rathore");
        pick(editor, editor.maritalStatusLabel, "Divorced");
        // Choosing Divorced brings the children rows in at once, before any save.
        assertEquals(View.VISIBLE, editor.childrenLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.childrenLivingWithLayout.getVisibility());
        pick(editor, editor.childrenCountLabel, "1 Child");
        editor.childrenLivingYesRadio.performClick();
        pick(editor, editor.heightLabel, "5 ft 8 in");
        pick(editor, editor.weightLabel, "60 Kg");
        pick(editor, editor.bodyTypeLabel, "Slim");
        pick(editor, editor.eatingHabitsLabel, "Vegetarian");
        editor.dobLabel.performClick();
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(dateDialog.getDatePicker().getMaxDate());
        // The date picker's latest date lies 21 years back, so younger birth dates cannot be
        // chosen.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 21, max.get(Calendar.YEAR));
        // DatePicker months count from zero, so 4 is May and the label reads 17-5-1995.
        dateDialog.updateDate(1995, 4, 17);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's listener write the chosen date into the label.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.dobLabel.getText().toString().endsWith(" Years / 17-5-1995"));
        saveAndReload(editor);

        assertEquals("Vikram Singh Rathore", shown(R.id.tvMemberName));
        assertTrue(shown(R.id.tvMemberAge).endsWith(" Years / 17-5-1995"));
        assertEquals("5 ft 8 in", shown(R.id.tvMemberHeight));
        assertEquals("60 Kg", shown(R.id.tvMemberWeight));
        assertEquals("Divorced", shown(R.id.tvMemberMaritalStatus));
        assertEquals("1 Child", shown(R.id.tvMemberChildren));
        assertEquals("Yes", shown(R.id.tvMemberChildrenLivingWith));
        assertEquals("Slim", shown(R.id.tvMemberBodyType));
        assertEquals("Vegetarian", shown(R.id.tvMemberEatingHabits));
        for (int row : new int[]{R.id.llWeight, R.id.llChildren, R.id.llChildrenLivingWith, R.id.llBodyType}) {
            assertTrue(visible(row));
        }
        // Complexion was never set, so its row stays hidden after the reload.
        assertFalse(visible(R.id.llComplexion));
        // The stored sign-in keeps the new name.
        try (Cursor cursor = new DBHelper(RuntimeEnvironment.getApplication()).getProfile()) {
            cursor.moveToFirst();
            assertEquals("Vikram Singh Rathore", cursor.getString(cursor.getColumnIndex("member_name")));
        }
    }

    @Test
    public void editReligiousAndProfessionalSectionsThenProfileReloads() throws Exception {
        member("9876500003");
        openMyProfile();

        EditProfileActivity editor = edit(details.religiousInformationView, "religious_information");
        assertEquals("Rajput", editor.casteLabel.getText().toString());
        // Caste 2 has subcastes (get_all_subcastes): the subcaste is picked, not typed.
        assertEquals(View.GONE, editor.subcasteInput.getVisibility());
        assertEquals(View.VISIBLE, editor.subcasteLabel.getVisibility());
        // Dosham details are asked for only when dosham is Yes.
        assertEquals(View.GONE, editor.doshamDetailsLabel.getVisibility());
        pick(editor, editor.subcasteLabel, "Rathore");
        editor.gothramInput.setText("Kashyap");
        pick(editor, editor.zodiacLabel, "Leo");
        pick(editor, editor.doshamLabel, "Yes");
        assertEquals(View.VISIBLE, editor.doshamDetailsLabel.getVisibility());
        editor.doshamDetailsLabel.performClick();
        assertTrue(editor.checkableDialog.isShowing());
        ListView checkables = editor.checkableList;
        // Ticks the boxes at positions 0 and 3 through views taken from the adapter; the label
        // below shows those two joined by a comma and a space.
        for (int i : new int[]{0, 3}) {
            ((CheckBox) checkables.getAdapter().getView(i, null, checkables).findViewById(R.id.cbOptionSubtitle)).performClick();
        }
        // The done icon closes the checkable dialog and writes the ticked options to the label.
        editor.doneIcon.performClick();
        assertEquals("Manglik, Rahu Dosh", editor.doshamDetailsLabel.getText().toString());
        saveAndReload(editor);
        assertEquals("Rathore", shown(R.id.tvMemberSubcaste));
        assertEquals("Kashyap", shown(R.id.tvMemberGothram));
        assertEquals("Leo", shown(R.id.tvMemberZodiac));
        assertTrue(visible(R.id.llZodiac));
        assertEquals("Manglik, Rahu Dosh", shown(R.id.tvMemberDosham));

        editor = edit(details.professionalInformationView, "professional_information");
        assertEquals("Engineer", editor.occupationLabel.getText().toString());
        assertEquals(View.VISIBLE, editor.occupationDetailsLayout.getVisibility());
        editor.collegeInput.setText("MNIT Jaipur");
        pick(editor, editor.educationLabel, "B.Tech");
        pick(editor, editor.occupationLabel, "Student");
        // Choosing Student hides the occupation details and sets the income input to "0".
        assertEquals(View.GONE, editor.occupationDetailsLayout.getVisibility());
        assertEquals("0", editor.annualIncomeInput.getText().toString());
        saveAndReload(editor);
        assertEquals("B.Tech", shown(R.id.tvMemberEducationCategory));
        assertEquals("MNIT Jaipur", shown(R.id.tvMemberCollegeInstitution));
        assertTrue(visible(R.id.llCollegeInstitution));
        assertEquals("Student", shown(R.id.tvMemberOccupation));
        // After the reload the employment and income rows stay hidden for a Student.
        for (int row : new int[]{R.id.llOccupationDetails, R.id.llEmployedIn, R.id.llAnnualIncome}) {
            assertFalse(visible(row));
        }
    }

    @Test
    public void editLocationAndFamilySectionsThenProfileReloads() throws Exception {
        member("9876500004");
        openMyProfile();

        EditProfileActivity editor = edit(details.locationView, "location");
        assertEquals("Jaipur", editor.cityLabel.getText().toString());
        // Residential status is hidden while the country matches the citizenship.
        assertEquals(View.GONE, editor.residentialStatusLayout.getVisibility());
        // Choosing a country loads its states, then the state its cities (get_all_states / get_all_cities).
        pick(editor, editor.countryLabel, "Nepal");
        // Changing the country clears the state that was chosen before.
        assertEquals("", editor.stateLabel.getText().toString());
        // The state list opens by itself after the country choice, and the city list after the
        // state, hence no picker.
        pick(editor, null, "Bagmati");
        pick(editor, null, "Kathmandu");
        // The citizenship (India) now differs from the country: residential status is asked for.
        assertEquals(View.VISIBLE, editor.residentialStatusLayout.getVisibility());
        pick(editor, editor.residentialStatusLabel, "Work Permit");
        saveAndReload(editor);
        assertEquals("Nepal", shown(R.id.tvMemberCountry));
        assertEquals("Bagmati", shown(R.id.tvMemberState));
        assertEquals("Kathmandu", shown(R.id.tvMemberCity));
        assertEquals("India", shown(R.id.tvMemberCitizenship));
        assertEquals("Work Permit", shown(R.id.tvMemberResidentialStatus));
        assertTrue(visible(R.id.llResidentialStatus));
        // Reopened, the editor shows the residential status row again.
        assertEquals(View.VISIBLE, edit(details.locationView, "location").residentialStatusLayout.getVisibility());

        editor = edit(details.familyDetailsView, "family_details");
        assertEquals(View.GONE, editor.brothersMarriedLayout.getVisibility());
        assertEquals(View.GONE, editor.ancestralOriginLayout.getVisibility());
        pick(editor, editor.familyTypeLabel, "Nuclear family");
        pick(editor, editor.fathersOccupationLabel, "Retired");
        pick(editor, editor.brothersCountLabel, "2");
        // A brother count above none reveals how many are married; None below keeps the sisters'
        // count hidden.
        assertEquals(View.VISIBLE, editor.brothersMarriedLayout.getVisibility());
        pick(editor, editor.brothersMarriedLabel, "1");
        pick(editor, editor.sistersCountLabel, "None");
        assertEquals(View.GONE, editor.sistersMarriedLayout.getVisibility());
        pick(editor, editor.ancestralOriginLabel, "Others");
        // Choosing Others reveals the text input for the origin.
        editor.ancestralOriginDetailsInput.setText("Kumaon");
        saveAndReload(editor);
        assertEquals("Nuclear family", shown(R.id.tvMemberFamilyType));
        assertEquals("Retired", shown(R.id.tvMemberFathersOccupation));
        assertTrue(visible(R.id.llMemberBrothers));
        assertEquals("2", shown(R.id.tvMemberBrothers));
        assertEquals("1", shown(R.id.tvMemberBrothersMarried));
        // With no sisters the sisters row is hidden after the reload.
        assertFalse(visible(R.id.llMemberSisters));
        // The typed origin is shown in place of "Others".
        assertEquals("Kumaon", shown(R.id.tvMemberAncestralOrigin));
    }

    @Test
    public void typedFieldErrorsKeepTheEditorOpen() throws Exception {
        // Caste 3 has no subcastes, so the subcaste becomes free text.
        member("9876500005", "action=update_member_religious_information&member_religion=Hindu&member_caste=3"
                + "&member_subcaste=&member_dosham=No");
        openMyProfile();

        EditProfileActivity editor = edit(details.fewWordsAboutView, "few_words_about");
        refused(editor, editor.aboutYouInput, "Enter about member");
        editor.aboutYouInput.setText("Too short to tell much.");
        // This text has 23 characters, under the 50 that are required, so the length rule gives
        // the second error.
        refused(editor, editor.aboutYouInput, "Enter min 50 characters about member");

        editor = edit(details.basicDetailsView, "basic_details");
        // A lone space is refused like an empty name.
        editor.nameInput.setText(" ");
        refused(editor, editor.nameInput, "Enter name");

        editor = edit(details.religiousInformationView, "religious_information");
        assertEquals(View.VISIBLE, editor.subcasteInput.getVisibility());
        assertEquals(View.GONE, editor.subcasteLabel.getVisibility());
        // The subcaste left empty by the setup save is refused.
        refused(editor, editor.subcasteInput, "Enter subcaste");

        editor = edit(details.professionalInformationView, "professional_information");
        editor.annualIncomeInput.setText("");
        refused(editor, editor.annualIncomeInput, "Enter annual income");

        editor = edit(details.familyDetailsView, "family_details");
        pick(editor, editor.ancestralOriginLabel, "Others");
        assertEquals(View.VISIBLE, editor.ancestralOriginLayout.getVisibility());
        refused(editor, editor.ancestralOriginDetailsInput, "Enter ancestral origin");
    }

    @Test
    public void pickerErrorsKeepTheEditorOpen() throws Exception {
        // This save empties occupation, employed in and income, while the education stays set.
        member("9876500006", "action=update_member_professional_information&member_education=B.E."
                + "&member_occupation=&member_employed_in=&member_annual_income=");
        openMyProfile();

        EditProfileActivity editor = edit(details.professionalInformationView, "professional_information");
        refused(editor, editor.occupationLabel, "Select occupation");
        pick(editor, editor.occupationLabel, "Manager");
        editor.annualIncomeInput.setText("5-6 Lakh");
        // With an occupation and an income given, the empty employed-in field is the next error.
        refused(editor, editor.employedInLabel, "Select member employed in");

        editor = edit(details.locationView, "location");
        pick(editor, editor.countryLabel, "United States");
        // United States differs from the citizenship India, so the unset residential status is
        // required.
        refused(editor, editor.residentialStatusLabel, "Select residential status");

        // Registration leaves the ancestral origin empty.
        editor = edit(details.familyDetailsView, "family_details");
        // The empty ancestral origin is refused before any detail text is checked.
        refused(editor, editor.ancestralOriginLabel, "Select ancestral origin");
    }

    @Test
    public void noConnectionOrNoAnswerIsReported() throws Exception {
        member("9876500007");
        openMyProfile();
        EditProfileActivity editor = edit(details.aboutFamilyHeadingView, "about_family");
        editor.aboutFamilyInput.setText("A close family.");

        // The backend does not answer: the editor says so and stays; My Profile's reload closes it.
        Config.setBackendUrl("http://127.0.0.1:1/");
        editor.saveButton.performClick();
        // Waits for the save task itself, since a failed save leaves the editor open and gives
        // nothing else to wait for.
        waitUntil(() -> editor.saveTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("No response from server, Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Returning RESULT_OK with an empty intent still makes My Profile reload; that load gets
        // no answer either, and My Profile closes with the same message.
        shadowOf(details).receiveResult(editorIntent, Activity.RESULT_OK, new Intent());
        waitUntil(details::isFinishing);
        assertEquals("No response from server, Please check your internet connection", ShadowToast.getTextOfLatestToast());

        // No connection at all: the editor keeps its values and My Profile closes at once.
        Config.setBackendUrl(server.baseUrl());
        setOnline(false);
        editor.saveButton.performClick();
        // Offline, the message appears straight from the tap and no save task is needed.
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Built offline and without an intent, My Profile closes during setup and never creates
        // its load task.
        MyProfileDetailsActivity offline = Robolectric.buildActivity(MyProfileDetailsActivity.class).setup().get();
        assertTrue(offline.isFinishing());
        assertNull(offline.profileTask);
    }
}
