/*
 * Lets a signed-in member change their mobile number and email, with the new number proven by an
 * SMS code before the server is updated. Save validates the inputs into the shared countryCode,
 * mobile and email fields. CheckMobileTask then asks the server whether the number is free, and on
 * "true" SendCodeTask starts Firebase phone verification while the code entry area and a 60-second
 * countdown appear. The verification callbacks store the verificationId that Verify needs, and a
 * correct code signs in to Firebase. UpdateContactTask then sends the new details and, on success,
 * copies the server's values into the local profile and finishes with RESULT_OK; editing any input
 * hides the code area again.
 */
package com.pp.rajputmatrimony;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.pp.rajputmatrimony.countrycodepicker.Country;
import com.pp.rajputmatrimony.countrycodepicker.CountryCodePicker;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EditContactDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    CountryCodePicker countryCodePicker;
    EditText mobileInput, emailInput, passwordInput, codeInput;
    LinearLayout verificationLayout;
    TextView secondsText, resendText;
    Button verifyButton, saveButton;

    /**
     * Each task is kept in a field so that its progress dialog's cancel listener can cancel that
     * same running task.
     */
    AsyncTask<String,Void,String> updateContactTask,checkMobileTask,sendCodeTask;
    JSONParser jsonParser=new JSONParser();
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;

    /**
     * Set by the Save and Resend branches of onClick and read later by the tasks and the verify
     * path, so they hold the values of the last validated attempt rather than whatever the inputs
     * show now.
     */
    String countryCode="",mobile="",email="";

    /**
     * Created while the activity is constructed on the main thread, so the countdown runnables run
     * on the UI thread and may touch views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds left on the on-screen countdown; it is set back to 60 before each new countdown,
     * matching the 60-second timeout passed to verifyPhoneNumber.
     */
    int countdownSeconds = 60;
    FirebaseAuth firebaseAuth;
    /**
     * Empty until onCodeSent fills it; verifyCode refuses to build a credential while it is empty.
     */
    String verificationId="";

    /**
     * Firebase reports the phone verification's progress here. Only onCodeSent changes state that
     * the rest of the flow needs.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
            verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // A null SMS code leaves the input untouched.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                // The code is only placed in the input; the member still taps Verify, which runs
                // the normal verifyCode path. Hiding the label does not stop the countdown
                // handler, which keeps ticking in the background.
                codeInput.setText(""+code);
                secondsText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {
            Log.e("exception","exception "+e.toString());
            Toast.makeText(EditContactDetailsActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // Stored for verifyCode; a later Resend that reaches onCodeSent replaces it with the
            // new id.
            verificationId = s;
            Log.e("verificationId","verificationId "+s);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this screen out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_edit_contact_details);

        firebaseAuth=FirebaseAuth.getInstance();

        countryCodePicker=findViewById(R.id.spCountryCode);
        mobileInput=findViewById(R.id.etMemberMobile);
        emailInput=findViewById(R.id.etMemberEmail);
        passwordInput=findViewById(R.id.etMemberPassword);
        codeInput=findViewById(R.id.etVerificationCode);
        verificationLayout=findViewById(R.id.llVerificationCode);
        secondsText =findViewById(R.id.tvSeconds);
        resendText =findViewById(R.id.tvResendOTP);
        verifyButton=findViewById(R.id.btnVerify);
        saveButton =findViewById(R.id.btnSave);

        setTitle("Update Contact Details");

        connectionDetector=new ConnectionDetector(this);
        dbHelper=new DBHelper(this);
        // Prefills the inputs from the cached profile. If the cursor has no row, the inputs stay
        // blank and mobile and email stay empty strings.
        Cursor cursor=dbHelper.getProfile();
        if(cursor.moveToFirst()){
            mobile=cursor.getString(cursor.getColumnIndex("member_mobile"));
            email=cursor.getString(cursor.getColumnIndex("member_email"));
            mobileInput.setText(""+mobile);
            emailInput.setText(""+email);
        }
        cursor.close();
        saveButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        // The watchers are attached after the prefill, so setting the stored values does not fire
        // them. Any edit hides the code area and shows Save again, so the member has to press Save
        // again for edited details.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }
            @Override public void afterTextChanged(Editable s) { }
        });
        // A change of country affects how the number is parsed, so it resets the screen the same
        // way a text edit does.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                saveButton.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView)findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onClick(View view) {
        if(view==saveButton){
            // Copies the inputs into the shared fields that the tasks and the verify path read
            // later.
            countryCode=countryCodePicker.getSelectedCountryCode();
            mobile=mobileInput.getText().toString();
            email=emailInput.getText().toString();

            if(mobile.trim().length()<=0){
                mobileInput.setError("Enter mobile number");
                mobileInput.requestFocus();
                return;
            }
            mobileInput.setError(null);
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(this);
            PhoneNumberUtils phoneNumberUtils = new PhoneNumberUtils();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                String formattedNumber="";
                try {
                    // The number is parsed in the region of the selected country. For example,
                    // "07700 900123" with region GB gives E.164 "+447700900123", and mobile then
                    // becomes "7700900123".
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse("" + mobile,
                            "" + countryCodePicker.getSelectedCountryNameCode());
                    formattedNumber = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                    // The code goes to, and the backend keeps, the number as validated (no trunk prefix).
                    mobile = phoneNumberUtil.getNationalSignificantNumber(phoneNumber);

                } catch (NumberParseException e) {
                    // On a parse failure, formattedNumber stays empty and mobile keeps the raw
                    // input; the SMS-address check below then decides.
                    e.printStackTrace();
                }
                Log.e("new_no","new no"+formattedNumber);

                // The well-formed SMS address check is applied to the E.164 form, not to the raw
                // input.
                if (!phoneNumberUtils.isWellFormedSmsAddress(""+formattedNumber)) {
                    mobileInput.setError("Enter valid mobile number");
                    mobileInput.requestFocus();
                    return;
                }
            }
            else{
                // Below Lollipop no parsing is done, so mobile is sent as typed and is guarded
                // only by the length check.
                mobileInput.setError(null);
            }

            // Needs at least four characters after trimming. Where parsing ran, this is checked on
            // the national number, not the typed text.
            if(mobile.trim().length()<4){
                mobileInput.setError("Enter valid mobile number");
                mobileInput.requestFocus();
                return;
            }
            mobileInput.setError(null);

            if(email.trim().length()<=0){
                emailInput.setError("Enter email address");
                emailInput.requestFocus();
                return;
            }
            emailInput.setError(null);
            // Only checks that "@" and "." appear somewhere, so "a.b@c" passes.
            if(!email.contains("@") || !email.contains(".")){
                emailInput.setError("Incorrect email");
                emailInput.requestFocus();
                return;
            }
            emailInput.setError(null);
            // This request only asks the server whether another account already uses the number.
            // No SMS is requested until it answers "true".
            if(connectionDetector.isConnectingToInternet()) {
                try {
                    // The member id comes from the local database, and the country code and number
                    // are URL-encoded into the query string.
                    String url = Config.get_url +
                            "action=verify_mobile_no_with_country_code"+
                            "&member_id="+dbHelper.getId()+
                            "&member_country_code="+ URLEncoder.encode(countryCode,"utf-8")+
                            "&member_mobile="+ URLEncoder.encode(mobile,"utf-8");
                    checkMobileTask=new CheckMobileTask();
                    checkMobileTask.execute(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
        else if(view==resendText){
            // Resend repeats the same validation and server check as Save. On success, that check
            // starts a fresh code request and countdown.
            mobile=mobileInput.getText().toString();
            email=emailInput.getText().toString();

            if(mobile.trim().length()<=0){
                mobileInput.setError("Enter mobile number");
                mobileInput.requestFocus();
                return;
            }
            mobileInput.setError(null);
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(this);
            PhoneNumberUtils phoneNumberUtils = new PhoneNumberUtils();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                String formattedNumber="";
                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse("" + mobile,
                            "" + countryCodePicker.getSelectedCountryNameCode());
                    formattedNumber = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                    // The code goes to, and the backend keeps, the number as validated (no trunk prefix).
                    mobile = phoneNumberUtil.getNationalSignificantNumber(phoneNumber);

                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                Log.e("new_no","new no"+formattedNumber);

                if (!phoneNumberUtils.isWellFormedSmsAddress(""+formattedNumber)) {
                    mobileInput.setError("Enter valid mobile number");
                    mobileInput.requestFocus();
                    return;
                }
            }
            else{
                mobileInput.setError(null);
            }

            if(mobile.trim().length()<4){
                mobileInput.setError("Enter valid mobile number");
                mobileInput.requestFocus();
                return;
            }
            mobileInput.setError(null);

            if(email.trim().length()<=0){
                emailInput.setError("Enter email address");
                emailInput.requestFocus();
                return;
            }
            emailInput.setError(null);
            if(!email.contains("@") || !email.contains(".")){
                emailInput.setError("Incorrect email");
                emailInput.requestFocus();
                return;
            }
            emailInput.setError(null);
            if(connectionDetector.isConnectingToInternet()) {
                try {
                    String url = Config.get_url +
                            "action=verify_mobile_no_with_country_code"+
                            "&member_id="+dbHelper.getId()+
                            "&member_country_code="+ URLEncoder.encode(countryCode,"utf-8")+
                            "&member_mobile="+ URLEncoder.encode(mobile,"utf-8");
                    checkMobileTask=new CheckMobileTask();
                    checkMobileTask.execute(url);
                    // Resets the countdown and hides its label now; CheckMobileTask's success path
                    // shows the label again and restarts the countdown from 60.
                    countdownSeconds = 60;
                    secondsText.setVisibility(View.GONE);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
        else if(view==verifyButton){
            String code=codeInput.getText().toString();
            // An empty or blank code stops here, before any verification attempt.
            if(code.trim().length()<=0){
                codeInput.requestFocus();
                codeInput.setError("Enter verification code");
                return;
            }
            // Passes the mobile field from the last Save or Resend, not the current input.
            verifyCode(code, ""+mobile);
        }
    }

    /**
     * Each run decrements once and reschedules itself one second later while the count is above
     * zero. Starting from 60, the label reads 59 at once, reaches 0 after 59 seconds, and one more
     * run shows 0 again and stops rescheduling.
     */
    private void startCountdown() {
        // A countdown already running is replaced, not doubled.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCountdown();
                        }
                    }, 1000);
                }

                // The label is updated on every run, including the final one, so it stays at 0
                // once the countdown ends.
                secondsText.setText("Auto detecting code (" + countdownSeconds + " Seconds)");
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown ticks so they do not update views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Ends the Firebase session that signInAndUpdateContact opened, so the phone sign-in does
        // not outlive this screen.
        FirebaseAuth.getInstance().signOut();

    }

    private void sendVerificationCode(String mobileNo) {
        // Builds the international number from the shared country code; for example, "44" and
        // "7700900123" give "+447700900123".
        String internationalNumber = "+" + countryCode + mobileNo;
        Log.e("mobile", "" + internationalNumber);
        // Passing the activity ties the callbacks to its lifecycle, and the 60-second timeout
        // matches the on-screen countdown.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(internationalNumber,60L,
                TimeUnit.SECONDS, this, verificationCallbacks);
    }

    private void verifyCode(String code, String mobileNo) {
        // verificationId stays empty until onCodeSent runs, so tapping Verify too early shows the
        // invalid-code toast. The "null" text check also rejects a null that was turned into a
        // string.
        if (verificationId != null && !verificationId.equals("null") && verificationId.trim().length()>0) {
            try{
                Log.e("otp","verifying code");
                // Any exception from building the credential or starting sign-in is only logged,
                // with no message shown to the member.
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, code);
                signInAndUpdateContact(phoneAuthCredential, "" + mobileNo);
            }
            catch (Exception ex){
                Log.e("exception","exception"+ex.toString());
            }
        }
        else {
            Toast.makeText(this, "Invalid code entered...", Toast.LENGTH_SHORT).show();
        }

    }

    private void signInAndUpdateContact(PhoneAuthCredential phoneAuthCredential, String newMobile) {
        // Signing in is what checks the code with Firebase. The server update runs only after a
        // successful sign-in and uses the shared countryCode and email fields.
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (connectionDetector.isConnectingToInternet()) {
                                try {
                                    String url = Config.get_url +
                                            "action=update_contact_details_with_country_code&member_id=" + dbHelper.getId()+
                                            "&member_country_code="+ URLEncoder.encode(countryCode,"utf-8")+
                                            "&member_mobile=" + URLEncoder.encode(newMobile, "utf-8") +
                                            "&member_email=" + URLEncoder.encode(email, "utf-8");
                                    updateContactTask = new UpdateContactTask();
                                    updateContactTask.execute(url);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            String message = "Something is wrong, we will fix it soon...";
                            // Only invalid-credential failures, such as a wrong code, get the
                            // invalid-code message; every other failure gets the generic one.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                message = "Invalid code entered..." ;
                            }
                            Toast.makeText(EditContactDetailsActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    /**
     * Shows an "Authenticating" dialog around the call to sendVerificationCode. The dialog closes
     * as soon as that call returns, while the code arrives later through verificationCallbacks.
     */
    class SendCodeTask extends AsyncTask<String,Void,String> {
        Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView message=progressDialog.findViewById(R.id.tvTextMessage);
            message.setText("Authenticating");
            // Taps outside cannot dismiss the dialog. A back press cancels it, and the listener
            // then cancels the task through the activity's field.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sendCodeTask.cancel(true);
                }
            });
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            sendVerificationCode(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

        }
    }
    /**
     * Sends the verified contact details to the server behind an "Updating contact details"
     * progress dialog, then applies the server's answer.
     */
    class UpdateContactTask extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView message=progressDialog.findViewById(R.id.tvTextMessage);
            message.setText("Updating contact details");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updateContactTask.cancel(true);
                }
            });
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
           // A GET to the update URL built in signInAndUpdateContact; a null or blank result is
           // treated as no response.
           return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if(result!=null && result.trim().length()>0){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String success=jsonObject.getString("result");
                    // Any "result" other than "true" counts as failure. A missing key throws
                    // JSONException, which is only logged, so no toast is shown in that case.
                    if(success.equals("true")){

                        Toast.makeText(EditContactDetailsActivity.this, "Contact details successfully updated", Toast.LENGTH_SHORT).show();
                        // The server's echoed values, not the inputs, are written to the local
                        // profile.
                        String newMobile=jsonObject.getString("member_mobile");
                        String newEmail=jsonObject.getString("member_email");
                        dbHelper.updateContactDetails(newMobile,newEmail);
                        Intent intent=new Intent();
                        // RESULT_OK with an empty intent tells the calling screen that the details
                        // changed.
                        setResult(RESULT_OK,intent);
                        finish();

                    }
                    else{
                        Toast.makeText(EditContactDetailsActivity.this, "Failed to update contact details, Please check entered data", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

            }
        }
    }
    /**
     * Asks the server, behind a "Please wait" dialog, whether the number may be used, and on
     * "true" moves the screen into code entry.
     */
    class CheckMobileTask extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new Dialog(EditContactDetailsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView message=progressDialog.findViewById(R.id.tvTextMessage);
            message.setText("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    checkMobileTask.cancel(true);
                }
            });
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
           return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if(result!=null && result.trim().length()>0){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String success=jsonObject.getString("result");
                    // "true" means the number is free for this member; any other value gets the
                    // already-used message.
                    if(success.equals("true")){

                        if(connectionDetector.isConnectingToInternet()) {
                            sendCodeTask=new SendCodeTask();
                            // Requests the SMS for the shared mobile field, which holds the
                            // national number when parsing succeeded.
                            sendCodeTask.execute(mobile);
                            // Swaps Save for the code entry area and restarts the countdown from
                            // 60 to match the verification timeout.
                            saveButton.setVisibility(View.GONE);
                            verificationLayout.setVisibility(View.VISIBLE);
                            secondsText.setVisibility(View.VISIBLE);
                            countdownSeconds = 60;
                            startCountdown();
                        }
                        else {
                            Toast.makeText(EditContactDetailsActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else{
                        Toast.makeText(EditContactDetailsActivity.this, "Contact number is already used by another account, Please choose different contact number", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(EditContactDetailsActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
