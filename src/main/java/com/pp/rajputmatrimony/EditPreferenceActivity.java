/*
 * Lets a member edit one section of their partner preferences (basic, religious, professional,
 * location or looking-for), picked by the "type" extra, and sends that section to the server as
 * one GET request. onCreate shows only that section, fills its fields from intent extras, builds
 * the fixed option lists and pre-checks them from the text shown. Tapping a field stores it in
 * pendingClickedView and opens one of two shared dialogs. The single-choice list is answered in
 * onItemClick; the multi-choice list is read when its done icon is tapped in onClick. Either way
 * the result is written back to the stored view. Country and citizenship options come from one
 * CountryLoadTask, and states and cities from tasks keyed by the chosen parent ids; the
 * comma-joined id fields carry those choices into later loads and into the save URL.
 */
package com.pp.rajputmatrimony;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the click listener for every tappable field, the done icon and the save
 * button. It is also the item listener for the single-choice list, so onClick and onItemClick tell
 * sources apart by comparing view identity.
 */
public class EditPreferenceActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Section containers. onCreate makes exactly one of them visible, chosen by activityType.
     */
    LinearLayout basicPreferenceLayout;
    LinearLayout religiousPreferenceLayout;
    LinearLayout professionalPreferenceLayout;
    LinearLayout locationPreferenceLayout;
    LinearLayout lookingForLayout;

    TextView ageFromView;
    TextView ageToView;
    TextView heightFromView;
    TextView heightToView;
    TextView maritalStatusView;
    TextView physicalStatusView;
    TextView eatingHabitsView;
    TextView smokingHabitsView;
    TextView drinkingHabitsView;

    TextView religionView;
    TextView casteView;
    TextView motherTongueView;
    TextView gothramView;
    TextView starView;
    TextView manglikView;

    TextView educationView;
    TextView occupationView;
    /**
     * Income bounds are free text, read as typed when saving rather than picked from a list.
     */
    EditText annualIncomeFromInput;
    EditText annualIncomeToInput;

    TextView countryView;
    TextView stateView;
    TextView cityView;
    TextView citizenshipView;
    TextView residentialStatusView;

    EditText lookingForInput;

    /**
     * List views living inside the two reusable dialogs. Their adapters are swapped on every field
     * tap and on every search keystroke.
     */
    ListView optionListView;
    ListView checkableListView;

    /**
     * Search boxes inside the two dialogs. Their text watchers filter whatever adapter is current
     * at that moment.
     */
    EditText optionSearchInput;
    EditText checkableSearchInput;

    ImageView doneButtonIcon;

    Button saveButton;

    /**
     * One parser shared by all four task types. Each task calls doGetRequest on it from its
     * background thread.
     */
    JSONParser jsonParser=new JSONParser();

    /**
     * Fixed list of 18 to 49 built once in initLists. ageToOptions, by contrast, is rebuilt on
     * every age-to tap so that it starts at the chosen age-from.
     */
    ArrayList<DialogOptionItem> ageFromOptions=new ArrayList<>();
    ArrayList<DialogOptionItem> ageToOptions=new ArrayList<>();
    /**
     * heightFromOptions is the master height table. heightToOptions is a tail slice of it, rebuilt
     * on each height-to tap.
     */
    ArrayList<DialogOptionItem> heightFromOptions=new ArrayList<>();
    ArrayList<DialogOptionItem> heightToOptions=new ArrayList<>();
    /**
     * Lists of DialogCheckableOptionItem back the multi-select dialog and keep their check marks
     * on the items themselves, so checks made earlier survive a reopen.
     */
    ArrayList<DialogCheckableOptionItem> maritalStatusOptions=new ArrayList<>();
    ArrayList<DialogOptionItem> physicalStatusOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> eatingHabitsOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> drinkingHabitsOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> smokingHabitsOptions=new ArrayList<>();

    ArrayList<DialogOptionItem> religionOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> motherTongueOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> starOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> manglikOptions=new ArrayList<>();

    ArrayList<DialogCheckableOptionItem> educationOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> occupationOptions=new ArrayList<>();

    /**
     * Country, state and city lists start empty and are filled by network tasks. An empty list is
     * read as "not loaded yet", and clearing one forces a fresh fetch on the next tap.
     */
    ArrayList<DialogCheckableOptionItem> countryOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> stateOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> cityOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> citizenshipOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> residentialStatusOptions=new ArrayList<>();

    /**
     * Scratch lists behind the search-result adapters, refilled on every non-empty keystroke in a
     * search box.
     */
    ArrayList<DialogOptionItem> searchResultOptions=new ArrayList<>();
    ArrayList<DialogCheckableOptionItem> searchResultCheckableOptions=new ArrayList<>();

    /**
     * Both dialogs are built once in onCreate and reused for every field; only their adapters
     * change.
     */
    Dialog optionDialog;
    Dialog checkableDialog;

    /**
     * optionAdapter and checkableAdapter are replaced on each field tap and always point at the
     * full list of the field last opened. The search watchers, the done icon and the load tasks
     * all read them through these fields.
     */
    DialogOptionAdapter optionAdapter;
    DialogOptionAdapter searchResultAdapter;
    DialogCheckableOptionAdapter checkableAdapter;
    DialogCheckableOptionAdapter searchResultCheckableAdapter;

    /**
     * Holds one of the five section keys from the intent. It picks what onCreate shows and what
     * the save branch sends.
     */
    String activityType="";

    /**
     * "-1" matches the id of the "Any" row in heightFromOptions. These ids, not the visible text,
     * are what the basic save sends for height.
     */
    String heightFromId="-1";
    String heightToId="-1";
    /**
     * Comma-joined ids with no trailing comma, or "" when nothing is selected. Set in onCreate and
     * by the done icon, then read by the load tasks to pre-check rows and by the location save.
     */
    String countryIds="";
    String stateIds="";
    String cityIds="";
    String citizenshipIds="";

    /**
     * countriesTask is kept so countriesToLoad can see whether a fetch is still running. saveTask
     * is kept so the progress dialog's cancel listener can cancel it.
     */
    AsyncTask<String,Void,String> countriesTask;
    AsyncTask<String,Void,String> statesTask;
    AsyncTask<String,Void,String> citiesTask;
    AsyncTask<String,Void,String> saveTask;

    /**
     * Raw JSON arrays from the intent for the location section, parsed once in onCreate into
     * display names and the id fields.
     */
    String countriesJson;
    String statesJson;
    String citiesJson;
    String citizenshipJson;

    /**
     * The field whose dialog is open now. onItemClick and the done branch write the chosen text
     * back into it and use it to decide which id field and which dependent fields to update.
     */
    View pendingClickedView;
    /**
     * Both are created near the end of onCreate, so no click handler can run before they exist.
     */
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE marks the window content as secure, which blocks screenshots and showing it
        // on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_preference);

        setTitle("Edit Preferences");

        //Initialize all layouts
        basicPreferenceLayout=(LinearLayout)findViewById(R.id.llBasicPreference);
        religiousPreferenceLayout=(LinearLayout)findViewById(R.id.llReligiousPreference);
        professionalPreferenceLayout=(LinearLayout)findViewById(R.id.llProfessionalPreference);
        locationPreferenceLayout=(LinearLayout)findViewById(R.id.llLocationPreference);
        lookingForLayout=(LinearLayout)findViewById(R.id.llLookingFor);

        //Initialize all textView, Editview and Button
        ageFromView=(TextView)findViewById(R.id.tvAgeFrom);
        ageToView=(TextView)findViewById(R.id.tvAgeTo);
        heightFromView=(TextView)findViewById(R.id.tvHeightFrom);
        heightToView=(TextView)findViewById(R.id.tvHeightTo);
        maritalStatusView=(TextView)findViewById(R.id.tvMaritalStatus);
        physicalStatusView=(TextView)findViewById(R.id.tvPhysicalStatus);
        eatingHabitsView=(TextView)findViewById(R.id.tvEatingHabits);
        smokingHabitsView=(TextView)findViewById(R.id.tvSmokingHabits);
        drinkingHabitsView=(TextView)findViewById(R.id.tvDrinkingHabits);

        religionView=(TextView)findViewById(R.id.tvReligion);
        casteView=(TextView)findViewById(R.id.tvCaste);
        motherTongueView=(TextView)findViewById(R.id.tvMotherTongue);
        gothramView=(TextView)findViewById(R.id.tvGothram);
        starView=(TextView)findViewById(R.id.tvStar);
        manglikView=(TextView)findViewById(R.id.tvManglik);

        educationView=(TextView)findViewById(R.id.tvEducation);
        occupationView=(TextView)findViewById(R.id.tvOccupation);
        annualIncomeFromInput=(EditText)findViewById(R.id.etAnnualIncomeFrom);
        annualIncomeToInput=(EditText)findViewById(R.id.etAnnualIncomeTo);

        countryView=(TextView)findViewById(R.id.tvCountry);
        stateView=(TextView)findViewById(R.id.tvState);
        cityView=(TextView)findViewById(R.id.tvCity);
        citizenshipView=(TextView)findViewById(R.id.tvCitizenship);
        residentialStatusView=(TextView)findViewById(R.id.tvResidentialStatus);

        lookingForInput=(EditText)findViewById(R.id.etLookingFor);

        saveButton=(Button)findViewById(R.id.btnSave);

        //Initialize option dialog
        optionDialog=new Dialog(this);
        // Dropping the title must come before setContentView, because window features can't be
        // requested once content is set.
        optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionDialog.setContentView(R.layout.dialog_spinner_options);

        optionSearchInput=(EditText)optionDialog.findViewById(R.id.etOptionSearch);
        optionListView=(ListView)optionDialog.findViewById(R.id.lvOptions);

        // These first adapters only give the lists something to show. Every field tap replaces
        // them with an adapter over that field's own list.
        optionAdapter=new DialogOptionAdapter(this,ageFromOptions);
        searchResultAdapter=new DialogOptionAdapter(this,searchResultOptions);

        //Initialize checkable options dialog
        checkableDialog=new Dialog(this);
        checkableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkableDialog.setContentView(R.layout.dialog_spinner_checkable_options);

        checkableSearchInput=(EditText)checkableDialog.findViewById(R.id.etOptionSearch);
        checkableListView=(ListView)checkableDialog.findViewById(R.id.lvOptions);
        doneButtonIcon=(ImageView)checkableDialog.findViewById(R.id.ivDone);

        checkableAdapter=new DialogCheckableOptionAdapter(this,maritalStatusOptions);
        searchResultCheckableAdapter=new DialogCheckableOptionAdapter(this,searchResultCheckableOptions);

        optionListView.setAdapter(optionAdapter);
        checkableListView.setAdapter(checkableAdapter);

        // Live filter for the single-choice list. It rebuilds the result list from optionAdapter
        // on each change and swaps adapters. Example: typing "ft 1" keeps "4 ft 1 in", "4 ft 10
        // in", "4 ft 11 in", "5 ft 1 in" and so on.
        optionSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String search_text=charSequence.toString();
                if(search_text.length()>0){
                    searchResultAdapter.clear();
                    for(int j=0;j<optionAdapter.getCount();j++){
                        DialogOptionItem item=optionAdapter.getItem(j);
                        // Matching is a case-insensitive substring test on the subtitle. Rows with
                        // an empty subtitle, such as the "Select" row, only match an empty query,
                        // and that never reaches this branch, so they drop out of every search.
                        if(item.getOption_subtitle()!=null&&item.getOption_subtitle().toLowerCase().contains(search_text.toLowerCase())){
                            searchResultAdapter.add(item);
                        }
                    }
                    // Because the result adapter is set on the list, onItemClick reads the clicked
                    // item from the list's current adapter; positions then refer to the filtered
                    // rows, not the full list.
                    optionListView.setAdapter(searchResultAdapter);
                }else{
                    // Clearing the box restores the full adapter. onItemClick clears the box after
                    // a pick, so the next dialog opens unfiltered.
                    optionListView.setAdapter(optionAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same filter for the multi-choice dialog, drawing from checkableAdapter. The done icon
        // reads checkableAdapter, not the filtered one, when it gathers checked rows.
        checkableSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String search_text=charSequence.toString();
                if(search_text.length()>0){
                    searchResultCheckableAdapter.clear();
                    for(int j=0;j<checkableAdapter.getCount();j++){
                        DialogCheckableOptionItem item=checkableAdapter.getItem(j);
                        if(item.getOption_subtitle()!=null&&item.getOption_subtitle().toLowerCase().contains(search_text.toLowerCase())){
                            searchResultCheckableAdapter.add(item);
                        }
                    }
                    // The filtered adapter is built from the same item objects taken out of
                    // checkableAdapter, so a check made while searching is seen on those items
                    // when the done icon is tapped.
                    checkableListView.setAdapter(searchResultCheckableAdapter);
                }else{
                    checkableListView.setAdapter(checkableAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Get the activity type from the intent
        activityType=getIntent().getStringExtra("type");

        if(activityType.equals("basic_preference")){
            setTitle("Basic Preference");

            //Make the section visible
            basicPreferenceLayout.setVisibility(View.VISIBLE);

            //Set the current preference values
            ageFromView.setText(""+getIntent().getStringExtra("member_pref_age_from"));
            ageToView.setText(""+getIntent().getStringExtra("member_pref_age_to"));

            // The height id picks what is shown: "-1" shows "Any", any other id shows the matching
            // "_details" extra.
            heightFromId="" + getIntent().getStringExtra("member_pref_height_from");
            if(heightFromId.equals("-1")){
                heightFromView.setText("Any");
            }else{
                heightFromView.setText(""+getIntent().getStringExtra("member_pref_height_from_details"));
            }

            heightToId = "" + getIntent().getStringExtra("member_pref_height_to");
            if(heightToId.equals("-1")){
                heightToView.setText("Any");
            }else{
                heightToView.setText(""+getIntent().getStringExtra("member_pref_height_to_details"));
            }

            maritalStatusView.setText(""+getIntent().getStringExtra("member_pref_marital_status"));
            physicalStatusView.setText(""+getIntent().getStringExtra("member_pref_physical_status"));
            eatingHabitsView.setText(""+getIntent().getStringExtra("member_pref_eating_habits"));
            smokingHabitsView.setText(""+getIntent().getStringExtra("member_pref_smoking_habits"));
            drinkingHabitsView.setText(""+getIntent().getStringExtra("member_pref_drinking_habits"));
        }else if(activityType.equals("religious_preference")){
            setTitle("Religious Preference");

            //Make the section visible
            religiousPreferenceLayout.setVisibility(View.VISIBLE);

            //Set the current preference values
            religionView.setText(""+getIntent().getStringExtra("member_pref_religion"));

            // The caste extra is a JSON array of objects with "caste_name". It is only joined for
            // display; caste isn't part of this section's save request.
            String castes_json=getIntent().getStringExtra("member_pref_caste");
            String caste_names="";
            int caste_count=0;
            try{
                JSONArray jsonArray=new JSONArray(castes_json);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    caste_names+=jsonObject.getString("caste_name")+", ";
                    caste_count++;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            if(caste_count>0){
                // Drops the last ", " only if at least one name was added. Example: "A, B, "
                // becomes "A, B". With zero names, or a parse failure before the first one, the
                // text stays "".
                caste_names=caste_names.substring(0,caste_names.length()-2);
            }
            casteView.setText(""+caste_names);

            motherTongueView.setText(""+getIntent().getStringExtra("member_pref_mother_tongue"));
            gothramView.setText(""+getIntent().getStringExtra("member_pref_gothram"));
            starView.setText(""+getIntent().getStringExtra("member_pref_star"));
            manglikView.setText(""+getIntent().getStringExtra("member_pref_manglik"));
        }else if(activityType.equals("professional_preference")){
            setTitle("Professional Preference");

            //Make the section visible
            professionalPreferenceLayout.setVisibility(View.VISIBLE);

            //Set the current preference values
            educationView.setText(""+getIntent().getStringExtra("member_pref_education"));
            occupationView.setText(""+getIntent().getStringExtra("member_pref_occupation"));
            annualIncomeFromInput.setText(""+getIntent().getStringExtra("member_pref_annual_income_from"));

            // The server's "Above" is shown as "Any". The professional save turns a blank upper
            // bound back into "Above".
            String annual_income_to=getIntent().getStringExtra("member_pref_annual_income_to");
            if(annual_income_to.equalsIgnoreCase("Above")){
                annual_income_to="Any";
            }
            annualIncomeToInput.setText(""+annual_income_to);
        }else if(activityType.equals("location_preference")){
            setTitle("Location Preference");

            //Make the section visible
            locationPreferenceLayout.setVisibility(View.VISIBLE);

            // Four JSON arrays describe the current location choices. Each one is reduced to a
            // display string and a comma-joined id field, used by later loads and by the save.
            countriesJson = getIntent().getStringExtra("member_pref_country");
            statesJson = getIntent().getStringExtra("member_pref_state");
            citiesJson = getIntent().getStringExtra("member_pref_city");
            citizenshipJson = getIntent().getStringExtra("member_pref_citizenship");
            String residential_status = getIntent().getStringExtra("member_pref_residential_status");
            residentialStatusView.setText(""+residential_status);

            // Countries come as objects with "country_id" and "country_name". Ids are appended to
            // countryIds, which starts as "" and is written only here before any tap.
            String selected_country_names="";
            int selected_country_count=0;
            try{
                JSONArray jsonArray=new JSONArray(countriesJson);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    String country_id=jsonObject.getString("country_id");
                    String country_name=jsonObject.getString("country_name");

                    countryIds+=country_id+",";
                    selected_country_names+=country_name+", ";
                    selected_country_count++;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            // Example: ids 3 and 7 with names X and Y build "3,7," and "X, Y, ", trimmed to "3,7"
            // and "X, Y". With no entries countryIds is reset to "" and the view shows "Any".
            if(selected_country_count>0){
                selected_country_names=selected_country_names.substring(0,selected_country_names.length()-2);
                countryIds=countryIds.substring(0,countryIds.length()-1);
            }else{
                countryIds="";
            }
            countryView.setText(""+((selected_country_count>0)?selected_country_names:"Any"));

            // States follow the same pattern with "state_id" and "state_name", filling stateIds.
            String selected_state_names="";
            int selected_state_count=0;
            try{
                JSONArray jsonArray=new JSONArray(statesJson);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    String state_id=jsonObject.getString("state_id");
                    String state_name=jsonObject.getString("state_name");

                    stateIds+=state_id+",";
                    selected_state_names+=state_name+", ";
                    selected_state_count++;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            if(selected_state_count>0){
                selected_state_names=selected_state_names.substring(0,selected_state_names.length()-2);
                stateIds=stateIds.substring(0,stateIds.length()-1);
            }else{
                stateIds="";
            }
            stateView.setText(""+((selected_state_count>0)?selected_state_names:"Any"));

            // Cities follow the same pattern with "city_id" and "city_name", filling cityIds.
            String selected_city_names="";
            int selected_city_count=0;
            try{
                JSONArray jsonArray=new JSONArray(citiesJson);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    String city_id=jsonObject.getString("city_id");
                    String city_name=jsonObject.getString("city_name");

                    cityIds+=city_id+",";
                    selected_city_names+=city_name+", ";
                    selected_city_count++;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            if(selected_city_count>0){
                selected_city_names=selected_city_names.substring(0,selected_city_names.length()-2);
                cityIds=cityIds.substring(0,cityIds.length()-1);
            }else{
                cityIds="";
            }
            cityView.setText(""+((selected_city_count>0)?selected_city_names:"Any"));

            // Citizenship entries reuse the country keys "country_id" and "country_name", because
            // both lists are built from the same country data.
            String selected_citizenship_names="";
            int selected_citizenship_count=0;
            try{
                JSONArray jsonArray=new JSONArray(citizenshipJson);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    String country_id=jsonObject.getString("country_id");
                    String country_name=jsonObject.getString("country_name");

                    citizenshipIds+=country_id+",";
                    selected_citizenship_names+=country_name+", ";
                    selected_citizenship_count++;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            if(selected_citizenship_count>0){
                selected_citizenship_names=selected_citizenship_names.substring(0,selected_citizenship_names.length()-2);
                citizenshipIds=citizenshipIds.substring(0,citizenshipIds.length()-1);
            }else{
                citizenshipIds="";
            }
            // "Any" here is display text only; citizenshipIds stays "". The location save checks
            // only that the text is non-empty, so an untouched "Any" is sent as an empty id list.
            citizenshipView.setText(""+((selected_citizenship_count>0)?selected_citizenship_names:"Any"));
        }else if(activityType.equals("looking_for")){
            setTitle("Looking For");

            //Make the section visible
            lookingForLayout.setVisibility(View.VISIBLE);

            //Set the current preference values
            String lookingFor=""+getIntent().getStringExtra("member_pref_looking_for");
            lookingForInput.setText("" + ((lookingFor.equalsIgnoreCase("null"))? "" : lookingFor));
        }

        // initLists must run before updateUI, because updateUI checks items in these lists by
        // matching the text the section branch just put into the views. initLists appends, so it
        // must run only once.
        initLists();
        updateUI();

        // Only the single-choice list gets an item listener; multi-choice check marks are read all
        // at once when the done icon is tapped.
        optionListView.setOnItemClickListener(this);

        // Each listener leads to a branch in onClick. Views of sections that are not visible are
        // registered too but can't be tapped.
        ageFromView.setOnClickListener(this);
        ageToView.setOnClickListener(this);
        heightFromView.setOnClickListener(this);
        heightToView.setOnClickListener(this);
        maritalStatusView.setOnClickListener(this);
        physicalStatusView.setOnClickListener(this);
        eatingHabitsView.setOnClickListener(this);
        drinkingHabitsView.setOnClickListener(this);
        smokingHabitsView.setOnClickListener(this);
        motherTongueView.setOnClickListener(this);
        starView.setOnClickListener(this);
        manglikView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        annualIncomeFromInput.setOnClickListener(this);
        annualIncomeToInput.setOnClickListener(this);

        countryView.setOnClickListener(this);
        stateView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        citizenshipView.setOnClickListener(this);
        residentialStatusView.setOnClickListener(this);

        doneButtonIcon.setOnClickListener(this);

        saveButton.setOnClickListener(this);

        // dbHelper supplies the member id appended to every save URL.
        connectionDetector=new ConnectionDetector(this);
        dbHelper=new DBHelper(this);

        // The banner ad loads on its own and isn't tied to any preference logic.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /** The country and citizenship lists share one fetch: needed while the list is empty and no load is running. */
    private boolean countriesToLoad() {
        // Returns false while a fetch is pending, so tapping country and then citizenship quickly
        // starts only one request. A response whose result is not "true" adds nothing, so a later
        // tap retries.
        return countryOptions.size() <= 0 && (countriesTask == null || countriesTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Dispatches on view identity. Field branches point the matching dialog at that field's list,
     * record the field in pendingClickedView and show the dialog. The done branch writes the
     * checked rows back, and the save branch validates and posts the active section.
     */
    @Override
    public void onClick(View view) {
        if(view==ageFromView){
            // A new adapter over the same fixed list on every tap; the old adapter is dropped.
            optionAdapter=new DialogOptionAdapter(this,ageFromOptions);
            optionListView.setAdapter(optionAdapter);

            pendingClickedView=view;
            optionDialog.show();
        } else if(view==ageToView){
            // The list is rebuilt every time so it always starts at the current age-from. Example:
            // with age-from "25" it holds 25 to 49, which is 25 rows, each with id and subtitle
            // equal to the age.
            ageToOptions.clear();

            // The age-from text must parse as an integer. Picks from the age-from list always do,
            // since the "Select" row can't be chosen.
            int from=Integer.parseInt(ageFromView.getText().toString());
            for(int i=from;i<50;i++){
                ageToOptions.add(new DialogOptionItem(""+i,"",""+i));
            }

            optionAdapter=new DialogOptionAdapter(this,ageToOptions);
            optionListView.setAdapter(optionAdapter);

            pendingClickedView=view;
            optionDialog.show();
        } else if(view==heightFromView){
            optionAdapter=new DialogOptionAdapter(this,heightFromOptions);
            optionListView.setAdapter(optionAdapter);

            pendingClickedView=view;
            optionDialog.show();
        }  else if(view==heightToView){
            // Cleared before the check so a rejected tap doesn't leave a stale slice behind.
            heightToOptions.clear();

            // Rejects only a null or blank id; "-1" ("Any") passes and yields the full list below.
            if(heightFromId==null||heightFromId.trim().length()<=0){
                heightFromView.requestFocus();
                heightFromView.setError("Select preferred height from");
                return;
            }
            heightFromView.setError(null);


            // With id -1 ("Any") the loop starts at index 0, so the height-to list is the whole
            // table including "Any". With id 36 ("7 ft") it holds just "7 ft".
            int height_from=Integer.parseInt(heightFromId);
            heightFromView.setError(null);

            // heightFromOptions index 0 is "Any" with id -1 and index k+1 holds id k. So starting
            // at height_from+1 begins at the chosen height itself, as the age-to list does, and
            // runs to "7 ft". For example, from id 12 ("5 ft") the list starts with "5 ft".
            for(int i=height_from+1;i<heightFromOptions.size();i++){
                heightToOptions.add(heightFromOptions.get(i));
            }

            optionAdapter=new DialogOptionAdapter(this,heightToOptions);
            optionListView.setAdapter(optionAdapter);

            pendingClickedView=view;
            optionDialog.show();
        } else if(view==maritalStatusView){
            // Check marks live on the items of maritalStatusOptions, so reopening the dialog shows
            // the marks from updateUI or from earlier edits.
            checkableAdapter=new DialogCheckableOptionAdapter(this,maritalStatusOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==physicalStatusView){
            // Physical status is single-choice, so it goes through onItemClick, where no id is
            // recorded; the save sends the shown text.
            optionAdapter=new DialogOptionAdapter(this,physicalStatusOptions);
            optionListView.setAdapter(optionAdapter);

            pendingClickedView=view;
            optionDialog.show();
        } else if(view==eatingHabitsView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,eatingHabitsOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==drinkingHabitsView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,drinkingHabitsOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==smokingHabitsView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,smokingHabitsOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==motherTongueView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,motherTongueOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==starView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,starOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==manglikView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,manglikOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==educationView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,educationOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==occupationView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,occupationOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==countryView) {
            checkableAdapter = new DialogCheckableOptionAdapter(this, countryOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView = view;
            checkableDialog.show();

            // Country options are fetched once and then kept. An empty list, with no load still
            // running, is the signal to load them.
            if (countriesToLoad()) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_countries";
                    countriesTask = new CountryLoadTask();
                    countriesTask.execute(url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }  else if(view==stateView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,stateOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();

            // Unlike countries, only emptiness is checked here. The request lists the chosen
            // country ids, for example "country_ids=3,7", or nothing after the "=" when countryIds
            // is "".
            if (stateOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    final String url = Config.get_url + "action=get_all_states_for_countries&country_ids=" + countryIds;

                    statesTask=new StateLoadTask();
                    statesTask.execute(url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(view==cityView) {
            checkableAdapter = new DialogCheckableOptionAdapter(this, cityOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView = view;
            checkableDialog.show();

            // Cities are requested for the current stateIds, and the list is refetched whenever a
            // state change has cleared it.
            if (cityOptions.size() <= 0) {
                if (connectionDetector.isConnectingToInternet()) {
                    final String url = Config.get_url + "action=get_all_cities_for_states&state_ids=" + stateIds;

                    citiesTask=new CityLoadTask();
                    citiesTask.execute(url);
                    Log.e("url","url "+url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(view==citizenshipView){
            checkableAdapter=new DialogCheckableOptionAdapter(this,citizenshipOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();

            // Citizenship shares the country fetch: CountryLoadTask fills both lists, so opening
            // either field first loads both.
            if (countriesToLoad()) {
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_countries";
                    countriesTask = new CountryLoadTask();
                    countriesTask.execute(url);
                    Log.e("url","url "+url);
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if(view==residentialStatusView){
            // Residential status uses static items without ids. The location save sends this
            // view's text, not ids.
            checkableAdapter=new DialogCheckableOptionAdapter(this,residentialStatusOptions);
            checkableListView.setAdapter(checkableAdapter);

            pendingClickedView=view;
            checkableDialog.show();
        } else if(view==doneButtonIcon){
            String option_value="";
            String option_id_value="";
            int option_checked_count=0;
            for(int i=0;i<checkableAdapter.getCount();i++){
                DialogCheckableOptionItem item=checkableAdapter.getItem(i);
                if(item.isOption_checked()){
                    option_value+=item.getOption_subtitle()+", ";
                    option_id_value+=item.getOption_id()+",";
                    option_checked_count++;
                }
            }

            // Example: checked rows with ids 3 and 7, named X and Y, give "X, Y" and "3,7". Static
            // lists have empty ids, so their id string is only commas, but those fields are saved
            // from their text. With nothing checked both strings stay "", and the save check then
            // rejects the field.
            if(option_checked_count>0){
                option_value=option_value.substring(0,option_value.length()-2);
                option_id_value=option_id_value.substring(0,option_id_value.length()-1);
            }

            ((TextView)pendingClickedView).setText(""+option_value);

            // A new country choice clears states and cities, both options and text, so the next
            // state tap refetches for the new countryIds and the save blocks until states and
            // cities are picked again.
            if(pendingClickedView==countryView){
                countryIds=option_id_value;

                stateOptions.clear();
                cityOptions.clear();

                stateView.setText("");
                cityView.setText("");
            }else if(pendingClickedView==stateView){
                // A new state choice clears only the city level, in the same way.
                stateIds=option_id_value;

                cityOptions.clear();

                cityView.setText("");
            }else if(pendingClickedView==cityView){
                cityIds=option_id_value;
            }else if(pendingClickedView==citizenshipView){
                citizenshipIds=option_id_value;
            }

            // Dismissing leaves any search text in the box; the checkable watcher isn't reset
            // here.
            checkableDialog.dismiss();
        } else if(view==saveButton){
            if(activityType.equals("basic_preference")){
                // Age-from and height-from text aren't checked. Height is sent as heightFromId and
                // heightToId, not as the shown text.
                String age_from=ageFromView.getText().toString();
                String age_to=ageToView.getText().toString();
                String height_from=heightFromView.getText().toString();
                String height_to=heightToView.getText().toString();
                String marital_status=maritalStatusView.getText().toString();
                String physical_status=physicalStatusView.getText().toString();
                String eating_habits=eatingHabitsView.getText().toString();
                String drinking_habits=drinkingHabitsView.getText().toString();
                String smoking_habits=smokingHabitsView.getText().toString();

                // Each check in this branch follows the same pattern: a blank or whitespace-only
                // value stops the save at that field.
                if(age_to.trim().length()<=0){
                    ageToView.requestFocus();
                    ageToView.setError("Select preferred age to");
                    return;
                }else{
                    ageToView.setError(null);
                }

                if(height_to.trim().length()<=0){
                    heightToView.requestFocus();
                    heightToView.setError("Select preferred height to");
                    return;
                }else{
                    heightToView.setError(null);
                }

                if(marital_status.trim().length()<=0){
                    maritalStatusView.requestFocus();
                    maritalStatusView.setError("Select preferred marital status");
                    return;
                }else{
                    maritalStatusView.setError(null);
                }

                if(physical_status.trim().length()<=0){
                    physicalStatusView.requestFocus();
                    physicalStatusView.setError("Select preferred physical status");
                    return;
                }else{
                    physicalStatusView.setError(null);
                }

                if(eating_habits.trim().length()<=0){
                    eatingHabitsView.requestFocus();
                    eatingHabitsView.setError("Select preferred eating habits");
                    return;
                }else{
                    eatingHabitsView.setError(null);
                }

                if(drinking_habits.trim().length()<=0){
                    drinkingHabitsView.requestFocus();
                    drinkingHabitsView.setError("Select preferred drinking habits");
                    return;
                }else{
                    drinkingHabitsView.setError(null);
                }

                if(smoking_habits.trim().length()<=0){
                    smokingHabitsView.requestFocus();
                    smokingHabitsView.setError("Select preferred smoking habits");
                    return;
                }else{
                    smokingHabitsView.setError(null);
                }

                // Values are URL-encoded as UTF-8. The member id from dbHelper is appended as-is
                // at the end.
                if(connectionDetector.isConnectingToInternet()){
                    try {
                        String url = Config.get_url + "action=update_member_basic_preference" +
                                "&member_pref_age_from=" + URLEncoder.encode(age_from, "utf-8") +
                                "&member_pref_age_to=" + URLEncoder.encode(age_to, "utf-8") +
                                "&member_pref_height_from=" + URLEncoder.encode(heightFromId, "utf-8") +
                                "&member_pref_height_to=" + URLEncoder.encode(heightToId, "utf-8") +
                                "&member_pref_marital_status=" + URLEncoder.encode(marital_status, "utf-8") +
                                "&member_pref_physical_status=" + URLEncoder.encode(physical_status, "utf-8") +
                                "&member_pref_eating_habits=" + URLEncoder.encode(eating_habits, "utf-8") +
                                "&member_pref_drinking_habits=" + URLEncoder.encode(drinking_habits, "utf-8") +
                                "&member_pref_smoking_habits=" + URLEncoder.encode(smoking_habits, "utf-8") +
                                "&member_id=" + dbHelper.getId();

                        // A new task per save, because an AsyncTask instance can run only once.
                        // The field is overwritten so the cancel listener reaches the latest task.
                        saveTask = new SavePreferenceTask();
                        saveTask.execute(url);
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }else if(activityType.equals("religious_preference")){
                // Only mother tongue, star and manglik are validated and sent; religion, caste and
                // gothram are shown but not part of this request.
                String mother_tongue=motherTongueView.getText().toString();
                String star=starView.getText().toString();
                String manglik=manglikView.getText().toString();

                if(mother_tongue.trim().length()<=0){
                    motherTongueView.requestFocus();
                    motherTongueView.setError("Select preferred mother tongue");
                    return;
                }else{
                    motherTongueView.setError(null);
                }

                if(star.trim().length()<=0){
                    starView.requestFocus();
                    starView.setError("Select preferred stars");
                    return;
                }else{
                    starView.setError(null);
                }

                if(manglik.trim().length()<=0){
                    manglikView.requestFocus();
                    manglikView.setError("Select preferred manglik status");
                    return;
                }else{
                    manglikView.setError(null);
                }

                if(connectionDetector.isConnectingToInternet()){
                    try {
                        String url = Config.get_url + "action=update_member_religious_preference" +
                                "&member_pref_mother_tongue=" + URLEncoder.encode(mother_tongue, "utf-8") +
                                "&member_pref_star=" + URLEncoder.encode(star, "utf-8") +
                                "&member_pref_manglik=" + URLEncoder.encode(manglik, "utf-8") +
                                "&member_id=" + dbHelper.getId();

                        saveTask=new SavePreferenceTask();
                        saveTask.execute(url);
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }else if(activityType.equals("professional_preference")){
                // Education and occupation are required; the income bounds are optional and are
                // filled in below.
                String education=educationView.getText().toString();
                String occupation=occupationView.getText().toString();
                String annual_income_from=annualIncomeFromInput.getText().toString();
                String annual_income_to=annualIncomeToInput.getText().toString();

                if(education.trim().length()<=0){
                    educationView.requestFocus();
                    educationView.setError("Select preferred education");
                    return;
                }else{
                    educationView.setError(null);
                }

                if(occupation.trim().length()<=0){
                    occupationView.requestFocus();
                    occupationView.setError("Select preferred occupation");
                    return;
                }else{
                    occupationView.setError(null);
                }

                // Trace with both boxes blank: income-from becomes "Any" here, so the next test
                // sees a non-empty from and sets the blank upper bound to "Above". With from "5"
                // and to "10" both are sent unchanged.
                if(annual_income_from.trim().length()<=0){
                    annual_income_from="Any";
                }

                if(annual_income_from.trim().length()<=0&&annual_income_to.trim().length()<=0){
                    annual_income_to="Any";
                }else if(annual_income_from.trim().length()>0&&annual_income_to.trim().length()<=0){
                    annual_income_to="Above";
                }

                if(connectionDetector.isConnectingToInternet()){
                    try {
                        String url = Config.get_url + "action=update_member_professional_preference" +
                                "&member_pref_education=" + URLEncoder.encode(education, "utf-8") +
                                "&member_pref_occupation=" + URLEncoder.encode(occupation, "utf-8") +
                                "&member_pref_annual_income_from=" + URLEncoder.encode(annual_income_from, "utf-8") +
                                "&member_pref_annual_income_to=" + URLEncoder.encode(annual_income_to, "utf-8") +
                                "&member_id=" + dbHelper.getId();

                        saveTask=new SavePreferenceTask();
                        saveTask.execute(url);
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }else if(activityType.equals("location_preference")){
                // Validation reads the display text, while the request sends the id fields. Text
                // such as "Any" from onCreate passes even when the matching ids are "".
                String country=countryView.getText().toString();
                String state=stateView.getText().toString();
                String city=cityView.getText().toString();
                String citizenship=citizenshipView.getText().toString();

                if(country.trim().length()<=0){
                    countryView.requestFocus();
                    countryView.setError("Select preferred countries");
                    return;
                }else{
                    countryView.setError(null);
                }

                if(state.trim().length()<=0){
                    stateView.requestFocus();
                    stateView.setError("Select preferred states");
                    return;
                }else{
                    stateView.setError(null);
                }

                if(city.trim().length()<=0){
                    cityView.requestFocus();
                    cityView.setError("Select preferred cities");
                    return;
                }else{
                    cityView.setError(null);
                }

                if(citizenship.trim().length()<=0){
                    citizenshipView.requestFocus();
                    citizenshipView.setError("Select preferred citizenship");
                    return;
                }else{
                    citizenshipView.setError(null);
                }

                if(connectionDetector.isConnectingToInternet()){
                    try {
                        // The id strings go out comma-joined, for example "3,7" encoded as
                        // "3%2C7". Residential status is the only field here sent as shown text.
                        String url = Config.get_url + "action=update_member_location_preference" +
                                "&member_pref_country=" + URLEncoder.encode(countryIds, "utf-8") +
                                "&member_pref_state=" + URLEncoder.encode(stateIds, "utf-8") +
                                "&member_pref_city=" + URLEncoder.encode(cityIds, "utf-8") +
                                "&member_pref_citizenship=" + URLEncoder.encode(citizenshipIds, "utf-8") +
                                "&member_pref_residential_status=" + URLEncoder.encode(residentialStatusView.getText().toString(), "utf-8") +
                                "&member_id=" + dbHelper.getId();

                        saveTask=new SavePreferenceTask();
                        saveTask.execute(url);
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }else if(activityType.equals("looking_for")){
                // Looking-for has no validation; an empty box is sent as an empty value.
                String looking_for=lookingForInput.getText().toString();

                if(connectionDetector.isConnectingToInternet()){
                    try {
                        String url = Config.get_url + "action=update_member_looking_for" +
                                "&member_pref_looking_for=" + URLEncoder.encode(looking_for, "utf-8") +
                                "&member_id=" + dbHelper.getId();

                        saveTask=new SavePreferenceTask();
                        saveTask.execute(url);
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the item from the list's current adapter, which may be the search-result adapter, so
     * the position matches the row the user actually saw.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        DialogOptionItem item=((DialogOptionAdapter)optionListView.getAdapter()).getItem(i);
        // Rows with an empty subtitle can't be picked. For example, the first age-from row has
        // subtitle "" (its "Select" label is in another field), so tapping it leaves the dialog
        // open.
        if(item.getOption_subtitle().length()<=0){
            return;
        }

        ((TextView)pendingClickedView).setText(""+item.getOption_subtitle());
        optionDialog.dismiss();

        // Clearing the search fires the text watcher, which restores the full adapter before the
        // next open.
        optionSearchInput.setText("");

        // Hides the keyboard the search box may have opened, using the clicked row's window token.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // A new age-from or height-from empties the matching "to" field. The save then blocks
        // until it is picked again, from a list rebuilt to start at the new lower bound.
        if(pendingClickedView==ageFromView){
            ageToView.setText("");
        } else if(pendingClickedView==heightFromView){
            // Stores the row id, not the text. Example: picking "5 ft 5 in" stores "17", which is
            // what the save sends.
            heightFromId=item.getOption_id();

            heightToView.setText("");
        } else if(pendingClickedView==heightToView){
            heightToId=item.getOption_id();
        }
    }

    /**
     * Fills every fixed option list by appending, so it must run once per activity. The ids and
     * headers set here decide what onItemClick, the search filters and the done icon can produce.
     */
    public void initLists(){
        //Initialize age from list
        ageFromOptions.add(new DialogOptionItem("0","Select",""));
        // Ages 18 to 49 inclusive, 32 rows, each using the age as both id and subtitle.
        for(int i=18;i<50;i++){
            ageFromOptions.add(new DialogOptionItem(""+i,"",""+i));
        }

        //Initialize height from list
        heightFromOptions.add(new DialogOptionItem("-1","","Any"));
        heightFromOptions.add(new DialogOptionItem("0","","4 ft"));
        heightFromOptions.add(new DialogOptionItem("1","","4 ft 1 in"));
        heightFromOptions.add(new DialogOptionItem("2","","4 ft 2 in"));
        heightFromOptions.add(new DialogOptionItem("3","","4 ft 3 in"));
        heightFromOptions.add(new DialogOptionItem("4","","4 ft 4 in"));
        heightFromOptions.add(new DialogOptionItem("5","","4 ft 5 in"));
        heightFromOptions.add(new DialogOptionItem("6","","4 ft 6 in"));
        heightFromOptions.add(new DialogOptionItem("7","","4 ft 7 in"));
        heightFromOptions.add(new DialogOptionItem("8","","4 ft 8 in"));
        heightFromOptions.add(new DialogOptionItem("9","","4 ft 9 in"));
        heightFromOptions.add(new DialogOptionItem("10","","4 ft 10 in"));
        heightFromOptions.add(new DialogOptionItem("11","","4 ft 11 in"));
        heightFromOptions.add(new DialogOptionItem("12","","5 ft"));
        heightFromOptions.add(new DialogOptionItem("13","","5 ft 1 in"));
        heightFromOptions.add(new DialogOptionItem("14","","5 ft 2 in"));
        heightFromOptions.add(new DialogOptionItem("15","","5 ft 3 in"));
        heightFromOptions.add(new DialogOptionItem("16","","5 ft 4 in"));
        heightFromOptions.add(new DialogOptionItem("17","","5 ft 5 in"));
        heightFromOptions.add(new DialogOptionItem("18","","5 ft 6 in"));
        heightFromOptions.add(new DialogOptionItem("19","","5 ft 7 in"));
        heightFromOptions.add(new DialogOptionItem("20","","5 ft 8 in"));
        heightFromOptions.add(new DialogOptionItem("21","","5 ft 9 in"));
        heightFromOptions.add(new DialogOptionItem("22","","5 ft 10 in"));
        heightFromOptions.add(new DialogOptionItem("23","","5 ft 11 in"));
        heightFromOptions.add(new DialogOptionItem("24","","6 ft"));
        heightFromOptions.add(new DialogOptionItem("25","","6 ft 1 in"));
        heightFromOptions.add(new DialogOptionItem("26","","6 ft 2 in"));
        heightFromOptions.add(new DialogOptionItem("27","","6 ft 3 in"));
        heightFromOptions.add(new DialogOptionItem("28","","6 ft 4 in"));
        heightFromOptions.add(new DialogOptionItem("29","","6 ft 5 in"));
        heightFromOptions.add(new DialogOptionItem("30","","6 ft 6 in"));
        heightFromOptions.add(new DialogOptionItem("31","","6 ft 7 in"));
        heightFromOptions.add(new DialogOptionItem("32","","6 ft 8 in"));
        heightFromOptions.add(new DialogOptionItem("33","","6 ft 9 in"));
        heightFromOptions.add(new DialogOptionItem("34","","6 ft 10 in"));
        heightFromOptions.add(new DialogOptionItem("35","","6 ft 11 in"));
        heightFromOptions.add(new DialogOptionItem("36","","7 ft"));

        //Initialize marital status list
        maritalStatusOptions.add(new DialogCheckableOptionItem("","","Any",false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("","","Never married",false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("","","Widowed",false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("","","Divorced",false));
        maritalStatusOptions.add(new DialogCheckableOptionItem("","","Awaiting divorce",false));

        //Initialize physical status list
        physicalStatusOptions.add(new DialogOptionItem("","","Any"));
        physicalStatusOptions.add(new DialogOptionItem("","","Normal"));
        physicalStatusOptions.add(new DialogOptionItem("","","Physically Challenged"));

        //Initialize eating habits list
        eatingHabitsOptions.add(new DialogCheckableOptionItem("","","Any",false));
        eatingHabitsOptions.add(new DialogCheckableOptionItem("","","Vegetarian",false));
        eatingHabitsOptions.add(new DialogCheckableOptionItem("","","Non-vegetarian",false));
        eatingHabitsOptions.add(new DialogCheckableOptionItem("","","Eggetarian",false));

        //Initialize drinking habits list
        drinkingHabitsOptions.add(new DialogCheckableOptionItem("","","Any",false));
        drinkingHabitsOptions.add(new DialogCheckableOptionItem("","","Non drinker",false));
        drinkingHabitsOptions.add(new DialogCheckableOptionItem("","","Light drinker",false));
        drinkingHabitsOptions.add(new DialogCheckableOptionItem("","","Regular drinker",false));

        //Initialize smoking habits list
        smokingHabitsOptions.add(new DialogCheckableOptionItem("","","Any",false));
        smokingHabitsOptions.add(new DialogCheckableOptionItem("","","Non smoker",false));
        smokingHabitsOptions.add(new DialogCheckableOptionItem("","","Light smoker",false));
        smokingHabitsOptions.add(new DialogCheckableOptionItem("","","Regular smoker",false));

        //Initialize religion list
        religionOptions.add(new DialogOptionItem("","","Hindu"));
        religionOptions.add(new DialogOptionItem("","","Muslim - Shia"));
        religionOptions.add(new DialogOptionItem("","","Muslim - Sunni"));
        religionOptions.add(new DialogOptionItem("","","Muslim - Others"));
        religionOptions.add(new DialogOptionItem("","","Christian"));
        religionOptions.add(new DialogOptionItem("","","Sikh"));
        religionOptions.add(new DialogOptionItem("","","Jain - Digambar"));
        religionOptions.add(new DialogOptionItem("","","Jain - Shwetambar"));
        religionOptions.add(new DialogOptionItem("","","Jain - Others"));
        religionOptions.add(new DialogOptionItem("","","Parsi"));
        religionOptions.add(new DialogOptionItem("","","Buddhist"));
        religionOptions.add(new DialogOptionItem("","","Jewish"));
        religionOptions.add(new DialogOptionItem("","","Inter-Religion"));

        //Initialize mother tongue list
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Any",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Bengali",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Gujrati",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Hindi",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Kannada",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Malayalam",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Marathi",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Marwari",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Oriya",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Punjabi",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Sindhi",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Tamil",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Telugu",false));
        motherTongueOptions.add(new DialogCheckableOptionItem("","","Urdu",false));

        //Initialize star list
        starOptions.add(new DialogCheckableOptionItem("","","Any",false));
        starOptions.add(new DialogCheckableOptionItem("","","Anuradha",false));
        starOptions.add(new DialogCheckableOptionItem("","","Ardra",false));
        starOptions.add(new DialogCheckableOptionItem("","","Ashlesha",false));
        starOptions.add(new DialogCheckableOptionItem("","","Ashwini",false));
        starOptions.add(new DialogCheckableOptionItem("","","Bharani",false));
        starOptions.add(new DialogCheckableOptionItem("","","Chitra",false));
        starOptions.add(new DialogCheckableOptionItem("","","Dhanista",false));
        starOptions.add(new DialogCheckableOptionItem("","","Hastha",false));
        starOptions.add(new DialogCheckableOptionItem("","","Jyesta",false));
        starOptions.add(new DialogCheckableOptionItem("","","Krithika",false));
        starOptions.add(new DialogCheckableOptionItem("","","Makha",false));
        starOptions.add(new DialogCheckableOptionItem("","","Moolam",false));
        starOptions.add(new DialogCheckableOptionItem("","","Mrigasira",false));
        starOptions.add(new DialogCheckableOptionItem("","","Poovabadrapada",false));
        starOptions.add(new DialogCheckableOptionItem("","","Poorvapalguni",false));
        starOptions.add(new DialogCheckableOptionItem("","","Poorvashada",false));
        starOptions.add(new DialogCheckableOptionItem("","","Punarvasu",false));
        starOptions.add(new DialogCheckableOptionItem("","","Pushya",false));
        starOptions.add(new DialogCheckableOptionItem("","","Revathi",false));
        starOptions.add(new DialogCheckableOptionItem("","","Rohini",false));
        starOptions.add(new DialogCheckableOptionItem("","","Shatataraka",false));
        starOptions.add(new DialogCheckableOptionItem("","","Shravan",false));
        starOptions.add(new DialogCheckableOptionItem("","","Swati",false));
        starOptions.add(new DialogCheckableOptionItem("","","Uttarbadrapada",false));
        starOptions.add(new DialogCheckableOptionItem("","","Uttarpalguni",false));
        starOptions.add(new DialogCheckableOptionItem("","","Uttarashada",false));
        starOptions.add(new DialogCheckableOptionItem("","","Vishaka",false));

        //Initialize manglik list
        manglikOptions.add(new DialogCheckableOptionItem("","","Any",false));
        manglikOptions.add(new DialogCheckableOptionItem("","","Yes",false));
        manglikOptions.add(new DialogCheckableOptionItem("","","No",false));

        //Initialize education list
        educationOptions.add(new DialogCheckableOptionItem("","","Any",false));

        // Rows with a title and an empty subtitle act as group headers in the education list. The
        // search filter drops them, since its subtitle test can't match a non-empty query.
        educationOptions.add(new DialogCheckableOptionItem("","BACHELORS - ENGINEERING / COMPUTERS / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Aeronautical Engineering",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Arch",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BCA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BE",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Plan",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Sc IT/ Computer Science",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Tech",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Bachelor Degree in Engineering / Computers",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.S.(Engineering)",false));

        educationOptions.add(new DialogCheckableOptionItem("","MASTERS - ENGINEERING / COMPUTERS / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Arch",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MCA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","ME",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Sc. IT / Computer Science",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.S.(Engg.)",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Tech",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BCA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","PGDCA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Masters Degree in Engineering / Computers",false));

        educationOptions.add(new DialogCheckableOptionItem("","BACHELORS - ARTS / SCIENCE / COMMERCE / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Aviation Degree",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.A.",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Com",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Ed",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BFA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BFT",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BLIS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.M.M",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Sc",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.S.W",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Phil",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Bachelor Degree in Arts / Science / Commerce",false));

        educationOptions.add(new DialogCheckableOptionItem("","MASTERS - ARTS / SCIENCE / COMMERCE / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.A.",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Com",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Ed",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MFA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MFT",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MLIS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Sc",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.S.W",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Phil",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Master Degree in Arts / Science / Commerce",false));

        educationOptions.add(new DialogCheckableOptionItem("","BACHELORS - MANAGEMENT / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BBA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BFM (Financial Management)",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BHM (Hotel Management)",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Bachelor Degree in Management",false));

        educationOptions.add(new DialogCheckableOptionItem("","MASTERS - MANAGEMENT / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MBA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MFM (Financial Management",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MHRM (Human Resource Management)",false));
        educationOptions.add(new DialogCheckableOptionItem("","","PGDM",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Master Degree in Management",false));

        educationOptions.add(new DialogCheckableOptionItem("","BACHELORS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.A.M.S",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BDS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BHMS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BPharm",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BPT",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BUMS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BVSc",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MBBS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.Sc. Nursing",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Bachelor Degree in Medicine",false));

        educationOptions.add(new DialogCheckableOptionItem("","MASTERS - MEDICINE - GENERAL / DENTAL / SURGEON / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MDS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MD / MS (Medical)",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.Pharm",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MPT",false));
        educationOptions.add(new DialogCheckableOptionItem("","","MVSc",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Master Degree in Medicine",false));

        educationOptions.add(new DialogCheckableOptionItem("","BACHELORS - LEGAL / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","BGL",false));
        educationOptions.add(new DialogCheckableOptionItem("","","B.L",false));
        educationOptions.add(new DialogCheckableOptionItem("","","LL.B",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Bachelor Degree in Legal",false));

        educationOptions.add(new DialogCheckableOptionItem("","MASTERS - LEGAL / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","LL.M",false));
        educationOptions.add(new DialogCheckableOptionItem("","","M.L",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Master Degree in Legal",false));

        educationOptions.add(new DialogCheckableOptionItem("","FINANCE - ICWAI / CA/ CS / CFA / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","CA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","CFA (Chartered Finance Analyst)",false));
        educationOptions.add(new DialogCheckableOptionItem("","","CS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","ICWA",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Degree in Finance",false));

        educationOptions.add(new DialogCheckableOptionItem("","SERVICE - IAS / IPS / IRS / IES / IFS / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","IAS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","IES",false));
        educationOptions.add(new DialogCheckableOptionItem("","","IFS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","IRS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","IPS",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other Degree in Service",false));

        educationOptions.add(new DialogCheckableOptionItem("","PHD","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Ph.D",false));

        educationOptions.add(new DialogCheckableOptionItem("","DIPLOMA / OTHERS","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Diploma",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Polytechnic",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Trade School",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Other in Diploma",false));

        educationOptions.add(new DialogCheckableOptionItem("","HIGHER SECONDARY / SECONDARY","",false));
        educationOptions.add(new DialogCheckableOptionItem("","","Higher Secondary School / High School",false));

        //Initialize occupation list
        occupationOptions.add(new DialogCheckableOptionItem("","","Any",false));
        occupationOptions.add(new DialogCheckableOptionItem("","ADMIN","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Manager",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Supervisor",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Officer",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Administrative Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Executive",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Executive",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Clerk",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Human Resources Professional",false));

        occupationOptions.add(new DialogCheckableOptionItem("","AGRICULTURE","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Agriculture & Farming Professional",false));

        occupationOptions.add(new DialogCheckableOptionItem("","AIRLINE","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Pilot",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Air Hostess",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Airline Professional",false));

        occupationOptions.add(new DialogCheckableOptionItem("","ARCHITECT & DESIGN","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Architect",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Interior Designer",false));

        occupationOptions.add(new DialogCheckableOptionItem("","BANKING & FINANCE","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Chartered Accountant",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Company Secretary",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Accounts/Finance Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Banking Service Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Auditor",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Financial Accountant",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Financial Analyst / Planning",false));

        occupationOptions.add(new DialogCheckableOptionItem("","BEAUTY & FASHION","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Fashion Designer",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Beautician",false));

        occupationOptions.add(new DialogCheckableOptionItem("","CIVIL SERVICES","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Civil Services (IAS/IPS/IRS/IES/IFS)",false));

        occupationOptions.add(new DialogCheckableOptionItem("","DEFENCE","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Army",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Navy",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Airforce",false));

        occupationOptions.add(new DialogCheckableOptionItem("","EDUCATION","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Professor / Lecturer",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Teaching / Academician",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Education Professional",false));

        occupationOptions.add(new DialogCheckableOptionItem("","HOSPITALITY","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Hotel / Hospitality Professional",false));

        occupationOptions.add(new DialogCheckableOptionItem("","IT & ENGINEERING","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Software Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Hardware Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Engineer - Non IT",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Designer",false));

        occupationOptions.add(new DialogCheckableOptionItem("","LEGAL","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Lawyer & Legal Professional",false));

        occupationOptions.add(new DialogCheckableOptionItem("","LAW ENFORCEMENT","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Law Enforcement Officer",false));

        occupationOptions.add(new DialogCheckableOptionItem("","MEDICAL","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Doctor",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Health Care Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Paramedical Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Nurse",false));

        occupationOptions.add(new DialogCheckableOptionItem("","MEDIA & ENTERTAINMENT","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Journalist",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Media Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Entertainment Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Advertising / PR Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Designer",false));

        occupationOptions.add(new DialogCheckableOptionItem("","MERCHANT NAVY","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Mariner / Merchant Navy",false));

        occupationOptions.add(new DialogCheckableOptionItem("","SCIENTIST","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Scientist / Researcher",false));

        occupationOptions.add(new DialogCheckableOptionItem("","TOP MANAGEMENT","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","CXO / President, Director, Chairman",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Business Analyst",false));

        occupationOptions.add(new DialogCheckableOptionItem("","OTHERS","",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Consultant",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Customer Care Professional",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Social Worker",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Sportsman",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Technician",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Arts & Craftsman",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Student",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Librarian",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Business Owner / Entrepreneur",false));
        occupationOptions.add(new DialogCheckableOptionItem("","","Not Working",false));

        //Initialize residential status list
        residentialStatusOptions.add(new DialogCheckableOptionItem("","","Any",false));
        residentialStatusOptions.add(new DialogCheckableOptionItem("","","Permanent Resident",false));
        residentialStatusOptions.add(new DialogCheckableOptionItem("","","Work Permit",false));
        residentialStatusOptions.add(new DialogCheckableOptionItem("","","Student Visa",false));
        residentialStatusOptions.add(new DialogCheckableOptionItem("","","Temporary Visa",false));
    }

    /**
     * Turns the comma-separated text shown in each multi-choice view back into check marks. It
     * splits on ",", trims each part and matches it case-insensitively against item subtitles.
     * Example: "Vegetarian, Eggetarian" checks those two eating-habit rows.
     */
    public void updateUI(){
        //Selected Marital Status
        String[] marital_status_split=maritalStatusView.getText().toString().split(",");
        if(marital_status_split.length>0){
            for(int i=0;i<marital_status_split.length;i++){
                for(int j=0;j<maritalStatusOptions.size();j++){
                    DialogCheckableOptionItem item=maritalStatusOptions.get(j);
                    // A part matches every item with the same trimmed subtitle, so duplicate names
                    // are all checked and text with no match checks nothing.
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+marital_status_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Eating Habits
        String[] selected_eating_habits_split=eatingHabitsView.getText().toString().split(",");
        if(selected_eating_habits_split.length>0){
            for(int i=0;i<selected_eating_habits_split.length;i++){
                for(int j=0;j<eatingHabitsOptions.size();j++){
                    DialogCheckableOptionItem item=eatingHabitsOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_eating_habits_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Drinking Habits
        String[] selected_drinking_habits_split=drinkingHabitsView.getText().toString().split(",");
        if(selected_drinking_habits_split.length>0){
            for(int i=0;i<selected_drinking_habits_split.length;i++){
                for(int j=0;j<drinkingHabitsOptions.size();j++){
                    DialogCheckableOptionItem item=drinkingHabitsOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_drinking_habits_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Smoking Habits
        String[] selected_smoking_habits_split=smokingHabitsView.getText().toString().split(",");
        if(selected_smoking_habits_split.length>0){
            for(int i=0;i<selected_smoking_habits_split.length;i++){
                for(int j=0;j<smokingHabitsOptions.size();j++){
                    DialogCheckableOptionItem item=smokingHabitsOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_smoking_habits_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Mother Tongue
        String[] selected_mother_tongue_split=motherTongueView.getText().toString().split(",");
        if(selected_mother_tongue_split.length>0){
            for(int i=0;i<selected_mother_tongue_split.length;i++){
                for(int j=0;j<motherTongueOptions.size();j++){
                    DialogCheckableOptionItem item=motherTongueOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_mother_tongue_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //selected stars
        String[] selected_star_split=starView.getText().toString().split(",");
        if(selected_star_split.length>0){
            for(int i=0;i<selected_star_split.length;i++){
                for(int j=0;j<starOptions.size();j++){
                    DialogCheckableOptionItem item=starOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_star_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Manglik Status
        String[] selected_manglik_status_split=manglikView.getText().toString().split(",");
        if(selected_manglik_status_split.length>0){
            for(int i=0;i<selected_manglik_status_split.length;i++){
                for(int j=0;j<manglikOptions.size();j++){
                    DialogCheckableOptionItem item=manglikOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_manglik_status_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Education
        String[] selected_education_split=educationView.getText().toString().split(",");
        if(selected_education_split.length>0){
            for(int i=0;i<selected_education_split.length;i++){
                for(int j=0;j<educationOptions.size();j++){
                    DialogCheckableOptionItem item=educationOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_education_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Occupation
        String[] selected_occupation_split=occupationView.getText().toString().split(",");
        if(selected_occupation_split.length>0){
            for(int i=0;i<selected_occupation_split.length;i++){
                for(int j=0;j<occupationOptions.size();j++){
                    DialogCheckableOptionItem item=occupationOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_occupation_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }

        //Selected Residential Status
        String[] selected_residential_status_split=residentialStatusView.getText().toString().split(",");
        if(selected_residential_status_split.length>0){
            for(int i=0;i<selected_residential_status_split.length;i++){
                for(int j=0;j<residentialStatusOptions.size();j++){
                    DialogCheckableOptionItem item=residentialStatusOptions.get(j);
                    if(item.getOption_subtitle().trim().equalsIgnoreCase(""+selected_residential_status_split[i].trim())){
                        item.setOption_checked(true);
                    }
                }

            }
        }
    }

    //Saves the edited preference details on the server
    class SavePreferenceTask extends AsyncTask<String,Void,String> {
        /**
         * Created in onPreExecute and dismissed in handleResult, so it covers the whole request.
         */
        Dialog progressDialog;


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before the request
            // starts.
            super.onPreExecute();

            //This function is responsible for showing progress dialog
            progressDialog=new Dialog(EditPreferenceActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);

            //Set progress dialog text messages
            TextView textMessageView=(TextView)progressDialog.findViewById(R.id.tvTextMessage);
            textMessageView.setText("Saving preference details");

            //Do not close on outside touch; cancelling the dialog cancels the request
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling with back calls cancel(true) on the running task. AsyncTask then calls
            // onCancelled instead of onPostExecute, so no result toast appears and the activity
            // stays open.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    saveTask.cancel(true);
                }
            });

            //Show progress dialog
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the URL built by the save branch is params[0].
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Delegates to handleResult, which runs on the UI thread with the raw response body.
            handleResult(result);
        }

        protected String doRequest(String... params) {
            // The response is used as returned. A null or blank result is treated in handleResult
            // as "no response".
            return jsonParser.doGetRequest(params[0]);
        }

        /**
         * The progress dialog is dismissed first, so it closes on every outcome, including bad
         * JSON.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // A null or whitespace-only response shows the connection message and leaves the
            // activity open for another try.
            if(result!=null&&result.trim().length()>0){
                try{
                    JSONObject jsonObject=new JSONObject(result);
                    String save_result=jsonObject.getString("result");
                    // Only a "true" result closes the activity with RESULT_OK. Any other result
                    // leaves the editor open with a message; bad JSON leaves it open with none.
                    if(save_result.equals("true")){
                        Toast.makeText(EditPreferenceActivity.this,"Preference details successfully updated",Toast.LENGTH_SHORT).show();

                        //Pass data back to previous activity and stop activity
                        Intent intent=new Intent();
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }else{
                        Toast.makeText(EditPreferenceActivity.this,"Failed to update preference details, Please check entered data",Toast.LENGTH_SHORT).show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(EditPreferenceActivity.this,"No response from server, Please check your internet connection",Toast.LENGTH_SHORT).show();
            }

        }
    }

    //Loads the cities of the selected states into the city options
    class CityLoadTask extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // Worker-thread fetch of the cities for the state ids in the URL.
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String doRequest(String... params){
            return jsonParser.doGetRequest(params[0]);
        }

        /**
         * Runs on the UI thread. On result "true" it appends an "Any" row with id "0" plus one row
         * per city to cityOptions, checks rows whose ids appear in cityIds, and refreshes
         * checkableAdapter. On any other result it clears the city level and closes the dialog.
         */
        protected void handleResult(String s){
            super.onPostExecute(s);

            if(s!=null&&s.trim().length()>0){
                try{
                    JSONObject jsonObject=new JSONObject(s);
                    String result=jsonObject.getString("result");
                    if(result.equals("true")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");

                        // cityIds is split on "," and each part trimmed before comparing. Example:
                        // "4, 9" checks the rows with ids 4 and 9. An id "0" in cityIds would
                        // check the "Any" row.
                        String[] selected_city_ids_split=cityIds.split(",");
                        if(selected_city_ids_split.length>0){
                            // The "Any" row carries id "0", so a checked "Any" adds "0" to cityIds
                            // through the done icon.
                            cityOptions.add(new DialogCheckableOptionItem("0","","Any",false));
                        }else{
                            cityOptions.add(new DialogCheckableOptionItem("0","","Any",true));
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String cityId = jobj.getString("city_id");
                            String cityName = jobj.getString("city_name");

                            // Rows are appended, not replaced. onClick starts this task only when
                            // cityOptions is empty, so each successful load starts from an empty
                            // list.
                            cityOptions.add(new DialogCheckableOptionItem(cityId,"",cityName,false));
                        }

                        //Check the previously selected cities
                        for(int i=0;i<cityOptions.size();i++){
                            // The inner loop stops at the first matching id, so each row is
                            // checked at most once.
                            DialogCheckableOptionItem item=cityOptions.get(i);
                            String option_id=item.getOption_id();
                            if(selected_city_ids_split.length>0){
                                for(int j=0;j<selected_city_ids_split.length;j++){
                                    if((""+selected_city_ids_split[j]).trim().equalsIgnoreCase(""+option_id)){
                                        item.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // Refreshes whatever adapter checkableAdapter holds now. It is the one
                        // over cityOptions as long as the city dialog is still the last one
                        // opened.
                        checkableAdapter.notifyDataSetChanged();
                    }else{
                        // Leaves the city level empty, both list and text, so the save blocks on
                        // cities and the next tap fetches again.
                        cityOptions.clear();

                        //Update ui display
                        checkableDialog.dismiss();
                        cityView.setText("");
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Loads the states of the selected countries into the state options
    class StateLoadTask extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // Worker-thread fetch of the states for the country ids in the URL.
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String doRequest(String... params){
            return jsonParser.doGetRequest(params[0]);
        }

        /**
         * Same flow as the city load but for stateOptions and stateIds. A result other than "true"
         * clears both states and cities, since cities depend on the chosen states.
         */
        protected void handleResult(String s){
            super.onPostExecute(s);

            if(s!=null&&s.trim().length()>0){
                try{
                    JSONObject jsonObject=new JSONObject(s);
                    String result=jsonObject.getString("result");
                    if(result.equals("true")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");

                        // Example: stateIds "12,15" checks the rows with ids 12 and 15. Parts are
                        // trimmed, so spaces after commas still match.
                        String[] selected_state_ids_split=stateIds.split(",");
                        if(selected_state_ids_split.length>0){
                            stateOptions.add(new DialogCheckableOptionItem("0","","Any",false));
                        }else{
                            stateOptions.add(new DialogCheckableOptionItem("0","","Any",true));
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String stateId = jobj.getString("state_id");
                            String stateName = jobj.getString("state_name");

                            // Appended after the "Any" row with id "0", in the order the server
                            // returns them.
                            stateOptions.add(new DialogCheckableOptionItem(stateId,"",stateName,false));
                        }

                        //Check the previously selected states
                        for(int i=0;i<stateOptions.size();i++){
                            DialogCheckableOptionItem item=stateOptions.get(i);
                            String option_id=item.getOption_id();
                            if(selected_state_ids_split.length>0){
                                for(int j=0;j<selected_state_ids_split.length;j++){
                                    if((""+selected_state_ids_split[j]).trim().equalsIgnoreCase(""+option_id)){
                                        item.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // Refreshes the current checkable adapter so rows loaded while the state
                        // dialog is open appear without reopening it.
                        checkableAdapter.notifyDataSetChanged();
                    }else{
                        // Clearing cities too keeps the levels consistent: no city list survives a
                        // failed state load.
                        stateOptions.clear();
                        cityOptions.clear();

                        //Update ui display
                        checkableDialog.dismiss();
                        stateView.setText("");
                        cityView.setText("");
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Loads all countries into the country and citizenship options
    class CountryLoadTask extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // Worker-thread fetch of the full country list; the URL carries no ids.
            return doRequest(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        protected String doRequest(String... params){
            return jsonParser.doGetRequest(params[0]);
        }

        /**
         * One response fills two lists: each country becomes a row in countryOptions and a
         * separate row in citizenshipOptions. Checks come from countryIds and citizenshipIds
         * respectively. There is no failure branch, so a non-"true" result leaves both lists empty
         * and countriesToLoad allows a retry.
         */
        protected void handleResult(String s){
            super.onPostExecute(s);

            if(s!=null&&s.trim().length()>0){
                try{
                    JSONObject jsonObject=new JSONObject(s);
                    String result=jsonObject.getString("result");
                    if(result.equals("true")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");

                        //Select the selected countries
                        String[] selected_country_ids_split=countryIds.split(",");
                        // The two id strings are split separately because a country can be chosen
                        // for location without being chosen for citizenship, and the other way
                        // round.
                        String[] selected_citizenship_ids_split=citizenshipIds.split(",");

                        // Each list gets its own "Any" row with id "0" before the countries.
                        if(selected_country_ids_split.length>0){
                            countryOptions.add(new DialogCheckableOptionItem("0","","Any",false));
                        }else{
                            countryOptions.add(new DialogCheckableOptionItem("0","","Any",true));
                        }

                        if(selected_citizenship_ids_split.length>0){
                            citizenshipOptions.add(new DialogCheckableOptionItem("0","","Any",false));
                        }else{
                            citizenshipOptions.add(new DialogCheckableOptionItem("0","","Any",true));
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String countryId = jobj.getString("country_id");
                            String countryName = jobj.getString("country_name");

                            // Two separate items per country, so checking a country in one dialog
                            // doesn't check it in the other.
                            countryOptions.add(new DialogCheckableOptionItem(countryId,"",countryName,false));
                            citizenshipOptions.add(new DialogCheckableOptionItem(countryId,"",countryName,false));
                        }

                        //Check the previously selected countries
                        for(int i=0;i<countryOptions.size();i++){
                            // Example: countryIds "3,7" checks the country rows with ids 3 and 7,
                            // and leaves citizenship rows alone unless citizenshipIds also lists
                            // them.
                            DialogCheckableOptionItem item=countryOptions.get(i);
                            String option_id=item.getOption_id();
                            if(selected_country_ids_split.length>0){
                                for(int j=0;j<selected_country_ids_split.length;j++){
                                    if((""+selected_country_ids_split[j]).trim().equalsIgnoreCase(""+option_id)){
                                        item.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        //Check the previously selected citizenship countries
                        for(int i=0;i<citizenshipOptions.size();i++){
                            DialogCheckableOptionItem item=citizenshipOptions.get(i);
                            String option_id=item.getOption_id();
                            if(selected_citizenship_ids_split.length>0){
                                for(int j=0;j<selected_citizenship_ids_split.length;j++){
                                    if((""+selected_citizenship_ids_split[j]).trim().equalsIgnoreCase(""+option_id)){
                                        item.setOption_checked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // Refreshes only the adapter in checkableAdapter, which is over whichever
                        // of the two lists was opened last. The other list shows its rows the next
                        // time its dialog builds a new adapter.
                        checkableAdapter.notifyDataSetChanged();
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
