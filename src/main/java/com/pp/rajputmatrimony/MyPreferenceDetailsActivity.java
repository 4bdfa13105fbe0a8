/*
 * Shows the signed-in member's saved partner preferences, loaded from the server, and lets the
 * member open an editor for one section at a time. onCreate binds the views and, when online,
 * starts a PreferenceDetailsTask with a GET URL that carries the member id from DBHelper. The task
 * shows a progress dialog, fetches the response off the UI thread, stores each preference as a raw
 * string field and fills the TextViews. Tapping a section header sends that section's stored
 * fields to EditPreferenceActivity under request code 100. A RESULT_OK reply runs a new task so
 * the screen shows the saved values.
 */
package com.pp.rajputmatrimony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferenceDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    ConnectionDetector connectionDetector;
    DBHelper dbHelper;
    /**
     * Holds the task most recently started so the progress dialog's cancel listener can reach it;
     * each load replaces it with a new instance.
     */
    AsyncTask<String, Void, String> detailsTask;
    /**
     * One parser instance is shared by every task this activity starts.
     */
    JSONParser jsonParser = new JSONParser();

    /**
     * The five header views act as buttons that open the editor; every other TextView only
     * displays a value.
     */
    TextView basicPreferenceView, religiousPreferenceView, professionalPreferenceView, locationPreferenceView, lookingForHeaderView;
    TextView ageView, heightView, maritalStatusView, motherTongueView, physicalStatusView, eatingHabitsView, smokingHabitsView, drinkingHabitsView;
    TextView religionView, casteView, starView, gothramView, manglikView;
    TextView educationView, occupationView, annualIncomeView;
    TextView countryView, stateView, cityView, citizenshipView, residentialStatusView, lookingForView;

    /**
     * Raw server values written by applyPreferences and read by onClick to prefill the editor.
     * Until the first successful load they are still null, and they are passed as null extras if a
     * header is tapped before then.
     */
    String ageFrom, ageTo, heightFrom, heightFromDetails, heightTo, heightToDetails, maritalStatus, motherTongue, physicalStatus, eatingHabits, smokingHabits, drinkingHabits, religion, caste, star, gothram, manglik, education, occupation, annualIncomeFrom, annualIncomeTo, country, state, city, citizenship, residentialStatus, lookingFor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays, so the
        // preference data cannot be captured from this screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_my_preference_details);

        setTitle("My Preferences");

        // All views are looked up before the task starts, because applyPreferences writes to them
        // when the response arrives.
        basicPreferenceView = findViewById(R.id.tvBasicPreference);
        ageView = findViewById(R.id.tvMemberPrefAge);
        heightView = findViewById(R.id.tvMemberPrefHeight);
        maritalStatusView = findViewById(R.id.tvMemberPrefMaritalStatus);
        motherTongueView = findViewById(R.id.tvMemberPrefMotherTongue);
        physicalStatusView = findViewById(R.id.tvMemberPrefPhysicalStatus);
        eatingHabitsView = findViewById(R.id.tvMemberPrefEatingHabits);
        smokingHabitsView = findViewById(R.id.tvMemberPrefSmokingHabits);
        drinkingHabitsView = findViewById(R.id.tvMemberPrefDrinkingHabits);

        religiousPreferenceView = findViewById(R.id.tvReligiousPreference);
        religionView = findViewById(R.id.tvMemberPrefReligion);
        casteView = findViewById(R.id.tvMemberPrefCaste);
        starView = findViewById(R.id.tvMemberPrefStar);
        gothramView = findViewById(R.id.tvMemberPrefGothram);
        manglikView = findViewById(R.id.tvMemberPrefManglik);

        professionalPreferenceView = findViewById(R.id.tvProfessionalPreference);
        educationView = findViewById(R.id.tvMemberPrefEducation);
        occupationView = findViewById(R.id.tvMemberPrefOccupation);
        annualIncomeView = findViewById(R.id.tvMemberPrefAnnualIncome);

        locationPreferenceView = findViewById(R.id.tvLocationPreference);
        countryView = findViewById(R.id.tvMemberPrefCountry);
        stateView = findViewById(R.id.tvMemberPrefState);
        cityView = findViewById(R.id.tvMemberPrefCity);
        citizenshipView = findViewById(R.id.tvMemberPrefCitizenship);
        residentialStatusView = findViewById(R.id.tvMemberPrefResidentialStatus);

        lookingForHeaderView = findViewById(R.id.tvLookingFor);
        lookingForView = findViewById(R.id.tvMemberPrefLookingFor);

        connectionDetector = new ConnectionDetector(this);
        dbHelper = new DBHelper(this);

        // When offline the activity shows a toast and closes, so the click listeners and the ad
        // are only set up on the online path.
        if (connectionDetector.isConnectingToInternet()) {
            try {
                // The query string is appended to Config.get_url and the member id is URL-encoded.
                // UTF-8 is a charset every Java platform must support, so the catch below is not
                // expected to run.
                String url = Config.get_url + "action=get_my_profile_details&member_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8");
                detailsTask = new PreferenceDetailsTask();
                detailsTask.execute(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The headers become clickable at once, even though the fields they send are filled in
            // later by the task.
            basicPreferenceView.setOnClickListener(this);
            religiousPreferenceView.setOnClickListener(this);
            professionalPreferenceView.setOnClickListener(this);
            locationPreferenceView.setOnClickListener(this);
            lookingForHeaderView.setOnClickListener(this);

            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the request code used by all five launches in onClick. Only RESULT_OK
        // triggers a reload, so backing out of the editor leaves the displayed values unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Repeats the fetch from onCreate. A new task object is needed because an AsyncTask
            // instance can execute only once.
            if (connectionDetector.isConnectingToInternet()) {
                try {
                    String url = Config.get_url + "action=get_my_profile_details&member_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8");
                    detailsTask = new PreferenceDetailsTask();
                    detailsTask.execute(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity. Each branch sends a "type" value naming the section plus
        // only that section's fields. Mother tongue is displayed in the basic block but travels
        // with the religious section.
        if (v == basicPreferenceView) {
            Intent basicPreferenceIntent = new Intent(this, EditPreferenceActivity.class);
            basicPreferenceIntent.putExtra("type", "basic_preference");
            basicPreferenceIntent.putExtra("member_pref_age_from", ageFrom);
            basicPreferenceIntent.putExtra("member_pref_age_to", ageTo);
            // Height goes out both as the raw value and as its "_details" display text, the same
            // pair the screen uses to build its height line.
            basicPreferenceIntent.putExtra("member_pref_height_from", heightFrom);
            basicPreferenceIntent.putExtra("member_pref_height_from_details", heightFromDetails);
            basicPreferenceIntent.putExtra("member_pref_height_to", heightTo);
            basicPreferenceIntent.putExtra("member_pref_height_to_details", heightToDetails);
            basicPreferenceIntent.putExtra("member_pref_marital_status", maritalStatus);
            basicPreferenceIntent.putExtra("member_pref_physical_status", physicalStatus);
            basicPreferenceIntent.putExtra("member_pref_eating_habits", eatingHabits);
            basicPreferenceIntent.putExtra("member_pref_smoking_habits", smokingHabits);
            basicPreferenceIntent.putExtra("member_pref_drinking_habits", drinkingHabits);
            startActivityForResult(basicPreferenceIntent, 100);
        } else if (v == religiousPreferenceView) {
            Intent religiousPreferenceIntent = new Intent(this, EditPreferenceActivity.class);
            religiousPreferenceIntent.putExtra("type", "religious_preference");
            religiousPreferenceIntent.putExtra("member_pref_religion", religion);
            religiousPreferenceIntent.putExtra("member_pref_mother_tongue", motherTongue);
            religiousPreferenceIntent.putExtra("member_pref_caste", caste);
            religiousPreferenceIntent.putExtra("member_pref_star", star);
            religiousPreferenceIntent.putExtra("member_pref_gothram", gothram);
            religiousPreferenceIntent.putExtra("member_pref_manglik", manglik);
            startActivityForResult(religiousPreferenceIntent, 100);
        } else if (v == professionalPreferenceView) {
            Intent professionalPreferenceIntent = new Intent(this, EditPreferenceActivity.class);
            professionalPreferenceIntent.putExtra("type", "professional_preference");
            professionalPreferenceIntent.putExtra("member_pref_education", education);
            professionalPreferenceIntent.putExtra("member_pref_occupation", occupation);
            professionalPreferenceIntent.putExtra("member_pref_annual_income_from", annualIncomeFrom);
            professionalPreferenceIntent.putExtra("member_pref_annual_income_to", annualIncomeTo);
            startActivityForResult(professionalPreferenceIntent, 100);
        } else if (v == locationPreferenceView) {
            Intent locationPreferenceIntent = new Intent(this, EditPreferenceActivity.class);
            locationPreferenceIntent.putExtra("type", "location_preference");
            locationPreferenceIntent.putExtra("member_pref_country", country);
            locationPreferenceIntent.putExtra("member_pref_state", state);
            locationPreferenceIntent.putExtra("member_pref_city", city);
            locationPreferenceIntent.putExtra("member_pref_citizenship", citizenship);
            locationPreferenceIntent.putExtra("member_pref_residential_status", residentialStatus);
            startActivityForResult(locationPreferenceIntent, 100);
        } else if (v == lookingForHeaderView) {
            Intent lookingForIntent = new Intent(this, EditPreferenceActivity.class);
            // This section carries a single field.
            lookingForIntent.putExtra("type", "looking_for");
            lookingForIntent.putExtra("member_pref_looking_for", lookingFor);
            startActivityForResult(lookingForIntent, 100);
        }
    }

    // get preference details task
    class PreferenceDetailsTask extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed in applyPreferences. AsyncTask runs onPreExecute
         * before onPostExecute, so the dialog exists by the time it is dismissed.
         */
        Dialog progressDialog;

        /**
         * Runs on the background thread through doInBackground. Only the first argument is used as
         * the URL.
         */
        protected String fetchPreferences(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        /**
         * Runs on the UI thread through onPostExecute. The dialog is dismissed first so that it
         * closes on every outcome, including a blank reply or a parse failure.
         */
        protected void applyPreferences(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A null reply or one that is only whitespace, such as "  " trimming to length 0, is
            // treated as no response: the member gets a toast and the screen closes.
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // Success is the string "true" under "result". Any other value leaves the
                    // views as they were, with the dialog already gone.
                    if (resultObject.getString("result").equals("true")) {
                        JSONObject data = resultObject.getJSONObject("data");
                        // Every key is read before any view is written, so a missing key throws
                        // before the screen changes. The fields assigned before that key still
                        // keep their new values.
                        ageFrom = data.getString("member_pref_age_from");
                        ageTo = data.getString("member_pref_age_to");
                        heightFrom = data.getString("member_pref_height_from");
                        heightFromDetails = data.getString("member_pref_height_from_details");
                        heightTo = data.getString("member_pref_height_to");
                        heightToDetails = data.getString("member_pref_height_to_details");
                        maritalStatus = data.getString("member_pref_marital_status");
                        motherTongue = data.getString("member_pref_mother_tongue");
                        physicalStatus = data.getString("member_pref_physical_status");
                        eatingHabits = data.getString("member_pref_eating_habits");
                        smokingHabits = data.getString("member_pref_smoking_habits");
                        drinkingHabits = data.getString("member_pref_drinking_habits");
                        religion = data.getString("member_pref_religion");
                        caste = data.getString("member_pref_caste");
                        star = data.getString("member_pref_star");
                        gothram = data.getString("member_pref_gothram");
                        manglik = data.getString("member_pref_manglik");
                        education = data.getString("member_pref_education");
                        occupation = data.getString("member_pref_occupation");
                        annualIncomeFrom = data.getString("member_pref_annual_income_from");
                        annualIncomeTo = data.getString("member_pref_annual_income_to");
                        country = data.getString("member_pref_country");
                        state = data.getString("member_pref_state");
                        city = data.getString("member_pref_city");
                        citizenship = data.getString("member_pref_citizenship");
                        residentialStatus = data.getString("member_pref_residential_status");
                        lookingFor = data.getString("member_pref_looking_for");

                        // For example, "21" and "30" are shown as "21 - 30 Yrs".
                        ageView.setText(ageFrom + " - " + ageTo + " Yrs");
                        // "-1" in either height bound means no limit, so the whole range is shown
                        // as "Any". Otherwise the two detail texts are joined, and the raw values
                        // are not displayed.
                        if (heightFrom.equalsIgnoreCase("-1") || heightTo.equalsIgnoreCase("-1")) heightView.setText("Any");
                        else heightView.setText(heightFromDetails + " - " + heightToDetails);
                        maritalStatusView.setText(maritalStatus + "");
                        // With org.json's getString, a JSON null comes back as the text "null", so
                        // that text is shown as blank instead of printed.
                        motherTongueView.setText(motherTongue.equalsIgnoreCase("null") ? "" : motherTongue + "");
                        physicalStatusView.setText(physicalStatus + "");
                        eatingHabitsView.setText(eatingHabits + "");
                        smokingHabitsView.setText(smokingHabits + "");
                        drinkingHabitsView.setText(drinkingHabits + "");

                        religionView.setText(religion.equalsIgnoreCase("null") ? "" : religion + "");
                        // Caste arrives as a string that is itself a JSON array of objects with
                        // "caste_name". Entries are joined with ", ". For example, two entries "A"
                        // and "B" build "A, B, ", and the trailing two characters are cut to give
                        // "A, B".
                        JSONArray casteArray = new JSONArray(caste);
                        int casteCount = 0;
                        String casteResult = "";
                        for (int casteCounter = 0; casteCounter < casteArray.length(); casteCounter++) {
                            JSONObject casteObject = casteArray.getJSONObject(casteCounter);
                            casteResult += casteObject.getString("caste_name") + ", ";
                            casteCount++;
                        }
                        // The trim only runs when at least one entry was added, since an empty
                        // result has no separator to cut.
                        if (casteCount > 0) {
                            casteResult = casteResult.substring(0, casteResult.length() - 2);
                        }
                        // An empty array means no caste restriction and is shown as "Any".
                        casteView.setText((casteCount > 0 ? (casteResult + "") : "Any") + "");
                        starView.setText(star.equalsIgnoreCase("null") ? "" : star + "");
                        gothramView.setText(gothram.equalsIgnoreCase("null") ? "" : gothram + "");
                        manglikView.setText(manglik + "");

                        educationView.setText(education.equalsIgnoreCase("null") ? "" : education + "");
                        occupationView.setText(occupation.equalsIgnoreCase("null") ? "" : occupation + "");
                        String annualIncome = "";
                        // Only the lower bound is checked. "Any" there hides the upper bound;
                        // otherwise both are shown, for example "X To Y".
                        if (annualIncomeFrom.equals("Any")) annualIncome = "Any";
                        else annualIncome = annualIncomeFrom + " To " + annualIncomeTo;
                        annualIncomeView.setText(annualIncome + "");

                        // Countries follow the same join, trim and "Any" pattern as castes,
                        // reading "country_name" from each entry.
                        JSONArray countryArray = new JSONArray(country);
                        int countryCount = 0;
                        String countryResult = "";
                        for (int countryCounter = 0; countryCounter < countryArray.length(); countryCounter++) {
                            JSONObject countryObject = countryArray.getJSONObject(countryCounter);
                            countryResult += countryObject.getString("country_name") + ", ";
                            countryCount++;
                        }
                        if (countryCount > 0) {
                            countryResult = countryResult.substring(0, countryResult.length() - 2);
                        }
                        countryView.setText((countryCount > 0 ? (countryResult + "") : "Any") + "");

                        // States use the same pattern with the "state_name" key.
                        JSONArray stateArray = new JSONArray(state);
                        int stateCount = 0;
                        String stateResult = "";
                        for (int stateCounter = 0; stateCounter < stateArray.length(); stateCounter++) {
                            JSONObject stateObject = stateArray.getJSONObject(stateCounter);
                            stateResult += stateObject.getString("state_name") + ", ";
                            stateCount++;
                        }
                        if (stateCount > 0) {
                            stateResult = stateResult.substring(0, stateResult.length() - 2);
                        }
                        stateView.setText((stateCount > 0 ? (stateResult + "") : "Any") + "");

                        // Cities use the same pattern with the "city_name" key.
                        JSONArray cityArray = new JSONArray(city);
                        int cityCount = 0;
                        String cityResult = "";
                        for (int cityCounter = 0; cityCounter < cityArray.length(); cityCounter++) {
                            JSONObject cityObject = cityArray.getJSONObject(cityCounter);
                            cityResult += cityObject.getString("city_name") + ", ";
                            cityCount++;
                        }
                        if (cityCount > 0) {
                            cityResult = cityResult.substring(0, cityResult.length() - 2);
                        }
                        cityView.setText((cityCount > 0 ? (cityResult + "") : "Any") + "");

                        // Citizenship is a list of countries, so each entry is read by
                        // "country_name" rather than by a citizenship key.
                        JSONArray citizenshipArray = new JSONArray(citizenship);
                        int citizenshipCount = 0;
                        String citizenshipResult = "";
                        for (int citizenshipCounter = 0; citizenshipCounter < citizenshipArray.length(); citizenshipCounter++) {
                            JSONObject citizenshipObject = citizenshipArray.getJSONObject(citizenshipCounter);
                            citizenshipResult += citizenshipObject.getString("country_name") + ", ";
                            citizenshipCount++;
                        }
                        if (citizenshipCount > 0) {
                            citizenshipResult = citizenshipResult.substring(0, citizenshipResult.length() - 2);
                        }
                        citizenshipView.setText((citizenshipCount > 0 ? (citizenshipResult + "") : "Any") + "");

                        // Residential status is shown as it comes, with no check for the "null"
                        // text.
                        residentialStatusView.setText(residentialStatus + "");

                        lookingForView.setText(lookingFor.equalsIgnoreCase("null") ? "" : lookingFor + "");
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. Views already filled before the failing key
                    // keep their new text, and the screen stays open.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(MyPreferenceDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                // Closing here returns the member to the previous screen instead of leaving an
                // empty form.
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog uses the activity as its context, so it belongs to this screen's window.
            progressDialog = new Dialog(MyPreferenceDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textMessageTV = progressDialog.findViewById(R.id.tvTextMessage);
            textMessageTV.setText("Getting preference details");
            // A touch outside the dialog does not dismiss it, but the back key can still cancel
            // it, which runs the listener below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling with interruption stops the pending fetch, so onPostExecute and
                    // applyPreferences are not called, and the activity closes instead of showing
                    // an empty form.
                    detailsTask.cancel(true);
                    finish();
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The result goes to applyPreferences, which does all dialog handling and view
            // updates.
            applyPreferences(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Delegates to fetchPreferences; the returned string becomes the argument to
            // onPostExecute.
            return fetchPreferences(strings);
        }
    }
}
