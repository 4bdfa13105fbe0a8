/*
 * Shows the signed-in member's own profile, fetched from the server, and lets each section heading
 * open an editor for that section. onCreate binds the views, checks connectivity and starts
 * ProfileDetailsTask with a GET URL built from the member id held by DBHelper. The task shows a
 * blocking progress dialog, downloads the JSON, copies every field into the activity's string
 * fields and fills the views, hiding rows whose data is blank or not relevant. onClick forwards
 * those cached strings to EditProfileActivity under request code 100, and onActivityResult reruns
 * the same fetch when an edit returns RESULT_OK, so a saved edit is reloaded from the server. No
 * connectivity at start or on reload, or an empty reply, closes the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.ImageLoader;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: a single onClick serves the photo and all seven section
 * headings by comparing the clicked view's identity against the fields.
 */
public class MyProfileDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView profilePhoto;
    /**
     * Value views and section headings; the seven headings at the end double as the edit buttons
     * wired up in onCreate.
     */
    TextView aboutView, nameView, genderView, ageView, heightView, weightView, maritalStatusView, childrenView, childrenLivingWithView, motherTongueView, physicalStatusView, bodyTypeView, complexionView, profileCreatedByView, eatingHabitsView, drinkingHabitsView, smokingHabitsView, religionView, casteView, subcasteView, gothramView, starView, raasiView, zodiacView, doshamView, educationCategoryView, collegeInstitutionView, educationDetailsView, occupationView, occupationDetailsView, employedInView, annualIncomeView, countryView, stateView, cityView, citizenshipView, residentialStatusView, familyValuesView, familyTypeView, familyStatusView, fathersOccupationView, mothersOccupationView, brothersView, brothersMarriedView, sistersView, sistersMarriedView, ancestralOriginView, aboutFamilyTextView,
            fewWordsAboutView, basicDetailsView, religiousInformationView, professionalInformationView, locationView, familyDetailsView, aboutFamilyHeadingView;
    /**
     * Row containers that onPostExecute switches between VISIBLE and GONE from the loaded values;
     * hiding the row hides its label together with its value.
     */
    LinearLayout weightLayout, childrenLayout, childrenLivingWithLayout, bodyTypeLayout, complexionLayout, zodiacLayout, collegeInstitutionLayout, occupationDetailsLayout, employedInLayout, annualIncomeLayout, residentialStatusLayout, brothersLayout, sistersLayout;

    /**
     * Used only on the worker thread in doInBackground.
     */
    JSONParser jsonParser = new JSONParser();
    ImageLoader imageLoader;
    /**
     * Held in a field so the progress dialog's cancel listener can stop the running fetch;
     * replaced with a new task on every reload.
     */
    AsyncTask<String, Void, String> profileTask;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;

    /**
     * Last values read from the server, null until the first successful response. They feed both
     * the views and the extras sent in onClick, so an editor starts from what the server last
     * returned. Ids (casteId, countryId, stateId, cityId, citizenshipId) are kept beside the
     * display names because the editors receive both.
     */
    String profileFor, about, name, gender, dateOfBirth, height, heightDetails, weight, weightDetails, maritalStatus, children, childrenLivingWith, motherTongue, physicalStatus, bodyType, complexion, eatingHabits, drinkingHabits, smokingHabits, religion, casteId, caste, subcaste, gothram, star, raasi, zodiac, dosham,
            doshamDetails, education, collegeInstitution, educationDetails, occupation, occupationDetails, employedIn, annualIncome, cityId, city, stateId, state, countryId, country, citizenshipId, citizenship, residentialStatus, familyValues, familyType, familyStatus, fathersOccupation, mothersOccupation, brothers, brothersMarried, sisters,
            sistersMarried, ancestralOrigin, ancestralOriginDetails, aboutFamily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and keeps the window's content out of the recent-apps
        // thumbnail and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); //Prevent screen shot

        setContentView(R.layout.activity_my_profile_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Profile");


        // All views are bound here, before the task is started, because onPostExecute writes into
        // them directly.
        profilePhoto = (ImageView) findViewById(R.id.ivMemberProfile);
        aboutView = (TextView) findViewById(R.id.tvMemberAbout);
        nameView = (TextView) findViewById(R.id.tvMemberName);
        genderView = (TextView) findViewById(R.id.tvMemberGender);
        ageView = (TextView) findViewById(R.id.tvMemberAge);
        heightView = (TextView) findViewById(R.id.tvMemberHeight);
        weightLayout = (LinearLayout) findViewById(R.id.llWeight);
        weightView = (TextView) findViewById(R.id.tvMemberWeight);
        maritalStatusView = (TextView) findViewById(R.id.tvMemberMaritalStatus);
        childrenView = (TextView) findViewById(R.id.tvMemberChildren);
        childrenLivingWithView = (TextView) findViewById(R.id.tvMemberChildrenLivingWith);
        motherTongueView = (TextView) findViewById(R.id.tvMemberMotherTongue);
        physicalStatusView = (TextView) findViewById(R.id.tvMemberPhysicalStatus);
        bodyTypeLayout = (LinearLayout) findViewById(R.id.llBodyType);
        bodyTypeView = (TextView) findViewById(R.id.tvMemberBodyType);
        complexionLayout = (LinearLayout) findViewById(R.id.llComplexion);
        complexionView = (TextView) findViewById(R.id.tvMemberComplexion);
        profileCreatedByView = (TextView) findViewById(R.id.tvMemberProfileCreatedBy);
        eatingHabitsView = (TextView) findViewById(R.id.tvMemberEatingHabits);
        drinkingHabitsView = (TextView) findViewById(R.id.tvMemberDrinkingHabits);
        smokingHabitsView = (TextView) findViewById(R.id.tvMemberSmokingHabits);
        religionView = (TextView) findViewById(R.id.tvMemberReligion);
        casteView = (TextView) findViewById(R.id.tvMemberCaste);
        subcasteView = (TextView) findViewById(R.id.tvMemberSubcaste);
        gothramView = (TextView) findViewById(R.id.tvMemberGothram);
        starView = (TextView) findViewById(R.id.tvMemberStar);
        raasiView = (TextView) findViewById(R.id.tvMemberRaasi);
        zodiacLayout = (LinearLayout) findViewById(R.id.llZodiac);
        zodiacView = (TextView) findViewById(R.id.tvMemberZodiac);
        doshamView = (TextView) findViewById(R.id.tvMemberDosham);
        educationCategoryView = (TextView) findViewById(R.id.tvMemberEducationCategory);
        collegeInstitutionLayout = (LinearLayout) findViewById(R.id.llCollegeInstitution);
        collegeInstitutionView = (TextView) findViewById(R.id.tvMemberCollegeInstitution);
        educationDetailsView = (TextView) findViewById(R.id.tvMemberEducationDetails);
        occupationView = (TextView) findViewById(R.id.tvMemberOccupation);
        occupationDetailsView = (TextView) findViewById(R.id.tvMemberOccupationDetails);
        occupationDetailsLayout = (LinearLayout) findViewById(R.id.llOccupationDetails);
        employedInLayout = (LinearLayout) findViewById(R.id.llEmployedIn);
        employedInView = (TextView) findViewById(R.id.tvMemberEmployedIn);
        annualIncomeLayout = (LinearLayout) findViewById(R.id.llAnnualIncome);
        annualIncomeView = (TextView) findViewById(R.id.tvMemberAnnualIncome);
        countryView = (TextView) findViewById(R.id.tvMemberCountry);
        stateView = (TextView) findViewById(R.id.tvMemberState);
        cityView = (TextView) findViewById(R.id.tvMemberCity);
        citizenshipView = (TextView) findViewById(R.id.tvMemberCitizenship);
        residentialStatusLayout = (LinearLayout) findViewById(R.id.llResidentialStatus);
        residentialStatusView = (TextView) findViewById(R.id.tvMemberResidentialStatus);
        familyValuesView = (TextView) findViewById(R.id.tvMemberFamilyValues);
        familyTypeView = (TextView) findViewById(R.id.tvMemberFamilyType);
        familyStatusView = (TextView) findViewById(R.id.tvMemberFamilyStatus);
        fathersOccupationView = (TextView) findViewById(R.id.tvMemberFathersOccupation);
        mothersOccupationView = (TextView) findViewById(R.id.tvMemberMothersOccupation);
        brothersLayout = (LinearLayout) findViewById(R.id.llMemberBrothers);
        brothersView = (TextView) findViewById(R.id.tvMemberBrothers);
        brothersMarriedView = (TextView) findViewById(R.id.tvMemberBrothersMarried);
        sistersLayout = (LinearLayout) findViewById(R.id.llMemberSisters);
        sistersView = (TextView) findViewById(R.id.tvMemberSisters);
        sistersMarriedView = (TextView) findViewById(R.id.tvMemberSistersMarried);
        brothersView = (TextView) findViewById(R.id.tvMemberBrothers);
        brothersMarriedView = (TextView) findViewById(R.id.tvMemberBrothersMarried);
        sistersView = (TextView) findViewById(R.id.tvMemberSisters);
        sistersMarriedView = (TextView) findViewById(R.id.tvMemberSistersMarried);
        ancestralOriginView = (TextView) findViewById(R.id.tvMemberAncestralOrigin);
        aboutFamilyTextView = (TextView) findViewById(R.id.tvMemberAboutFamily);
        fewWordsAboutView = (TextView) findViewById(R.id.tvFewWordsAbout);
        basicDetailsView = (TextView) findViewById(R.id.tvBasicDetails);
        religiousInformationView = (TextView) findViewById(R.id.tvReligiousInformation);
        professionalInformationView = (TextView) findViewById(R.id.tvProfessionalInformation);
        locationView = (TextView) findViewById(R.id.tvLocation);
        familyDetailsView = (TextView) findViewById(R.id.tvFamilyDetails);
        aboutFamilyHeadingView = (TextView) findViewById(R.id.tvAboutFamily);
        childrenLayout = (LinearLayout) findViewById(R.id.llChildren);
        childrenLivingWithLayout = (LinearLayout) findViewById(R.id.llChildrenLivingWith);


        // dbHelper and connectionDetector are reused later by onActivityResult and by the task, so
        // they live in fields.
        imageLoader = new ImageLoader(this);
        connectionDetector = new ConnectionDetector(this);
        dbHelper = new DBHelper(this);

        // Without a connection the activity shows a toast and finishes at once, so no listeners
        // are attached and no ad is requested.
        if (connectionDetector.isConnectingToInternet()) {

            try {
                // The member id is URL-encoded so spaces or ampersands in it cannot break the
                // query; for example an id "a b" is sent as "a+b". The query is concatenated
                // straight onto Config.get_url with no separator added here.
                String urlParams = "action=get_my_profile_details&member_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8"); //Encode values for passing as GET param

                // A fresh task is created because an AsyncTask instance can be executed only once.
                profileTask = new ProfileDetailsTask();
                profileTask.execute(Config.get_url + urlParams);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //Add on click to view
            profilePhoto.setOnClickListener(this);
            // Headings are clickable immediately, but the modal progress dialog covers the screen
            // until the first response is handled.
            fewWordsAboutView.setOnClickListener(this);
            basicDetailsView.setOnClickListener(this);
            religiousInformationView.setOnClickListener(this);
            professionalInformationView.setOnClickListener(this);
            locationView.setOnClickListener(this);
            familyDetailsView.setOnClickListener(this);
            aboutFamilyHeadingView.setOnClickListener(this);


            /*
            Config advertisement
             */
            AdView adView = (AdView) findViewById(R.id.adView);
            // A default ad request, loaded once per creation of the activity.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        // Opens the photo manager and finishes this screen, so leaving the photo screen does not
        // return here.
        if (view == profilePhoto) {
            startActivity(new Intent(this, MyProfilePhotosActivity.class));
            finish();
        } else if (view == fewWordsAboutView) {
            // Each branch sends a "type" naming the section plus only that section's cached
            // values. All use request code 100, so onActivityResult treats a successful edit of
            // any section the same way: by refetching the whole profile.
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("type", "few_words_about");
            intent.putExtra("member_about", about);
            startActivityForResult(intent, 100);
        } else if (view == basicDetailsView) {
            // Both the raw height and weight and their display strings are forwarded, matching the
            // pairs read from the server.
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("type", "basic_details");
            intent.putExtra("member_profile_for", profileFor);
            intent.putExtra("member_name", name);
            intent.putExtra("member_gender", gender);
            intent.putExtra("member_dob", dateOfBirth);
            intent.putExtra("member_height", height);
            intent.putExtra("member_height_details", heightDetails);
            intent.putExtra("member_weight", weight);
            intent.putExtra("member_weight_details", weightDetails);
            intent.putExtra("member_marital_status", maritalStatus);
            intent.putExtra("member_children", children);
            intent.putExtra("member_children_livingwith", childrenLivingWith);
            intent.putExtra("member_body_type", bodyType);
            intent.putExtra("member_complexion", complexion);
            intent.putExtra("member_mother_tongue", motherTongue);
            intent.putExtra("member_physical_status", physicalStatus);
            intent.putExtra("member_eating_habits", eatingHabits);
            intent.putExtra("member_drinking_habits", drinkingHabits);
            intent.putExtra("member_smoking_habits", smokingHabits);
            startActivityForResult(intent, 100);
        } else if (view == religiousInformationView) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("type", "religious_information");
            intent.putExtra("member_religion", religion);
            // Caste goes as both the id (read from member_caste) and the name (read from
            // caste_name).
            intent.putExtra("member_caste_id", casteId);
            intent.putExtra("member_caste", caste);
            intent.putExtra("member_subcaste", subcaste);
            intent.putExtra("member_gothram", gothram);
            intent.putExtra("member_star", star);
            intent.putExtra("member_raasi", raasi);
            intent.putExtra("member_zodiac", zodiac);
            intent.putExtra("member_dosham", dosham);
            intent.putExtra("member_dosham_details", doshamDetails);
            startActivityForResult(intent, 100);
        } else if (view == professionalInformationView) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("type", "professional_information");
            intent.putExtra("member_education", education);
            intent.putExtra("member_college_institution", collegeInstitution);
            intent.putExtra("member_education_details", educationDetails);
            intent.putExtra("member_occupation", occupation);
            intent.putExtra("member_occupation_details", occupationDetails);
            intent.putExtra("member_employed_in", employedIn);
            intent.putExtra("member_annual_income", annualIncome);
            startActivityForResult(intent, 100);
        } else if (view == locationView) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("type", "location");
            // Location is sent as id and name pairs for city, state, country and citizenship.
            intent.putExtra("member_city_id", cityId);
            intent.putExtra("member_city", city);
            intent.putExtra("member_state_id", stateId);
            intent.putExtra("member_state", state);
            intent.putExtra("member_country_id", countryId);
            intent.putExtra("member_country", country);
            intent.putExtra("member_citizenship_id", citizenshipId);
            //Check if citizenship country is null
            intent.putExtra("member_citizenship", citizenship.equalsIgnoreCase("null") ? country : citizenship);
            intent.putExtra("member_residential_status", residentialStatus);
            startActivityForResult(intent, 100);
        } else if (view == familyDetailsView) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("type", "family_details");
            intent.putExtra("member_family_values", familyValues);
            intent.putExtra("member_family_type", familyType);
            intent.putExtra("member_family_status", familyStatus);
            intent.putExtra("member_fathers_occupation", fathersOccupation);
            intent.putExtra("member_mothers_occupation", mothersOccupation);
            intent.putExtra("member_brothers", brothers);
            intent.putExtra("member_brothers_married", brothersMarried);
            intent.putExtra("member_sisters", sisters);
            intent.putExtra("member_sisters_married", sistersMarried);
            // The details text goes along because the display uses it in place of the origin when
            // the origin is "others".
            intent.putExtra("member_ancestral_origin", ancestralOrigin);
            intent.putExtra("member_ancestral_origin_details", ancestralOriginDetails);
            startActivityForResult(intent, 100);
        } else if (view == aboutFamilyHeadingView) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            // Only the free-text family description is sent for this section.
            intent.putExtra("type", "about_family");
            intent.putExtra("member_about_family", aboutFamily);
            startActivityForResult(intent, 100);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 100 with RESULT_OK reloads; a cancelled edit leaves the screen showing the
        // values already loaded.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            // Being offline when an edit returns closes the screen instead of keeping values that
            // may now be out of date.
            if (connectionDetector.isConnectingToInternet()) {
                //Get profile details again
                try {
                    String urlParams = "action=get_my_profile_details&member_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8"); //Encode values for passing as GET param

                    // A new task replaces the finished one in profileTask, so the cancel listener
                    // of the new dialog stops this fetch.
                    profileTask = new ProfileDetailsTask();
                    profileTask.execute(Config.get_url + urlParams);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    /**
     * Inner class, so it reads jsonParser and writes the activity's fields and views directly. The
     * GET runs on a worker thread; the dialog and all view updates run on the main thread before
     * and after it.
     */
    class ProfileDetailsTask extends AsyncTask<String, Void, String> {

        /**
         * One dialog per run: created in onPreExecute and dismissed as the first step of
         * onPostExecute.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Show progress dialog
            progressDialog = new Dialog(MyProfileDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            // layout_progress_dialog must contain tvTextMessage; otherwise findViewById returns
            // null and setText throws.
            TextView displayTxtView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            displayTxtView.setText("Getting profile details");
            // Touches outside do not dismiss the dialog, but the back key still cancels it, which
            // triggers the listener below.
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // profileTask refers to this task here, since it is assigned before execute. A
                    // cancelled AsyncTask calls onCancelled instead of onPostExecute, so no views
                    // are filled; finish then closes the screen.
                    profileTask.cancel(true);
                    finish();
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the full URL passed to execute; the returned text goes unchanged to
            // onPostExecute, which treats null or blank as no response.
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed before any parsing so the dialog goes away on every outcome, including a
            // JSON error.
            progressDialog.dismiss();

            // A null or whitespace-only reply shows a toast and closes the screen.
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject fullResult = new JSONObject(response);
                    String result = fullResult.getString("result");
                    // Only the text "true" is processed; any other result leaves the views
                    // untouched, with the dialog gone and no message.
                    if (result.equals("true")) {
                        JSONObject data = fullResult.getJSONObject("data");
                        // The photos arrive as a string that itself holds a JSON array; it is
                        // parsed only after all text views are filled.
                        String photosJson = data.getString("member_profile_photos");
                        // Each getString throws JSONException if its key is absent, so a reply
                        // missing one key leaves every view unchanged, although the fields read
                        // before that key already hold the new values.
                        about = data.getString("member_about");
                        name = data.getString("member_name");
                        gender = data.getString("member_gender");
                        dateOfBirth = data.getString("member_dob");
                        height = data.getString("member_height");
                        heightDetails = data.getString("member_height_details");
                        weight = data.getString("member_weight");
                        weightDetails = data.getString("member_weight_details");
                        maritalStatus = data.getString("member_marital_status");
                        children = data.getString("member_children");
                        childrenLivingWith = data.getString("member_children_livingwith");
                        motherTongue = data.getString("member_mother_tongue");
                        physicalStatus = data.getString("member_physical_status");
                        bodyType = data.getString("member_body_type");
                        complexion = data.getString("member_complexion");
                        profileFor = data.getString("member_profile_for");
                        eatingHabits = data.getString("member_eating_habits");
                        drinkingHabits = data.getString("member_drinking_habits");
                        smokingHabits = data.getString("member_smoking_habits");

                        //Update profile name
                        dbHelper.updateProfile(name);

                        religion = data.getString("member_religion");
                        // member_caste holds the id and caste_name the display text; country,
                        // state and city follow the same id-plus-name pattern below.
                        casteId = data.getString("member_caste");
                        caste = data.getString("caste_name");
                        subcaste = data.getString("member_subcaste");
                        gothram = data.getString("member_gothram");
                        star = data.getString("member_star");
                        raasi = data.getString("member_raasi");
                        zodiac = data.getString("member_zodiac");
                        dosham = data.getString("member_dosham");
                        doshamDetails = data.getString("member_dosham_details");
                        education = data.getString("member_education");
                        collegeInstitution = data.getString("member_college_institution");
                        educationDetails = data.getString("member_education_details");
                        occupation = data.getString("member_occupation");
                        occupationDetails = data.getString("member_occupation_details");
                        employedIn = data.getString("member_employed_in");
                        annualIncome = data.getString("member_annual_income");
                        countryId = data.getString("member_country");
                        country = data.getString("country_name");
                        stateId = data.getString("member_state");
                        state = data.getString("state_name");
                        cityId = data.getString("member_city");
                        city = data.getString("city_name");
                        citizenshipId = data.getString("member_citizenship");
                        citizenship = data.getString("member_citizenship_country");
                        residentialStatus = data.getString("member_residential_status");
                        familyValues = data.getString("member_family_values");
                        familyType = data.getString("member_family_type");
                        familyStatus = data.getString("member_family_status");
                        fathersOccupation = data.getString("member_fathers_occupation");
                        mothersOccupation = data.getString("member_mothers_occupation");
                        brothers = data.getString("member_brothers");
                        brothersMarried = data.getString("member_brothers_married");
                        sisters = data.getString("member_sisters");
                        sistersMarried = data.getString("member_sisters_married");
                        ancestralOrigin = data.getString("member_ancestral_origin");
                        ancestralOriginDetails = data.getString("member_ancestral_origin_details");
                        aboutFamily = data.getString("member_about_family");


                        //Get date from timestamp
                        long timeStamp = Long.parseLong(dateOfBirth);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeStamp);

                        //Set data in view
                        aboutView.setText("" + about);
                        nameView.setText("" + name);
                        genderView.setText("" + gender);
                        // Years come from element 0 of what Config.calculateAge returns; the date
                        // follows as day-month-year without zero padding, with 1 added because
                        // Calendar.MONTH counts from 0. For example, 5 March 1990 appears as "...
                        // Years / 5-3-1990".
                        ageView.setText(Config.calculateAge(new Date(calendar.getTimeInMillis()))[0] + " Years / " + calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR));

                        // The display strings heightDetails and weightDetails are shown; the raw
                        // values only decide visibility and go to the editor.
                        heightView.setText("" + heightDetails);
                        weightView.setText("" + weightDetails);

                        //Show / hide layout
                        if (weight.trim().length() > 0) {
                            weightLayout.setVisibility(View.VISIBLE);
                        } else {
                            weightLayout.setVisibility(View.GONE);
                        }

                        maritalStatusView.setText("" + maritalStatus);

                        //Show / hide layout
                        if (maritalStatus.equalsIgnoreCase("Never Married")) {
                            childrenLayout.setVisibility(View.GONE);
                            childrenLivingWithLayout.setVisibility(View.GONE);
                            childrenView.setText("");
                            childrenLivingWithView.setText("");
                        } else {
                            childrenLayout.setVisibility(View.VISIBLE);
                            childrenView.setText("" + children);
                            if (children.equalsIgnoreCase("No Children")) {
                                childrenLivingWithLayout.setVisibility(View.GONE);
                            } else {
                                childrenLivingWithLayout.setVisibility(View.VISIBLE);
                                childrenLivingWithView.setText("" + childrenLivingWith);
                            }
                        }

                        motherTongueView.setText("" + motherTongue);
                        physicalStatusView.setText("" + physicalStatus);
                        bodyTypeView.setText("" + bodyType);

                        //Show / hide layout
                        if (bodyType.trim().length() > 0) {
                            bodyTypeLayout.setVisibility(View.VISIBLE);
                        } else {
                            bodyTypeLayout.setVisibility(View.GONE);
                        }

                        complexionView.setText("" + complexion);

                        //Show / hide layout
                        if (complexion.trim().length() > 0) {
                            complexionLayout.setVisibility(View.VISIBLE);
                        } else {
                            complexionLayout.setVisibility(View.GONE);
                        }

                        profileCreatedByView.setText("" + profileFor);
                        eatingHabitsView.setText("" + eatingHabits);
                        drinkingHabitsView.setText("" + drinkingHabits);
                        smokingHabitsView.setText("" + smokingHabits);

                        religionView.setText("" + religion);
                        casteView.setText("" + caste);
                        subcasteView.setText("" + subcaste);
                        gothramView.setText("" + gothram);
                        starView.setText("" + star);
                        raasiView.setText("" + raasi);
                        zodiacView.setText("" + zodiac);
                        //Show / hide layout
                        if (zodiac.trim().length() > 0) {
                            zodiacLayout.setVisibility(View.VISIBLE);
                        } else {
                            zodiacLayout.setVisibility(View.GONE);
                        }
                        // Only the exact, case-sensitive "No" is shown as is; any other value,
                        // such as "Yes", shows the dosham details text instead.
                        doshamView.setText("" + (dosham.equals("No") ? dosham : doshamDetails));

                        educationCategoryView.setText("" + education);

                        collegeInstitutionView.setText("" + collegeInstitution);
                        //Show / hide layout
                        if (collegeInstitution.trim().length() > 0) {
                            collegeInstitutionLayout.setVisibility(View.VISIBLE);
                        } else {
                            collegeInstitutionLayout.setVisibility(View.GONE);
                        }


                        educationDetailsView.setText("" + educationDetails);

                        occupationView.setText("" + occupation);
                        //Show / hide details
                        if (occupation.equalsIgnoreCase("student") || occupation.equalsIgnoreCase("not working")) {
                            occupationDetailsLayout.setVisibility(View.GONE);

                            //Layout for occupation is same for employed in
                            employedInLayout.setVisibility(View.GONE);
                            annualIncomeLayout.setVisibility(View.GONE);
                        } else {
                            occupationDetailsLayout.setVisibility(View.VISIBLE);

                            //Layout for occupation is same for employed in
                            employedInLayout.setVisibility(View.VISIBLE);
                            annualIncomeLayout.setVisibility(View.VISIBLE);
                        }
                        occupationDetailsView.setText("" + occupationDetails);
                        employedInView.setText("" + employedIn);
                        annualIncomeView.setText("" + annualIncome);
                        countryView.setText("" + country);
                        stateView.setText("" + state);
                        cityView.setText("" + city);
                        // A citizenship text of "null" in any case falls back to the residence
                        // country name.
                        citizenshipView.setText("" + (citizenship.equalsIgnoreCase("null") ? country : citizenship));
                        // The placeholder "select" is shown as empty text.
                        residentialStatusView.setText("" + (residentialStatus.equalsIgnoreCase("select") ? "" : residentialStatus));

                        //Check if not same as country
                        if (citizenshipId != null && citizenshipId.trim().length() > 0 && !countryId.equalsIgnoreCase(citizenshipId)) {
                            residentialStatusLayout.setVisibility(View.VISIBLE);
                        } else {
                            residentialStatusLayout.setVisibility(View.GONE);
                        }

                        familyValuesView.setText("" + familyValues);
                        familyTypeView.setText("" + familyType);
                        familyStatusView.setText("" + familyStatus);
                        fathersOccupationView.setText("" + fathersOccupation);
                        mothersOccupationView.setText("" + mothersOccupation);

                        //Check if brothers is present
                        if (brothers.trim().length() > 0
                                && !brothers.equalsIgnoreCase("0")
                                && !brothers.equalsIgnoreCase("none")) {
                            brothersLayout.setVisibility(View.VISIBLE);
                        } else {
                            brothersLayout.setVisibility(View.GONE);
                        }

                        brothersView.setText("" + brothers);
                        brothersMarriedView.setText("" + brothersMarried);

                        //Check if sisters is present
                        if (sisters.trim().length() > 0
                                && !sisters.equalsIgnoreCase("0")
                                && !sisters.equalsIgnoreCase("none")) {
                            sistersLayout.setVisibility(View.VISIBLE);
                        } else {
                            sistersLayout.setVisibility(View.GONE);
                        }

                        sistersView.setText("" + sisters);
                        sistersMarriedView.setText("" + sistersMarried);
                        // When ancestral origin is "Others", the free-text details are shown in
                        // place of the category.
                        ancestralOriginView.setText("" + (ancestralOrigin.equalsIgnoreCase("others") ? ancestralOriginDetails : ancestralOrigin));
                        aboutFamilyTextView.setText("" + aboutFamily);

                        // A malformed photos string throws JSONException here, after all text
                        // views have already been filled, so only the image is skipped.
                        JSONArray photosJSONArray = new JSONArray(photosJson);

                        // Only the first photo is displayed, loaded from Config.media_url plus its
                        // profile_photo value; an empty array leaves the current image in place.
                        if (photosJSONArray.length() > 0) {
                            JSONObject object = photosJSONArray.getJSONObject(0);
                            imageLoader.DisplayImage(Config.media_url + object.getString("profile_photo"), profilePhoto);
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged; the dialog is already dismissed and the screen
                    // keeps whatever was set before the failure.
                    e.printStackTrace();
                }
            } else {
                // A short toast, then the screen closes, the same as a failed connectivity check.
                Toast.makeText(MyProfileDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
