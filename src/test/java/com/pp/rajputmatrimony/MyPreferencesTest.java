/*
 * Tests the preference screens under Robolectric. The Dashboard menu opens
 * MyPreferenceDetailsActivity, and each section heading starts EditPreferenceActivity for a result
 * with code 100, showing one section. Options are picked through single-choice and checkable
 * dialogs, then Save is pressed. The editor's result is handed back to the details screen, which
 * reloads, and the test waits for the new summary. The editorIntent field links openEditor to
 * saveAndReturn and to the offline test, so openEditor must run before either. Further tests cover
 * validation messages, offline and unanswered saves, and a member the backend does not know.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.rajputmatrimony.data_modules.DialogCheckableOptionItem;
import com.pp.rajputmatrimony.data_modules.DialogOptionItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dashboard -> MyPreferenceDetailsActivity -> EditPreferenceActivity, one section at a time. */
public class MyPreferencesTest extends BackendTest {

    /**
     * This holds the intent from the latest openEditor; receiveResult needs it to match the
     * request being answered. Each openEditor call overwrites it.
     */
    private Intent editorIntent;

    @Test
    public void basicPreferenceIsSavedAndShown() throws Exception {
        MyPreferenceDetailsActivity prefs = openPreferences();
        // A new member's defaults: heights -1 and empty id lists show "Any"; the caste list holds her own caste.
        assertEquals("18 - 40 Yrs", text(prefs, R.id.tvMemberPrefAge));
        assertEquals("Any", text(prefs, R.id.tvMemberPrefHeight));
        assertEquals("Rajput", text(prefs, R.id.tvMemberPrefCaste));
        assertEquals("Any", text(prefs, R.id.tvMemberPrefAnnualIncome));
        assertEquals("Any", text(prefs, R.id.tvMemberPrefCountry));

        EditPreferenceActivity editor = openEditor(prefs, R.id.tvBasicPreference);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llBasicPreference).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.llLocationPreference).getVisibility());
        // A new member's upper age bound is 40, and a height of -1 shows "Any".
        assertEquals("40", text(editor, R.id.tvAgeTo));
        assertEquals("Any", text(editor, R.id.tvHeightFrom));

        choose(editor, R.id.tvAgeFrom, "25");
        // Choosing a lower bound clears the upper one. The next upper-bound list then starts at
        // the chosen value, so picking "25" as the lower bound makes "25" the first age-to option.
        assertEquals("", text(editor, R.id.tvAgeTo));
        assertEquals("25", choose(editor, R.id.tvAgeTo, "30").get(0));
        choose(editor, R.id.tvHeightFrom, "5 ft");
        assertEquals("", text(editor, R.id.tvHeightTo));
        // The height-to list runs from the chosen lower bound to 7 ft.
        List<String> heightsTo = choose(editor, R.id.tvHeightTo, "5 ft 10 in");
        assertEquals("5 ft", heightsTo.get(0));
        assertEquals("7 ft", heightsTo.get(heightsTo.size() - 1));
        // "Any" comes pre-checked from the current value, so toggling it takes it away.
        toggle(editor, R.id.tvMaritalStatus, "Any", "Never married", "Divorced");
        // Ticked values are joined with ", ".
        assertEquals("Never married, Divorced", text(editor, R.id.tvMaritalStatus));
        choose(editor, R.id.tvPhysicalStatus, "Normal");
        toggle(editor, R.id.tvEatingHabits, "Any", "Vegetarian");
        toggle(editor, R.id.tvSmokingHabits, "Any", "Non smoker");
        toggle(editor, R.id.tvDrinkingHabits, "Any", "Light drinker", "Non drinker");

        saveAndReturn(prefs, editor);
        waitUntil(() -> text(prefs, R.id.tvMemberPrefAge).equals("25 - 30 Yrs"));
        assertEquals("5 ft - 5 ft 10 in", text(prefs, R.id.tvMemberPrefHeight));
        assertEquals("Never married, Divorced", text(prefs, R.id.tvMemberPrefMaritalStatus));
        assertEquals("Normal", text(prefs, R.id.tvMemberPrefPhysicalStatus));
        assertEquals("Vegetarian", text(prefs, R.id.tvMemberPrefEatingHabits));
        assertEquals("Non smoker", text(prefs, R.id.tvMemberPrefSmokingHabits));
        // tick walks the rows in adapter order, so the order of names given to toggle does not set
        // the shown order.
        assertEquals("Non drinker, Light drinker", text(prefs, R.id.tvMemberPrefDrinkingHabits));
    }

    @Test
    public void religiousPreferenceIsSavedAndShown() throws Exception {
        MyPreferenceDetailsActivity prefs = openPreferences();
        EditPreferenceActivity editor = openEditor(prefs, R.id.tvReligiousPreference);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llReligiousPreference).getVisibility());
        assertEquals("Hindu", text(editor, R.id.tvReligion));
        // Religion and caste arrive prefilled from the member's own profile.
        assertEquals("Rajput", text(editor, R.id.tvCaste));

        toggle(editor, R.id.tvMotherTongue, "Any", "Hindi", "Urdu");
        toggle(editor, R.id.tvStar, "Any", "Rohini");
        toggle(editor, R.id.tvManglik, "Any", "No");

        saveAndReturn(prefs, editor);
        waitUntil(() -> text(prefs, R.id.tvMemberPrefMotherTongue).equals("Hindi, Urdu"));
        assertEquals("Rohini", text(prefs, R.id.tvMemberPrefStar));
        assertEquals("No", text(prefs, R.id.tvMemberPrefManglik));
        assertEquals("Hindu", text(prefs, R.id.tvMemberPrefReligion));
    }

    @Test
    public void professionalPreferenceIsSavedAndShown() throws Exception {
        MyPreferenceDetailsActivity prefs = openPreferences();
        EditPreferenceActivity editor = openEditor(prefs, R.id.tvProfessionalPreference);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llProfessionalPreference).getVisibility());
        // The stored open upper bound "Above" is shown as "Any".
        assertEquals("Any", text(editor, R.id.etAnnualIncomeTo));

        // Checked in the search results, counted from the full list.
        Dialog dialog = open(editor, R.id.tvEducation);
        EditText search = dialog.findViewById(R.id.etOptionSearch);
        // The search text filters the list down to matching rows; "mb" still lists MBA.
        search.setText("mb");
        tick(dialog, "MBA");
        // Clearing the search brings back the full list, so the pre-checked "Any" can be unticked.
        // The MBA tick made under the filter is kept.
        search.setText("");
        tick(dialog, "Any");
        dialog.findViewById(R.id.ivDone).performClick();
        assertEquals("MBA", text(editor, R.id.tvEducation));
        toggle(editor, R.id.tvOccupation, "Any", "Software Professional");
        ((EditText) editor.findViewById(R.id.etAnnualIncomeFrom)).setText("5 Lakh");
        ((EditText) editor.findViewById(R.id.etAnnualIncomeTo)).setText("");

        saveAndReturn(prefs, editor);
        waitUntil(() -> text(prefs, R.id.tvMemberPrefEducation).equals("MBA"));
        assertEquals("Software Professional", text(prefs, R.id.tvMemberPrefOccupation));
        assertEquals("5 Lakh To Above", text(prefs, R.id.tvMemberPrefAnnualIncome));
    }

    @Test
    public void locationPreferenceIsSavedAndShown() throws Exception {
        MyPreferenceDetailsActivity prefs = openPreferences();
        EditPreferenceActivity editor = openEditor(prefs, R.id.tvLocationPreference);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llLocationPreference).getVisibility());
        assertEquals("Any", text(editor, R.id.tvCountry));

        toggle(editor, R.id.tvCountry, "India", "Nepal");
        assertEquals("India, Nepal", text(editor, R.id.tvCountry));
        // Changing the countries clears the state field.
        assertEquals("", text(editor, R.id.tvState));
        // States and cities are looked up for the picked countries and states only.
        assertFalse(toggle(editor, R.id.tvState, "Rajasthan", "Bagmati").contains("California"));
        // Cities are offered only for the two picked states, with "Any" first.
        assertEquals(Arrays.asList("Any", "Jaipur", "Jodhpur", "Udaipur", "Kathmandu", "Lalitpur"),
                toggle(editor, R.id.tvCity, "Jaipur", "Kathmandu"));
        // The list loaded for the country tap serves citizenship too; its "Any" row has id 0.
        toggle(editor, R.id.tvCitizenship, "Any");
        assertEquals("Any", text(editor, R.id.tvCitizenship));
        assertEquals("Any", text(editor, R.id.tvResidentialStatus));
        toggle(editor, R.id.tvResidentialStatus, "Any", "Work Permit");

        saveAndReturn(prefs, editor);
        waitUntil(() -> text(prefs, R.id.tvMemberPrefCountry).equals("India, Nepal"));
        assertEquals("Rajasthan, Bagmati", text(prefs, R.id.tvMemberPrefState));
        assertEquals("Jaipur, Kathmandu", text(prefs, R.id.tvMemberPrefCity));
        assertEquals("Any", text(prefs, R.id.tvMemberPrefCitizenship));
        assertEquals("Work Permit", text(prefs, R.id.tvMemberPrefResidentialStatus));

        // The reloaded values go to the editor again as the current ones.
        EditPreferenceActivity again = openEditor(prefs, R.id.tvLocationPreference);
        assertEquals("Jaipur, Kathmandu", text(again, R.id.tvCity));
        // Opening the dialog and pressing Done without ticking anything keeps the current value.
        toggle(again, R.id.tvCity);
        assertEquals("Jaipur, Kathmandu", text(again, R.id.tvCity));
        toggle(again, R.id.tvResidentialStatus);
        assertEquals("Work Permit", text(again, R.id.tvResidentialStatus));
    }

    @Test
    public void lookingForIsSavedAndShown() throws Exception {
        MyPreferenceDetailsActivity prefs = openPreferences();
        EditPreferenceActivity editor = openEditor(prefs, R.id.tvLookingFor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llLookingFor).getVisibility());
        ((EditText) editor.findViewById(R.id.etLookingFor)).setText("Someone kind & well read");

        saveAndReturn(prefs, editor);
        waitUntil(() -> text(prefs, R.id.tvMemberPrefLookingFor).equals("Someone kind & well read"));
    }

    @Test
    public void eachSectionRefusesEmptyChoices() throws Exception {
        MyPreferenceDetailsActivity prefs = openPreferences();

        // Save checks the fields in order and flags the first invalid one with its message. Each
        // fix moves the refusal on to the next field.
        EditPreferenceActivity basic = openEditor(prefs, R.id.tvBasicPreference);
        choose(basic, R.id.tvAgeFrom, "20");
        assertRefused(basic, R.id.tvAgeTo, "Select preferred age to");
        choose(basic, R.id.tvAgeTo, "28");
        choose(basic, R.id.tvHeightFrom, "Any");
        assertRefused(basic, R.id.tvHeightTo, "Select preferred height to");
        choose(basic, R.id.tvHeightTo, "Any");
        toggle(basic, R.id.tvMaritalStatus, "Any");
        assertRefused(basic, R.id.tvMaritalStatus, "Select preferred marital status");
        toggle(basic, R.id.tvMaritalStatus, "Widowed");
        toggle(basic, R.id.tvEatingHabits, "Any");
        assertRefused(basic, R.id.tvEatingHabits, "Select preferred eating habits");
        toggle(basic, R.id.tvEatingHabits, "Eggetarian");
        toggle(basic, R.id.tvDrinkingHabits, "Any");
        assertRefused(basic, R.id.tvDrinkingHabits, "Select preferred drinking habits");
        // Ticking "Any" again restores the drinking field, so the refusal moves on to smoking.
        toggle(basic, R.id.tvDrinkingHabits, "Any");
        toggle(basic, R.id.tvSmokingHabits, "Any");
        assertRefused(basic, R.id.tvSmokingHabits, "Select preferred smoking habits");

        EditPreferenceActivity religious = openEditor(prefs, R.id.tvReligiousPreference);
        toggle(religious, R.id.tvMotherTongue, "Any");
        assertRefused(religious, R.id.tvMotherTongue, "Select preferred mother tongue");
        toggle(religious, R.id.tvMotherTongue, "Tamil");
        toggle(religious, R.id.tvStar, "Any");
        assertRefused(religious, R.id.tvStar, "Select preferred stars");
        toggle(religious, R.id.tvStar, "Swati");
        toggle(religious, R.id.tvManglik, "Any");
        assertRefused(religious, R.id.tvManglik, "Select preferred manglik status");

        EditPreferenceActivity professional = openEditor(prefs, R.id.tvProfessionalPreference);
        toggle(professional, R.id.tvEducation, "Any");
        assertRefused(professional, R.id.tvEducation, "Select preferred education");
        toggle(professional, R.id.tvEducation, "Ph.D");
        toggle(professional, R.id.tvOccupation, "Any");
        assertRefused(professional, R.id.tvOccupation, "Select preferred occupation");

        EditPreferenceActivity location = openEditor(prefs, R.id.tvLocationPreference);
        // Pressing Done on the country dialog with nothing ticked leaves the country refused.
        toggle(location, R.id.tvCountry);
        assertRefused(location, R.id.tvCountry, "Select preferred countries");
        toggle(location, R.id.tvCountry, "India");
        // After a country is picked, the empty state and then the empty city are refused in turn.
        assertRefused(location, R.id.tvState, "Select preferred states");
        toggle(location, R.id.tvState, "Gujarat");
        assertRefused(location, R.id.tvCity, "Select preferred cities");
        toggle(location, R.id.tvCity, "Vadodara");
        toggle(location, R.id.tvCitizenship);
        assertRefused(location, R.id.tvCitizenship, "Select preferred citizenship");
    }

    @Test
    public void withoutConnectionOrAnswerNothingIsSaved() throws Exception {
        MyPreferenceDetailsActivity prefs = openPreferences();
        EditPreferenceActivity editor = openEditor(prefs, R.id.tvLookingFor);

        setOnline(false);
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Going back after a save while offline closes the preferences screen.
        shadowOf(prefs).receiveResult(editorIntent, Activity.RESULT_OK, new Intent());
        assertTrue(prefs.isFinishing());
        assertTrue(Robolectric.buildActivity(MyPreferenceDetailsActivity.class).setup().get().isFinishing());

        // Connected, but the backend does not answer.
        setOnline(true);
        // With the server stopped, the save toasts the no-response message and the editor stays
        // open. A new details screen cannot load and finishes.
        server.stop();
        editor.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> "No response from server, Please check your internet connection"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        MyPreferenceDetailsActivity noAnswer = Robolectric.buildActivity(MyPreferenceDetailsActivity.class).setup().get();
        waitUntil(noAnswer::isFinishing);
    }

    @Test
    public void refusedRequestsLeaveTheScreensOpen() throws Exception {
        // Signed in as a member the backend does not know: both of its actions answer "false".
        signIn(new JSONObject().put("member_id", "999").put("member_name", "Ghost").put("member_mobile", "9000000000")
                .put("member_email", "ghost@example.com").put("member_gender", "Male").put("member_religion", "Hindu")
                .put("member_caste", "2").put("member_dob", "0").put("member_height", "12").put("member_city", "101")
                .put("member_state", "11").put("member_country", "1").put("member_profile_photos", "[]"));
        MyPreferenceDetailsActivity prefs = Robolectric.buildActivity(MyPreferenceDetailsActivity.class).setup().get();
        // The closing of the latest dialog marks the end of the request. The age stays empty, yet
        // the screen does not finish.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.isFinishing());
        assertEquals("", text(prefs, R.id.tvMemberPrefAge));

        EditPreferenceActivity editor = openEditor(prefs, R.id.tvLookingFor);
        editor.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    // ---- helpers ----

    /** Registers and signs in a member, opens the Dashboard, its menu item, and waits for the preferences. */
    private MyPreferenceDetailsActivity openPreferences() throws Exception {
        // The member is registered and signed in before the Dashboard opens.
        signIn(registerMember("Asha Rathore", "Female", "9812345670", "asha@example.com"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.menuMyPreferences);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MyPreferenceDetailsActivity.class.getName(), intent.getComponent().getClassName());
        MyPreferenceDetailsActivity prefs = Robolectric.buildActivity(MyPreferenceDetailsActivity.class, intent)
                .setup().get();
        // A non-empty citizenship summary is the sign that the preference load has completed.
        waitUntil(() -> text(prefs, R.id.tvMemberPrefCitizenship).length() > 0);
        return prefs;
    }

    /** Taps a heading and builds the editor with the intent it started for result. */
    private EditPreferenceActivity openEditor(MyPreferenceDetailsActivity prefs, int headingId) {
        prefs.findViewById(headingId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(prefs).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        editorIntent = started.intent;
        return Robolectric.buildActivity(EditPreferenceActivity.class, editorIntent).setup().get();
    }

    private void saveAndReturn(MyPreferenceDetailsActivity prefs, EditPreferenceActivity editor) {
        editor.findViewById(R.id.btnSave).performClick();
        waitUntil(editor::isFinishing);
        assertEquals("Preference details successfully updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's own result intent is passed back, as when returning from it.
        shadowOf(prefs).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** Taps a field with a single-choice dialog and picks the option; returns the options offered. */
    private List<String> choose(EditPreferenceActivity editor, int fieldId, String option) {
        Dialog dialog = open(editor, fieldId);
        ListView list = dialog.findViewById(R.id.lvOptions);
        List<String> offered = new ArrayList<>();
        // The option must be among the offered subtitles; the row whose subtitle matches is the
        // one clicked.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String subtitle = ((DialogOptionItem) list.getAdapter().getItem(i)).getOption_subtitle();
            offered.add(subtitle);
            if (subtitle.equals(option)) {
                position = i;
            }
        }
        // The click uses a row built by the adapter. A single-choice dialog closes on the pick.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(dialog.isShowing());
        return offered;
    }

    /** Taps a field with a checkable dialog, ticks or unticks the named rows, taps Done; returns the rows. */
    private List<String> toggle(EditPreferenceActivity editor, int fieldId, String... names) {
        Dialog dialog = open(editor, fieldId);
        ListView list = dialog.findViewById(R.id.lvOptions);
        // Some lists are filled only after the dialog opens, so the test waits for rows before
        // reading them.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            offered.add(((DialogCheckableOptionItem) list.getAdapter().getItem(i)).getOption_subtitle());
        }
        tick(dialog, names);
        dialog.findViewById(R.id.ivDone).performClick();
        assertFalse(dialog.isShowing());
        return offered;
    }

    private static Dialog open(EditPreferenceActivity editor, int fieldId) {
        editor.findViewById(fieldId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Clicks the check box of each named row of the list the dialog shows. */
    private static void tick(Dialog dialog, String... names) {
        ListView list = dialog.findViewById(R.id.lvOptions);
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) list.getAdapter();
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (wanted.contains(((DialogCheckableOptionItem) adapter.getItem(i)).getOption_subtitle())) {
                // The row is built through getView, not looked up as a laid-out child, and its
                // check box is clicked.
                adapter.getView(i, null, list).findViewById(R.id.cbOptionSubtitle).performClick();
            }
        }
    }

    private static void assertRefused(EditPreferenceActivity editor, int fieldId, String error) {
        editor.findViewById(R.id.btnSave).performClick();
        // String.valueOf turns a missing error into "null", so a field without an error fails the
        // comparison.
        assertEquals(error, String.valueOf(((TextView) editor.findViewById(fieldId)).getError()));
        assertFalse(editor.isFinishing());
    }
}
