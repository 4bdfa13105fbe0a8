/*
 * Runs a three-step registration form (basic details, then background such as family, caste and
 * location, then other details such as height, education, occupation and an about text) and posts
 * the collected values to the server as a URL-encoded form. One options dialog serves the
 * picker-style text fields. A click stores the target TextView in pendingView, swaps in an adapter
 * over that field's list and shows the dialog; onItemClick then writes the chosen subtitle back
 * and updates any fields that depend on it. Caste, subcaste, country, state and city lists are
 * fetched on demand by AsyncTask subclasses that append JSON rows to the shared lists and refresh
 * whichever adapter is current. The continue button re-checks every earlier step on each press and
 * advances currentStep until step 2 passes, which starts RegisterTask; back presses step
 * currentStep down before leaving the screen.
 */
package com.pp.rajputmatrimony;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rajputmatrimony.adapters.DialogCheckableOptionAdapter;
import com.pp.rajputmatrimony.adapters.DialogOptionAdapter;
import com.pp.rajputmatrimony.countrycodepicker.CountryCodePicker;
import com.pp.rajputmatrimony.data_modules.DialogCheckableOptionItem;
import com.pp.rajputmatrimony.data_modules.DialogOptionItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.JSONParser;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and the item-click listener for the options list,
 * so onClick and onItemClick branch by comparing the source view (or pendingView) by identity
 * against the stored fields. Any new picker field must be registered in onCreate and given a
 * branch in both methods.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * Single parser instance shared by all load tasks and RegisterTask; the tasks call its
     * doGetRequest and doPostRequest from their background threads.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Option lists for the picker dialog. The code reads the first constructor argument back as
     * the option id and the third as the displayed subtitle. Rows with text only in the middle
     * argument and an empty subtitle act as section headers, which onItemClick ignores and the
     * search filter drops.
     */
    ArrayList<DialogOptionItem> profileForOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> religionOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> motherTongueOptions = new ArrayList<>();
    /**
     * Caste and subcaste lists start empty and are filled over the network. Subcastes are cleared
     * and reloaded whenever a caste is picked.
     */
    ArrayList<DialogOptionItem> casteOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> subcasteOptions = new ArrayList<>();
    /**
     * Checkable list behind the dosham multi-select dialog; its checked items are joined into the
     * tvDosham text when the done button is pressed.
     */
    ArrayList<DialogCheckableOptionItem> doshamOptions = new ArrayList<>();
    /**
     * countryOptions backs both the country picker and the citizenship picker, so it is fetched
     * once and reused; stateOptions and cityOptions are cleared whenever the parent country or
     * state changes.
     */
    ArrayList<DialogOptionItem> countryOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> stateOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> cityOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> heightOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> educationOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> occupationOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> employedInOptions = new ArrayList<>();
    ArrayList<DialogOptionItem> ancestralOriginOptions = new ArrayList<>();

    /**
     * Section containers. updateProgress shows exactly one of the three info layouts per step, and
     * the two children layouts are toggled by the marital-status and number-of-children spinners.
     */
    LinearLayout basicInfoLayout, backgroundInfoLayout, otherInfoLayout, childrenLayout, childrenLivingWithLayout;
    TextView tvProfileFor, tvDateofBirth, tvReligion, tvMotherTongue, tvCaste, tvSubCaste, tvDosham, tvCountry, tvState, tvCity, tvCitizenship, tvHeight, tvEducation, tvOccupation, tvEmployedIn, tvAncestralOrigin;
    EditText etName, etMobileNumber, etEmail, etPassword, etSubcaste, etEducationalDetails, etAnnualIncome, etAncestralOrigin, etAboutYou;
    RadioButton rbMale, rbFemale, rbYes, rbNo, rbYes1, rbNo1, rbJoint, rbNuclear;
    Spinner spMaritalStatus, spNumberofChildren, spDosham, spResidentialStatus, spPhysicalStatus, spFamilyStatus, spFamilyValues;
    CheckBox cbTerms;

    /**
     * Containers shown or hidden by earlier choices. The validation in onClick reads their
     * visibility to decide whether the field inside is required, so a hidden container also
     * switches off its check.
     */
    LinearLayout llSubcaste, llState, llCity, llCitizenship, llResidentialStatus, llEducationDetails, llOccupationDetails, llAncestralOrigin;

    Button btnContinue;
    CountryCodePicker spCountryCode;
    TextView tvTerms;

    /**
     * Single-choice dialog reused for every picker; its list adapter is replaced on each open, and
     * its search box filters whatever list is current.
     */
    Dialog optionsDialog;
    EditText optionSearch;
    ListView optionsList;
    DialogOptionAdapter optionsAdapter;
    /**
     * Holds the matches for the current search text. It is rebuilt on every keystroke from
     * optionsAdapter, so it always filters the list that was opened most recently.
     */
    DialogOptionAdapter filteredOptionsAdapter;

    /**
     * Multi-select dialog used only for dosham details; the done image button closes it and copies
     * the checked items into tvDosham.
     */
    Dialog checkableDialog;
    EditText checkableSearch;
    ListView checkableList;
    ImageView doneButton;
    DialogCheckableOptionAdapter doshamAdapter;
    DialogCheckableOptionAdapter filteredDoshamAdapter;

    /**
     * Backing lists for the two filtered adapters. Their contents are replaced on each search
     * keystroke and are not otherwise read.
     */
    ArrayList<DialogOptionItem> filteredOptions = new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> filteredDoshamOptions = new ArrayList<>();

    /**
     * TextView that the open options dialog will fill. onItemClick writes the selection into it
     * and uses its identity to choose the follow-up action; the caste, country and state branches
     * reassign it to chain into the next picker.
     */
    View pendingView;
    /**
     * Wizard position: 0 basic info, 1 background, 2 other info. onClick increments it after a
     * step validates, onBackPressed decrements it, and updateProgress maps it to the visible
     * layout.
     */
    int currentStep=0;
    /**
     * Holds the picked date of birth. The date picker opens on its current value, and on
     * submission its epoch milliseconds replace the displayed date text as member_dob.
     */
    Calendar calendar=Calendar.getInstance();

    /**
     * The running tasks are kept in fields so each progress dialog's cancel listener can cancel
     * its own kind of task. Starting a new request of the same kind overwrites the field.
     */
    AsyncTask<String, Void, String> casteTask, subcasteTask,countryTask, stateTask, cityTask, registerTask;
    ConnectionDetector connectionDetector;
    /**
     * Server ids of the current selections, sent in the form in place of the displayed names.
     * casteId starts as "2", which onCreate uses to preload subcastes before any caste is picked;
     * heightId starts as "0", the id of the first height row.
     */
    String casteId="2", countryId="", stateId="", cityId="", citizenshipId="", heightId="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        basicInfoLayout = (LinearLayout) findViewById(R.id.llBasicInfo);
        backgroundInfoLayout = (LinearLayout) findViewById(R.id.llBackgroundInfo);
        otherInfoLayout = (LinearLayout) findViewById(R.id.llOtherInfo);
        childrenLayout = (LinearLayout) findViewById(R.id.llChildren);
        childrenLivingWithLayout = (LinearLayout) findViewById(R.id.llChildrenLivingWith);

        tvProfileFor = (TextView) findViewById(R.id.tvProfileFor);
        etName = (EditText) findViewById(R.id.etName);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        tvDateofBirth = (TextView) findViewById(R.id.tvDateofBirth);
        tvReligion = (TextView) findViewById(R.id.tvReligion);
        tvMotherTongue = (TextView) findViewById(R.id.tvMotherTongue);
        spCountryCode = (CountryCodePicker) findViewById(R.id.spCountryCode);
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        cbTerms = (CheckBox) findViewById(R.id.cbTerms);
        tvTerms = (TextView) findViewById(R.id.tvTerms);

        spMaritalStatus = (Spinner) findViewById(R.id.spMaritalStatus);
        spNumberofChildren = (Spinner) findViewById(R.id.spNumberofChildren);
        rbYes = (RadioButton) findViewById(R.id.rbYes);
        rbNo = (RadioButton) findViewById(R.id.rbNo);

        tvCaste = (TextView) findViewById(R.id.tvCaste);
        llSubcaste = (LinearLayout) findViewById(R.id.llSubcaste);
        tvSubCaste = (TextView) findViewById(R.id.tvSubCaste);
        etSubcaste = (EditText) findViewById(R.id.etSubcaste);
        spDosham = (Spinner) findViewById(R.id.spDosham);
        tvDosham = (TextView) findViewById(R.id.tvDosham);
        rbNo1 = (RadioButton) findViewById(R.id.rbNo1);
        rbYes1 = (RadioButton) findViewById(R.id.rbYes1);

        tvCountry = (TextView) findViewById(R.id.tvCountry);
        llState = (LinearLayout) findViewById(R.id.llState);
        tvState = (TextView) findViewById(R.id.tvState);
        llCity = (LinearLayout) findViewById(R.id.llCity);
        tvCity = (TextView) findViewById(R.id.tvCity);
        llCitizenship = (LinearLayout) findViewById(R.id.llCitizenship);
        tvCitizenship = (TextView) findViewById(R.id.tvCitizenship);
        llResidentialStatus = (LinearLayout) findViewById(R.id.llResidentialStatus);
        spResidentialStatus = (Spinner) findViewById(R.id.spResidentialStatus);
        tvHeight = (TextView) findViewById(R.id.tvHeight);
        spPhysicalStatus = (Spinner) findViewById(R.id.spPhysicalStatus);
        tvEducation = (TextView) findViewById(R.id.tvEducation);
        llEducationDetails = (LinearLayout) findViewById(R.id.llEducationDetails);
        etEducationalDetails = (EditText) findViewById(R.id.etEducationalDetails);
        tvOccupation = (TextView) findViewById(R.id.tvOccupation);
        llOccupationDetails = (LinearLayout) findViewById(R.id.llOccupationDetails);
        tvEmployedIn = (TextView) findViewById(R.id.tvEmployedIn);
        etAnnualIncome = (EditText) findViewById(R.id.etAnnualIncome);
        spFamilyStatus = (Spinner) findViewById(R.id.spFamilyStatus);
        rbJoint = (RadioButton) findViewById(R.id.rbJoint);
        rbNuclear = (RadioButton) findViewById(R.id.rbNuclear);
        spFamilyValues = (Spinner) findViewById(R.id.spFamilyValues);
        tvAncestralOrigin = (TextView) findViewById(R.id.tvAncestralOrigin);
        etAncestralOrigin = (EditText) findViewById(R.id.etAncestralOrigin);
        llAncestralOrigin = (LinearLayout) findViewById(R.id.llAncestralOrigin);
        etAboutYou = (EditText) findViewById(R.id.etAboutYou);

        btnContinue = (Button) findViewById(R.id.btnContinue);

        // Both dialogs are built once and reused. requestWindowFeature has to run before
        // setContentView, as Android rejects window features requested after content is added.
        optionsDialog = new Dialog(SignUpActivity.this);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.dialog_spinner_options);
        optionSearch = (EditText) optionsDialog.findViewById(R.id.etOptionSearch);
        optionsList = (ListView) optionsDialog.findViewById(R.id.lvOptions);
        // Placeholder adapter; every picker click replaces optionsAdapter with a new one over that
        // field's list before showing the dialog.
        optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, profileForOptions);
        filteredOptionsAdapter = new DialogOptionAdapter(SignUpActivity.this, filteredOptions);

        checkableDialog = new Dialog(SignUpActivity.this);
        checkableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        checkableSearch = (EditText) checkableDialog.findViewById(R.id.etOptionSearch);
        checkableList = (ListView) checkableDialog.findViewById(R.id.lvOptions);
        doneButton= (ImageView) checkableDialog.findViewById(R.id.ivDone);
        doshamAdapter = new DialogCheckableOptionAdapter(SignUpActivity.this, doshamOptions);
        filteredDoshamAdapter = new DialogCheckableOptionAdapter(SignUpActivity.this, filteredDoshamOptions);

        // The unfiltered adapters are attached first; the search watchers below swap in the
        // filtered adapters only while the search box holds text.
        optionsList.setAdapter(optionsAdapter);
        checkableList.setAdapter(doshamAdapter);

        // Live case-insensitive filter on subtitles. For example, typing "tech" against the
        // education list keeps "B.Tech" and "M.Tech" and drops every header row, because headers
        // have an empty subtitle that cannot contain non-empty text.
        optionSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search_text = s.toString();
                if (search_text.length() > 0) {
                    filteredOptionsAdapter.clear();
                    // Reads from optionsAdapter, not from a fixed list, so the search always
                    // applies to the list of the field that opened the dialog.
                    for (int i = 0; i < optionsAdapter.getCount(); i++) {
                        DialogOptionItem item = optionsAdapter.getItem(i);
                        if (item.getOption_subtitle() != null) {
                            if (item.getOption_subtitle().toLowerCase().contains(search_text.toLowerCase())) {
                                filteredOptionsAdapter.add(item);
                            }
                        }
                    }
                    // Swapping the adapter is safe for selection because onItemClick resolves the
                    // tapped row through optionsList.getAdapter(), so indexes map into the
                    // filtered list while it is shown.
                    optionsList.setAdapter(filteredOptionsAdapter);
                } else {
                    // Empty text restores the full list. onItemClick relies on this: clearing the
                    // search box after a pick resets the dialog to unfiltered for its next use.
                    optionsList.setAdapter(optionsAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same filter for the dosham dialog. The filtered list holds the same item objects as
        // doshamOptions, so the done handler, which reads doshamAdapter, sees any state kept on
        // those objects.
        checkableSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search_text = s.toString();
                if (search_text.length() > 0) {
                    filteredDoshamAdapter.clear();
                    for (int i = 0; i < doshamAdapter.getCount(); i++) {
                        DialogCheckableOptionItem item = doshamAdapter.getItem(i);
                        if (item.getOption_subtitle() != null) {
                            if (item.getOption_subtitle().toLowerCase().contains(search_text.toLowerCase())) {
                                filteredDoshamAdapter.add(item);
                            }
                        }
                    }
                    checkableList.setAdapter(filteredDoshamAdapter);
                } else {
                    checkableList.setAdapter(doshamAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // These exact subtitles are matched in onItemClick: "Son" and "Brother" force male,
        // "Daughter" and "Sister" force female, and the rest leave both gender buttons enabled.
        // Renaming an entry here means changing those comparisons too.
        profileForOptions.add(new DialogOptionItem("", "", "Myself"));
        profileForOptions.add(new DialogOptionItem("", "", "Son"));
        profileForOptions.add(new DialogOptionItem("", "", "Daughter"));
        profileForOptions.add(new DialogOptionItem("", "", "Brother"));
        profileForOptions.add(new DialogOptionItem("", "", "Sister"));
        profileForOptions.add(new DialogOptionItem("", "", "Relative"));
        profileForOptions.add(new DialogOptionItem("", "", "Friend"));

        // Static religion choices. The chosen text, not an id, is sent as member_religion.
        religionOptions.add(new DialogOptionItem("", "", "Hindu"));
        religionOptions.add(new DialogOptionItem("", "", "Muslim - Shia"));
        religionOptions.add(new DialogOptionItem("", "", "Muslim - Sunni"));
        religionOptions.add(new DialogOptionItem("", "", "Muslim - Others"));
        religionOptions.add(new DialogOptionItem("", "", "Christian"));
        religionOptions.add(new DialogOptionItem("", "", "Sikh"));
        religionOptions.add(new DialogOptionItem("", "", "Jain - Digambar"));
        religionOptions.add(new DialogOptionItem("", "", "Jain - Shwetambar"));
        religionOptions.add(new DialogOptionItem("", "", "Jain - Others"));
        religionOptions.add(new DialogOptionItem("", "", "Parsi"));
        religionOptions.add(new DialogOptionItem("", "", "Buddhist"));
        religionOptions.add(new DialogOptionItem("", "", "Jewish"));
        religionOptions.add(new DialogOptionItem("", "", "Inter-Religion"));

        // The first row is a header only: onItemClick returns early for it, and the search filter
        // never keeps it.
        motherTongueOptions.add(new DialogOptionItem("", "FREQUENTLY SELECTED OPTIONS", ""));
        motherTongueOptions.add(new DialogOptionItem("", "", "Bengali"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Gujrati"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Hindi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Kannada"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Malayalam"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Marathi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Marwari"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Oriya"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Punjabi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Sindhi"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Tamil"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Telugu"));
        motherTongueOptions.add(new DialogOptionItem("", "", "Urdu"));

        // Every dosham option starts unchecked. The list object is kept for the activity's
        // lifetime, so checks persist across openings of the dialog.
        doshamOptions.add(new DialogCheckableOptionItem("", "", "Manglik", false));
        doshamOptions.add(new DialogCheckableOptionItem("", "", "Sarp Dosh", false));
        doshamOptions.add(new DialogCheckableOptionItem("", "", "Kala Sarpa Dosh", false));
        doshamOptions.add(new DialogCheckableOptionItem("", "", "Rahu Dosh", false));
        doshamOptions.add(new DialogCheckableOptionItem("", "", "Kethu Dosh", false));
        doshamOptions.add(new DialogCheckableOptionItem("", "", "Kalathra Dosh", false));

        // Height ids run from 0 to 36, one per inch from 4 ft, so id = total inches − 48; for
        // example "5 ft 6 in" is 66 inches and has id 18. onItemClick stores that id in heightId,
        // which is sent as member_height instead of the text.
        heightOptions.add(new DialogOptionItem("0","","4 ft"));
        heightOptions.add(new DialogOptionItem("1","","4 ft 1 in"));
        heightOptions.add(new DialogOptionItem("2","","4 ft 2 in"));
        heightOptions.add(new DialogOptionItem("3","","4 ft 3 in"));
        heightOptions.add(new DialogOptionItem("4","","4 ft 4 in"));
        heightOptions.add(new DialogOptionItem("5","","4 ft 5 in"));
        heightOptions.add(new DialogOptionItem("6","","4 ft 6 in"));
        heightOptions.add(new DialogOptionItem("7","","4 ft 7 in"));
        heightOptions.add(new DialogOptionItem("8","","4 ft 8 in"));
        heightOptions.add(new DialogOptionItem("9","","4 ft 9 in"));
        heightOptions.add(new DialogOptionItem("10","","4 ft 10 in"));
        heightOptions.add(new DialogOptionItem("11","","4 ft 11 in"));
        heightOptions.add(new DialogOptionItem("12","","5 ft"));
        heightOptions.add(new DialogOptionItem("13","","5 ft 1 in"));
        heightOptions.add(new DialogOptionItem("14","","5 ft 2 in"));
        heightOptions.add(new DialogOptionItem("15","","5 ft 3 in"));
        heightOptions.add(new DialogOptionItem("16","","5 ft 4 in"));
        heightOptions.add(new DialogOptionItem("17","","5 ft 5 in"));
        heightOptions.add(new DialogOptionItem("18","","5 ft 6 in"));
        heightOptions.add(new DialogOptionItem("19","","5 ft 7 in"));
        heightOptions.add(new DialogOptionItem("20","","5 ft 8 in"));
        heightOptions.add(new DialogOptionItem("21","","5 ft 9 in"));
        heightOptions.add(new DialogOptionItem("22","","5 ft 10 in"));
        heightOptions.add(new DialogOptionItem("23","","5 ft 11 in"));
        heightOptions.add(new DialogOptionItem("24","","6 ft"));
        heightOptions.add(new DialogOptionItem("25","","6 ft 1 in"));
        heightOptions.add(new DialogOptionItem("26","","6 ft 2 in"));
        heightOptions.add(new DialogOptionItem("27","","6 ft 3 in"));
        heightOptions.add(new DialogOptionItem("28","","6 ft 4 in"));
        heightOptions.add(new DialogOptionItem("29","","6 ft 5 in"));
        heightOptions.add(new DialogOptionItem("30","","6 ft 6 in"));
        heightOptions.add(new DialogOptionItem("31","","6 ft 7 in"));
        heightOptions.add(new DialogOptionItem("32","","6 ft 8 in"));
        heightOptions.add(new DialogOptionItem("33","","6 ft 9 in"));
        heightOptions.add(new DialogOptionItem("34","","6 ft 10 in"));
        heightOptions.add(new DialogOptionItem("35","","6 ft 11 in"));
        heightOptions.add(new DialogOptionItem("36","","7 ft"));

        // Education rows grouped under uppercase headers. Any picked subtitle containing "other"
        // (case-insensitive), such as "Other in Diploma", makes onItemClick show the
        // educational-details field, and the step-2 check then requires it to be filled.
        educationOptions.add(new DialogOptionItem("", "BACHELORS - ENGINEERING / COMPUTERS / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "Aeronautical Engineering"));
        educationOptions.add(new DialogOptionItem("", "", "B.Arch"));
        educationOptions.add(new DialogOptionItem("", "", "BCA"));
        educationOptions.add(new DialogOptionItem("", "", "BE"));
        educationOptions.add(new DialogOptionItem("", "", "B.Plan"));
        educationOptions.add(new DialogOptionItem("", "", "B.Sc IT/ Computer Science"));
        educationOptions.add(new DialogOptionItem("", "", "B.Tech"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Engineering / Computers"));
        educationOptions.add(new DialogOptionItem("", "", "B.S.(Engineering)"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - ENGINEERING / COMPUTERS / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "M.Arch"));
        educationOptions.add(new DialogOptionItem("", "", "MCA"));
        educationOptions.add(new DialogOptionItem("", "", "ME"));
        educationOptions.add(new DialogOptionItem("", "", "M.Sc. IT / Computer Science"));
        educationOptions.add(new DialogOptionItem("", "", "M.S.(Engg.)"));
        educationOptions.add(new DialogOptionItem("", "", "M.Tech"));
        educationOptions.add(new DialogOptionItem("", "", "BCA"));
        educationOptions.add(new DialogOptionItem("", "", "PGDCA"));
        educationOptions.add(new DialogOptionItem("", "", "Other Masters Degree in Engineering / Computers"));

        educationOptions.add(new DialogOptionItem("", "BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "Aviation Degree"));
        educationOptions.add(new DialogOptionItem("", "", "B.A."));
        educationOptions.add(new DialogOptionItem("", "", "B.Com"));
        educationOptions.add(new DialogOptionItem("", "", "B.Ed"));
        educationOptions.add(new DialogOptionItem("", "", "BFA"));
        educationOptions.add(new DialogOptionItem("", "", "BFT"));
        educationOptions.add(new DialogOptionItem("", "", "BLIS"));
        educationOptions.add(new DialogOptionItem("", "", "B.M.M"));
        educationOptions.add(new DialogOptionItem("", "", "B.Sc"));
        educationOptions.add(new DialogOptionItem("", "", "B.S.W"));
        educationOptions.add(new DialogOptionItem("", "", "B.Phil"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Arts / Science / Commerce"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "M.A."));
        educationOptions.add(new DialogOptionItem("", "", "M.Com"));
        educationOptions.add(new DialogOptionItem("", "", "M.Ed"));
        educationOptions.add(new DialogOptionItem("", "", "MFA"));
        educationOptions.add(new DialogOptionItem("", "", "MFT"));
        educationOptions.add(new DialogOptionItem("", "", "MLIS"));
        educationOptions.add(new DialogOptionItem("", "", "M.Sc"));
        educationOptions.add(new DialogOptionItem("", "", "M.S.W"));
        educationOptions.add(new DialogOptionItem("", "", "M.Phil"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Arts / Science / Commerce"));

        educationOptions.add(new DialogOptionItem("", "BACHELORS - MANAGEMENT / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "BBA"));
        educationOptions.add(new DialogOptionItem("", "", "BFM (Financial Management)"));
        educationOptions.add(new DialogOptionItem("", "", "BHM (Hotel Management)"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Management"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - MANAGEMENT / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "MBA"));
        educationOptions.add(new DialogOptionItem("", "", "MFM (Financial Management"));
        educationOptions.add(new DialogOptionItem("", "", "MHRM (Human Resource Management)"));
        educationOptions.add(new DialogOptionItem("", "", "PGDM"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Management"));

        educationOptions.add(new DialogOptionItem("", "BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "B.A.M.S"));
        educationOptions.add(new DialogOptionItem("", "", "BDS"));
        educationOptions.add(new DialogOptionItem("", "", "BHMS"));
        educationOptions.add(new DialogOptionItem("", "", "BPharm"));
        educationOptions.add(new DialogOptionItem("", "", "BPT"));
        educationOptions.add(new DialogOptionItem("", "", "BUMS"));
        educationOptions.add(new DialogOptionItem("", "", "BVSc"));
        educationOptions.add(new DialogOptionItem("", "", "MBBS"));
        educationOptions.add(new DialogOptionItem("", "", "B.Sc. Nursing"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Medicine"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "MDS"));
        educationOptions.add(new DialogOptionItem("", "", "MD / MS (Medical)"));
        educationOptions.add(new DialogOptionItem("", "", "M.Pharm"));
        educationOptions.add(new DialogOptionItem("", "", "MPT"));
        educationOptions.add(new DialogOptionItem("", "", "MVSc"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Medicine"));

        educationOptions.add(new DialogOptionItem("", "BACHELORS - LEGAL / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "BGL"));
        educationOptions.add(new DialogOptionItem("", "", "B.L"));
        educationOptions.add(new DialogOptionItem("", "", "LL.B"));
        educationOptions.add(new DialogOptionItem("", "", "Other Bachelor Degree in Legal"));

        educationOptions.add(new DialogOptionItem("", "MASTERS - LEGAL / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "LL.M"));
        educationOptions.add(new DialogOptionItem("", "", "M.L"));
        educationOptions.add(new DialogOptionItem("", "", "Other Master Degree in Legal"));

        educationOptions.add(new DialogOptionItem("", "FINANCE - ICWAI / CA/ CS / CFA / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "CA"));
        educationOptions.add(new DialogOptionItem("", "", "CFA (Chartered Finance Analyst)"));
        educationOptions.add(new DialogOptionItem("", "", "CS"));
        educationOptions.add(new DialogOptionItem("", "", "ICWA"));
        educationOptions.add(new DialogOptionItem("", "", "Other Degree in Finance"));

        educationOptions.add(new DialogOptionItem("", "SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "IAS"));
        educationOptions.add(new DialogOptionItem("", "", "IES"));
        educationOptions.add(new DialogOptionItem("", "", "IFS"));
        educationOptions.add(new DialogOptionItem("", "", "IRS"));
        educationOptions.add(new DialogOptionItem("", "", "IPS"));
        educationOptions.add(new DialogOptionItem("", "", "Other Degree in Service"));

        educationOptions.add(new DialogOptionItem("", "PHD", ""));
        educationOptions.add(new DialogOptionItem("", "", "Ph.D"));

        educationOptions.add(new DialogOptionItem("", "DIPLOMA / OTHERS", ""));
        educationOptions.add(new DialogOptionItem("", "", "Diploma"));
        educationOptions.add(new DialogOptionItem("", "", "Polytechnic"));
        educationOptions.add(new DialogOptionItem("", "", "Trade School"));
        educationOptions.add(new DialogOptionItem("", "", "Other in Diploma"));

        educationOptions.add(new DialogOptionItem("", "HIGHER SECONDARY / SECONDARY", ""));
        educationOptions.add(new DialogOptionItem("", "", "Higher Secondary School / High School"));

        // Occupation rows under headers. Picking "Student" or "Not Working" hides the employed-in
        // and income section and presets the income to "0"; any other pick shows that section and
        // makes both fields required.
        occupationOptions.add(new DialogOptionItem("", "ADMIN", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Manager"));
        occupationOptions.add(new DialogOptionItem("", "", "Supervisor"));
        occupationOptions.add(new DialogOptionItem("", "", "Officer"));
        occupationOptions.add(new DialogOptionItem("", "", "Administrative Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Executive"));
        occupationOptions.add(new DialogOptionItem("", "", "Executive"));
        occupationOptions.add(new DialogOptionItem("", "", "Clerk"));
        occupationOptions.add(new DialogOptionItem("", "", "Human Resources Professional"));

        occupationOptions.add(new DialogOptionItem("", "AGRICULTURE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Agriculture & Farming Professional"));

        occupationOptions.add(new DialogOptionItem("", "AIRLINE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Pilot"));
        occupationOptions.add(new DialogOptionItem("", "", "Air Hostess"));
        occupationOptions.add(new DialogOptionItem("", "", "Airline Professional"));

        occupationOptions.add(new DialogOptionItem("", "ARCHITECT & DESIGN", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Architect"));
        occupationOptions.add(new DialogOptionItem("", "", "Interior Designer"));

        occupationOptions.add(new DialogOptionItem("", "BANKING & FINANCE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Chartered Accountant"));
        occupationOptions.add(new DialogOptionItem("", "", "Company Secretary"));
        occupationOptions.add(new DialogOptionItem("", "", "Accounts/Finance Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Banking Service Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Auditor"));
        occupationOptions.add(new DialogOptionItem("", "", "Financial Accountant"));
        occupationOptions.add(new DialogOptionItem("", "", "Financial Analyst / Planning"));

        occupationOptions.add(new DialogOptionItem("", "BEAUTY & FASHION", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Fashion Designer"));
        occupationOptions.add(new DialogOptionItem("", "", "Beautician"));

        occupationOptions.add(new DialogOptionItem("", "CIVIL SERVICES", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Civil Services (IAS/IPS/IRS/IES/IFS)"));

        occupationOptions.add(new DialogOptionItem("", "DEFENCE", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Army"));
        occupationOptions.add(new DialogOptionItem("", "", "Navy"));
        occupationOptions.add(new DialogOptionItem("", "", "Airforce"));

        occupationOptions.add(new DialogOptionItem("", "EDUCATION", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Professor / Lecturer"));
        occupationOptions.add(new DialogOptionItem("", "", "Teaching / Academician"));
        occupationOptions.add(new DialogOptionItem("", "", "Education Professional"));

        occupationOptions.add(new DialogOptionItem("", "HOSPITALITY", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Hotel / Hospitality Professional"));

        occupationOptions.add(new DialogOptionItem("", "IT & ENGINEERING", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Software Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Hardware Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Engineer - Non IT"));
        occupationOptions.add(new DialogOptionItem("", "", "Designer"));

        occupationOptions.add(new DialogOptionItem("", "LEGAL", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Lawyer & Legal Professional"));

        occupationOptions.add(new DialogOptionItem("", "LAW ENFORCEMENT", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Law Enforcement Officer"));

        occupationOptions.add(new DialogOptionItem("", "MEDICAL", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Doctor"));
        occupationOptions.add(new DialogOptionItem("", "", "Health Care Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Paramedical Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Nurse"));

        occupationOptions.add(new DialogOptionItem("", "MEDIA & ENTERTAINMENT", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Journalist"));
        occupationOptions.add(new DialogOptionItem("", "", "Media Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Entertainment Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Advertising / PR Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Designer"));

        occupationOptions.add(new DialogOptionItem("", "MERCHANT NAVY", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Mariner / Merchant Navy"));

        occupationOptions.add(new DialogOptionItem("", "SCIENTIST", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Scientist / Researcher"));

        occupationOptions.add(new DialogOptionItem("", "TOP MANAGEMENT", ""));
        occupationOptions.add(new DialogOptionItem("", "", "CXO / President, Director, Chairman"));
        occupationOptions.add(new DialogOptionItem("", "", "Business Analyst"));

        occupationOptions.add(new DialogOptionItem("", "OTHERS", ""));
        occupationOptions.add(new DialogOptionItem("", "", "Consultant"));
        occupationOptions.add(new DialogOptionItem("", "", "Customer Care Professional"));
        occupationOptions.add(new DialogOptionItem("", "", "Social Worker"));
        occupationOptions.add(new DialogOptionItem("", "", "Sportsman"));
        occupationOptions.add(new DialogOptionItem("", "", "Technician"));
        occupationOptions.add(new DialogOptionItem("", "", "Arts & Craftsman"));
        occupationOptions.add(new DialogOptionItem("", "", "Student"));
        occupationOptions.add(new DialogOptionItem("", "", "Librarian"));
        occupationOptions.add(new DialogOptionItem("", "", "Business Owner / Entrepreneur"));
        occupationOptions.add(new DialogOptionItem("", "", "Not Working"));

        // Employed-in choices, required only while the occupation-details container is visible.
        employedInOptions.add(new DialogOptionItem("", "", "Government"));
        employedInOptions.add(new DialogOptionItem("", "", "Defense"));
        employedInOptions.add(new DialogOptionItem("", "", "Private"));
        employedInOptions.add(new DialogOptionItem("", "", "Business"));
        employedInOptions.add(new DialogOptionItem("", "", "Self Employed"));

        // Ancestral-origin choices. Picking "Others" reveals a free-text field, and validation
        // then takes the typed text instead of the picked one.
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Bihar"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Chhatisgarh"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Delhi/NCR"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Haryana"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Himachal Pradesh"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Jammu & Kashmir"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Jharkhand"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Madhya Pradesh"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Punjab"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Rajasthan"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Uttar Pradesh"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Uttarakhand"));
        ancestralOriginOptions.add(new DialogOptionItem("", "", "Others"));

        // Prefill the email field with the last device account name that looks like an email address
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Each device account name is tested against the platform email pattern; with no matching
        // account, possibleEmail stays empty and the field is cleared.
        Account[] accounts = AccountManager.get(this).getAccounts();
        String possibleEmail="";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {

                possibleEmail = account.name;
            }
        }

        etEmail.setText(""+possibleEmail);

        // Wires the dialog list and the picker fields to this activity's onItemClick and onClick;
        // any view missing here never reaches its branch in onClick.
        optionsList.setOnItemClickListener(this);
        tvProfileFor.setOnClickListener(this);
        rbMale.setOnClickListener(this);
        rbFemale.setOnClickListener(this);
        tvDateofBirth.setOnClickListener(this);
        tvMotherTongue.setOnClickListener(this);
        tvSubCaste.setOnClickListener(this);
        tvDosham.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        tvState.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvCitizenship.setOnClickListener(this);
        tvHeight.setOnClickListener(this);
        tvEducation.setOnClickListener(this);
        tvOccupation.setOnClickListener(this);
        tvEmployedIn.setOnClickListener(this);
        tvAncestralOrigin.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        // Spinner positions 0 and 1 hide the children section and any later position shows it. The
        // step-1 validation uses the same split, requiring a child count only when the marital
        // position is above 1.
        spMaritalStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==0 || position==1){
                    childrenLayout.setVisibility(View.GONE);
                }
                else {
                    childrenLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Positions 0 and 1 hide the children-living-with row. The Yes/No answer is demanded only
        // when both this spinner and the marital spinner are past position 1.
        spNumberofChildren.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==0 || position==1){
                    childrenLivingWithLayout.setVisibility(View.GONE);
                }
                else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only position 1 shows the dosham-details picker, and the step-1 check requires details
        // only at that position; position 0 is rejected as no selection.
        spDosham.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==1){
                    tvDosham.setVisibility(View.VISIBLE);
                }
                else {
                    tvDosham.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preloads subcastes for the initial casteId. subcasteOptions is always empty at this
        // point, so the request runs whenever a connection is reported; offline, only a toast is
        // shown and the list is fetched later on a subcaste click.
        connectionDetector= new ConnectionDetector(SignUpActivity.this);
        if (subcasteOptions.size()<=0){
            if (connectionDetector.isConnectingToInternet()){
                String url= Config.get_url+"action=get_all_subcastes&caste_id="+casteId;
                subcasteTask= new SubcasteLoadTask();
                subcasteTask.execute(url);
            }
            else {
                Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Pattern shared by the picker branches: build an adapter over the field's list, attach
        // it, remember the target view in pendingView, then show the dialog. The selection is
        // applied later in onItemClick.
        if (view==tvProfileFor){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, profileForOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==rbMale){
            // The allowed birth-date range depends on gender, so switching gender clears any
            // picked date and forces a re-pick under the new limit.
            tvDateofBirth.setText("");
        }
        else if (view==rbFemale){
            tvDateofBirth.setText("");
        }
        else if (view==tvDateofBirth){
            // The picker opens on the shared calendar, which is today at first and then the last
            // picked date.
            DatePickerDialog datepickerDialog = new DatePickerDialog(SignUpActivity.this,new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Stores the pick in the shared calendar so submission can send it as
                    // milliseconds. DatePicker months are 0-based, so the shown date adds 1; for
                    // example, 5 January 2000 arrives as month 0 and displays as "5-1-2000".
                    calendar.set(Calendar.YEAR,year);
                    calendar.set(Calendar.MONTH,month);
                    calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                    String birth_date = dayOfMonth+"-"+(month+1)+"-"+year;
                    // calculateAge returns an array; its first element is shown as the age in
                    // years before the date text.
                    String age=Config.calculateAge(new Date(calendar.getTimeInMillis()))[0];
                    tvDateofBirth.setText(""+age+" Years / "+birth_date);
                }
            },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            // Minimum age: 18 for female, 21 otherwise
            Calendar calendarMax=Calendar.getInstance();
            if (rbFemale.isChecked()){
                calendarMax.set(Calendar.YEAR,calendarMax.get(Calendar.YEAR)-18);
            }
            else {
                calendarMax.set(Calendar.YEAR,calendarMax.get(Calendar.YEAR)-21);
            }
            // Dates after calendarMax are disabled. calendarMax keeps today's month and day and
            // only moves the year back, so the latest selectable birthday is exactly that many
            // years ago today.
            datepickerDialog.getDatePicker().setMaxDate(calendarMax.getTimeInMillis());
            datepickerDialog.show();
        }
        else if (view==tvReligion){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, religionOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==tvMotherTongue){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, motherTongueOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==tvCaste){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, casteOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
            // The dialog opens before the fetch completes; CasteLoadTask then fills casteOptions
            // and notifies optionsAdapter, which at that point is the adapter just built over the
            // same list, so the open dialog updates in place.
            if (casteOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String url= Config.get_url+"action=get_all_castes";
                    casteTask= new CasteLoadTask();
                    casteTask.execute(url);
                }
                else {
                    Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view==tvSubCaste){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, subcasteOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
            // Fetches only when the list is empty; after a caste pick, onItemClick clears the list
            // and starts its own fetch, so this path mainly covers a failed or skipped preload.
            if (subcasteOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String url= Config.get_url+"action=get_all_subcastes&caste_id="+casteId;
                    subcasteTask = new SubcasteLoadTask();
                    subcasteTask.execute(url);
                }
                else {
                    Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view==tvDosham){
            // A fresh adapter over the same doshamOptions list, so checks made in an earlier
            // opening are still shown.
            doshamAdapter = new DialogCheckableOptionAdapter(SignUpActivity.this, doshamOptions);
            checkableList.setAdapter(doshamAdapter);
            checkableDialog.show();
        }
        else if (view==doneButton){
            // Joins checked subtitles with ", " and trims the trailing separator. For example,
            // with Manglik and Rahu Dosh checked the loop builds "Manglik, Rahu Dosh, " and the
            // substring drops the last two characters. With nothing checked, the text stays empty
            // and no trimming happens.
            String dosham="";
            int checkedOptions=0;
            for (int i=0;i<doshamAdapter.getCount();i++){
                DialogCheckableOptionItem dialogCheckableOptionItem= doshamAdapter.getItem(i);
                if (dialogCheckableOptionItem.isOption_checked()){
                    dosham= dosham+dialogCheckableOptionItem.getOption_subtitle()+", ";

                    checkedOptions++;
                }
            }
            if (checkedOptions>0){
                dosham=dosham.substring(0,dosham.length()-2);
            }
            tvDosham.setText(""+dosham);
            checkableDialog.dismiss();
        }
        else if (view==tvCountry){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, countryOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
            // Country rows are fetched once; CountryLoadTask appends without clearing, so fetching
            // only while the list is empty keeps it free of duplicates.
            if (countryOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String url= Config.get_url+"action=get_all_countries";
                    countryTask = new CountryLoadTask();
                    countryTask.execute(url);
                }
                else {
                    Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view==tvState){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, stateOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
            if (stateOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    // Uses the last picked countryId; before any country pick it is empty and the
                    // request carries an empty country_id.
                    String url= Config.get_url+"action=get_all_states&country_id="+countryId;
                    stateTask = new StateLoadTask();
                    stateTask.execute(url);
                }
                else {
                    Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view==tvCity){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, cityOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
            if (cityOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    // Uses the last picked stateId, which the state branch of onItemClick sets
                    // just before it opens the city picker.
                    String url= Config.get_url+"action=get_all_cities&state_id="+stateId;
                    cityTask = new CityLoadTask();
                    cityTask.execute(url);
                }
                else {
                    Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view==tvCitizenship){
            // Reuses the country list; only pendingView tells onItemClick to treat the pick as
            // citizenship and store citizenshipId instead of countryId.
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, countryOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
            if (countryOptions.size()<=0){
                if (connectionDetector.isConnectingToInternet()){
                    String url= Config.get_url+"action=get_all_countries";
                    countryTask = new CountryLoadTask();
                    countryTask.execute(url);
                }
                else {
                    Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view==tvHeight){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, heightOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==tvEducation){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, educationOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==tvOccupation){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, occupationOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==tvEmployedIn){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, employedInOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==tvAncestralOrigin){
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, ancestralOriginOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=view;
            optionsDialog.show();
        }
        else if (view==btnContinue){
            // Step-0 values are read and checked on every press, including presses on later steps,
            // so an earlier field emptied after advancing still blocks progress.
            String profile_for= tvProfileFor.getText().toString();
            String fullName= etName.getText().toString();
            String gender= "";
            // Gender falls back to "Female" whenever rbMale is unchecked; the check below returns
            // when neither button is checked, so "Female" is only submitted when rbFemale is
            // checked.
            if (rbMale.isChecked()){
                gender="Male";
            }
            else {
                gender="Female";
            }
            String date_of_birth=tvDateofBirth.getText().toString();
            String religion= tvReligion.getText().toString();
            String mother_tongue= tvMotherTongue.getText().toString();
            String country_code=spCountryCode.getSelectedCountryCode();
            String mobileNumber= etMobileNumber.getText().toString();
            String email= etEmail.getText().toString();
            String password= etPassword.getText().toString();

            // Validation pattern used throughout: a failing check sets an error on the field,
            // focuses it and returns, and a passing check clears that field's error. Checks run in
            // form order, so the first invalid field gets the focus.
            if (profile_for.trim().length()<=0){
                tvProfileFor.setError("Select profile for");
                tvProfileFor.requestFocus();
                return;
            }
            tvProfileFor.setError(null);

            if (fullName.trim().length()<=0){
                etName.setError("Enter name");
                etName.requestFocus();
                return;
            }
            etName.setError(null);

            // Both buttons get the error; rbFemale is focused last, so it ends up holding focus.
            if (rbMale.isChecked()==false && rbFemale.isChecked()==false){
                rbMale.setError("Select gender");
                rbMale.requestFocus();
                rbFemale.setError("Select gender");
                rbFemale.requestFocus();
                return;
            }
            rbMale.setError(null);
            rbFemale.setError(null);

            if (date_of_birth.trim().length()<=0){
                tvDateofBirth.setError("Select date of birth");
                tvDateofBirth.requestFocus();
                return;
            }
            tvDateofBirth.setError(null);
            // After the date is confirmed present, the display text ("age Years / d-m-yyyy") is
            // replaced by the calendar's epoch milliseconds, which is what gets submitted.
            date_of_birth= calendar.getTimeInMillis()+"";

            if (religion.trim().length()<=0){
                tvReligion.setError("Select religion");
                tvReligion.requestFocus();
                return;
            }
            tvReligion.setError(null);

            if (mother_tongue.trim().length()<=0){
                tvMotherTongue.setError("Select mother tongue");
                tvMotherTongue.requestFocus();
                return;
            }
            tvMotherTongue.setError(null);

            if (mobileNumber.trim().length()<=0){
                etMobileNumber.setError("Enter mobile number");
                etMobileNumber.requestFocus();
                return;
            }
            etMobileNumber.setError(null);

            // libphonenumber normalises the number using the picker's region code; the resulting
            // E.164 string, "+" followed by the country code and national number, is only used to
            // test validity, and the raw typed number is what gets submitted.
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(SignUpActivity.this);
            PhoneNumberUtils phoneNumberUtils=new PhoneNumberUtils();

            String new_no= "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // A parse failure is only printed, leaving new_no empty, and an empty address
                    // fails the well-formed check below, so an unparseable number is reported as
                    // invalid.
                    new_no = phoneUtil.format(phoneUtil.parse(mobileNumber+"", ""+spCountryCode.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                Log.e("new_no", "new no"+new_no);
                if (!phoneNumberUtils.isWellFormedSmsAddress(new_no + "")) {
                    etMobileNumber.setError("Enter valid mobile number");
                    etMobileNumber.requestFocus();
                    return;
                }
            } else {
                etMobileNumber.setError(null);
            }
            // Applies on every API level and counts the typed characters between any leading and
            // trailing spaces, so for example "98 76" (5 characters) passes this check.
            if (mobileNumber.trim().length() < 5) {
                etMobileNumber.setError("Enter valid mobile number");
                etMobileNumber.requestFocus();
                return;
            }

            if (email.trim().length()<=0){
                etEmail.setError("Enter email address");
                etEmail.requestFocus();
                return;
            }
            etEmail.setError(null);

            // A loose format check: "a@b" fails for lacking a dot, while "a.b@c" passes even
            // though the dot is before the @.
            if (email.contains("@")==false || email.contains(".")==false){
                etEmail.setError("Incorrect email");
                etEmail.requestFocus();
                return;
            }
            etEmail.setError(null);

            if (cbTerms.isChecked()==false){
                cbTerms.setError("Agree to Terms and Conditions to proceed");
                cbTerms.requestFocus();
                return;
            }
            cbTerms.setError(null);

            // The first successful press only moves from basic info to background and does not
            // read the later steps.
            if (currentStep==0){
                currentStep++;
                updateProgress();
                return;
            }

            // Spinner items are cast to String, so these spinners are expected to hold plain
            // string entries; the values are read before validation but used only on submission.
            String marital_status=(String) spMaritalStatus.getSelectedItem();
            String number_of_children=(String) spNumberofChildren.getSelectedItem();
            String children_living_with="";
            if (rbNo.isChecked()){
                children_living_with="No";
            }
            else {
                children_living_with="Yes";
            }
            String caste= tvCaste.getText().toString();
            String subcaste="";
            // Subcaste comes from whichever control SubcasteLoadTask made visible: the free-text
            // field when the server returned no subcastes, otherwise the picker.
            if (etSubcaste.getVisibility()==View.VISIBLE){
                subcaste= etSubcaste.getText().toString();
            }
            else {
                subcaste= tvSubCaste.getText().toString();
            }
            String dosham=(String) spDosham.getSelectedItem();
            String dosham_details= tvDosham.getText().toString();
            String allow_intercaste="";
            if (rbNo1.isChecked()){
                allow_intercaste="No";
            }
            else {
                allow_intercaste="Yes";
            }
            String country= tvCountry.getText().toString();
            String state= tvState.getText().toString();
            String city= tvCity.getText().toString();
            String citizenship= tvCitizenship.getText().toString();
            String residential_status=(String) spResidentialStatus.getSelectedItem();

            // Position 0 counts as no selection. A Spinner has no error API, so the error is set
            // on its selected view, cast to TextView.
            if (spMaritalStatus.getSelectedItemPosition()==0){
                spMaritalStatus.requestFocus();
                ((TextView)spMaritalStatus.getSelectedView()).setError("Select marital status");
                return;
            }

            // Children count is required only for marital positions above 1, the same split the
            // marital spinner listener uses to show the children section.
            if (spNumberofChildren.getSelectedItemPosition()==0 && spMaritalStatus.getSelectedItemPosition()>1){
                spNumberofChildren.requestFocus();
                ((TextView)spNumberofChildren.getSelectedView()).setError("Select number of children");
                return;
            }

            // The Yes/No answer is required only when both the marital and children spinners are
            // past position 1; the radio error cannot be shown inline here, so a toast is used.
            if (rbNo.isChecked()==false && rbYes.isChecked()==false && spNumberofChildren.getSelectedItemPosition()>1 && spMaritalStatus.getSelectedItemPosition()>1){
                rbNo.requestFocus();
                Toast.makeText(SignUpActivity.this,"Select Yes/No",Toast.LENGTH_SHORT).show();
                return;
            }

            if (caste.trim().length()<=0){
                tvCaste.setError("Select caste");
                tvCaste.requestFocus();
                return;
            }
            tvCaste.setError(null);

            // Only one subcaste control is visible at a time, so at most one of these two checks
            // can fire.
            if (tvSubCaste.getVisibility()==View.VISIBLE && subcaste.trim().length()<=0){
                tvSubCaste.setError("Select subcaste");
                tvSubCaste.requestFocus();
                return;
            }
            tvSubCaste.setError(null);

            if (etSubcaste.getVisibility()==View.VISIBLE && subcaste.trim().length()<=0){
                etSubcaste.setError("Enter subcaste");
                etSubcaste.requestFocus();
                return;
            }
            etSubcaste.setError(null);

            if (spDosham.getSelectedItemPosition()==0){
                spDosham.requestFocus();
                ((TextView)spDosham.getSelectedView()).setError("Select dosham");
                return;
            }

            // Dosham details are needed only for spinner position 1, the same position that makes
            // tvDosham visible.
            if (spDosham.getSelectedItemPosition()==1 && dosham_details.trim().length()<=0){
                tvDosham.setError("Select dosham");
                tvDosham.requestFocus();
                return;
            }
            tvDosham.setError(null);

            if (country.trim().length()<=0){
                tvCountry.setError("Select country");
                tvCountry.requestFocus();
                return;
            }
            tvCountry.setError(null);

            // State and city are required only while their containers are visible; StateLoadTask
            // and CityLoadTask make them visible, and CityLoadTask hides the city row when the
            // server returns no cities.
            if (llState.getVisibility()==View.VISIBLE && state.trim().length()<=0){
                tvState.setError("Select state");
                tvState.requestFocus();
                return;
            }
            tvState.setError(null);

            if (llCity.getVisibility()==View.VISIBLE && city.trim().length()<=0){
                tvCity.setError("Select city");
                tvCity.requestFocus();
                return;
            }
            tvCity.setError(null);

            // The citizenship row is hidden when the country is India, which also removes this
            // requirement; residential status becomes visible, and so required, only after a
            // citizenship is picked.
            if (llCitizenship.getVisibility()==View.VISIBLE && citizenship.trim().length()<=0){
                tvCitizenship.setError("Select citizenship");
                tvCitizenship.requestFocus();
                return;
            }
            tvCitizenship.setError(null);

            if (llResidentialStatus.getVisibility()==View.VISIBLE && spResidentialStatus.getSelectedItemPosition()==0){
                spResidentialStatus.requestFocus();
                ((TextView)spResidentialStatus.getSelectedView()).setError("Select residential status");
                return;
            }

            // Passing step 1 advances to the last step and overwrites the about text with a
            // template. The template has 39 fixed characters; with "Myself" that is 45, so the
            // city and state names must add at least 5 more characters to pass the 50-character
            // minimum.
            if (currentStep==1){
                currentStep++;

                String about_you="Hi, this profile is for "+profile_for+", Living in "+city+", "+state+".";
                etAboutYou.setText(""+about_you);

                updateProgress();
                return;
            }

            // Step-2 values; as before, reading happens before validation and the ancestral origin
            // comes from whichever input is visible.
            String height=tvHeight.getText().toString();
            String physical_status=(String) spPhysicalStatus.getSelectedItem();
            String education=tvEducation.getText().toString();
            String educational_details=etEducationalDetails.getText().toString();
            String occupation=tvOccupation.getText().toString();
            String employed_in=tvEmployedIn.getText().toString();
            String annual_income= etAnnualIncome.getText().toString();
            String family_status=(String) spFamilyStatus.getSelectedItem();
            String family_type="";
            if (rbJoint.isChecked()){
                family_type="Joint";
            }
            else {
                family_type="Nuclear";
            }
            String family_values=(String) spFamilyValues.getSelectedItem();
            String ancestral_origin="";
            if (llAncestralOrigin.getVisibility()==View.VISIBLE){
                ancestral_origin=etAncestralOrigin.getText().toString();
            }
            else {
                ancestral_origin=tvAncestralOrigin.getText().toString();
            }
            String about_self=etAboutYou.getText().toString();

            if (height.trim().length()<=0){
                tvHeight.setError("Select height");
                tvHeight.requestFocus();
                return;
            }
            tvHeight.setError(null);

            if (education.trim().length()<=0){
                tvEducation.setError("Select education");
                tvEducation.requestFocus();
                return;
            }
            tvEducation.setError(null);

            // Educational details are required only when the picked education mentions "other" and
            // the details field itself is visible.
            if (education.toLowerCase().contains("other")){
                if (etEducationalDetails.getVisibility()==View.VISIBLE && educational_details.trim().length()<=0){
                    etEducationalDetails.setError("Enter educational details");
                    etEducationalDetails.requestFocus();
                    return;
                }
            }
            etEducationalDetails.setError(null);

            if (occupation.trim().length()<=0){
                tvOccupation.setError("Select occupation");
                tvOccupation.requestFocus();
                return;
            }
            tvOccupation.setError(null);

            // Employed-in and income are required only while the occupation-details section is
            // visible; picking "Student" or "Not Working" hides it and presets income to "0", so
            // those picks pass both checks.
            if (employed_in.trim().length()<=0 && llOccupationDetails.getVisibility()==View.VISIBLE){
                tvEmployedIn.setError("Select member employed in");
                tvEmployedIn.requestFocus();
                return;
            }
            tvEmployedIn.setError(null);

            if (annual_income.trim().length()<=0 && llOccupationDetails.getVisibility()==View.VISIBLE){
                etAnnualIncome.requestFocus();
                etAnnualIncome.setError("Enter annual income");
                return;
            }
            etAnnualIncome.setError(null);

            if (spFamilyStatus.getSelectedItemPosition()==0){
                spFamilyStatus.requestFocus();
                ((TextView)spFamilyStatus.getSelectedView()).setError("Select family status");
                return;
            }

            // Family type must be chosen explicitly even though the submitted value falls back to
            // "Nuclear" when rbJoint is unchecked.
            if (rbJoint.isChecked()==false && rbNuclear.isChecked()==false){
                rbJoint.requestFocus();
                rbNuclear.setError("");
                return;
            }
            rbJoint.setError(null);

            if (spFamilyValues.getSelectedItemPosition()==0){
                spFamilyValues.requestFocus();
                ((TextView)spFamilyValues.getSelectedView()).setError("Select family values");
                return;
            }

            // With the free-text row hidden, a picked origin is required; with it shown (after
            // picking "Others"), the typed text is required instead.
            if (llAncestralOrigin.getVisibility()==View.GONE && ancestral_origin.trim().length()<=0){
                tvAncestralOrigin.setError("Select ancestral origin");
                tvAncestralOrigin.requestFocus();
                return;
            }
            tvAncestralOrigin.setError(null);
            if (llAncestralOrigin.getVisibility()==View.VISIBLE && ancestral_origin.trim().length()<=0){
                etAncestralOrigin.setError("Enter ancestral origin");
                etAncestralOrigin.requestFocus();
                return;
            }

            if (about_self.trim().length()<=0){
                etAboutYou.setError("Enter about member");
                etAboutYou.requestFocus();
                return;
            }
            etAboutYou.setError(null);

            // Requires at least 50 characters after trimming; the prefilled template from step 1
            // may already meet this, depending on the city and state lengths.
            if (about_self.trim().length()<50){
                etAboutYou.setError("Enter min 50 characters about member");
                etAboutYou.requestFocus();
                return;
            }
            etAboutYou.setError(null);

            // Every value is URL-encoded as UTF-8. Caste, country, state, city, citizenship and
            // height are sent as server ids from the id fields, while the rest, including
            // subcaste, go as the displayed or typed text.
            try {
                String form= "action=member_registration_with_country_code"+
                        "&member_profile_for="+ URLEncoder.encode(profile_for,"utf-8")+
                        "&member_name="+ URLEncoder.encode(fullName,"utf-8")+
                        "&member_gender="+URLEncoder.encode(gender,"utf-8")+
                        "&member_dob="+URLEncoder.encode(date_of_birth,"utf-8")+
                        "&member_religion="+URLEncoder.encode(religion,"utf-8")+
                        "&member_mother_tongue="+URLEncoder.encode(mother_tongue,"utf-8")+
                        "&member_country_code="+URLEncoder.encode(country_code,"utf-8")+
                        "&member_mobile="+URLEncoder.encode(mobileNumber,"utf-8")+
                        "&member_email="+URLEncoder.encode(email,"utf-8")+
                        "&member_password="+URLEncoder.encode(password,"utf-8")+
                        "&member_marital_status="+URLEncoder.encode(marital_status,"utf-8")+
                        "&member_children="+URLEncoder.encode(number_of_children,"utf-8")+
                        "&member_children_livingwith="+URLEncoder.encode(children_living_with,"utf-8")+
                        "&member_caste="+URLEncoder.encode(casteId,"utf-8")+
                        "&member_subcaste="+URLEncoder.encode(subcaste,"utf-8")+
                        "&member_dosham="+URLEncoder.encode(dosham,"utf-8")+
                        "&member_dosham_details="+URLEncoder.encode(dosham_details,"utf-8")+
                        "&member_allow_intercaste="+URLEncoder.encode(allow_intercaste,"utf-8")+
                        "&member_country="+URLEncoder.encode(countryId,"utf-8")+
                        "&member_state="+URLEncoder.encode(stateId,"utf-8")+
                        "&member_city="+URLEncoder.encode(cityId,"utf-8")+
                        "&member_citizenship="+URLEncoder.encode(citizenshipId,"utf-8")+
                        "&member_residential_status="+URLEncoder.encode(residential_status,"utf-8")+
                        "&member_height="+URLEncoder.encode(heightId,"utf-8")+
                        "&member_physical_status="+URLEncoder.encode(physical_status,"utf-8")+
                        "&member_education="+URLEncoder.encode(education,"utf-8")+
                        "&member_education_details="+URLEncoder.encode(educational_details,"utf-8")+
                        "&member_occupation="+URLEncoder.encode(occupation,"utf-8")+
                        "&member_employed_in="+URLEncoder.encode(employed_in,"utf-8")+
                        "&member_annual_income="+URLEncoder.encode(annual_income,"utf-8")+
                        "&member_family_status="+URLEncoder.encode(family_status,"utf-8")+
                        "&member_family_type="+URLEncoder.encode(family_type,"utf-8")+
                        "&member_family_values="+URLEncoder.encode(family_values,"utf-8")+
                        "&member_ancestral_origin="+URLEncoder.encode(ancestral_origin,"utf-8")+
                        "&member_about="+URLEncoder.encode(about_self,"utf-8");
                // Registration runs only when the device reports connectivity; otherwise the form
                // is dropped and the user must press the button again, which re-runs every check.
                if (connectionDetector.isConnectingToInternet()){
                    registerTask= new RegisterTask();
                    registerTask.execute(form);
                }
                else {
                    Toast.makeText(SignUpActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows only the layout for currentStep and labels the button for the final step; a value
     * outside 0 to 2 leaves the views as they are.
     */
    public void updateProgress(){
        if (currentStep==0){
            basicInfoLayout.setVisibility(View.VISIBLE);
            backgroundInfoLayout.setVisibility(View.GONE);
            otherInfoLayout.setVisibility(View.GONE);
            btnContinue.setText("Continue");
        }
        else if (currentStep==1){
            basicInfoLayout.setVisibility(View.GONE);
            backgroundInfoLayout.setVisibility(View.VISIBLE);
            otherInfoLayout.setVisibility(View.GONE);
            btnContinue.setText("Continue");
        }
        else if (currentStep==2){
            basicInfoLayout.setVisibility(View.GONE);
            backgroundInfoLayout.setVisibility(View.GONE);
            otherInfoLayout.setVisibility(View.VISIBLE);
            btnContinue.setText("Complete Registration");
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves one step toward basic info; only on step 0 does it fall through to the
        // default behaviour and leave the screen. Entered values stay in the hidden layouts.
        if (currentStep>0){
            currentStep--;
            updateProgress();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
        // Resolves the row through the list's current adapter, which may be the filtered one, so
        // the index matches what the user tapped.
        DialogOptionItem dialogOptionItem = ((DialogOptionAdapter) optionsList.getAdapter()).getItem(index);
        // Section headers have an empty subtitle and are not selectable
        if (dialogOptionItem.getOption_subtitle().length() <= 0) {
            return;
        }
        ((TextView)pendingView).setText(""+dialogOptionItem.getOption_subtitle());
        optionsDialog.dismiss();
        // Clearing the search text fires the watcher, which restores the unfiltered adapter, so
        // the next opening of the dialog starts with the full list.
        optionSearch.setText("");
        InputMethodManager inputManager = (InputMethodManager) SignUpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard may still be up from typing in the search box, so it is hidden after
        // the pick.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Locks gender to match family-relation choices. For example, picking "Son" checks rbMale
        // and disables rbFemale; picking "Myself" re-enables both but keeps the current check.
        if (pendingView==tvProfileFor){
            if (dialogOptionItem.getOption_subtitle().equals("Son") || dialogOptionItem.getOption_subtitle().equals("Brother")){
                rbMale.setChecked(true);
                rbMale.setEnabled(true);
                rbFemale.setEnabled(false);
            }
            else if (dialogOptionItem.getOption_subtitle().equals("Daughter") || dialogOptionItem.getOption_subtitle().equals("Sister")){
                rbFemale.setChecked(true);
                rbMale.setEnabled(false);
                rbFemale.setEnabled(true);
            }
            else {
                rbMale.setEnabled(true);
                rbFemale.setEnabled(true);
            }
        }
        else if (pendingView==tvCaste){
            // A new caste invalidates the subcastes: the list is cleared, the dialog is reopened
            // immediately as the subcaste picker, and a fetch for the new caste fills it. Offline,
            // the dialog still opens but stays empty.
            casteId=dialogOptionItem.getOption_id();
            subcasteOptions.clear();
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, subcasteOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=tvSubCaste;
            optionsDialog.show();
            tvSubCaste.setText("");
            if (subcasteOptions.size()<=0 && connectionDetector.isConnectingToInternet()){
                String url= Config.get_url+"action=get_all_subcastes&caste_id="+casteId;
                subcasteTask= new SubcasteLoadTask();
                subcasteTask.execute(url);
            }
        }
        else if (pendingView==tvCountry){
            // A new country resets state and city ids and texts, then chains straight into the
            // state picker; the state fetch runs only when online.
            countryId= dialogOptionItem.getOption_id();
            stateId="";
            cityId="";
            stateOptions.clear();
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, stateOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=tvState;
            optionsDialog.show();
            tvState.setText("");
            tvCity.setText("");
            if (stateOptions.size()<=0 && connectionDetector.isConnectingToInternet()){
                String url= Config.get_url+"action=get_all_states&country_id="+countryId;
                stateTask = new StateLoadTask();
                stateTask.execute(url);
            }
            // Compares the trimmed, lower-cased name, so "India" in any case hides citizenship and
            // residential status and clears their values; any other country only shows the
            // citizenship row.
            if (dialogOptionItem.getOption_subtitle().trim().toLowerCase().equals("india")){
                llCitizenship.setVisibility(View.GONE);
                llResidentialStatus.setVisibility(View.GONE);
                tvCitizenship.setText("");
                spResidentialStatus.setSelection(0);
            }
            else {
                llCitizenship.setVisibility(View.VISIBLE);
            }
        }
        else if (pendingView==tvState){
            // A new state resets the city and chains into the city picker, mirroring the country
            // branch.
            stateId= dialogOptionItem.getOption_id();
            cityId="";
            cityOptions.clear();
            optionsAdapter = new DialogOptionAdapter(SignUpActivity.this, cityOptions);
            optionsList.setAdapter(optionsAdapter);
            pendingView=tvCity;
            optionsDialog.show();
            tvCity.setText("");
            if (cityOptions.size()<=0 && connectionDetector.isConnectingToInternet()){
                String url= Config.get_url+"action=get_all_cities&state_id="+stateId;
                cityTask = new CityLoadTask();
                cityTask.execute(url);
            }
        }
        else if (pendingView==tvCity){
            cityId= dialogOptionItem.getOption_id();
        }
        else if (pendingView==tvEducation){
            // Shows the details field for any education containing "other" and always clears
            // previously typed details, so switching education never carries old text over.
            if (dialogOptionItem.getOption_subtitle().toLowerCase().contains("other")){
                llEducationDetails.setVisibility(View.VISIBLE);
            }
            else {
                llEducationDetails.setVisibility(View.GONE);
            }
            etEducationalDetails.setText("");
        }
        else if (pendingView==tvCitizenship){
            citizenshipId= dialogOptionItem.getOption_id();
            // Residential status appears only after a citizenship is chosen, which also makes it
            // required in step 1.
            llResidentialStatus.setVisibility(View.VISIBLE);
        }
        else if (pendingView==tvHeight){
            // Stores the row id (0 to 36), not the display text, for submission.
            heightId= dialogOptionItem.getOption_id()+"";
        }
        else if (pendingView==tvOccupation){
            // Exact, case-insensitive matches only; picking "Student" or "Not Working" hides the
            // employment section and presets income to "0" so the step-2 checks pass.
            if (dialogOptionItem.getOption_subtitle().toLowerCase().equals("not working") || dialogOptionItem.getOption_subtitle().toLowerCase().equals("student")){
                llOccupationDetails.setVisibility(View.GONE);
                etAnnualIncome.setText("0");
                tvEmployedIn.setText("");
            }
            else {
                llOccupationDetails.setVisibility(View.VISIBLE);
            }
        }
        else if (pendingView==tvAncestralOrigin){
            // Only the "Others" row reveals the free-text field; any other pick hides it, and the
            // picked text is used again.
            if (dialogOptionItem.getOption_subtitle().toLowerCase().equals("others")){
                llAncestralOrigin.setVisibility(View.VISIBLE);
            }
            else {
                llAncestralOrigin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the registration form and, on a "true" result, returns RESULT_OK to the caller and
     * closes the screen. Its structure is the same as the load tasks: a progress dialog in
     * onPreExecute, fetch on the background thread, and handleResult on the main thread.
     */
    class RegisterTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Registering");
            // Touching outside does not cancel; cancelling through the dialog (for example the
            // back key) runs the listener, which cancels the task. A cancelled AsyncTask skips
            // onPostExecute, so handleResult does not run.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels through the field, which holds the most recently started
                    // registration task.
                    registerTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, so the network request does not block the UI.
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so handleResult may touch views and finish
            // the activity.
            handleResult(s);
        }

        protected String fetch(String... params) {
            // params[0] is the whole URL-encoded form built in onClick; it is sent as the POST
            // body to the fixed post URL.
            return jsonParser.doPostRequest(Config.post_url, params[0]);
        }

        protected void handleResult(String result) {
            // Calls the base AsyncTask hook explicitly, since this method is invoked from the
            // override rather than being the override itself.
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A null or blank reply is treated as a connectivity problem.
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result_status = jsonObject.getString("result");
                    // Success is the string "true" in the "result" key; anything else keeps the
                    // user on the form with a toast. A reply without that key throws
                    // JSONException, which is only printed.
                    if (result_status.equals("true")) {
                        Toast.makeText(SignUpActivity.this, "Registration successful", Toast.LENGTH_SHORT).show();
                        Intent data=new Intent();
                        // The result is set before finish so the launching activity receives
                        // RESULT_OK with an empty intent.
                        setResult(RESULT_OK,data);
                        SignUpActivity.this.finish();
                    } else {
                        Toast.makeText(SignUpActivity.this, "Registration failed, Please check entered data", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(SignUpActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads cities for one state into cityOptions, which onItemClick has just cleared; each JSON
     * row supplies city_id and city_name.
     */
    class CityLoadTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Loading cities");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cityTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String fetch(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result_status = jsonObject.getString("result");
                    if (result_status.equals("true")) {
                        // The city row is shown as soon as the server reports success and is
                        // hidden again below if the list is empty.
                        llCity.setVisibility(View.VISIBLE);
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject cityObject = dataArray.getJSONObject(i);
                            String id= cityObject.getString("city_id");
                            String name= cityObject.getString("city_name");
                            cityOptions.add(new DialogOptionItem(id,"",name));
                        }
                        // Notifies whichever adapter is current; that is the city adapter if the
                        // user has not opened another picker while the request ran.
                        optionsAdapter.notifyDataSetChanged();
                        // With zero cities the row is hidden, so the step-1 city check no longer
                        // applies.
                        if (dataArray.length() <= 0) {
                            llCity.setVisibility(View.GONE);
                        }
                    } else {
                        // On a non-"true" result the city list and text are cleared and the dialog
                        // is closed, leaving nothing to pick.
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        tvCity.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads states for one country into stateOptions; each JSON row supplies state_id and
     * state_name.
     */
    class StateLoadTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Loading states");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stateTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String fetch(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result_status = jsonObject.getString("result");
                    if (result_status.equals("true")) {
                        // Makes the state row visible, and so required in step 1, once the server
                        // reports success.
                        llState.setVisibility(View.VISIBLE);
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject stateObject = dataArray.getJSONObject(i);
                            String id= stateObject.getString("state_id");
                            String name= stateObject.getString("state_name");
                            stateOptions.add(new DialogOptionItem(id,"",name));
                        }
                        optionsAdapter.notifyDataSetChanged();
                    } else {
                        // A failed state load clears both states and cities, since cities depend
                        // on the state, and closes the dialog.
                        stateOptions.clear();
                        cityOptions.clear();
                        optionsDialog.dismiss();
                        tvState.setText("");
                        tvCity.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads all countries into countryOptions, which serves both the country and citizenship
     * pickers; each JSON row supplies country_id and country_name.
     */
    class CountryLoadTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Loading countries");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    countryTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String fetch(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result_status = jsonObject.getString("result");
                    if (result_status.equals("true")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject countryObject = dataArray.getJSONObject(i);
                            String id= countryObject.getString("country_id");
                            String name= countryObject.getString("country_name");
                            // Rows are appended without clearing the list, so callers start this
                            // task only while the list is empty.
                            countryOptions.add(new DialogOptionItem(id,"",name));
                        }
                        optionsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads subcastes for casteId and chooses the input mode: a picker when the server returns
     * success, a free-text field otherwise.
     */
    class SubcasteLoadTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Loading subcastes");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    subcasteTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String fetch(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The subcaste container is shown for any reply that parses as JSON, before
                    // the result status is checked.
                    llSubcaste.setVisibility(View.VISIBLE);
                    String result_status = jsonObject.getString("result");
                    if (result_status.equals("true")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject subcasteObject = dataArray.getJSONObject(i);
                            String id= subcasteObject.getString("subcaste_id");
                            String name= subcasteObject.getString("subcaste_name");
                            subcasteOptions.add(new DialogOptionItem(id,"",name));
                        }
                        optionsAdapter.notifyDataSetChanged();
                        // Picker mode: the free-text field is hidden, so step-1 validation reads
                        // tvSubCaste.
                        etSubcaste.setVisibility(View.GONE);
                        tvSubCaste.setVisibility(View.VISIBLE);
                    } else {
                        // No subcastes for this caste: switch to free text entry
                        subcasteOptions.clear();
                        optionsDialog.dismiss();
                        tvSubCaste.setText("");
                        etSubcaste.setVisibility(View.VISIBLE);
                        tvSubCaste.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads all castes; each JSON row supplies caste_id and caste_name.
     */
    class CasteLoadTask extends AsyncTask<String, Void, String> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SignUpActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView tvTextMessage = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            tvTextMessage.setText("Loading castes");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    casteTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String fetch(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result_status = jsonObject.getString("result");
                    if (result_status.equals("true")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Clears before appending, so a repeated successful load replaces the list
                        // instead of duplicating rows.
                        casteOptions.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject casteObject = dataArray.getJSONObject(i);
                            String id= casteObject.getString("caste_id");
                            String name= casteObject.getString("caste_name");
                            casteOptions.add(new DialogOptionItem(id,"",name));
                        }
                        optionsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
