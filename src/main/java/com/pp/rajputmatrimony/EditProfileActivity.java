/*
 * Edits one section of a member profile at a time. The launching intent's "type" extra chooses
 * which of seven sections is revealed and which extras fill it, and the same value later chooses
 * which server update the save button sends. Many fields are labels that open one shared
 * single-choice dialog: pendingView remembers which label the next pick writes into, and
 * onItemClick then updates ids and dependent rows or chains into the next picker. Countries,
 * states, cities and subcastes are fetched as JSON by AsyncTasks into the list behind the current
 * adapter, while every other list is built locally by initLists. Saving validates the section,
 * URL-encodes each value into a GET query carrying the member id from DBHelper, and on a "true"
 * reply returns RESULT_OK and finishes.
 */
package com.pp.rajputmatrimony;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.rajputmatrimony.adapters.DialogCheckableOptionAdapter;
import com.pp.rajputmatrimony.adapters.DialogOptionAdapter;
import com.pp.rajputmatrimony.data_modules.DialogCheckableOptionItem;
import com.pp.rajputmatrimony.data_modules.DialogOptionItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and list-item listener. onClick dispatches on which view
 * was tapped and onItemClick on which label is pending. A new picker field therefore needs a
 * setOnClickListener call in onCreate and a branch in onClick, and it also needs a branch in
 * onItemClick if picking it changes ids or other rows.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared by every load and save task. Each task only hands its full URL to doGetRequest and
     * parses the returned string itself.
     */
    JSONParser parser;
    LinearLayout fewWordsLayout, basicDetailsLayout, religiousLayout, professionalLayout, locationLayout, familyLayout, aboutFamilyLayout, childrenLayout, childrenLivingWithLayout;
    EditText aboutYouInput, nameInput, subcasteInput, gothramInput, collegeInput, educationDetailsInput, occupationDetailsInput, annualIncomeInput, ancestralOriginDetailsInput, aboutFamilyInput;
    TextView profileForLabel, dobLabel, heightLabel, weightLabel, maritalStatusLabel, childrenCountLabel, bodyTypeLabel, complexionLabel, physicalStatusLabel, motherTongueLabel, eatingHabitsLabel, drinkingHabitsLabel, smokingHabitsLabel, religionLabel, casteLabel, subcasteLabel, starLabel, raasiLabel, zodiacLabel, doshamLabel, doshamDetailsLabel, educationLabel, occupationLabel, employedInLabel, countryLabel, stateLabel, cityLabel, citizenshipLabel, residentialStatusLabel, familyValuesLabel, familyTypeLabel, familyStatusLabel, fathersOccupationLabel, mothersOccupationLabel, brothersCountLabel, brothersMarriedLabel, sistersCountLabel, sistersMarriedLabel, ancestralOriginLabel;
    RadioButton childrenLivingNoRadio, childrenLivingYesRadio, otherCastesNoRadio, otherCastesYesRadio;
    Button saveButton;
    /**
     * Both dialogs are built once in onCreate and reused for every field. optionDialog holds a
     * searchable single-choice list. checkableDialog holds a searchable multi-choice list that is
     * closed through doneIcon.
     */
    Dialog optionDialog, checkableDialog;
    EditText optionSearch, checkableSearch;
    ListView optionList, checkableList;
    ImageView doneIcon;
    LinearLayout occupationDetailsLayout, stateLayout, cityLayout, citizenshipLayout, residentialStatusLayout, brothersMarriedLayout, sistersMarriedLayout, ancestralOriginLayout;

    /**
     * optionAdapter is replaced each time a label opens the picker, and it always wraps that
     * label's list. filteredOptionAdapter wraps searchOptions and is refilled on each keystroke in
     * the search box. The checkable pair plays the same two roles for the dosham details list.
     */
    DialogOptionAdapter optionAdapter, filteredOptionAdapter;
    DialogCheckableOptionAdapter checkableAdapter, filteredCheckableAdapter;
    /**
     * Holds the label that opened optionDialog. onItemClick writes the chosen text into it and
     * branches on its identity. Country and state picks replace it with the next label in the
     * chain, so the follow-up pick lands there.
     */
    View pendingView;

    DBHelper dbHelper;

    /**
     * Ids are kept apart from the visible labels because saving sends ids for caste, country,
     * state, city, citizenship, height and weight, but sends the display text for every other
     * field. genderValue and dobValue are only assigned on the basic details screen.
     */
    String screenType, casteId, countryId, stateId, cityId, citizenshipId, heightId, weightId, genderValue, dobValue;

    ConnectionDetector connectionDetector;

    /**
     * Only the most recent task of each kind is referenced, and starting a new one replaces the
     * reference. saveTask is also the task that the progress dialog's cancel listener cancels.
     */
    AsyncTask<String, Void, String> subcasteTask, countryTask, stateTask, cityTask, saveTask;

    /**
     * There is one list per picker. Most are filled once by initLists. countryOptions,
     * stateOptions, cityOptions and subcasteOptions start empty and are appended to by the load
     * tasks, and an empty list is what makes a picker fetch when it opens. searchOptions serves
     * only as the backing list of filteredOptionAdapter.
     */
    ArrayList<DialogOptionItem> relationshipOptions, maritalOptions, childrenOptions, bodyTypeOptions, complexionOptions, physicalStatusOptions, eatingHabitOptions, drinkingHabitOptions, smokingHabitOptions, starOptions, raasiOptions, zodiacOptions, religionOptions, motherTongueOptions, doshamOptions, miscOptions, subcasteOptions, countryOptions, stateOptions, cityOptions, residentialStatusOptions, heightOptions, weightOptions, educationOptions, occupationOptions, employedInOptions, ancestralOriginOptions, familyValuesOptions, familyTypeOptions, familyStatusOptions, parentOccupationOptions, siblingCountOptions, siblingMarriedOptions, searchOptions;
    /**
     * doshamCheckableItems holds the multi-choice entries, and their checked flags live on the
     * item objects between openings of checkableDialog. filteredCheckableOptions backs the
     * filtered checkable adapter during a search.
     */
    ArrayList<DialogCheckableOptionItem> doshamCheckableItems, filteredCheckableOptions;

    /**
     * Holds the date of birth being edited. It is seeded from the member_dob extra, moved by the
     * date picker, and read back as epoch milliseconds when basic details are saved.
     */
    Calendar calendar;

    /**
     * The steps run in this order. Lists and adapters are created before the search watchers are
     * attached. initLists runs before the screen branch, because that branch matches stored dosham
     * details against doshamCheckableItems. screenType is read before the branch that reveals and
     * fills the chosen section. Listeners are attached last, after every view has been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parser = new JSONParser();

        relationshipOptions = new ArrayList<DialogOptionItem>();
        maritalOptions = new ArrayList<DialogOptionItem>();
        childrenOptions = new ArrayList<DialogOptionItem>();
        bodyTypeOptions = new ArrayList<DialogOptionItem>();
        complexionOptions = new ArrayList<DialogOptionItem>();
        physicalStatusOptions = new ArrayList<DialogOptionItem>();
        eatingHabitOptions = new ArrayList<DialogOptionItem>();
        drinkingHabitOptions = new ArrayList<DialogOptionItem>();
        smokingHabitOptions = new ArrayList<DialogOptionItem>();
        starOptions = new ArrayList<DialogOptionItem>();
        raasiOptions = new ArrayList<DialogOptionItem>();
        zodiacOptions = new ArrayList<DialogOptionItem>();
        religionOptions = new ArrayList<DialogOptionItem>();
        motherTongueOptions = new ArrayList<DialogOptionItem>();
        doshamOptions = new ArrayList<DialogOptionItem>();
        miscOptions = new ArrayList<DialogOptionItem>();
        subcasteOptions = new ArrayList<DialogOptionItem>();
        doshamCheckableItems = new ArrayList<DialogCheckableOptionItem>();
        countryOptions = new ArrayList<DialogOptionItem>();
        stateOptions = new ArrayList<DialogOptionItem>();
        cityOptions = new ArrayList<DialogOptionItem>();
        residentialStatusOptions = new ArrayList<DialogOptionItem>();
        heightOptions = new ArrayList<DialogOptionItem>();
        weightOptions = new ArrayList<DialogOptionItem>();
        educationOptions = new ArrayList<DialogOptionItem>();
        occupationOptions = new ArrayList<DialogOptionItem>();
        employedInOptions = new ArrayList<DialogOptionItem>();
        ancestralOriginOptions = new ArrayList<DialogOptionItem>();
        familyValuesOptions = new ArrayList<DialogOptionItem>();
        familyTypeOptions = new ArrayList<DialogOptionItem>();
        familyStatusOptions = new ArrayList<DialogOptionItem>();
        parentOccupationOptions = new ArrayList<DialogOptionItem>();
        siblingCountOptions = new ArrayList<DialogOptionItem>();
        siblingMarriedOptions = new ArrayList<DialogOptionItem>();
        searchOptions = new ArrayList<DialogOptionItem>();
        filteredCheckableOptions = new ArrayList<DialogCheckableOptionItem>();

        // Starting these as empty strings means equals calls such as
        // countryId.equals(citizenshipId) and the URLEncoder.encode calls on save never receive
        // null for an id that the current section never assigns. Only the branch for the current
        // screen overwrites them.
        screenType = "";
        casteId = "";
        countryId = "";
        stateId = "";
        cityId = "";
        citizenshipId = "";
        // "0" is also the id of the first height row and of the weight "Select" row. Only the
        // basic details branch replaces these values with the intent extras.
        heightId = "0";
        weightId = "0";

        // Defaults to the current moment. The basic details branch resets it from the stored birth
        // date, which then also becomes the date picker's initial day.
        calendar = Calendar.getInstance();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // to restrict screenshots
        setContentView(R.layout.activity_edit_profile);

        fewWordsLayout = (LinearLayout) findViewById(R.id.llFewWordsAbout);
        basicDetailsLayout = (LinearLayout) findViewById(R.id.llBasicDetails);
        religiousLayout = (LinearLayout) findViewById(R.id.llReligiousInformation);
        professionalLayout = (LinearLayout) findViewById(R.id.llProfessionalInformation);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        familyLayout = (LinearLayout) findViewById(R.id.llFamilyDetails);
        aboutFamilyLayout = (LinearLayout) findViewById(R.id.llAboutFamily);

        aboutYouInput = (EditText) findViewById(R.id.etAboutYou); // few words about
        profileForLabel = (TextView) findViewById(R.id.tvProfileFor); // basic details...
        nameInput = (EditText) findViewById(R.id.etName);
        dobLabel = (TextView) findViewById(R.id.tvDateofBirth);
        heightLabel = (TextView) findViewById(R.id.tvHeight);
        weightLabel = (TextView) findViewById(R.id.tvWeight);
        maritalStatusLabel = (TextView) findViewById(R.id.tvMaritalStatus);
        childrenLayout = (LinearLayout) findViewById(R.id.llChildren);
        childrenCountLabel = (TextView) findViewById(R.id.tvNumberofChildren);
        childrenLivingWithLayout = (LinearLayout) findViewById(R.id.llChildrenLivingWith);
        childrenLivingNoRadio = (RadioButton) findViewById(R.id.rbNo);
        childrenLivingYesRadio = (RadioButton) findViewById(R.id.rbYes);
        bodyTypeLabel = (TextView) findViewById(R.id.tvBodyType);
        complexionLabel = (TextView) findViewById(R.id.tvComplexion);
        physicalStatusLabel = (TextView) findViewById(R.id.tvPhysicalStatus);
        motherTongueLabel = (TextView) findViewById(R.id.tvMotherTongue);
        eatingHabitsLabel = (TextView) findViewById(R.id.tvEatingHabits);
        drinkingHabitsLabel = (TextView) findViewById(R.id.tvDrinkingHabits);
        smokingHabitsLabel = (TextView) findViewById(R.id.tvSmokingHabits); // basic details...
        religionLabel = (TextView) findViewById(R.id.tvReligion); // religious information...
        casteLabel = (TextView) findViewById(R.id.tvCaste);
        subcasteInput = (EditText) findViewById(R.id.etSubCaste);
        subcasteLabel = (TextView) findViewById(R.id.tvSubCaste);
        gothramInput = (EditText) findViewById(R.id.etGothram);
        otherCastesNoRadio = (RadioButton) findViewById(R.id.rbNo1);
        otherCastesYesRadio = (RadioButton) findViewById(R.id.rbYes1);
        starLabel = (TextView) findViewById(R.id.tvStar);
        raasiLabel = (TextView) findViewById(R.id.tvRaasi);
        zodiacLabel = (TextView) findViewById(R.id.tvZodiac);
        doshamLabel = (TextView) findViewById(R.id.tvDosham);
        doshamDetailsLabel = (TextView) findViewById(R.id.tvDoshamDetails); // religious information...
        educationLabel = (TextView) findViewById(R.id.tvEducation); // professional information...
        collegeInput = (EditText) findViewById(R.id.etCollegeInstitution);
        educationDetailsInput = (EditText) findViewById(R.id.etEducationalDetails);
        occupationLabel = (TextView) findViewById(R.id.tvOccupation);
        occupationDetailsInput = (EditText) findViewById(R.id.etOccupationDetails);
        employedInLabel = (TextView) findViewById(R.id.tvEmployedIn);
        annualIncomeInput = (EditText) findViewById(R.id.etAnnualIncome);
        occupationDetailsLayout = (LinearLayout) findViewById(R.id.llOccupationDetails); // professional information...
        countryLabel = (TextView) findViewById(R.id.tvCountry);
        stateLayout = (LinearLayout) findViewById(R.id.llState);
        stateLabel = (TextView) findViewById(R.id.tvState);
        cityLayout = (LinearLayout) findViewById(R.id.llCity);
        cityLabel = (TextView) findViewById(R.id.tvCity);
        citizenshipLayout = (LinearLayout) findViewById(R.id.llCitizenship);
        citizenshipLabel = (TextView) findViewById(R.id.tvCitizenship);
        residentialStatusLayout = (LinearLayout) findViewById(R.id.llResidentialStatus);
        residentialStatusLabel = (TextView) findViewById(R.id.tvResidentialStatus); // location...
        familyValuesLabel = (TextView) findViewById(R.id.tvFamilyValues);
        familyTypeLabel = (TextView) findViewById(R.id.tvFamilyType);
        familyStatusLabel = (TextView) findViewById(R.id.tvFamilyStatus);
        fathersOccupationLabel = (TextView) findViewById(R.id.tvFathersOccupation);
        mothersOccupationLabel = (TextView) findViewById(R.id.tvMothersOccupation);
        brothersCountLabel = (TextView) findViewById(R.id.tvNoofBrothers);
        brothersMarriedLabel = (TextView) findViewById(R.id.tvBrothersMarried);
        brothersMarriedLayout = (LinearLayout) findViewById(R.id.llBrothersMarried);
        sistersCountLabel = (TextView) findViewById(R.id.tvNoofSisters);
        sistersMarriedLabel = (TextView) findViewById(R.id.tvSistersMarried);
        sistersMarriedLayout = (LinearLayout) findViewById(R.id.llSistersMarried);
        ancestralOriginLabel = (TextView) findViewById(R.id.tvAncestralOrigin);
        ancestralOriginDetailsInput = (EditText) findViewById(R.id.etAncestralOrigin);
        ancestralOriginLayout = (LinearLayout) findViewById(R.id.llAncestralOrigin); // family details...
        aboutFamilyInput = (EditText) findViewById(R.id.etAboutFamily);
        saveButton = (Button) findViewById(R.id.btnSave);

        // FEATURE_NO_TITLE has to be requested before setContentView on a dialog window, because
        // the platform rejects window features requested after the content is set.
        optionDialog = new Dialog(EditProfileActivity.this);
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_spinner_options);
        optionSearch = (EditText) optionDialog.findViewById(R.id.etOptionSearch);
        optionList = (ListView) optionDialog.findViewById(R.id.lvOptions);
        // Starts on relationshipOptions only so that the list view has an adapter. Every
        // single-choice branch of onClick replaces it before showing the dialog.
        optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, relationshipOptions);
        filteredOptionAdapter = new DialogOptionAdapter(EditProfileActivity.this, searchOptions);

        // Built the same way as the single-choice dialog. Its doneIcon is routed to this
        // activity's onClick, which collects the checked items.
        checkableDialog = new Dialog(EditProfileActivity.this);
        checkableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableDialog.setContentView(R.layout.dialog_spinner_checkable_options);
        checkableSearch = (EditText) checkableDialog.findViewById(R.id.etOptionSearch);
        checkableList = (ListView) checkableDialog.findViewById(R.id.lvOptions);
        doneIcon = (ImageView) checkableDialog.findViewById(R.id.ivDone);
        checkableAdapter = new DialogCheckableOptionAdapter(EditProfileActivity.this, doshamCheckableItems);
        filteredCheckableAdapter = new DialogCheckableOptionAdapter(EditProfileActivity.this, filteredCheckableOptions);

        optionList.setAdapter(optionAdapter);
        // These initial adapters are what the watchers below fall back to when the search text is
        // cleared, until onClick binds other ones.
        checkableList.setAdapter(checkableAdapter);

        // Filters whichever list optionAdapter wraps at the moment of the keystroke, because the
        // field is read on each call rather than captured when the watcher is created. Matching is
        // a case-insensitive substring test on the subtitle. For example, typing "tech" on the
        // education list keeps "B.Tech" and "M.Tech". Rows with a null subtitle never match.
        optionSearch.addTextChangedListener(new TextWatcher() { // text changed listener for Search EditText
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                String searchText = s.toString();
                if (searchText.length() > 0) {
                    // Cleared first so the results reflect only the current text and not the
                    // matches from the previous keystroke.
                    filteredOptionAdapter.clear();
                    for (int i = 0; i < optionAdapter.getCount(); i++) { // find and fill filtered list
                        DialogOptionItem item = optionAdapter.getItem(i);
                        if (item.getOption_subtitle() != null)
                            if (item.getOption_subtitle().toLowerCase().contains(searchText.toLowerCase()))
                                filteredOptionAdapter.add(item);
                    }
                    // Because of this swap, positions passed to onItemClick refer to the filtered
                    // list while a search is active. That is why onItemClick reads the adapter
                    // from the list view instead of using optionAdapter.
                    optionList.setAdapter(filteredOptionAdapter); // set adapter with filtered list to listview
                } else
                    optionList.setAdapter(optionAdapter); // reset adapter to listview
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Same filter for the checkable list. The filtered adapter receives the same item objects
        // as doshamCheckableItems, so any checked flag set on a filtered item is the flag that the
        // full list also holds.
        checkableSearch.addTextChangedListener(new TextWatcher() { // text changed listener for Search EditText
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                String searchText = s.toString();
                if (searchText.length() > 0) {
                    filteredCheckableAdapter.clear();
                    for (int i = 0; i < checkableAdapter.getCount(); i++) { // find and fill filtered list
                        DialogCheckableOptionItem item = checkableAdapter.getItem(i);
                        if (item.getOption_subtitle() != null)
                            if (item.getOption_subtitle().toLowerCase().contains(searchText.toLowerCase()))
                                filteredCheckableAdapter.add(item);
                    }
                    checkableList.setAdapter(filteredCheckableAdapter); // set adapter with filtered list to listview
                } else
                    checkableList.setAdapter(checkableAdapter); // reset adapter to listview
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Must run before the screen branch below. The religious branch checks stored details
        // against doshamCheckableItems, which would still be empty otherwise.
        initLists();

        // Every later comparison uses these same literals. A caller passing any other value gets
        // no section filled, and a save button whose branch list matches nothing.
        screenType = getIntent().getStringExtra("type");

        connectionDetector = new ConnectionDetector(EditProfileActivity.this);
        dbHelper = new DBHelper(EditProfileActivity.this);

        // Each branch sets the title, reveals its section and copies the caller's extras into the
        // widgets. Labels receive display text, while ids go into the id fields that saving uses.
        if (screenType.equals("few_words_about")) {
            setTitle("About Member");
            fewWordsLayout.setVisibility(View.VISIBLE);
            aboutYouInput.setText("" + getIntent().getStringExtra("member_about"));
        } else if (screenType.equals("basic_details")) {
            setTitle("Basic Details");
            basicDetailsLayout.setVisibility(View.VISIBLE);
            profileForLabel.setText("" + getIntent().getStringExtra("member_profile_for"));
            nameInput.setText("" + getIntent().getStringExtra("member_name"));
            // genderValue is only assigned here, and it is read by the date-of-birth picker to
            // choose the minimum age.
            genderValue = getIntent().getStringExtra("member_gender");
            dobValue = getIntent().getStringExtra("member_dob");
            // heightId takes the row id, while the label takes its display text from the separate
            // member_height_details extra.
            heightId = getIntent().getStringExtra("member_height");
            weightId = getIntent().getStringExtra("member_weight");
            heightLabel.setText("" + getIntent().getStringExtra("member_height_details"));
            // weightId is the plain kilogram number, so "65" shows as "65 Kg". This matches the
            // text of the weight rows built in initLists.
            weightLabel.setText(weightId + " Kg");
            String maritalStatus = getIntent().getStringExtra("member_marital_status");
            String children = getIntent().getStringExtra("member_children");
            String childrenLivingWith = getIntent().getStringExtra("member_children_livingwith");
            maritalStatusLabel.setText("" + maritalStatus);
            childrenCountLabel.setText("" + children);
            // Any value other than exactly "Yes" checks the No button.
            if (childrenLivingWith.equals("Yes"))
                childrenLivingYesRadio.setChecked(true);
            else
                childrenLivingNoRadio.setChecked(true);
            // member_dob is expected to hold epoch milliseconds as a decimal string, and a
            // non-numeric value makes Long.parseLong throw NumberFormatException. The same instant
            // is loaded into a local Calendar for the label and into the shared calendar for the
            // picker and the save.
            long dob = Long.parseLong(dobValue);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dob);
            calendar.setTimeInMillis(dob);
            // The label reads "<age> Years / d-M-yyyy", where age is the first element returned by
            // Config.calculateAge. Calendar.MONTH is zero-based, so month index 2 is printed as 3.
            // Days and months are not zero-padded.
            dobLabel.setText(Config.calculateAge(new Date(calendar.getTimeInMillis()))[0] + " Years / " + cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR));
            motherTongueLabel.setText("" + getIntent().getStringExtra("member_mother_tongue"));
            physicalStatusLabel.setText("" + getIntent().getStringExtra("member_physical_status"));
            bodyTypeLabel.setText("" + getIntent().getStringExtra("member_body_type"));
            complexionLabel.setText("" + getIntent().getStringExtra("member_complexion"));
            eatingHabitsLabel.setText("" + getIntent().getStringExtra("member_eating_habits"));
            drinkingHabitsLabel.setText("" + getIntent().getStringExtra("member_drinking_habits"));
            smokingHabitsLabel.setText("" + getIntent().getStringExtra("member_smoking_habits"));

            // The children row is hidden for "Select" or for "Never Married" in any case.
            // Otherwise the children count decides the living-with row: "Select" or "No Children"
            // hides it, and any other count shows it.
            if (maritalStatus.equals("Select") || maritalStatus.equalsIgnoreCase("Never Married")) {
                childrenLayout.setVisibility(View.GONE);
            } else {
                childrenLayout.setVisibility(View.VISIBLE);

                if (children.equals("Select") || children.equals("No Children")) {
                    childrenLivingWithLayout.setVisibility(View.GONE);
                } else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (screenType.equals("religious_information")) {
            setTitle("Religious Information");
            religiousLayout.setVisibility(View.VISIBLE);
            religionLabel.setText("" + getIntent().getStringExtra("member_religion"));
            casteId = getIntent().getStringExtra("member_caste_id");
            // casteId is what the religious save sends, and it is also the key for the subcaste
            // request below. The label only shows the caste name.
            casteLabel.setText("" + getIntent().getStringExtra("member_caste"));
            subcasteInput.setText("" + getIntent().getStringExtra("member_subcaste"));
            // The stored subcaste is written to both the free-text input and the picker label, so
            // whichever one SubcasteLoadTask leaves visible already holds the stored value.
            subcasteLabel.setText("" + getIntent().getStringExtra("member_subcaste"));
            gothramInput.setText("" + getIntent().getStringExtra("member_gothram"));
            starLabel.setText("" + getIntent().getStringExtra("member_star"));
            raasiLabel.setText("" + getIntent().getStringExtra("member_raasi"));
            zodiacLabel.setText("" + getIntent().getStringExtra("member_zodiac"));
            doshamLabel.setText("" + getIntent().getStringExtra("member_dosham"));
            // Only an exact "Yes" reveals the details label and pre-checks items. Any other value
            // just empties the details text.
            if (getIntent().getStringExtra("member_dosham").equals("Yes")) {
                doshamDetailsLabel.setVisibility(View.VISIBLE);
                String doshamDetails = getIntent().getStringExtra("member_dosham_details");
                doshamDetailsLabel.setText("" + doshamDetails);
                // Stored details are a comma-separated list. Each part is trimmed and compared
                // with each item's trimmed subtitle, so "Manglik, Rahu Dosh" checks exactly those
                // two items. A part spelled or cased differently checks nothing.
                String details[] = doshamDetails.split(",");
                for (int i = 0; i < doshamCheckableItems.size(); i++) {
                    DialogCheckableOptionItem item = doshamCheckableItems.get(i);
                    for (int j = 0; j < details.length; j++) {
                        if (details[j].trim().equals(item.getOption_subtitle().trim()))
                            item.setOption_checked(true);
                    }
                }
            } else
                doshamDetailsLabel.setText("");
            // Fetched right away because the reply decides whether subcaste is chosen from a list
            // or typed in. When offline, no request is made and neither subcaste widget's
            // visibility changes.
            if (connectionDetector.isConnectingToInternet()) {
                String getSubcastesUrl = Config.get_url + "action=get_all_subcastes" + "&caste_id=" + casteId;
                subcasteTask = new SubcasteLoadTask();
                subcasteTask.execute(getSubcastesUrl);
            }
        } else if (screenType.equals("professional_information")) {
            setTitle("Professional Information");
            professionalLayout.setVisibility(View.VISIBLE);
            educationLabel.setText("" + getIntent().getStringExtra("member_education"));
            collegeInput.setText("" + getIntent().getStringExtra("member_college_institution"));
            educationDetailsInput.setText("" + getIntent().getStringExtra("member_education_details"));
            occupationLabel.setText("" + getIntent().getStringExtra("member_occupation"));
            occupationDetailsInput.setText("" + getIntent().getStringExtra("member_occupation_details"));
            employedInLabel.setText("" + getIntent().getStringExtra("member_employed_in"));
            annualIncomeInput.setText("" + getIntent().getStringExtra("member_annual_income"));
            // "not working" and "student" are compared in lower case, so "Not Working" and
            // "Student" match. Either one hides the occupation details block, blanks the details
            // text and forces annual income to "0". onItemClick applies the same rule when the
            // occupation changes.
            if (getIntent().getStringExtra("member_occupation").toLowerCase().equals("not working") || getIntent().getStringExtra("member_occupation").toLowerCase().equals("student")) {
                occupationDetailsLayout.setVisibility(View.GONE);
                occupationDetailsInput.setText("");
                annualIncomeInput.setText("0");
            } else
                occupationDetailsLayout.setVisibility(View.VISIBLE);
        } else if (screenType.equals("location")) {
            setTitle("Location");
            locationLayout.setVisibility(View.VISIBLE);
            // These ids, not the label text, are what the location save sends. onItemClick keeps
            // them in step with the labels when a new place is picked.
            countryId = "" + getIntent().getStringExtra("member_country_id");
            stateId = "" + getIntent().getStringExtra("member_state_id");
            cityId = "" + getIntent().getStringExtra("member_city_id");
            citizenshipId = "" + getIntent().getStringExtra("member_citizenship_id");
            countryLabel.setText("" + getIntent().getStringExtra("member_country"));
            stateLabel.setText("" + getIntent().getStringExtra("member_state"));
            cityLabel.setText("" + getIntent().getStringExtra("member_city"));
            citizenshipLabel.setText("" + getIntent().getStringExtra("member_citizenship"));
            // Residential status is shown when the country id and the citizenship id differ as
            // strings. Nothing here hides the row when they match.
            if (!(countryId + "").equalsIgnoreCase(citizenshipId + ""))
                residentialStatusLayout.setVisibility(View.VISIBLE);
            residentialStatusLabel.setText("" + getIntent().getStringExtra("member_residential_status"));
        } else if (screenType.equals("family_details")) {
            setTitle("Family Details");
            familyLayout.setVisibility(View.VISIBLE);
            familyValuesLabel.setText("" + getIntent().getStringExtra("member_family_values"));
            familyTypeLabel.setText("" + getIntent().getStringExtra("member_family_type"));
            familyStatusLabel.setText("" + getIntent().getStringExtra("member_family_status"));
            fathersOccupationLabel.setText("" + getIntent().getStringExtra("member_fathers_occupation"));
            mothersOccupationLabel.setText("" + getIntent().getStringExtra("member_mothers_occupation"));
            String brothersCount = getIntent().getStringExtra("member_brothers");
            brothersCountLabel.setText("" + brothersCount);
            brothersMarriedLabel.setText("" + getIntent().getStringExtra("member_brothers_married"));
            // A brothers count that is blank, "0" or "none" in any case hides the married-brothers
            // row. So "None" from the count picker hides it, while "1" to "5+" show it.
            if (brothersCount.trim().length()<=0 || brothersCount.equalsIgnoreCase("0") || brothersCount.equalsIgnoreCase("none"))
                brothersMarriedLayout.setVisibility(View.GONE);
            else
                brothersMarriedLayout.setVisibility(View.VISIBLE);
            String sistersCount = getIntent().getStringExtra("member_sisters");
            sistersCountLabel.setText("" + sistersCount);
            sistersMarriedLabel.setText("" + getIntent().getStringExtra("member_sisters_married"));
            // Same rule for the sisters count and the married-sisters row.
            if (sistersCount.trim().length()<=0 || sistersCount.equalsIgnoreCase("0") || sistersCount.equalsIgnoreCase("none"))
                sistersMarriedLayout.setVisibility(View.GONE);
            else
                sistersMarriedLayout.setVisibility(View.VISIBLE);
            ancestralOriginLabel.setText("" + getIntent().getStringExtra("member_ancestral_origin"));
            ancestralOriginDetailsInput.setText("" + getIntent().getStringExtra("member_ancestral_origin_details"));
            // "others" in any case reveals the free-text ancestral origin input. Nothing here
            // hides that input for other values.
            if (getIntent().getStringExtra("member_ancestral_origin").equalsIgnoreCase("others"))
                ancestralOriginLayout.setVisibility(View.VISIBLE);
        } else if (screenType.equals("about_family")) {
            setTitle("About Family");
            aboutFamilyLayout.setVisibility(View.VISIBLE);
            aboutFamilyInput.setText("" + getIntent().getStringExtra("member_about_family"));
        }

        // Listeners are attached whatever the screen type. onClick and onItemClick tell the fields
        // apart by reference equality against these fields.
        optionList.setOnItemClickListener(this);
        profileForLabel.setOnClickListener(this);
        dobLabel.setOnClickListener(this);
        heightLabel.setOnClickListener(this);
        weightLabel.setOnClickListener(this);
        maritalStatusLabel.setOnClickListener(this);
        childrenCountLabel.setOnClickListener(this);
        bodyTypeLabel.setOnClickListener(this);
        complexionLabel.setOnClickListener(this);
        physicalStatusLabel.setOnClickListener(this);
        motherTongueLabel.setOnClickListener(this);
        eatingHabitsLabel.setOnClickListener(this);
        drinkingHabitsLabel.setOnClickListener(this);
        smokingHabitsLabel.setOnClickListener(this);
        subcasteLabel.setOnClickListener(this);
        starLabel.setOnClickListener(this);
        raasiLabel.setOnClickListener(this);
        zodiacLabel.setOnClickListener(this);
        doshamLabel.setOnClickListener(this);
        doshamDetailsLabel.setOnClickListener(this);
        doneIcon.setOnClickListener(this);
        educationLabel.setOnClickListener(this);
        occupationLabel.setOnClickListener(this);
        employedInLabel.setOnClickListener(this);
        countryLabel.setOnClickListener(this);
        stateLabel.setOnClickListener(this);
        cityLabel.setOnClickListener(this);
        citizenshipLabel.setOnClickListener(this);
        residentialStatusLabel.setOnClickListener(this);
        familyValuesLabel.setOnClickListener(this);
        familyTypeLabel.setOnClickListener(this);
        familyStatusLabel.setOnClickListener(this);
        fathersOccupationLabel.setOnClickListener(this);
        mothersOccupationLabel.setOnClickListener(this);
        brothersCountLabel.setOnClickListener(this);
        brothersMarriedLabel.setOnClickListener(this);
        sistersCountLabel.setOnClickListener(this);
        sistersMarriedLabel.setOnClickListener(this);
        ancestralOriginLabel.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Requests a banner ad for the adView in the layout each time the screen is created.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Handles a pick in optionDialog for the label held in pendingView. It copies the chosen
     * subtitle into that label, closes the dialog, clears the search and hides the keyboard. It
     * then applies the side effects of that specific field, which can be updating an id, showing
     * or hiding dependent rows, or reopening the dialog as the state or city picker.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        // Reads from whichever adapter the list currently shows, so the position is correct both
        // for the full list and for a filtered search result.
        DialogOptionItem option = ((DialogOptionAdapter) optionList.getAdapter()).getItem(position);
        // An item whose subtitle is empty cannot be picked. The method returns with the dialog
        // still open and nothing changed.
        if (option.getOption_subtitle().length() <= 0)
            return;
        ((TextView) pendingView).setText("" + option.getOption_subtitle());
        optionDialog.dismiss();
        // Clearing the search text fires the watcher with an empty string, which restores the
        // unfiltered adapter for the next opening.
        optionSearch.setText("");
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Marital status "Never married" in any case hides both children rows. Any other status
        // shows the children row, and shows the living-with row unless the count label already
        // reads "No Children".
        if (pendingView == maritalStatusLabel) {
            if (option.getOption_subtitle().equalsIgnoreCase("Never married")) {
                childrenLayout.setVisibility(View.GONE);
                childrenLivingWithLayout.setVisibility(View.GONE);
            } else {
                childrenLayout.setVisibility(View.VISIBLE);
                if (childrenCountLabel.getText().toString().equals("No Children")) {
                    childrenLivingWithLayout.setVisibility(View.GONE);
                } else {
                    childrenLivingWithLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (pendingView == childrenCountLabel) {
            // "No Children" hides the living-with row, and any other count shows it.
            if (option.getOption_subtitle().equals("No Children")) {
                childrenLivingWithLayout.setVisibility(View.GONE);
                childrenCountLabel.setText("No Children");
            } else
                childrenLivingWithLayout.setVisibility(View.VISIBLE);
        } else if (pendingView == heightLabel) {
            // heightId takes the picked row's id, which counts inches above 4 ft. For example, "5
            // ft 3 in" is 63 inches, 15 above 48, so id 15 is stored. The label keeps the text,
            // and the save sends the id.
            heightId = "" + option.getOption_id();
        } else if (pendingView == weightLabel) {
            // weightId takes the row id, which is the plain kilogram number for the 41 to 140
            // rows, or "0" for the leading row.
            weightId = "" + option.getOption_id();
        } else if (pendingView == doshamLabel) {
            // Dosham "Yes" reveals the details label. Anything else hides it and blanks its text,
            // so the religious save sends empty details. Checked flags on the items are left as
            // they were.
            if (option.getOption_subtitle().equals("Yes"))
                doshamDetailsLabel.setVisibility(View.VISIBLE);
            else {
                doshamDetailsLabel.setVisibility(View.GONE);
                doshamDetailsLabel.setText("");
            }
        } else if (pendingView == occupationLabel) {
            // Same "not working" or "student" rule as in onCreate. Here employed-in is also
            // blanked, which is why the professional save only requires employed-in while the
            // details block is visible.
            if (option.getOption_subtitle().toLowerCase().equals("not working") || option.getOption_subtitle().toLowerCase().equals("student")) {
                occupationDetailsLayout.setVisibility(View.GONE);
                occupationDetailsInput.setText("");
                annualIncomeInput.setText("0");
                employedInLabel.setText("");
            } else
                occupationDetailsLayout.setVisibility(View.VISIBLE);
        } else if (pendingView == countryLabel) {
            // A new country invalidates the state and city. Their ids are blanked, the state list
            // is emptied, and the dialog reopens straight away as the state picker.
            countryId = option.getOption_id();
            stateId = "";
            cityId = "";

            stateOptions.clear();
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, stateOptions);
            optionList.setAdapter(optionAdapter);
            // pendingView is switched before the fetch so the next pick writes into the state
            // label. optionAdapter already wraps stateOptions when StateLoadTask notifies it.
            pendingView = stateLabel;
            optionDialog.show();
            stateLabel.setText("");
            cityLabel.setText("");

            // Always true after the clear above, so states for the new country are fetched
            // whenever the device is online. When offline, the state picker opens empty with no
            // message.
            if (stateOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_states" + "&country_id=" + countryId;
                    stateTask = new StateLoadTask();
                    stateTask.execute(url);
                }
            }

            if (!option.getOption_subtitle().trim().toLowerCase().equals("india")) {
                citizenshipLayout.setVisibility(View.VISIBLE);
            } else {
                citizenshipLayout.setVisibility(View.VISIBLE);
                residentialStatusLayout.setVisibility(View.GONE);
                citizenshipLabel.setText("");
                residentialStatusLabel.setText("");
            }

            // Residential status shows when the new country id and the chosen citizenship id
            // differ as strings, and hides when they are equal.
            if (!countryId.equals(citizenshipId)) {
                residentialStatusLayout.setVisibility(View.VISIBLE);
            } else {
                residentialStatusLayout.setVisibility(View.GONE);
            }
        } else if (pendingView == stateLabel) {
            // Same chain one level down. Picking a state blanks the city, empties cityOptions,
            // reopens the dialog as the city picker and fetches cities for the new stateId.
            stateId = option.getOption_id();
            cityId = "";

            cityOptions.clear();
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, cityOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = cityLabel;
            optionDialog.show();
            cityLabel.setText("");

            if (cityOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_cities" + "&state_id=" + stateId;
                    cityTask = new CityLoadTask();
                    cityTask.execute(url);
                }
            }
        } else if (pendingView == cityLabel) {
            // Only the id needs storing here, because the label text was already set above.
            cityId = option.getOption_id();
        } else if (pendingView == citizenshipLabel) {
            // A new citizenship repeats the country comparison. Differing ids show residential
            // status, and equal ids hide it.
            citizenshipId = option.getOption_id();
            if (!countryId.equals(citizenshipId)) {
                residentialStatusLayout.setVisibility(View.VISIBLE);
            } else {
                residentialStatusLayout.setVisibility(View.GONE);
            }
        } else if (pendingView == brothersCountLabel) {
            // A blank or "None" brothers count hides the married-brothers row and clears its text,
            // so the save sends an empty married count. Any other count shows the row.
            if (option.getOption_subtitle().trim().length()<=0 || option.getOption_subtitle().equalsIgnoreCase("none")) {
                brothersMarriedLayout.setVisibility(View.GONE);
                brothersMarriedLabel.setText("");
            }
            else
                brothersMarriedLayout.setVisibility(View.VISIBLE);
        } else if (pendingView == sistersCountLabel) {
            // Same rule for sisters.
            if (option.getOption_subtitle().trim().length()<=0 || option.getOption_subtitle().equalsIgnoreCase("none")) {
                sistersMarriedLayout.setVisibility(View.GONE);
                sistersMarriedLabel.setText("");
            }
            else
                sistersMarriedLayout.setVisibility(View.VISIBLE);
        } else if (pendingView == ancestralOriginLabel) {
            // Only exactly "Others" reveals the free-text origin. Any other choice hides it and
            // clears it, so the family save neither requires nor sends details.
            if (option.getOption_subtitle().equals("Others"))
                ancestralOriginLayout.setVisibility(View.VISIBLE);
            else {
                ancestralOriginLayout.setVisibility(View.GONE);
                ancestralOriginDetailsInput.setText("");
            }
        } else if (pendingView == casteLabel) {
            casteId = option.getOption_id();

            subcasteOptions.clear();
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, subcasteOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = subcasteLabel;
            optionDialog.show();
            subcasteLabel.setText("");

            if (subcasteOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_subcastes" + "&caste_id=" + casteId;
                    subcasteTask = new SubcasteLoadTask();
                    subcasteTask.execute(url);
                }
            }
        }
    }

    /**
     * Routes a tap by view identity. Single-choice labels bind optionAdapter to their list, record
     * pendingView and show optionDialog. Location and subcaste labels also fetch their list when
     * it is empty. The date label opens a date picker, the dosham details label and done icon
     * drive the multi-choice dialog, and the save button validates and submits the current
     * section.
     */
    @Override
    public void onClick(View v) {
        if (v == profileForLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, relationshipOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == dobLabel) {
            // The picker opens on the calendar's current date. On confirm it moves the calendar's
            // year, month and day and rewrites the label in the same "<age> Years / d-M-yyyy" form
            // used in onCreate. monthOfYear is zero-based, hence the +1.
            DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dobLabel.setText(Config.calculateAge(new Date(calendar.getTimeInMillis()))[0] + " Years / " + dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // The latest allowed birth date is today minus 18 years when genderValue is exactly
            // "Female", and today minus 21 years for any other text.
            Calendar todayCalendar = Calendar.getInstance();
            if (genderValue.equals("Female"))
                todayCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR) - 18);
            else
                todayCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR) - 21);
            // Applied before the dialog is shown, so the picker opens with later dates already
            // disabled.
            dialog.getDatePicker().setMaxDate(todayCalendar.getTimeInMillis());
            dialog.show();
        } else if (v == heightLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, heightOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == weightLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, weightOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == maritalStatusLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, maritalOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == childrenCountLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, childrenOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == bodyTypeLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, bodyTypeOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == complexionLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, complexionOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == physicalStatusLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, physicalStatusOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == motherTongueLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, motherTongueOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == eatingHabitsLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, eatingHabitOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == drinkingHabitsLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, drinkingHabitOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == smokingHabitsLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, smokingHabitOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == starLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, starOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == raasiLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, raasiOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == zodiacLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, zodiacOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == doshamLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, doshamOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == doshamDetailsLabel) {
            // A fresh adapter over the same doshamCheckableItems is bound each time, so checked
            // flags stored on the items are shown again on every opening.
            checkableAdapter = new DialogCheckableOptionAdapter(EditProfileActivity.this, doshamCheckableItems);
            checkableList.setAdapter(checkableAdapter);
            checkableDialog.show();
        } else if (v == doneIcon) {
            // Collects checked items from checkableAdapter, which always wraps the full list, so
            // ticks made while a search was filtering are still counted. Each name is followed by
            // ", ". For example, Manglik and Rahu Dosh give "Manglik, Rahu Dosh, ", and the last
            // two characters are then cut to leave "Manglik, Rahu Dosh". This is the format that
            // the religious branch of onCreate splits.
            String selectedDetails = "";
            int count = 0;
            DialogCheckableOptionItem option;
            for (int index = 0; index < checkableAdapter.getCount(); index++) {
                option = checkableAdapter.getItem(index);
                if (option.isOption_checked()) {
                    selectedDetails += option.getOption_subtitle() + ", ";
                    count = count + 1;
                }
            }
            // With nothing checked, count stays 0, no characters are cut, and the label is
            // cleared.
            if (count > 0)
                selectedDetails = selectedDetails.substring(0, selectedDetails.length() - 2);
            doshamDetailsLabel.setText(""+selectedDetails);
            checkableDialog.dismiss();
        } else if (v == educationLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, educationOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == occupationLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, occupationOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == employedInLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, employedInOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == countryLabel) {
            // The country list is fetched once and then kept in countryOptions for the life of the
            // screen. When offline with an empty list, a toast is shown and the picker opens
            // empty.
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, countryOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();

            // A failed or non-"true" fetch leaves the list empty, so the next tap on country or
            // citizenship tries again.
            if (countryOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_countries";
                    countryTask = new CountryLoadTask();
                    countryTask.execute(url);
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (v == stateLabel) {
            // stateOptions is emptied whenever a country is picked. Reopening with the same
            // country reuses the loaded states, and an empty list triggers a fetch for the current
            // countryId.
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, stateOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();

            if (stateOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_states" + "&country_id=" + countryId;
                    stateTask = new StateLoadTask();
                    stateTask.execute(url);
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (v == cityLabel) {
            // Same lazy fetch for cities, keyed on the current stateId.
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, cityOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();

            if (cityOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_cities" + "&state_id=" + stateId;
                    cityTask = new CityLoadTask();
                    cityTask.execute(url);
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (v == citizenshipLabel) {
            // Citizenship reuses countryOptions, so whichever of country or citizenship opens
            // first triggers the single fetch. The picked id goes to citizenshipId instead of
            // countryId.
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, countryOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();

            if (countryOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_countries";
                    countryTask = new CountryLoadTask();
                    countryTask.execute(url);
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (v == residentialStatusLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, residentialStatusOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == familyValuesLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, familyValuesOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == familyTypeLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, familyTypeOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == familyStatusLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, familyStatusOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == fathersOccupationLabel) {
            // Father's and mother's occupation share parentOccupationOptions, and only pendingView
            // tells the two picks apart.
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, parentOccupationOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == mothersOccupationLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, parentOccupationOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == brothersCountLabel) {
            // Brother and sister counts share siblingCountOptions, and the two married rows share
            // siblingMarriedOptions.
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, siblingCountOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == brothersMarriedLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, siblingMarriedOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == sistersCountLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, siblingCountOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == sistersMarriedLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, siblingMarriedOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == ancestralOriginLabel) {
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, ancestralOriginOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();
        } else if (v == subcasteLabel) {
            // The subcaste picker fetches for the current casteId when its list is empty, and
            // shows a toast when the device is offline.
            optionAdapter = new DialogOptionAdapter(EditProfileActivity.this, subcasteOptions);
            optionList.setAdapter(optionAdapter);
            pendingView = v;
            optionDialog.show();

            if (subcasteOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_subcastes" + "&caste_id=" + casteId;
                    subcasteTask = new SubcasteLoadTask();
                    subcasteTask.execute(url);
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (v == saveButton) {
            // Each section validates only its own inputs, then builds one GET URL whose action
            // names the section. Every value goes through URLEncoder with UTF-8 so spaces and
            // symbols survive the query string. Java always supports UTF-8, so the
            // UnsupportedEncodingException catches are not expected to run.
            if (screenType.equals("few_words_about")) {
                String memberAbout = aboutYouInput.getText().toString();
                // The checks use the trimmed text. Sixty spaces fail as empty, and 49 letters
                // surrounded by spaces fail the 50-character minimum. The untrimmed text is what
                // gets sent.
                if (memberAbout.trim().length() <= 0) {
                    aboutYouInput.requestFocus();
                    aboutYouInput.setError("Enter about member");
                    return;
                } else {
                    aboutYouInput.setError(null);
                    if (memberAbout.trim().length() < 50) {
                        aboutYouInput.setError("Enter min 50 characters about member");
                        aboutYouInput.requestFocus();
                        return;
                    } else
                        aboutYouInput.setError(null);
                }

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // member_id is appended without encoding, straight from DBHelper.getId.
                        String url = Config.get_url + "action=update_member_about" + "&member_about=" + URLEncoder.encode(memberAbout, "utf-8") + "&member_id=" + dbHelper.getId();
                        saveTask = new SaveProfileTask();
                        saveTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else if (screenType.equals("basic_details")) {
                String profileFor = profileForLabel.getText().toString();
                String name = nameInput.getText().toString();
                // The birth date is sent as epoch milliseconds, the same form member_dob arrived
                // in, so a date left untouched in the picker round-trips unchanged.
                dobValue = "" + calendar.getTimeInMillis();
                String maritalStatus = maritalStatusLabel.getText().toString();
                String children = childrenCountLabel.getText().toString();
                String motherTongue = motherTongueLabel.getText().toString();
                String childrenLivingWith;
                // Only the No button is tested, so if neither button is checked the value sent is
                // "Yes".
                if (childrenLivingNoRadio.isChecked())
                    childrenLivingWith = "No";
                else
                    childrenLivingWith = "Yes";
                String bodyType = bodyTypeLabel.getText().toString();
                String complexion = complexionLabel.getText().toString();
                String physicalStatus = physicalStatusLabel.getText().toString();
                String eatingHabits = eatingHabitsLabel.getText().toString();
                String drinkingHabits = drinkingHabitsLabel.getText().toString();
                String smokingHabits = smokingHabitsLabel.getText().toString();

                // The name is the only required basic detail. Every label is sent exactly as
                // displayed, including blank ones.
                if (name.trim().length() <= 0) {
                    nameInput.requestFocus();
                    nameInput.setError("Enter name");
                    return;
                }

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // Height and weight go out as the ids heightId and weightId, and the
                        // remaining fields as label text.
                        String url = Config.get_url + "action=update_member_basic_details" + "&member_profile_for=" + URLEncoder.encode(profileFor, "utf-8") + "&member_name=" + URLEncoder.encode(name, "utf-8") + "&member_dob=" + URLEncoder.encode(dobValue, "utf-8") + "&member_height=" + URLEncoder.encode(heightId, "utf-8") + "&member_weight=" + URLEncoder.encode(weightId, "utf-8") + "&member_marital_status=" + URLEncoder.encode(maritalStatus, "utf-8") + "&member_children=" + URLEncoder.encode(children, "utf-8") + "&member_children_livingwith=" + URLEncoder.encode(childrenLivingWith, "utf-8") + "&member_body_type=" + URLEncoder.encode(bodyType, "utf-8") + "&member_complexion=" + URLEncoder.encode(complexion, "utf-8") + "&member_physical_status=" + URLEncoder.encode(physicalStatus, "utf-8") + "&member_mother_tongue=" + URLEncoder.encode(motherTongue, "utf-8") + "&member_eating_habits=" + URLEncoder.encode(eatingHabits, "utf-8") + "&member_drinking_habits=" + URLEncoder.encode(drinkingHabits, "utf-8") + "&member_smoking_habits=" + URLEncoder.encode(smokingHabits, "utf-8") + "&member_id=" + dbHelper.getId();
                        saveTask = new SaveProfileTask();
                        saveTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else if (screenType.equals("religious_information")) {
                String religion = religionLabel.getText().toString();
                String subcaste;
                // The free-text input is used when it is visible, which SubcasteLoadTask arranges
                // when the subcaste reply is not "true". Otherwise the picker label's text is
                // used.
                if (subcasteInput.getVisibility() == View.VISIBLE)
                    subcaste = subcasteInput.getText().toString();
                else
                    subcaste = subcasteLabel.getText().toString();
                String gothram = gothramInput.getText().toString();
                String star = starLabel.getText().toString();
                String raasi = raasiLabel.getText().toString();
                String zodiac = zodiacLabel.getText().toString();
                String dosham = doshamLabel.getText().toString();
                String doshamDetails = doshamDetailsLabel.getText().toString();

                // Only the free-text subcaste is required, and an empty picker label is accepted.
                // The error is cleared once the check passes.
                if (subcasteInput.getVisibility() == View.VISIBLE && subcaste.trim().length() <= 0) {
                    subcasteInput.setError("Enter subcaste");
                    subcasteInput.requestFocus();
                    return;
                }
                subcasteInput.setError(null);

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // Caste is sent as casteId, not as the caste label, and dosham details are
                        // sent as the comma-separated label text.
                        String url = Config.get_url + "action=update_member_religious_information" + "&member_religion=" + URLEncoder.encode(religion, "utf-8") + "&member_caste=" + URLEncoder.encode(casteId, "utf-8") + "&member_subcaste=" + URLEncoder.encode(subcaste, "utf-8") + "&member_gothram=" + URLEncoder.encode(gothram, "utf-8") + "&member_star=" + URLEncoder.encode(star, "utf-8") + "&member_raasi=" + URLEncoder.encode(raasi, "utf-8") + "&member_zodiac=" + URLEncoder.encode(zodiac, "utf-8") + "&member_dosham=" + URLEncoder.encode(dosham, "utf-8") + "&member_dosham_details=" + URLEncoder.encode(doshamDetails, "utf-8") + "&member_id=" + dbHelper.getId();
                        saveTask = new SaveProfileTask();
                        saveTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else if (screenType.equals("professional_information")) {
                String education = educationLabel.getText().toString();
                String collegeInstitution = collegeInput.getText().toString();
                String educationDetails = educationDetailsInput.getText().toString();
                String occupation = occupationLabel.getText().toString();
                String occupationDetails = occupationDetailsInput.getText().toString();
                String employedIn = employedInLabel.getText().toString();
                String annualIncome = annualIncomeInput.getText().toString();

                // The occupation label must be non-blank after trimming. The error is shown on the
                // label itself, and no picker is opened.
                if (occupation.trim().length() <= 0) {
                    occupationLabel.setError("Select occupation");
                    occupationLabel.requestFocus();
                    return;
                } else
                    occupationLabel.setError(null);

                // Employed-in and annual income are only required while the occupation details
                // block is visible. "Student" or "Not Working" profiles therefore pass with a
                // blank employed-in and with the "0" income set when the block was hidden.
                if (employedIn.trim().length() <= 0 && occupationDetailsLayout.getVisibility() == View.VISIBLE) {
                    employedInLabel.setError("Select member employed in");
                    employedInLabel.requestFocus();
                    return;
                } else
                    employedInLabel.setError(null);

                if (annualIncome.trim().length() <= 0 && occupationDetailsLayout.getVisibility() == View.VISIBLE) {
                    annualIncomeInput.requestFocus();
                    annualIncomeInput.setError("Enter annual income");
                    return;
                } else
                    annualIncomeInput.setError(null);

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // All seven professional fields are sent as entered, including the hidden
                        // occupation details, which are blank in that case.
                        String url = Config.get_url + "action=update_member_professional_information" + "&member_education=" + URLEncoder.encode(education, "utf-8") + "&member_college_institution=" + URLEncoder.encode(collegeInstitution, "utf-8") + "&member_education_details=" + URLEncoder.encode(educationDetails, "utf-8") + "&member_occupation=" + URLEncoder.encode(occupation, "utf-8") + "&member_occupation_details=" + URLEncoder.encode(occupationDetails, "utf-8") + "&member_employed_in=" + URLEncoder.encode(employedIn, "utf-8") + "&member_annual_income=" + URLEncoder.encode(annualIncome, "utf-8") + "&member_id=" + dbHelper.getId();
                        saveTask = new SaveProfileTask();
                        saveTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else if (screenType.equals("location")) {
                String residentialStatus = residentialStatusLabel.getText().toString();

                // Residential status is required only while its row is visible, meaning the
                // country and citizenship ids were last found to differ.
                if (residentialStatusLayout.getVisibility() == View.VISIBLE && residentialStatus.trim().length()<=0) {
                    residentialStatusLabel.requestFocus();
                    residentialStatusLabel.setError("Select residential status");
                    return;
                }

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // Only ids are sent for the location, plus the residential status text.
                        // The country, state and city labels are not sent.
                        String url = Config.get_url + "action=update_member_location" + "&member_country=" + URLEncoder.encode(countryId, "utf-8") + "&member_state=" + URLEncoder.encode(stateId, "utf-8") + "&member_city=" + URLEncoder.encode(cityId, "utf-8") + "&member_citizenship=" + URLEncoder.encode(citizenshipId, "utf-8") + "&member_residential_status=" + URLEncoder.encode(residentialStatus, "utf-8") + "&member_id=" + dbHelper.getId();
                        saveTask = new SaveProfileTask();
                        saveTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else if (screenType.equals("family_details")) {
                String familyValues = familyValuesLabel.getText().toString();
                String familyType = familyTypeLabel.getText().toString();
                String familyStatus = familyStatusLabel.getText().toString();
                String fathersOccupation = fathersOccupationLabel.getText().toString();
                String mothersOccupation = mothersOccupationLabel.getText().toString();
                String brothersCount = brothersCountLabel.getText().toString();
                String brothersMarried = brothersMarriedLabel.getText().toString();
                String sistersCount = sistersCountLabel.getText().toString();
                String sistersMarried = sistersMarriedLabel.getText().toString();
                String ancestralOrigin = ancestralOriginLabel.getText().toString();
                String ancestralOriginDetails = ancestralOriginDetailsInput.getText().toString();

                // Ancestral origin must be picked. The free-text detail is then required only
                // while its row is visible, which happens after choosing "Others".
                if (ancestralOrigin.trim().length() <= 0) {
                    ancestralOriginLabel.requestFocus();
                    ancestralOriginLabel.setError("Select ancestral origin");
                    return;
                }

                if (ancestralOriginLayout.getVisibility() == View.VISIBLE && ancestralOriginDetails.trim().length() <= 0) {
                    ancestralOriginDetailsInput.requestFocus();
                    ancestralOriginDetailsInput.setError("Enter ancestral origin");
                    return;
                }

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        // Sibling counts and married counts go out as their label text, such as
                        // "None" or "5+", not as numbers.
                        String url = Config.get_url + "action=update_member_family_details" + "&member_family_values=" + URLEncoder.encode(familyValues, "utf-8") + "&member_family_type=" + URLEncoder.encode(familyType, "utf-8") + "&member_family_status=" + URLEncoder.encode(familyStatus, "utf-8") + "&member_fathers_occupation=" + URLEncoder.encode(fathersOccupation, "utf-8") + "&member_mothers_occupation=" + URLEncoder.encode(mothersOccupation, "utf-8") + "&member_brothers=" + URLEncoder.encode(brothersCount, "utf-8") + "&member_brothers_married=" + URLEncoder.encode(brothersMarried, "utf-8") + "&member_sisters=" + URLEncoder.encode(sistersCount, "utf-8") + "&member_sisters_married=" + URLEncoder.encode(sistersMarried, "utf-8") + "&member_ancestral_origin=" + URLEncoder.encode(ancestralOrigin, "utf-8") + "&member_ancestral_origin_details=" + URLEncoder.encode(ancestralOriginDetails, "utf-8") + "&member_id=" + dbHelper.getId();
                        saveTask = new SaveProfileTask();
                        saveTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            } else if (screenType.equals("about_family")) {
                // There is no validation here, and an empty family description is sent as it is.
                String aboutFamily = aboutFamilyInput.getText().toString();

                if (connectionDetector.isConnectingToInternet()) {
                    try {
                        String url = Config.get_url + "action=update_member_about_family" + "&member_about_family=" + URLEncoder.encode(aboutFamily, "utf-8") + "&member_id=" + dbHelper.getId();
                        saveTask = new SaveProfileTask();
                        saveTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(EditProfileActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the fixed lists, once per activity creation. Most rows fill only the third argument.
     * Some also carry a second argument such as "Select" or an upper-case group name. Height and
     * weight rows carry numeric first arguments, which are the ids their picks store.
     */
    public void initLists() {
        // initializing spinner options with values...
        relationshipOptions.add(new DialogOptionItem("", "", "Myself"));
        relationshipOptions.add(new DialogOptionItem("", "", "Son"));
        relationshipOptions.add(new DialogOptionItem("", "", "Daughter"));
        relationshipOptions.add(new DialogOptionItem("", "", "Brother"));
        relationshipOptions.add(new DialogOptionItem("", "", "Sister"));
        relationshipOptions.add(new DialogOptionItem("", "", "Relative"));
        relationshipOptions.add(new DialogOptionItem("", "", "Friend"));
        maritalOptions.add(new DialogOptionItem("", "", "Never married"));
        maritalOptions.add(new DialogOptionItem("", "", "Widowed"));
        maritalOptions.add(new DialogOptionItem("", "", "Divorced"));
        maritalOptions.add(new DialogOptionItem("", "", "Awaiting divorce"));
        // Unlike most "Select" rows, which pass a single space, this one and a few below pass an
        // empty third argument.
        childrenOptions.add(new DialogOptionItem("", "Select", ""));
        childrenOptions.add(new DialogOptionItem("", "", "No Children"));
        childrenOptions.add(new DialogOptionItem("", "", "1 Child"));
        childrenOptions.add(new DialogOptionItem("", "", "2 Children"));
        childrenOptions.add(new DialogOptionItem("", "", "3 Children"));
        childrenOptions.add(new DialogOptionItem("", "", "4 Children & above"));
        bodyTypeOptions.add(new DialogOptionItem("", "Select", " "));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Average"));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Athletic"));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Slim"));
        bodyTypeOptions.add(new DialogOptionItem("", "", "Heavy"));
        complexionOptions.add(new DialogOptionItem("", "Select", " "));
        complexionOptions.add(new DialogOptionItem("", "", "Very fair"));
        complexionOptions.add(new DialogOptionItem("", "", "Fair"));
        complexionOptions.add(new DialogOptionItem("", "", "Wheatish"));
        complexionOptions.add(new DialogOptionItem("", "", "Wheatish brown"));
        complexionOptions.add(new DialogOptionItem("", "", "Dark"));
        physicalStatusOptions.add(new DialogOptionItem("", "", "Normal"));
        physicalStatusOptions.add(new DialogOptionItem("", "", "Physically Challenged"));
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
        doshamOptions.add(new DialogOptionItem("", "Select", " "));
        doshamOptions.add(new DialogOptionItem("", "", "Yes"));
        doshamOptions.add(new DialogOptionItem("", "", "No"));
        doshamOptions.add(new DialogOptionItem("", "", "Don't know"));
        // All items start unchecked, and the religious branch of onCreate checks those named in
        // the stored details. A stored name must match this text after trimming, so renaming an
        // item here stops existing profiles from pre-checking it.
        doshamCheckableItems.add(new DialogCheckableOptionItem("", "", "Manglik", false));
        doshamCheckableItems.add(new DialogCheckableOptionItem("", "", "Sarp Dosh", false));
        doshamCheckableItems.add(new DialogCheckableOptionItem("", "", "Kala Sarpa Dosh", false));
        doshamCheckableItems.add(new DialogCheckableOptionItem("", "", "Rahu Dosh", false));
        doshamCheckableItems.add(new DialogCheckableOptionItem("", "", "Kethu Dosh", false));
        doshamCheckableItems.add(new DialogCheckableOptionItem("", "", "Kalathra Dosh", false));
        // Ids run from 0 to 36 in one-inch steps from 4 ft to 7 ft, so the id equals the inches
        // above 4 ft. For example, "6 ft 2 in" is 74 inches, which gives id 26.
        heightOptions.add(new DialogOptionItem("0", "", "4 ft"));
        heightOptions.add(new DialogOptionItem("1", "", "4 ft 1 in"));
        heightOptions.add(new DialogOptionItem("2", "", "4 ft 2 in"));
        heightOptions.add(new DialogOptionItem("3", "", "4 ft 3 in"));
        heightOptions.add(new DialogOptionItem("4", "", "4 ft 4 in"));
        heightOptions.add(new DialogOptionItem("5", "", "4 ft 5 in"));
        heightOptions.add(new DialogOptionItem("6", "", "4 ft 6 in"));
        heightOptions.add(new DialogOptionItem("7", "", "4 ft 7 in"));
        heightOptions.add(new DialogOptionItem("8", "", "4 ft 8 in"));
        heightOptions.add(new DialogOptionItem("9", "", "4 ft 9 in"));
        heightOptions.add(new DialogOptionItem("10", "", "4 ft 10 in"));
        heightOptions.add(new DialogOptionItem("11", "", "4 ft 11 in"));
        heightOptions.add(new DialogOptionItem("12", "", "5 ft"));
        heightOptions.add(new DialogOptionItem("13", "", "5 ft 1 in"));
        heightOptions.add(new DialogOptionItem("14", "", "5 ft 2 in"));
        heightOptions.add(new DialogOptionItem("15", "", "5 ft 3 in"));
        heightOptions.add(new DialogOptionItem("16", "", "5 ft 4 in"));
        heightOptions.add(new DialogOptionItem("17", "", "5 ft 5 in"));
        heightOptions.add(new DialogOptionItem("18", "", "5 ft 6 in"));
        heightOptions.add(new DialogOptionItem("19", "", "5 ft 7 in"));
        heightOptions.add(new DialogOptionItem("20", "", "5 ft 8 in"));
        heightOptions.add(new DialogOptionItem("21", "", "5 ft 9 in"));
        heightOptions.add(new DialogOptionItem("22", "", "5 ft 10 in"));
        heightOptions.add(new DialogOptionItem("23", "", "5 ft 11 in"));
        heightOptions.add(new DialogOptionItem("24", "", "6 ft"));
        heightOptions.add(new DialogOptionItem("25", "", "6 ft 1 in"));
        heightOptions.add(new DialogOptionItem("26", "", "6 ft 2 in"));
        heightOptions.add(new DialogOptionItem("27", "", "6 ft 3 in"));
        heightOptions.add(new DialogOptionItem("28", "", "6 ft 4 in"));
        heightOptions.add(new DialogOptionItem("29", "", "6 ft 5 in"));
        heightOptions.add(new DialogOptionItem("30", "", "6 ft 6 in"));
        heightOptions.add(new DialogOptionItem("31", "", "6 ft 7 in"));
        heightOptions.add(new DialogOptionItem("32", "", "6 ft 8 in"));
        heightOptions.add(new DialogOptionItem("33", "", "6 ft 9 in"));
        heightOptions.add(new DialogOptionItem("34", "", "6 ft 10 in"));
        heightOptions.add(new DialogOptionItem("35", "", "6 ft 11 in"));
        heightOptions.add(new DialogOptionItem("36", "", "7 ft"));
        // The leading row has id "0", the same default that weightId starts with.
        weightOptions.add(new DialogOptionItem("0", "Select", " "));
        // Adds 100 rows, 41 Kg to 140 Kg, each with its kilogram number as the id. This lets
        // onCreate rebuild the label as weightId + " Kg".
        for (int i = 41; i < 141; i++)
            weightOptions.add(new DialogOptionItem(i + "", "", i + " Kg"));
        // Upper-case group rows put their text in the second argument and leave the third empty,
        // unlike the degree rows listed under them.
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
        // "Student" here and "Not Working" at the end are the two occupations whose lower-case
        // forms hide the occupation details block and zero the income.
        occupationOptions.add(new DialogOptionItem("", "", "Student"));
        occupationOptions.add(new DialogOptionItem("", "", "Librarian"));
        occupationOptions.add(new DialogOptionItem("", "", "Business Owner / Entrepreneur"));
        occupationOptions.add(new DialogOptionItem("", "", "Not Working"));
        employedInOptions.add(new DialogOptionItem("", "", "Government"));
        employedInOptions.add(new DialogOptionItem("", "", "Defense"));
        employedInOptions.add(new DialogOptionItem("", "", "Private"));
        employedInOptions.add(new DialogOptionItem("", "", "Business"));
        employedInOptions.add(new DialogOptionItem("", "", "Self Employed"));
        ancestralOriginOptions.add(new DialogOptionItem("", "Select", ""));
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
        eatingHabitOptions.add(new DialogOptionItem("", "Select", " "));
        eatingHabitOptions.add(new DialogOptionItem("", "", "Vegetarian"));
        eatingHabitOptions.add(new DialogOptionItem("", "", "Non-vegetarian"));
        eatingHabitOptions.add(new DialogOptionItem("", "", "Eggetarian"));
        drinkingHabitOptions.add(new DialogOptionItem("", "Select", " "));
        drinkingHabitOptions.add(new DialogOptionItem("", "", "No"));
        drinkingHabitOptions.add(new DialogOptionItem("", "", "Occasionally"));
        drinkingHabitOptions.add(new DialogOptionItem("", "", "Yes"));
        smokingHabitOptions.add(new DialogOptionItem("", "Select", " "));
        smokingHabitOptions.add(new DialogOptionItem("", "", "No"));
        smokingHabitOptions.add(new DialogOptionItem("", "", "Occasionally"));
        smokingHabitOptions.add(new DialogOptionItem("", "", "Yes"));
        starOptions.add(new DialogOptionItem("", "Select", " "));
        starOptions.add(new DialogOptionItem("", "", "Anuradha"));
        starOptions.add(new DialogOptionItem("", "", "Ardra"));
        starOptions.add(new DialogOptionItem("", "", "Ashlesha"));
        starOptions.add(new DialogOptionItem("", "", "Ashwini"));
        starOptions.add(new DialogOptionItem("", "", "Bharani"));
        starOptions.add(new DialogOptionItem("", "", "Chitra"));
        starOptions.add(new DialogOptionItem("", "", "Dhanista"));
        starOptions.add(new DialogOptionItem("", "", "Hastha"));
        starOptions.add(new DialogOptionItem("", "", "Jyesta"));
        starOptions.add(new DialogOptionItem("", "", "Krithika"));
        starOptions.add(new DialogOptionItem("", "", "Makha"));
        starOptions.add(new DialogOptionItem("", "", "Moolam"));
        starOptions.add(new DialogOptionItem("", "", "Mrigasira"));
        starOptions.add(new DialogOptionItem("", "", "Poovabadrapada"));
        starOptions.add(new DialogOptionItem("", "", "Poorvapalguni"));
        starOptions.add(new DialogOptionItem("", "", "Poorvashada"));
        starOptions.add(new DialogOptionItem("", "", "Punarvasu"));
        starOptions.add(new DialogOptionItem("", "", "Pushya"));
        starOptions.add(new DialogOptionItem("", "", "Revathi"));
        starOptions.add(new DialogOptionItem("", "", "Rohini"));
        starOptions.add(new DialogOptionItem("", "", "Shatataraka"));
        starOptions.add(new DialogOptionItem("", "", "Shravan"));
        starOptions.add(new DialogOptionItem("", "", "Swati"));
        starOptions.add(new DialogOptionItem("", "", "Uttarbadrapada"));
        starOptions.add(new DialogOptionItem("", "", "Uttarpalguni"));
        starOptions.add(new DialogOptionItem("", "", "Uttarashada"));
        starOptions.add(new DialogOptionItem("", "", "Vishaka"));
        raasiOptions.add(new DialogOptionItem("", "Select", " "));
        raasiOptions.add(new DialogOptionItem("", "", "Mesh (Aries)"));
        raasiOptions.add(new DialogOptionItem("", "", "Vrishabh (Taurus)"));
        raasiOptions.add(new DialogOptionItem("", "", "Mithun (Gemini)"));
        raasiOptions.add(new DialogOptionItem("", "", "Kark (Cancer)"));
        raasiOptions.add(new DialogOptionItem("", "", "Simha (Leo)"));
        raasiOptions.add(new DialogOptionItem("", "", "Kanya (Vergo)"));
        raasiOptions.add(new DialogOptionItem("", "", "Tula (Libra)"));
        raasiOptions.add(new DialogOptionItem("", "", "Vrishchik (Scorpio"));
        raasiOptions.add(new DialogOptionItem("", "", "Dhanu (Sagittarius)"));
        raasiOptions.add(new DialogOptionItem("", "", "Makar (Capricorn)"));
        raasiOptions.add(new DialogOptionItem("", "", "Kumbha (Aquarius)"));
        raasiOptions.add(new DialogOptionItem("", "", "Meen (Pisces)"));
        zodiacOptions.add(new DialogOptionItem("", "Select", " "));
        zodiacOptions.add(new DialogOptionItem("", "", "Aries"));
        zodiacOptions.add(new DialogOptionItem("", "", "Taurus"));
        zodiacOptions.add(new DialogOptionItem("", "", "Gemini"));
        zodiacOptions.add(new DialogOptionItem("", "", "Cancer"));
        zodiacOptions.add(new DialogOptionItem("", "", "Leo"));
        zodiacOptions.add(new DialogOptionItem("", "", "Virgo"));
        zodiacOptions.add(new DialogOptionItem("", "", "Libra"));
        zodiacOptions.add(new DialogOptionItem("", "", "Scorpio"));
        zodiacOptions.add(new DialogOptionItem("", "", "Sagittarius"));
        zodiacOptions.add(new DialogOptionItem("", "", "Capricorn"));
        zodiacOptions.add(new DialogOptionItem("", "", "Aquarius"));
        zodiacOptions.add(new DialogOptionItem("", "", "Pisces"));
        // Residential status is only asked for when the country and citizenship ids differ.
        residentialStatusOptions.add(new DialogOptionItem("", "Select", ""));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Permanent Resident"));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Work Permit"));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Student Visa"));
        residentialStatusOptions.add(new DialogOptionItem("", "", "Temporary Visa"));
        familyValuesOptions.add(new DialogOptionItem("", "Select", ""));
        familyValuesOptions.add(new DialogOptionItem("", "", "Orthodox"));
        familyValuesOptions.add(new DialogOptionItem("", "", "Traditional"));
        familyValuesOptions.add(new DialogOptionItem("", "", "Moderate"));
        familyValuesOptions.add(new DialogOptionItem("", "", "Liberal"));
        familyTypeOptions.add(new DialogOptionItem("", "Select", ""));
        familyTypeOptions.add(new DialogOptionItem("", "", "Joint family"));
        familyTypeOptions.add(new DialogOptionItem("", "", "Nuclear family"));
        familyTypeOptions.add(new DialogOptionItem("", "", "Others"));
        familyStatusOptions.add(new DialogOptionItem("", "Select", ""));
        familyStatusOptions.add(new DialogOptionItem("", "", "Middle class"));
        familyStatusOptions.add(new DialogOptionItem("", "", "Upper-middle class"));
        familyStatusOptions.add(new DialogOptionItem("", "", "High class"));
        familyStatusOptions.add(new DialogOptionItem("", "", "Rich"));
        parentOccupationOptions.add(new DialogOptionItem("", "Select", " "));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Employed"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Business man"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Professional"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Retired"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Not Employed"));
        parentOccupationOptions.add(new DialogOptionItem("", "", "Passed Away"));
        siblingCountOptions.add(new DialogOptionItem("", "Select", " "));
        // "None" is the text that the sibling count branches of onItemClick treat as having no
        // siblings.
        siblingCountOptions.add(new DialogOptionItem("", "", "None"));
        siblingCountOptions.add(new DialogOptionItem("", "", "1"));
        siblingCountOptions.add(new DialogOptionItem("", "", "2"));
        siblingCountOptions.add(new DialogOptionItem("", "", "3"));
        siblingCountOptions.add(new DialogOptionItem("", "", "4"));
        siblingCountOptions.add(new DialogOptionItem("", "", "5"));
        siblingCountOptions.add(new DialogOptionItem("", "", "5+"));
        siblingMarriedOptions.add(new DialogOptionItem("", "Select", " "));
        siblingMarriedOptions.add(new DialogOptionItem("", "", "None"));
        siblingMarriedOptions.add(new DialogOptionItem("", "", "1"));
        siblingMarriedOptions.add(new DialogOptionItem("", "", "2"));
        siblingMarriedOptions.add(new DialogOptionItem("", "", "3"));
        siblingMarriedOptions.add(new DialogOptionItem("", "", "4"));
        siblingMarriedOptions.add(new DialogOptionItem("", "", "5"));
        siblingMarriedOptions.add(new DialogOptionItem("", "", "5+"));
    }

    /**
     * Fetches all countries on a worker thread. On a "true" reply it appends each country_id and
     * country_name pair to countryOptions and refreshes optionAdapter. Other replies and parse
     * errors leave the list empty, so the next opening of a country or citizenship picker tries
     * again.
     */
    class CountryLoadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args) {
            return requestInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showCountries(result);
        }

        /**
         * Called from doInBackground on the worker thread. The returned string reaches
         * onPostExecute on the main thread, where views may be touched.
         */
        protected String requestInBackground(String... args) {
            return parser.doGetRequest(args[0]);
        }

        protected void showCountries(String response) {
            // AsyncTask's own onPostExecute does nothing, so this call does not affect the
            // handling below.
            super.onPostExecute(response);
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The reply is expected as a JSON object with a "result" string and, when that
                    // is "true", a "data" array. A missing key throws JSONException, which is only
                    // printed.
                    if (object.getString("result").equals("true")) {
                        JSONArray countries = object.getJSONArray("data");
                        for (int i = 0; i < countries.length(); i++) {
                            JSONObject temp = countries.getJSONObject(i);
                            String countryId = temp.getString("country_id");
                            String countryName = temp.getString("country_name");
                            countryOptions.add(new DialogOptionItem(countryId, "", countryName));
                        }
                        // Refreshes whichever adapter is bound at the moment the reply arrives.
                        optionAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the states of the country named in the URL. A "true" reply reveals the state row and
     * appends the states. Any other result clears both state and city lists, closes the picker and
     * blanks both labels, treating the country as having no states.
     */
    class StateLoadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args) {
            return requestInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showStates(result);
        }

        protected String requestInBackground(String... args) {
            return parser.doGetRequest(args[0]);
        }

        protected void showStates(String response) {
            super.onPostExecute(response);
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("true")) {
                        // The state row is revealed only when the server answers "true".
                        stateLayout.setVisibility(View.VISIBLE);
                        JSONArray states = object.getJSONArray("data");
                        for (int i = 0; i < states.length(); i++) {
                            JSONObject temp = states.getJSONObject(i);
                            String stateId = temp.getString("state_id");
                            String stateName = temp.getString("state_name");
                            stateOptions.add(new DialogOptionItem(stateId, "", stateName));
                        }
                        optionAdapter.notifyDataSetChanged();
                    } else {
                        stateOptions.clear();
                        cityOptions.clear();
                        optionDialog.dismiss();
                        stateLabel.setText("");
                        cityLabel.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the cities of the state named in the URL. A "true" reply reveals the city row and
     * fills cityOptions. Any other result clears the cities, closes the picker and blanks the city
     * label.
     */
    class CityLoadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args) {
            return requestInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showCities(result);
        }

        protected String requestInBackground(String... args) {
            return parser.doGetRequest(args[0]);
        }

        protected void showCities(String response) {
            super.onPostExecute(response);
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("true")) {
                        cityLayout.setVisibility(View.VISIBLE);
                        JSONArray cities = object.getJSONArray("data");
                        for (int i = 0; i < cities.length(); i++) {
                            JSONObject temp = cities.getJSONObject(i);
                            String cityId = temp.getString("city_id");
                            String cityName = temp.getString("city_name");
                            cityOptions.add(new DialogOptionItem(cityId, "", cityName));
                        }
                        optionAdapter.notifyDataSetChanged();
                        // A "true" reply with zero cities hides the city row again, after the
                        // empty refresh.
                        if (cities.length() <= 0)
                            cityLayout.setVisibility(View.GONE);
                    } else {
                        cityOptions.clear();
                        optionDialog.dismiss();
                        cityLabel.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The reply decides how subcaste is entered. On "true", subcasteOptions is filled and the
     * free-text input is swapped for the picker label. On anything else, the list is emptied, the
     * picker closed, the label blanked and the free-text input shown instead.
     */
    class SubcasteLoadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args) {
            return requestInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showSubcastes(result);
        }

        protected String requestInBackground(String... args) {
            return parser.doGetRequest(args[0]);
        }

        protected void showSubcastes(String response) {
            super.onPostExecute(response);
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("true")) {
                        JSONArray subcastes = object.getJSONArray("data");
                        for (int i = 0; i < subcastes.length(); i++) {
                            JSONObject temp = subcastes.getJSONObject(i);
                            String subcasteId = temp.getString("subcaste_id");
                            String subcasteName = temp.getString("subcaste_name");
                            subcasteOptions.add(new DialogOptionItem(subcasteId, "", subcasteName));
                        }
                        optionAdapter.notifyDataSetChanged();
                        // The religious save reads the subcaste from whichever of these two
                        // widgets is visible, so this swap also changes what gets sent.
                        subcasteInput.setVisibility(View.GONE);
                        subcasteLabel.setVisibility(View.VISIBLE);
                    } else {
                        subcasteOptions.clear();
                        optionDialog.dismiss();
                        subcasteLabel.setText("");
                        subcasteInput.setVisibility(View.VISIBLE);
                        subcasteLabel.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one section's update URL while a progress dialog is shown. It closes the activity with
     * RESULT_OK only when the reply's "result" is "true".
     */
    class SaveProfileTask extends AsyncTask<String, Void, String> {
        Dialog dialog;

        protected String doInBackground(String... args) {
            return requestInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showSaveResult(result);
        }

        /**
         * Runs on the main thread before the request starts and creates a new progress dialog for
         * each task. Touching outside does not dismiss it, but pressing back cancels it, which in
         * turn cancels saveTask.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(EditProfileActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_progress_dialog);
            TextView textMessage = (TextView) dialog.findViewById(R.id.tvTextMessage);
            textMessage.setText("Saving details");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so
                    // showSaveResult does not run and no toast follows.
                    saveTask.cancel(true);
                }
            });
            dialog.show();
        }

        protected String requestInBackground(String... args) {
            return parser.doGetRequest(args[0]);
        }

        protected void showSaveResult(String response) {
            super.onPostExecute(response);
            // Dismissed first so that every outcome, including a parse error, removes the progress
            // dialog.
            dialog.dismiss();
            if (response != null && response.trim().length() > 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The "" + prefix turns the read into plain String concatenation. A missing
                    // "result" key still throws JSONException before that happens.
                    String result = "" + object.getString("result");
                    if (result.equals("true")) {
                        Toast.makeText(EditProfileActivity.this, "Profile successfully updated", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        // setResult only reaches a caller that started this screen for a result.
                        // finish then returns the user there with RESULT_OK and an empty Intent.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Any result other than "true" gets the same generic message, and the
                        // screen stays open so the user can edit and save again.
                        Toast.makeText(EditProfileActivity.this, "Failed to update profile, Please check entered data", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or blank reply means the request produced nothing usable. The screen
                // stays open so the save can be retried.
                Toast.makeText(EditProfileActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
