/*
 * Shows another member's profile. onCreate fills a few fields from the launching Intent, then
 * ProfileDetailsTask fetches the full record, stores every value in fields and renders it, hiding
 * rows whose data is blank or does not apply. Contact details, calling and chat stay locked until
 * callStatus and chatStatus become "true". That happens through the profile response,
 * UnlockContactTask spending credit points, or the result of PackagesActivity. The unlock button
 * either replays a locally stored payment through AddTransactionTask or fetches the viewer's
 * balance and opens the credit dialog. Purchases reach handlePurchase from onPurchasesUpdated or
 * the onResume query; it consumes them, records them in DBHelper and reports them to the server.
 */
package com.pp.rajputmatrimony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for every tappable view, including the credit dialog's buttons,
 * and as the purchase listener the billing client reports to, so onClick and onPurchasesUpdated
 * both run on this instance.
 */
public class MemberProfileDetailsActivity extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {

    ImageView profileImage;

    /**
     * Value views are filled first from the launching Intent and then overwritten by
     * ProfileDetailsTask. The three action labels at the front only change their left-hand icon to
     * show shortlist, call and chat state.
     */
    TextView shortlistText, callNowText, chatNowText, aboutText, nameText, genderText, ageText, heightText, weightText,
            maritalStatusText, childrenText, childrenLivingWithText, motherTongueText, physicalStatusText,
            bodyTypeText, complexionText, profileCreatedByText, eatingHabitsText, drinkingHabitsText,
            smokingHabitsText, mobileText, chatStatusText, mailText, dobText, religionText, sistersText,
            sistersMarriedText, ancestralOriginText, aboutFamilyText, prefAgeText, prefHeightText,
            prefMaritalStatusText, prefMotherTongueText, prefPhysicalStatusText, prefEatingHabitsText,
            prefSmokingHabitsText, prefDrinkingHabitsText, prefReligionText, prefCasteText, prefStarText,
            prefGothramText, prefManglikText, prefEducationText, prefOccupationText, prefAnnualIncomeText,
            prefCountryText, prefStateText, prefCityText, prefCitizenshipText, prefResidentialStatusText,
            prefLookingForText, casteText, subcasteText, gothramText, starText, raasiText, zodiacText,
            doshamText, educationCategoryText, collegeInstitutionText, educationDetailsText, occupationText,
            occupationDetailsText, employedInText, annualIncomeText, countryText, stateText, cityText,
            citizenshipText, residentialStatusText, familyValuesText, familyTypeText, familyStatusText,
            fathersOccupationText, mothersOccupationText, brothersText, brothersMarriedText;

    /**
     * profileDetailsTask is kept in a field so the progress dialog's cancel listener can reach it.
     * creditPointsTask is replaced each time the balance is requested.
     */
    AsyncTask<String, Void, String> profileDetailsTask, creditPointsTask;

    /**
     * Raw values from the profile response. Several pairs hold a raw value and a separate display
     * name (caste and casteName, country and countryName, state and stateName, city and cityName);
     * the raw value is compared and the name is shown.
     */
    String religion, caste, casteName, subcaste, gothram, star, raasi, zodiac, dosham, doshamDetails, education, collegeInstitution, educationDetails,
            occupation, occupationDetails, employedIn, annualIncome, city, cityName, state, stateName, country, countryName,
            citizenship, citizenshipCountry, residentialStatus;

    /**
     * Built once in onCreate and reused. CreditPointsTask shows it, and each of its button
     * handlers dismisses it.
     */
    Dialog creditPointsDialog;
    TextView alertMessageText;
    Button consumePointsButton, upgradeAccountButton;

    /**
     * memberId comes from the Intent. The rest, including mobile, email and dob (epoch
     * milliseconds as text), are set only when ProfileDetailsTask succeeds and stay null until
     * then.
     */
    String memberId, memberAbout, profileFor, memberName, mobile, email, dob,
            height, heightDetails, weight, weightDetails, maritalStatus, children, childrenLivingWith, gender,
            motherTongue, physicalStatus, bodyType, complexion, eatingHabits, drinkingHabits,
            smokingHabits;

    AsyncTask<String, Void, String> unlockTask;

    /**
     * shortlistStatus, callStatus and chatStatus hold text compared with "true". callStatus and
     * chatStatus gate dialing, mailing and chatting in onClick, and UnlockContactTask and
     * onActivityResult can change them later.
     */
    String prefStar, prefGothram, prefManglik, prefEducation, prefOccupation, prefAnnualIncomeFrom,
            prefAnnualIncomeTo, prefCountry, prefState, prefCity, prefCitizenship, prefResidentialStatus,
            prefLookingFor, shortlistStatus, callStatus, chatStatus;

    /**
     * Created only on the online path of onCreate; onResume and handlePurchase use it.
     */
    BillingClient billingClient;
    /**
     * Request body for the purchase report. handlePurchase fills two keys on the main thread and
     * PaymentSuccessTask adds the rest in the background. Because the map is a field, every
     * purchase reuses and overwrites the same entries.
     */
    HashMap<String, String> paymentParams = new HashMap<>();

    String familyValues, familyType, familyStatus, fathersOccupation, mothersOccupation,
            brothers, brothersMarried, sisters, sistersMarried, ancestralOrigin, ancestralOriginDetails, aboutFamily,
            prefAgeFrom, prefAgeTo, prefHeightFrom, prefHeightFromDetails, prefHeightTo, prefHeightToDetails, prefMaritalStatus,
            prefMotherTongue, prefPhysicalStatus, prefEatingHabits, prefSmokingHabits, prefDrinkingHabits, prefReligion,
            prefCaste;

    /**
     * Holds whichever payment task was started last: AddTransactionTask from the unlock button or
     * PaymentSuccessTask from handlePurchase.
     */
    AsyncTask<String, Void, String> paymentTask;

    /**
     * One parser is shared by every task. Its requests run in doInBackground, and each task checks
     * the returned string for null or blank before parsing.
     */
    JSONParser jsonParser = new JSONParser();
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;
    ImageLoader imageLoader;

    Button unlockContactButton;

    /**
     * Row containers shown or hidden according to the profile data. contactDetailsLayout holds the
     * unlock prompt and is hidden once the contact details are visible.
     */
    LinearLayout shortlistLayout, callNowLayout, chatNowLayout, contactDetailsLayout, weightLayout, childrenLayout, childrenLivingWithLayout,
            bodyTypeLayout, complexionLayout, zodiacLayout, collegeInstitutionLayout, occupationDetailsLayout, employedInLayout, annualIncomeLayout,
            residentialStatusLayout, brothersLayout, sistersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE treats the window content as secure, so screenshots of this screen are
        // blocked and it is not shown on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_member_profile_details);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, which
        // enables the up arrow on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profileImage = (ImageView) findViewById(R.id.ivMemberProfile);

        shortlistLayout = (LinearLayout) findViewById(R.id.llShortlist);
        callNowLayout = (LinearLayout) findViewById(R.id.llCallNow);
        chatNowLayout = (LinearLayout) findViewById(R.id.llChatNow);

        shortlistText = (TextView) findViewById(R.id.tvShortlist);
        callNowText = (TextView) findViewById(R.id.tvCallNow);
        chatNowText = (TextView) findViewById(R.id.tvChatNow);
        aboutText = (TextView) findViewById(R.id.tvMemberAbout);
        nameText = (TextView) findViewById(R.id.tvMemberName);
        genderText = (TextView) findViewById(R.id.tvMemberGender);
        ageText = (TextView) findViewById(R.id.tvMemberAge);
        heightText = (TextView) findViewById(R.id.tvMemberHeight);
        weightLayout = (LinearLayout) findViewById(R.id.llWeight);
        weightText = (TextView) findViewById(R.id.tvMemberWeight);
        maritalStatusText = (TextView) findViewById(R.id.tvMemberMaritalStatus);
        childrenLayout = (LinearLayout) findViewById(R.id.llChildren);
        childrenLivingWithLayout = (LinearLayout) findViewById(R.id.llChildrenLivingWith);
        childrenText = (TextView) findViewById(R.id.tvMemberChildren);
        childrenLivingWithText = (TextView) findViewById(R.id.tvMemberChildrenLivingWith);
        motherTongueText = (TextView) findViewById(R.id.tvMemberMotherTongue);
        physicalStatusText = (TextView) findViewById(R.id.tvMemberPhysicalStatus);
        bodyTypeLayout = (LinearLayout) findViewById(R.id.llBodyType);
        bodyTypeText = (TextView) findViewById(R.id.tvMemberBodyType);
        complexionLayout = (LinearLayout) findViewById(R.id.llComplexion);
        complexionText = (TextView) findViewById(R.id.tvMemberComplexion);
        profileCreatedByText = (TextView) findViewById(R.id.tvMemberProfileCreatedBy);
        eatingHabitsText = (TextView) findViewById(R.id.tvMemberEatingHabits);
        drinkingHabitsText = (TextView) findViewById(R.id.tvMemberDrinkingHabits);
        smokingHabitsText = (TextView) findViewById(R.id.tvMemberSmokingHabits);
        mobileText = (TextView) findViewById(R.id.tvMemberMobile);
        chatStatusText = (TextView) findViewById(R.id.tvMemberChatStatus);
        mailText = (TextView) findViewById(R.id.tvMemberMail);
        dobText = (TextView) findViewById(R.id.tvMemberDob);
        contactDetailsLayout = (LinearLayout) findViewById(R.id.llContactDetails);
        unlockContactButton = (Button) findViewById(R.id.btnUnlockContact);

        religionText = (TextView) findViewById(R.id.tvMemberReligion);
        casteText = (TextView) findViewById(R.id.tvMemberCaste);
        subcasteText = (TextView) findViewById(R.id.tvMemberSubcaste);
        gothramText = (TextView) findViewById(R.id.tvMemberGothram);
        starText = (TextView) findViewById(R.id.tvMemberStar);
        raasiText = (TextView) findViewById(R.id.tvMemberRaasi);
        zodiacLayout = (LinearLayout) findViewById(R.id.llZodiac);
        zodiacText = (TextView) findViewById(R.id.tvMemberZodiac);
        doshamText = (TextView) findViewById(R.id.tvMemberDosham);
        educationCategoryText = (TextView) findViewById(R.id.tvMemberEducationCategory);
        collegeInstitutionLayout = (LinearLayout) findViewById(R.id.llCollegeInstitution);
        collegeInstitutionText = (TextView) findViewById(R.id.tvMemberCollegeInstitution);
        educationDetailsText = (TextView) findViewById(R.id.tvMemberEducationDetails);
        occupationText = (TextView) findViewById(R.id.tvMemberOccupation);
        occupationDetailsText = (TextView) findViewById(R.id.tvMemberOccupationDetails);
        occupationDetailsLayout = (LinearLayout) findViewById(R.id.llOccupationDetails);
        employedInLayout = (LinearLayout) findViewById(R.id.llEmployedIn);
        employedInText = (TextView) findViewById(R.id.tvMemberEmployedIn);
        annualIncomeLayout = (LinearLayout) findViewById(R.id.llAnnualIncome);
        annualIncomeText = (TextView) findViewById(R.id.tvMemberAnnualIncome);
        countryText = (TextView) findViewById(R.id.tvMemberCountry);
        stateText = (TextView) findViewById(R.id.tvMemberState);
        cityText = (TextView) findViewById(R.id.tvMemberCity);
        citizenshipText = (TextView) findViewById(R.id.tvMemberCitizenship);
        residentialStatusLayout = (LinearLayout) findViewById(R.id.llResidentialStatus);
        residentialStatusText = (TextView) findViewById(R.id.tvMemberResidentialStatus);

        familyValuesText = (TextView) findViewById(R.id.tvMemberFamilyValues);
        familyTypeText = (TextView) findViewById(R.id.tvMemberFamilyType);
        familyStatusText = (TextView) findViewById(R.id.tvMemberFamilyStatus);
        fathersOccupationText = (TextView) findViewById(R.id.tvMemberFathersOccupation);
        mothersOccupationText = (TextView) findViewById(R.id.tvMemberMothersOccupation);
        brothersLayout = (LinearLayout) findViewById(R.id.llMemberBrothers);
        brothersText = (TextView) findViewById(R.id.tvMemberBrothers);
        brothersMarriedText = (TextView) findViewById(R.id.tvMemberBrothersMarried);
        sistersLayout = (LinearLayout) findViewById(R.id.llMemberSisters);
        sistersText = (TextView) findViewById(R.id.tvMemberSisters);
        sistersMarriedText = (TextView) findViewById(R.id.tvMemberSistersMarried);

        brothersText = (TextView) findViewById(R.id.tvMemberBrothers);
        brothersMarriedText = (TextView) findViewById(R.id.tvMemberBrothersMarried);
        sistersText = (TextView) findViewById(R.id.tvMemberSisters);
        sistersMarriedText = (TextView) findViewById(R.id.tvMemberSistersMarried);
        ancestralOriginText = (TextView) findViewById(R.id.tvMemberAncestralOrigin);
        aboutFamilyText = (TextView) findViewById(R.id.tvMemberAboutFamily);

        prefAgeText = (TextView) findViewById(R.id.tvMemberPrefAge);
        prefHeightText = (TextView) findViewById(R.id.tvMemberPrefHeight);
        prefMaritalStatusText = (TextView) findViewById(R.id.tvMemberPrefMaritalStatus);
        prefMotherTongueText = (TextView) findViewById(R.id.tvMemberPrefMotherTongue);
        prefPhysicalStatusText = (TextView) findViewById(R.id.tvMemberPrefPhysicalStatus);
        prefEatingHabitsText = (TextView) findViewById(R.id.tvMemberPrefEatingHabits);
        prefSmokingHabitsText = (TextView) findViewById(R.id.tvMemberPrefSmokingHabits);
        prefDrinkingHabitsText = (TextView) findViewById(R.id.tvMemberPrefDrinkingHabits);
        prefReligionText = (TextView) findViewById(R.id.tvMemberPrefReligion);
        prefCasteText = (TextView) findViewById(R.id.tvMemberPrefCaste);
        prefStarText = (TextView) findViewById(R.id.tvMemberPrefStar);
        prefGothramText = (TextView) findViewById(R.id.tvMemberPrefGothram);
        prefManglikText = (TextView) findViewById(R.id.tvMemberPrefManglik);
        prefEducationText = (TextView) findViewById(R.id.tvMemberPrefEducation);
        prefOccupationText = (TextView) findViewById(R.id.tvMemberPrefOccupation);
        prefAnnualIncomeText = (TextView) findViewById(R.id.tvMemberPrefAnnualIncome);
        prefCountryText = (TextView) findViewById(R.id.tvMemberPrefCountry);
        prefStateText = (TextView) findViewById(R.id.tvMemberPrefState);
        prefCityText = (TextView) findViewById(R.id.tvMemberPrefCity);
        prefCitizenshipText = (TextView) findViewById(R.id.tvMemberPrefCitizenship);
        prefResidentialStatusText = (TextView) findViewById(R.id.tvMemberPrefResidentialStatus);
        prefLookingForText = (TextView) findViewById(R.id.tvMemberPrefLookingFor);

        // The launching screen passes summary values so the page shows something before the
        // network response arrives. Only member_id is kept in a field and used in requests.
        Intent intent = getIntent();
        memberId = intent.getStringExtra("member_id");

        String name = intent.getStringExtra("member_name");
        String dob = intent.getStringExtra("member_dob");
        String height = intent.getStringExtra("member_height");
        String education = intent.getStringExtra("member_education");
        String occupation = intent.getStringExtra("member_occupation");
        String religion = intent.getStringExtra("member_religion");
        String caste = intent.getStringExtra("member_caste");
        String subcaste = intent.getStringExtra("member_subcaste");
        String city = intent.getStringExtra("member_city");
        String state = intent.getStringExtra("member_state");
        String country = intent.getStringExtra("member_country");
        String photo = intent.getStringExtra("member_profile_photo");

        // Concatenating with "" makes the argument a String, so a missing extra is shown as the
        // text null. Every setText below uses the same pattern.
        setTitle(name + "");

        // member_dob must hold epoch milliseconds as a decimal string. A missing or non-numeric
        // value makes parseLong throw NumberFormatException before any view is filled.
        long dobMillis = Long.parseLong(dob);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dobMillis);

        nameText.setText(name + "");
        // The first element of the array returned by Config.calculateAge is shown, followed by "
        // Yrs".
        ageText.setText(Config.calculateAge(new Date(calendar.getTimeInMillis()))[0] + " Yrs");
        heightText.setText(height + "");
        educationCategoryText.setText(education + "");
        occupationText.setText(occupation + "");
        religionText.setText(religion + "");
        casteText.setText(caste + "");
        subcasteText.setText(subcaste + "");
        countryText.setText(country + "");
        stateText.setText(state + "");
        cityText.setText(city + "");

        imageLoader = new ImageLoader(this);
        connectionDetector = new ConnectionDetector(this);
        dbHelper = new DBHelper(this);

        // Everything that needs the network is set up only in this branch: the request, listeners,
        // the credit dialog, the ad and the billing client. Without a connection the screen shows
        // a toast and closes.
        if (connectionDetector.isConnectingToInternet()) {
            try {
                // Both ids are URL-encoded as UTF-8. The signed-in viewer's id from dbHelper is
                // sent as my_id alongside the viewed member's id.
                String url = Config.get_url + "action=get_profile_details&member_id=" + URLEncoder.encode(memberId, "utf-8") + "&my_id=" + URLEncoder.encode(dbHelper.getId(), "utf-8");
                profileDetailsTask = new ProfileDetailsTask();
                profileDetailsTask.execute(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Shows the photo path passed in the Intent. ProfileDetailsTask later replaces it with
            // the first photo in the response.
            imageLoader.DisplayImage(Config.media_url + photo, profileImage);

            profileImage.setOnClickListener(this);
            shortlistLayout.setOnClickListener(this);
            callNowLayout.setOnClickListener(this);
            chatNowLayout.setOnClickListener(this);
            mobileText.setOnClickListener(this);
            chatStatusText.setOnClickListener(this);
            mailText.setOnClickListener(this);
            unlockContactButton.setOnClickListener(this);

            creditPointsDialog = new Dialog(this);
            creditPointsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            creditPointsDialog.setContentView(R.layout.dialog_credit_points_alert);
            // Touches outside do not close the credit dialog, so it closes through its buttons or
            // the back key.
            creditPointsDialog.setCanceledOnTouchOutside(false);

            alertMessageText = (TextView) creditPointsDialog.findViewById(R.id.tvAlertMessage);
            consumePointsButton = (Button) creditPointsDialog.findViewById(R.id.btnConsumePoints);
            upgradeAccountButton = (Button) creditPointsDialog.findViewById(R.id.btnUpgradeAccount);

            consumePointsButton.setOnClickListener(this);
            upgradeAccountButton.setOnClickListener(this);

            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // enablePendingPurchases lets purchases arrive in the PENDING state. handlePurchase
            // only reports that state with a toast and grants nothing for it.
            billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
            // Returning here skips the toast and finish below, which form the offline path.
            return;
        }

        // Offline path: nothing has been started, and the screen closes after the message.
        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onClick(View view) {

        // Dispatches by comparing the clicked view with stored references. Each branch that needs
        // the network checks the connection first and otherwise shows a toast.
        if (view == profileImage) {

            Intent intent = new Intent(MemberProfileDetailsActivity.this, MemberProfilePhotosActivity.class);
            intent.putExtra("member_id", memberId);
            intent.putExtra("member_name", memberName);
            startActivity(intent);
        } else if (view == shortlistLayout) {

            if (connectionDetector.isConnectingToInternet()) {

                // The request names the viewed member and the viewer. ShortlistTask sets the icon
                // from the status the server returns instead of flipping it locally.
                String url = Config.get_url + "action=update_shortlist_status&member_id=" + memberId + "&my_id=" + dbHelper.getId();
                new ShortlistTask().execute(url);
            } else {

                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (view == callNowLayout || view == mobileText) {

            // Dialing is allowed only once callStatus is "true", from the profile response, an
            // unlock or a package purchase. The null check covers taps before the profile has
            // loaded; in both cases the tap does nothing.
            if (callStatus != null && callStatus.equalsIgnoreCase("true")) {

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call, and no call permission is needed.
                callIntent.setData(Uri.parse("tel:" + mobile));
                startActivity(callIntent);
            }
        } else if (view == chatNowLayout || view == chatStatusText) {

            // The same gate applies to chat using chatStatus. A null value means the profile has
            // not loaded yet.
            if (chatStatus != null && chatStatus.equalsIgnoreCase("true")) {

                Intent intent = new Intent(MemberProfileDetailsActivity.this, ChatActivity.class);
                intent.putExtra("member_id", memberId);
                intent.putExtra("member_name", memberName);
                startActivity(intent);
            }
        } else if (view == mailText) {

            // The email link is gated by callStatus, the same flag as dialing, so mail and phone
            // unlock together.
            if (callStatus != null && callStatus.equalsIgnoreCase("true")) {

                // ACTION_SENDTO with a mailto: URI targets mail apps. The address goes in
                // EXTRA_EMAIL as a one-element array.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"" + email});
                startActivity(Intent.createChooser(intent, "Send mail..."));
            }
        } else if (view == unlockContactButton) {

            Log.e("pending transactions", dbHelper.isTransactionPending() + "");

            // A purchase stored locally but not yet confirmed by the server takes priority: it is
            // reported before any credit check. The credit dialog then appears only after that
            // report succeeds, because AddTransactionTask starts CreditPointsTask.
            if (dbHelper.isTransactionPending()) {

                if (connectionDetector.isConnectingToInternet()) {

                    Cursor cursor = dbHelper.getTransactions();

                    // On each tap only the first stored row is sent; on an empty cursor
                    // moveToFirst is false and nothing is sent.
                    if (cursor.moveToFirst()) {

                        String transactionId = cursor.getString(cursor.getColumnIndex("transaction_id"));
                        String packageId = cursor.getString(cursor.getColumnIndex("package_id"));
                        String amount = cursor.getString(cursor.getColumnIndex("transaction_amount"));
                        String purpose = cursor.getString(cursor.getColumnIndex("transaction_purpose"));

                        Log.e("transaction details", transactionId + " " + packageId + " " + amount + " " + purpose);

                        paymentTask = new AddTransactionTask();
                        // The three values become ORDER_ID, package_id and TXN_AMOUNT in
                        // transactionData, in that order. purpose is only logged.
                        paymentTask.execute("" + transactionId, "" + packageId, "" + amount);
                    }
                } else {

                    Toast.makeText(MemberProfileDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {

                if (connectionDetector.isConnectingToInternet()) {

                    String url = Config.get_url + "action=get_member_credit_points&member_id=" + dbHelper.getId();
                    creditPointsTask = new CreditPointsTask();
                    creditPointsTask.execute(url);
                } else {

                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }

            // Closes a dialog left open from an earlier interaction. The dialog that
            // CreditPointsTask opens appears later, because the task finishes asynchronously after
            // this line.
            creditPointsDialog.dismiss();
        } else if (view == consumePointsButton) {

            if (connectionDetector.isConnectingToInternet()) {

                // member_id here is the viewer and member_unlocked is the profile being viewed.
                String url = Config.get_url + "action=unlock_member_details&member_id=" + dbHelper.getId() + "&member_unlocked=" + memberId;
                unlockTask = new UnlockContactTask();
                unlockTask.execute(url);
            } else {

                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

            // The dialog closes at once. When its response arrives, UnlockContactTask either
            // reveals the details or opens PackagesActivity.
            creditPointsDialog.dismiss();
        } else if (view == upgradeAccountButton) {

            Intent intent = new Intent(MemberProfileDetailsActivity.this, PackagesActivity.class);
            // Request code 100 is matched in onActivityResult, which reads member_call_status from
            // the returned Intent.
            startActivityForResult(intent, 100);

            creditPointsDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 100 returning RESULT_OK from PackagesActivity is handled; other
        // results change nothing here.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 100) {

            // callStatus is replaced by the value PackagesActivity returns, so later taps on the
            // call and mail views follow it.
            callStatus = data.getStringExtra("member_call_status");

            if (callStatus.equalsIgnoreCase("true")) {

                // Shows the same contact details as the unlocked branch of the profile response,
                // using the mobile and email that ProfileDetailsTask loaded.
                contactDetailsLayout.setVisibility(View.GONE);
                mobileText.setText(mobile + "");
                mailText.setText(email + "");
                // LinkMovementMethod lets links inside the email text respond to taps.
                mailText.setMovementMethod(LinkMovementMethod.getInstance());
                callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen. queryPurchases returns the in-app purchases the
        // library still holds for this user, so a purchase not yet consumed passes through
        // handlePurchase again.
        super.onResume();
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        List<Purchase> purchaseList = result.getPurchasesList();

        // getPurchasesList can be null when the query fails, and then nothing is handled.
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Handles one purchase from either onPurchasesUpdated or onResume. Only the PURCHASED state
     * leads to consumption, local recording and the server report.
     */
    void handlePurchase(final Purchase purchase) {

        Log.e("output", "output " + purchase.getOrderId() + " " + purchase.getSku() + " " + purchase.getPurchaseToken());

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            Toast.makeText(this, "Payment successful", Toast.LENGTH_LONG).show();
            // Consuming the token lets the same product be bought again. The listener only logs
            // success, and the report below does not wait for it.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        Log.e("TAG", "Payment consumed token-" + purchaseToken + " " + billingResult.getDebugMessage());
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, consumeResponseListener);

            // The order is stored locally before the report, so the unlock button can replay it
            // through AddTransactionTask if this report fails. The amount is stored as "0" and the
            // purpose as fixed text.
            dbHelper.insertTransaction(purchase.getOrderId() + "", purchase.getSku() + "", "0", "got late response");

            // These two keys are set on the main thread; the task's doInBackground adds the
            // remaining keys to the same map before posting.
            paymentParams.put("ORDER_ID", purchase.getOrderId() + "");
            paymentParams.put("transaction_status", "TXN_SUCCESS");

            // Declared inside the method so it can read purchase, which is why that parameter is
            // final.
            class PaymentSuccessTask extends AsyncTask<String, Void, String> {

                Dialog progressDialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    progressDialog = new Dialog(MemberProfileDetailsActivity.this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.layout_progress_dialog);
                    TextView text = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
                    text.setText("Fetching your transaction details, please do not press back or close this window.");
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Neither touches outside nor the back key close this dialog, so the user
                    // waits for the server's answer.
                    progressDialog.setCancelable(false);
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                }

                @Override
                protected String doInBackground(String... params) {

                    // The product id becomes package_id and the amount is always "0". Mobile and
                    // email come from this activity's fields set by ProfileDetailsTask; before
                    // that they are sent as the text null.
                    paymentParams.put("action", "add_paytm_transaction");
                    paymentParams.put("package_id", purchase.getSku());
                    paymentParams.put("CUST_ID", dbHelper.getId() + "");
                    paymentParams.put("TXN_AMOUNT", 0 + "");
                    paymentParams.put("WEBSITE", "DEFAULT");
                    paymentParams.put("MOBILE_NO", mobile + "");
                    paymentParams.put("EMAIL", email + "");

                    return jsonParser.doPostRequest(Config.post_url, paymentParams);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // On a null or blank response only a toast is shown, and the local record
                    // stays available for replay.
                    if (s != null && s.trim().length() > 0) {

                        com.paytm.pgsdk.Log.e("output", "output " + s);

                        try {
                            JSONObject object = new JSONObject(s);

                            String result = object.getString("result");

                            if (result.equals("true")) {

                                String transactionId = object.getString("transaction_id");

                                // The server returns the transaction id, which is the key for
                                // deleting the local record; after that the unlock button no
                                // longer replays it.
                                dbHelper.deleteTransaction(transactionId + "");

                                String status = object.getString("transaction_status");

                                // member_call_status in the result is "true" only when the server
                                // reports TXN_SUCCESS; either way the result code is RESULT_OK.
                                if (status.equals("TXN_SUCCESS")) {

                                    Toast.makeText(MemberProfileDetailsActivity.this, "Your transaction is successful, credit points are added to your account.", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent();
                                    intent.putExtra("package_id", purchase.getSku() + "");
                                    intent.putExtra("member_call_status", "true");
                                    // setResult only reaches a caller when this activity finishes.
                                    // It does not change this screen's callStatus.
                                    setResult(RESULT_OK, intent);
                                } else {

                                    Intent intent = new Intent();
                                    intent.putExtra("package_id", purchase.getSku() + "");
                                    intent.putExtra("member_call_status", "false");
                                    setResult(RESULT_OK, intent);
                                }
                            } else {

                                // When result is not "true" the local record is kept, so a later
                                // tap on the unlock button can replay it.
                                Toast.makeText(MemberProfileDetailsActivity.this, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        Toast.makeText(MemberProfileDetailsActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }

            paymentTask = new PaymentSuccessTask();
            paymentTask.execute();

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

            // Pending purchases are neither consumed nor recorded; only the PURCHASED branch does
            // that.
            Toast.makeText(this, "Payment is in pending mode, if transaction was successful you will get your credit points updated automatically...", Toast.LENGTH_LONG).show();

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {

            Toast.makeText(this, "Payment is in unknown state, if transaction was successful you will get your credit points updated automatically...", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // A successful update with a list passes each purchase on. USER_CANCELED shows its own
        // message, and every other case, including OK with a null list, shows the generic one.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            Toast.makeText(this, "Payment was cancelled", Toast.LENGTH_LONG).show();
        } else {

            Toast.makeText(this, "Payment cancelled, due to another error", Toast.LENGTH_LONG).show();
        }
    }

    /** The add_paytm_transaction request for the signed-in member's stored order (id, package, amount). */
    static HashMap<String, String> transactionData(DBHelper dbHelper, String... params) {
        // params must hold at least three values in the order order id, package id, amount; fewer
        // throw ArrayIndexOutOfBoundsException. For example ("A1", "P2", "0") gives ORDER_ID A1,
        // package_id P2, TXN_AMOUNT 0. package_id has no + "", so a null stays null while the
        // other values become the text null.
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("action", "add_paytm_transaction");
        data.put("CUST_ID", dbHelper.getId() + "");
        data.put("ORDER_ID", params[0] + "");
        data.put("package_id", params[1]);
        data.put("TXN_AMOUNT", params[2] + "");
        data.put("WEBSITE", "DEFAULT");
        // Contact values come from DBHelper's stored member data, not from the activity's fields.
        data.put("MOBILE_NO", dbHelper.getMemberMobile() + "");
        data.put("EMAIL", dbHelper.getMemberEmail() + "");
        // Replayed orders are always reported with status TXN_SUCCESS.
        data.put("transaction_status", "TXN_SUCCESS");

        return data;
    }

    /**
     * Replays one locally stored order. On confirmation it deletes the record and continues into
     * the credit flow, so the unlock picks up where it stopped.
     */
    class AddTransactionTask extends AsyncTask<String, Void, String> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new Dialog(MemberProfileDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView text = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            text.setText("Fetching your transaction details, please do not press back or close this window.");
            progressDialog.setCanceledOnTouchOutside(false);

            // The progress dialog cannot be cancelled, so it stays until onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // params are the three strings given to execute in the unlock branch of onClick.
            return jsonParser.doPostRequest(Config.post_url, transactionData(dbHelper, params));
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            if (progressDialog != null) {

                progressDialog.dismiss();
            }

            if (s != null && s.trim().length() > 0) {

                try {

                    JSONObject object = new JSONObject(s);

                    String result = object.getString("result");

                    if (result.equals("true")) {

                        String transactionId = object.getString("transaction_id");

                        // Deleting by the id the server returns ends the replay for this order.
                        dbHelper.deleteTransaction(transactionId + "");

                        // Chains into CreditPointsTask, which opens the credit dialog with the
                        // updated balance. If the connection is gone, the record is already
                        // deleted and the user must tap unlock again.
                        if (connectionDetector.isConnectingToInternet()) {

                            String url = Config.get_url + "action=get_member_credit_points&member_id=" + dbHelper.getId();
                            creditPointsTask = new CreditPointsTask();
                            creditPointsTask.execute(url);
                        } else {

                            Toast.makeText(MemberProfileDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        Toast.makeText(MemberProfileDetailsActivity.this, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(MemberProfileDetailsActivity.this, "No response form server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the full profile for memberId. It is the only writer of most data fields, which the
     * click handlers and the other tasks read afterwards.
     */
    class ProfileDetailsTask extends AsyncTask<String, Void, String> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(MemberProfileDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView text = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            text.setText("Getting profile details");

            // Outside touches do not cancel the progress dialog; only the back key does.
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    // Cancelling the dialog cancels the task. A cancelled AsyncTask does not call
                    // onPostExecute, so no fields are set and the Intent values stay on screen.
                    profileDetailsTask.cancel(true);
                }
            });

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] is the URL built in onCreate.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Dismissed before parsing, so the dialog closes whatever the response holds.
            progressDialog.dismiss();

            if (s != null && s.trim().length() > 0) {

                try {

                    JSONObject object = new JSONObject(s);

                    String result = object.getString("result");

                    // When result is not "true", nothing changes and the Intent values remain.
                    if (result.equals("true")) {

                        // Every value is read before any view is touched. getString throws
                        // JSONException for a missing key, which the catch below handles, so one
                        // missing key leaves the whole screen as onCreate filled it. org.json
                        // returns a JSON null as the text "null", which is why later lines compare
                        // against "null".
                        JSONObject data = object.getJSONObject("data");

                        String photos = data.getString("member_profile_photos");
                        memberAbout = data.getString("member_about");
                        memberName = data.getString("member_name");
                        gender = data.getString("member_gender");
                        dob = data.getString("member_dob");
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
                        mobile = data.getString("member_mobile");
                        email = data.getString("member_email");

                        religion = data.getString("member_religion");
                        caste = data.getString("member_caste");
                        casteName = data.getString("caste_name");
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
                        country = data.getString("member_country");
                        countryName = data.getString("country_name");
                        state = data.getString("member_state");
                        stateName = data.getString("state_name");
                        city = data.getString("member_city");
                        cityName = data.getString("city_name");
                        citizenship = data.getString("member_citizenship");
                        citizenshipCountry = data.getString("member_citizenship_country");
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

                        prefAgeFrom = data.getString("member_pref_age_from");
                        prefAgeTo = data.getString("member_pref_age_to");
                        prefHeightFrom = data.getString("member_pref_height_from");
                        prefHeightFromDetails = data.getString("member_pref_height_from_details");
                        prefHeightTo = data.getString("member_pref_height_to");
                        prefHeightToDetails = data.getString("member_pref_height_to_details");
                        prefMaritalStatus = data.getString("member_pref_marital_status");
                        prefMotherTongue = data.getString("member_pref_mother_tongue");
                        prefPhysicalStatus = data.getString("member_pref_physical_status");
                        prefEatingHabits = data.getString("member_pref_eating_habits");
                        prefSmokingHabits = data.getString("member_pref_smoking_habits");
                        prefDrinkingHabits = data.getString("member_pref_drinking_habits");
                        prefReligion = data.getString("member_pref_religion");
                        prefCaste = data.getString("member_pref_caste");
                        prefStar = data.getString("member_pref_star");
                        prefGothram = data.getString("member_pref_gothram");
                        prefManglik = data.getString("member_pref_manglik");
                        prefEducation = data.getString("member_pref_education");
                        prefOccupation = data.getString("member_pref_occupation");
                        prefAnnualIncomeFrom = data.getString("member_pref_annual_income_from");
                        prefAnnualIncomeTo = data.getString("member_pref_annual_income_to");
                        prefCountry = data.getString("member_pref_country");
                        prefState = data.getString("member_pref_state");
                        prefCity = data.getString("member_pref_city");
                        prefCitizenship = data.getString("member_pref_citizenship");
                        prefResidentialStatus = data.getString("member_pref_residential_status");
                        prefLookingFor = data.getString("member_pref_looking_for");

                        shortlistStatus = data.getString("member_shortlist_status");
                        callStatus = data.getString("member_call_status");
                        chatStatus = data.getString("member_chat_status");

                        // The response's dob replaces the Intent's dob for the age and for the
                        // date shown once contact details are unlocked.
                        long dobMillis = Long.parseLong(dob);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(dobMillis);

                        // Only the icon reflects the shortlist state.
                        if (shortlistStatus.equalsIgnoreCase("true")) {

                            shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisted, 0, 0, 0);
                        } else {

                            shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist, 0, 0, 0);
                        }

                        // Unlocked: hide the unlock prompt and show mobile, email and full birth
                        // date. Locked: show the prompt and the blocked call icon.
                        if (callStatus.equalsIgnoreCase("true")) {

                            contactDetailsLayout.setVisibility(View.GONE);
                            mobileText.setText(mobile + "");
                            mailText.setText(email + "");
                            // Calendar.MONTH counts from 0, hence the +1. A dob of 5 March 1990
                            // gives MONTH 2 and shows "5/3/1990", without leading zeros, in the
                            // device's default time zone.
                            dobText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + ((calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.YEAR));
                            mailText.setMovementMethod(LinkMovementMethod.getInstance());
                            callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                        } else {

                            contactDetailsLayout.setVisibility(View.VISIBLE);
                            callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_blocked, 0, 0, 0);
                        }

                        if (chatStatus.equalsIgnoreCase("true")) {

                            // chatStatusText is also a tap target for opening the chat.
                            chatStatusText.setText("ACTIVE");
                            chatNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);
                        } else {

                            chatStatusText.setText("INACTIVE");
                            chatNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_blocked, 0, 0, 0);
                        }

                        aboutText.setText(memberAbout + "");
                        nameText.setText(memberName + "");
                        genderText.setText(gender + "");
                        ageText.setText(Config.calculateAge(new Date(calendar.getTimeInMillis()))[0] + " Yrs");
                        // The detail strings are what is displayed; the raw weight value only
                        // decides the row's visibility below.
                        heightText.setText(heightDetails + "");
                        weightText.setText(weightDetails + "");

                        // A weight that is blank after trimming hides its row.
                        if (weight.trim().length() > 0) {

                            weightLayout.setVisibility(View.VISIBLE);
                        } else {

                            weightLayout.setVisibility(View.GONE);
                        }

                        maritalStatusText.setText(maritalStatus + "");

                        // "Never Married" (any case) hides and clears both children rows.
                        // Otherwise the children row shows, and the living-with row shows unless
                        // children is "No Children".
                        if (maritalStatus.equalsIgnoreCase("Never Married")) {

                            childrenLayout.setVisibility(View.GONE);
                            childrenLivingWithLayout.setVisibility(View.GONE);
                            childrenText.setText("");
                            childrenLivingWithText.setText("");
                        } else {

                            childrenLayout.setVisibility(View.VISIBLE);
                            childrenText.setText(children + "");
                            if (children.equalsIgnoreCase("No Children")) {

                                childrenLivingWithLayout.setVisibility(View.GONE);
                            } else {

                                childrenLivingWithLayout.setVisibility(View.VISIBLE);
                                childrenLivingWithText.setText(childrenLivingWith + "");
                            }
                        }

                        motherTongueText.setText(motherTongue + "");
                        physicalStatusText.setText(physicalStatus + "");
                        bodyTypeText.setText(bodyType + "");

                        // Body type, complexion, zodiac and college rows follow the same rule:
                        // blank after trimming hides the row.
                        if (bodyType.trim().length() > 0) {

                            bodyTypeLayout.setVisibility(View.VISIBLE);
                        } else {

                            bodyTypeLayout.setVisibility(View.GONE);
                        }

                        complexionText.setText(complexion + "");

                        if (complexion.trim().length() > 0) {

                            complexionLayout.setVisibility(View.VISIBLE);
                        } else {

                            complexionLayout.setVisibility(View.GONE);
                        }

                        profileCreatedByText.setText(profileFor + "");
                        eatingHabitsText.setText(eatingHabits + "");
                        drinkingHabitsText.setText(drinkingHabits + "");
                        smokingHabitsText.setText(smokingHabits + "");

                        religionText.setText(religion + "");
                        // The caste name replaces the caste text that came from the Intent.
                        casteText.setText(casteName + "");
                        subcasteText.setText(subcaste + "");
                        gothramText.setText(gothram + "");
                        starText.setText(star + "");
                        raasiText.setText(raasi + "");
                        zodiacText.setText(zodiac + "");

                        if (zodiac.trim().length() > 0) {

                            zodiacLayout.setVisibility(View.VISIBLE);
                        } else {

                            zodiacLayout.setVisibility(View.GONE);
                        }

                        // A dosham value of exactly "No" is shown as is; any other value shows the
                        // details text instead.
                        doshamText.setText((dosham.equals("No") ? dosham : doshamDetails) + "");
                        educationCategoryText.setText(education + "");
                        collegeInstitutionText.setText(collegeInstitution + "");

                        if (collegeInstitution.trim().length() > 0) {

                            collegeInstitutionLayout.setVisibility(View.VISIBLE);
                        } else {

                            collegeInstitutionLayout.setVisibility(View.GONE);
                        }

                        educationDetailsText.setText(educationDetails + "");
                        occupationText.setText(occupation + "");

                        // "student" or "not working" (any case) hides the occupation details,
                        // employment and income rows; any other occupation shows all three.
                        if (occupation.equalsIgnoreCase("student") || occupation.equalsIgnoreCase("not working")) {

                            occupationDetailsLayout.setVisibility(View.GONE);
                            employedInLayout.setVisibility(View.GONE);
                            annualIncomeLayout.setVisibility(View.GONE);
                        } else {

                            occupationDetailsLayout.setVisibility(View.VISIBLE);
                            employedInLayout.setVisibility(View.VISIBLE);
                            annualIncomeLayout.setVisibility(View.VISIBLE);
                        }

                        occupationDetailsText.setText(occupationDetails + "");
                        employedInText.setText(employedIn + "");
                        annualIncomeText.setText(annualIncome + "");
                        countryText.setText(countryName + "");
                        stateText.setText(stateName + "");
                        cityText.setText(cityName + "");
                        // A JSON null citizenship country arrives as the text "null", and the
                        // residence country name is shown instead.
                        citizenshipText.setText((citizenshipCountry.equalsIgnoreCase("null") ? countryName : citizenshipCountry) + "");
                        // The value "select" is shown as empty text.
                        residentialStatusText.setText((residentialStatus.equalsIgnoreCase("select") ? "" : residentialStatus) + "");

                        // The residential status row appears only when citizenship is non-blank
                        // and differs, ignoring case, from the raw country value. For example,
                        // citizenship "5" with country "5" hides it.
                        if (citizenship != null && citizenship.trim().length() > 0 && !country.equalsIgnoreCase(citizenship)) {

                            residentialStatusLayout.setVisibility(View.VISIBLE);
                        } else {

                            residentialStatusLayout.setVisibility(View.GONE);
                        }

                        familyValuesText.setText(familyValues + "");
                        familyTypeText.setText(familyType + "");
                        familyStatusText.setText(familyStatus + "");
                        fathersOccupationText.setText(fathersOccupation + "");
                        mothersOccupationText.setText(mothersOccupation + "");

                        // The brothers row is hidden for blank, "0" or "none" (any case). The text
                        // is still set on the next lines. Sisters follow the same rule below.
                        if (brothers.trim().length() > 0 && !brothers.equalsIgnoreCase("0") && !brothers.equalsIgnoreCase("none")) {

                            brothersLayout.setVisibility(View.VISIBLE);
                        } else {

                            brothersLayout.setVisibility(View.GONE);
                        }

                        brothersText.setText(brothers + "");
                        brothersMarriedText.setText(brothersMarried + "");

                        if (sisters.trim().length() > 0 && !sisters.equalsIgnoreCase("0") && !sisters.equalsIgnoreCase("none")) {

                            sistersLayout.setVisibility(View.VISIBLE);
                        } else {

                            sistersLayout.setVisibility(View.GONE);
                        }

                        sistersText.setText(sisters + "");
                        sistersMarriedText.setText(sistersMarried + "");
                        // "others" (any case) shows the free-text details; any other value is
                        // shown directly.
                        ancestralOriginText.setText((ancestralOrigin.equalsIgnoreCase("others") ? ancestralOriginDetails : ancestralOrigin) + "");
                        aboutFamilyText.setText(aboutFamily + "");

                        // The age range is always shown as "from - to Yrs", with no checks on the
                        // values.
                        prefAgeText.setText(prefAgeFrom + " - " + prefAgeTo + " Yrs");
                        // If either end is "-1", the text is "Any". For example, from "-1" and to
                        // "20" shows Any; otherwise the two detail strings are joined with " - ".
                        prefHeightText.setText((prefHeightFrom.equalsIgnoreCase("-1") || prefHeightTo.equalsIgnoreCase("-1")) ? "Any" : prefHeightFromDetails + " - " + prefHeightToDetails);
                        prefMaritalStatusText.setText(prefMaritalStatus + "");
                        prefMotherTongueText.setText((prefMotherTongue.equalsIgnoreCase("null") ? "" : prefMotherTongue) + "");
                        prefPhysicalStatusText.setText(prefPhysicalStatus + "");
                        prefEatingHabitsText.setText(prefEatingHabits + "");
                        prefSmokingHabitsText.setText(prefSmokingHabits + "");
                        prefDrinkingHabitsText.setText(prefDrinkingHabits + "");
                        prefReligionText.setText((prefReligion.equalsIgnoreCase("null") ? "" : prefReligion) + "");

                        // prefCaste is a JSON array, in text form, of objects with caste_name.
                        // Text that is not an array throws JSONException, which skips every later
                        // line, including the photo update.
                        JSONArray casteArray = new JSONArray(prefCaste);
                        String casteList = "";
                        int casteCount = 0;
                        for (int i = 0; i < casteArray.length(); i++) {

                            JSONObject casteObject = casteArray.getJSONObject(i);
                            String casteData = casteObject.getString("caste_name");
                            // Each name is followed by ", ". For two items named A and B this
                            // builds "A, B, ".
                            casteList += casteData + ", ";
                            casteCount++;
                        }
                        // Dropping the last two characters turns "A, B, " into "A, B". The count
                        // guard keeps substring off an empty string, where the end index would be
                        // -2; an empty array shows "Any".
                        if (casteCount > 0)
                            casteList = casteList.substring(0, casteList.length() - 2);
                        prefCasteText.setText((casteCount > 0 ? casteList : "Any") + "");

                        prefStarText.setText((prefStar.equalsIgnoreCase("null") ? "" : prefStar) + "");
                        prefGothramText.setText((prefGothram.equalsIgnoreCase("null") ? "" : prefGothram) + "");
                        prefManglikText.setText(prefManglik + "");
                        prefEducationText.setText((prefEducation.equalsIgnoreCase("null") ? "" : prefEducation) + "");
                        prefOccupationText.setText((prefOccupation.equalsIgnoreCase("null") ? "" : prefOccupation) + "");
                        // Only the exact text "Any" (case-sensitive) shows Any. Otherwise the
                        // range reads "from To to".
                        prefAnnualIncomeText.setText((prefAnnualIncomeFrom.equals("Any") ? "Any" : prefAnnualIncomeFrom + " To " + prefAnnualIncomeTo) + "");

                        // Countries, states (state_name) and cities (city_name) are joined the
                        // same way as castes; an empty array shows Any.
                        JSONArray countryArray = new JSONArray(prefCountry);
                        String countryList = "";
                        int countryCount = 0;
                        for (int i = 0; i < countryArray.length(); i++) {

                            JSONObject countryObject = countryArray.getJSONObject(i);
                            String countryData = countryObject.getString("country_name");
                            countryList += countryData + ", ";
                            countryCount++;
                        }
                        if (countryCount > 0)
                            countryList = countryList.substring(0, countryList.length() - 2);
                        prefCountryText.setText((countryCount > 0 ? countryList : "Any") + "");

                        JSONArray stateArray = new JSONArray(prefState);
                        String stateList = "";
                        int stateCount = 0;
                        for (int i = 0; i < stateArray.length(); i++) {

                            JSONObject stateObject = stateArray.getJSONObject(i);
                            String stateData = stateObject.getString("state_name");
                            stateList += stateData + ", ";
                            stateCount++;
                        }
                        if (stateCount > 0)
                            stateList = stateList.substring(0, stateList.length() - 2);
                        prefStateText.setText((stateCount > 0 ? stateList : "Any") + "");

                        JSONArray cityArray = new JSONArray(prefCity);
                        String cityList = "";
                        int cityCount = 0;
                        for (int i = 0; i < cityArray.length(); i++) {

                            JSONObject cityObject = cityArray.getJSONObject(i);
                            String cityData = cityObject.getString("city_name");
                            cityList += cityData + ", ";
                            cityCount++;
                        }
                        if (cityCount > 0)
                            cityList = cityList.substring(0, cityList.length() - 2);
                        prefCityText.setText((cityCount > 0 ? cityList : "Any") + "");

                        // Citizenship entries use the country_name key, like the country list.
                        JSONArray citizenshipArray = new JSONArray(prefCitizenship);
                        String citizenshipList = "";
                        int citizenshipCount = 0;
                        for (int i = 0; i < citizenshipArray.length(); i++) {

                            JSONObject citizenshipObject = citizenshipArray.getJSONObject(i);
                            String citizenshipData = citizenshipObject.getString("country_name");
                            citizenshipList += citizenshipData + ", ";
                            citizenshipCount++;
                        }
                        if (citizenshipCount > 0)
                            citizenshipList = citizenshipList.substring(0, citizenshipList.length() - 2);
                        prefCitizenshipText.setText((citizenshipCount > 0 ? citizenshipList : "Any") + "");

                        prefResidentialStatusText.setText(prefResidentialStatus + "");
                        prefLookingForText.setText((prefLookingFor.equalsIgnoreCase("null") ? "" : prefLookingFor) + "");

                        // photos is a JSON array. Only the first item's profile_photo is shown; an
                        // empty array keeps the photo from the Intent.
                        JSONArray photoArray = new JSONArray(photos);

                        if (photoArray.length() > 0) {

                            JSONObject photoObject = photoArray.getJSONObject(0);

                            String photo = photoObject.getString("profile_photo");

                            imageLoader.DisplayImage(Config.media_url + photo, profileImage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                // A null or blank response closes the screen, unlike the other tasks, which only
                // show a toast.
                Toast.makeText(MemberProfileDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Sends the shortlist request without a progress dialog. The icon follows
     * member_shortlist_status in the response, so it matches what the server reports.
     */
    class ShortlistTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            if (s != null && s.trim().length() > 0) {

                try {

                    JSONObject object = new JSONObject(s);

                    String result = object.getString("result");

                    // When result is not "true", there is no message and the icon is unchanged.
                    if (result.equals("true")) {

                        String success = object.getString("member_shortlist_status");

                        if (success.equalsIgnoreCase("true")) {

                            Toast.makeText(MemberProfileDetailsActivity.this, "You shortlisted member", Toast.LENGTH_SHORT).show();

                            shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlisted, 0, 0, 0);
                        } else {

                            Toast.makeText(MemberProfileDetailsActivity.this, "You unlisted member", Toast.LENGTH_SHORT).show();

                            shortlistText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortlist, 0, 0, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(MemberProfileDetailsActivity.this, "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the viewer's credit balance and opens the shared credit dialog set up for that
     * balance.
     */
    class CreditPointsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            if (s != null && s.trim().length() > 0) {

                try {
                    JSONObject object = new JSONObject(s);

                    String result = object.getString("result");

                    // result is compared ignoring case here, unlike the equals checks in the other
                    // tasks.
                    if (result.equalsIgnoreCase("true")) {

                        String creditPoints = object.getString("member_credit_points");

                        // Showing the dialog before setting its text and buttons is harmless: all
                        // of it happens in the same main-thread pass, before the next frame is
                        // drawn.
                        creditPointsDialog.show();

                        alertMessageText.setText("You have left " + creditPoints + " contacts to be unlocked");

                        // The balance is parsed as a double, so fractional text also works. "0" or
                        // less shows only the upgrade button, and "3" shows both; the upgrade
                        // button is visible in every case.
                        if (Double.parseDouble(creditPoints) <= 0) {

                            consumePointsButton.setVisibility(View.GONE);
                            upgradeAccountButton.setVisibility(View.VISIBLE);
                        } else {

                            consumePointsButton.setVisibility(View.VISIBLE);
                            upgradeAccountButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(MemberProfileDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlocks the viewed member's contact details. It depends on dob, mobile and email loaded by
     * ProfileDetailsTask.
     */
    class UnlockContactTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            if (s != null && s.trim().length() > 0) {

                try {
                    JSONObject object = new JSONObject(s);

                    String result = object.getString("result");

                    if (result.equals("true")) {

                        contactDetailsLayout.setVisibility(View.GONE);

                        // Precondition: dob holds the epoch milliseconds from the profile
                        // response. The date is formatted as in ProfileDetailsTask, with the month
                        // counted from 1.
                        long dobMillis = Long.parseLong(dob);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(dobMillis);

                        dobText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + ((calendar.get(Calendar.MONTH) + 1)) + "/" + calendar.get(Calendar.YEAR));
                        mobileText.setText(mobile + "");

                        // Both flags are set locally, so the call, mail and chat taps work at once
                        // without reloading the profile.
                        callStatus = "true";
                        chatStatus = "true";

                        mailText.setText(email + "");
                        mailText.setMovementMethod(LinkMovementMethod.getInstance());
                        callNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);
                        chatNowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat, 0, 0, 0);
                    } else {

                        // Any result other than "true" sends the user to PackagesActivity under
                        // request code 100, the same code the upgrade button uses.
                        Intent intent = new Intent(MemberProfileDetailsActivity.this, PackagesActivity.class);
                        startActivityForResult(intent, 100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(MemberProfileDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
