/*
 * Signs a member in through a two-step check: a lookup on the app's server by email and password,
 * or by country code and mobile, returns the member's data, and then a Firebase phone code
 * confirms that mobile before the data is saved locally and the dashboard opens. onClick checks
 * the input and starts LoginTask. Its result stores countryCode and memberJson and starts
 * OtpSendTask, which calls sendVerificationCode. The Firebase callbacks then store verificationId
 * or fill in the code, and the verify button runs verifyOtp and verifyAndSignIn, which reads
 * memberJson. These fields are shared across the steps, so the lookup has to succeed before
 * verifying can log the member in.
 */
package com.pp.rajputmatrimony;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view, including the button inside the forgot-password dialog, is routed to the
 * single onClick below, which picks a branch by comparing the clicked view with each stored field.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    EditText emailField, passwordField, mobileField, verificationCodeField, dialogMobileField;
    Button loginButton, otpLoginButton, verifyButton, sendPasswordButton;
    TextView forgotPasswordText, signUpText, secondsText, resendOtpText;
    CountryCodePicker countryCodePicker;
    LinearLayout verificationCodeLayout;

    /**
     * Checked before each network request; when it reports no connection, a toast is shown and no
     * task is started.
     */
    ConnectionDetector connectionDetector;
    /**
     * Built once in onCreate and reused on every forgot-password click, so text typed into it
     * stays between openings.
     */
    Dialog forgotPasswordDialog;

    /**
     * Used only in verifyAndSignIn, to sign in with the phone credential built from the entered
     * code.
     */
    FirebaseAuth firebaseAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        firebaseAuth = FirebaseAuth.getInstance();

        emailField = (EditText) findViewById(R.id.etEmail);
        passwordField = (EditText) findViewById(R.id.etPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        forgotPasswordText = (TextView) findViewById(R.id.tvForgotPassword);
        signUpText = (TextView) findViewById(R.id.tvSignUp);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.spCountryCode);
        mobileField = (EditText) findViewById(R.id.etMobile);
        verificationCodeField = (EditText) findViewById(R.id.etVerificationCode);
        otpLoginButton = (Button) findViewById(R.id.btnOTPLogin);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        secondsText = (TextView) findViewById(R.id.tvSeconds);
        resendOtpText = (TextView) findViewById(R.id.tvResendOTP);

        verificationCodeLayout = (LinearLayout) findViewById(R.id.llVerificationCode);
        connectionDetector = new ConnectionDetector(this);
        // dbHelper must be created here, before the isLoggedIn check just below; the field itself
        // is declared further down.
        dbHelper = new DBHelper(this);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        otpLoginButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);
        // A saved login skips this screen entirely. finish removes it from the back stack, but the
        // rest of onCreate still runs before the activity closes.
        if(dbHelper.isLoggedIn())
        {

            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
            startActivity(intent);
            finish();
        }

        // Any edit to the mobile number brings back the OTP login button and hides the code
        // section, so a code requested for an earlier number is not shown against the new one.
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                otpLoginButton.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Changing the country resets the screen the same way as editing the number, since the
        // country is part of the number being verified.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country country) {
                otpLoginButton.setVisibility(View.VISIBLE);
                verificationCodeLayout.setVisibility(View.GONE);
            }
        });

        // The dialog's send button shares the activity's listener and is handled in the
        // sendPasswordButton branch of onClick.
        forgotPasswordDialog = new Dialog(this);
        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPasswordDialog.setContentView(R.layout.dialog_forgot_password);
        dialogMobileField = (EditText) forgotPasswordDialog.findViewById(R.id.etMobileNumber);
        sendPasswordButton = (Button) forgotPasswordDialog.findViewById(R.id.btnSendPassword);
        sendPasswordButton.setOnClickListener(this);
    }

    /**
     * Each run gets a new task object, because an AsyncTask instance can execute only once. The
     * fields are kept so each progress dialog's cancel listener can cancel the run that was
     * started most recently.
     */
    AsyncTask<String, Void, String> loginTask, otpTask, forgotPasswordTask;
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;
    /**
     * First set from the picker on OTP login, then overwritten by the server's member_country_code
     * after a successful lookup. sendVerificationCode reads it to build the international number.
     */
    String countryCode = "";
    /**
     * The member's "data" object from the lookup, stored as text; it stays empty until a lookup
     * succeeds, and verifyAndSignIn parses it.
     */
    String memberJson = "";

    @Override
    public void onClick(View v) {

        if(v == otpLoginButton)
        {

            // The picker's calling code is used for the server request. The separate name code is
            // what the phone library uses below as the parsing region.
            countryCode = countryCodePicker.getSelectedCountryCode();
            String mobileNo  = mobileField.getText().toString();
            if(countryCode.trim().length() <= 0)
            {
                countryCodePicker.requestFocus();
                Toast.makeText(this, "Select country code", Toast.LENGTH_SHORT).show();
            }
            else if(mobileNo.trim().length() <= 0)
            {
                mobileField.requestFocus();
                mobileField.setError("Enter mobile no");
            }
            else
            {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(this);
                String formattedPhoneNumber = "";
                PhoneNumberUtils phoneNumberUtils = new PhoneNumberUtils();
                // Below Lollipop the format check is skipped and only the length check further
                // down applies.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // The number is parsed against the picker's region and formatted as E.164,
                        // that is "+" followed by country code and national number. If parsing
                        // fails, the formatted number stays empty and the well-formed check below
                        // runs on that empty value.
                        formattedPhoneNumber = phoneNumberUtil.format(phoneNumberUtil.parse(mobileNo + "", "" + countryCodePicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }

                    Log.e("new_no", "new no"+formattedPhoneNumber);
                    if (!phoneNumberUtils.isWellFormedSmsAddress(formattedPhoneNumber + "")) {
                        mobileField.setError("Enter valid mobile number");
                        mobileField.requestFocus();

                        return;
                    }
                } else {
                    mobileField.setError(null);
                }


                // At least four characters after trimming are needed, so "123" is rejected here
                // even on devices where the format check passed.
                if(mobileNo.trim().length() < 4)
                {
                    mobileField.setError("Enter valid mobile number");
                    mobileField.requestFocus();
                }
                else
                {
                    if(connectionDetector.isConnectingToInternet()) {
                        try {
                            // With only one parameter, LoginTask sends this URL as a GET. Both
                            // values are URL-encoded, so a "+" or a space in the input cannot
                            // break the query string.
                            String url = Config.get_url +
                                    "action=member_login_with_country_code&member_country_code=" + URLEncoder.encode(countryCode + "", "utf-8") +
                                    "&member_mobile=" +URLEncoder.encode(mobileNo + "", "utf-8");
                            loginTask = new LoginTask();
                            loginTask.execute(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if(v == verifyButton)
        {
            // The raw text of the mobile field is passed along with the code; verifyOtp only needs
            // the verificationId saved by onCodeSent.
            String mobileNo  = mobileField.getText().toString();
            String verificationCode = verificationCodeField.getText().toString();
            if(verificationCode.trim().length() <= 0)
            {
                verificationCodeField.requestFocus();
                verificationCodeField.setError("Enter verification code");
            }
            else
            {
                verifyOtp(verificationCode, mobileNo + "");
            }
        }
        else if(v == resendOtpText)
        {
            // Resending runs the same checks as the OTP login branch but skips the server lookup.
            // It sends the code using whatever countryCode currently holds, which is the value set
            // by the last lookup or picker read, and restarts the countdown at 60.
            String mobileNo  = mobileField.getText().toString();
            if(mobileNo.trim().length() <= 0)
            {
                mobileField.requestFocus();
                mobileField.setError("Enter mobile no");
            }
            else
            {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(this);
                String formattedPhoneNumber = "";
                PhoneNumberUtils phoneNumberUtils = new PhoneNumberUtils();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        formattedPhoneNumber = phoneNumberUtil.format(phoneNumberUtil.parse(mobileNo + "", "" + countryCodePicker.getSelectedCountryNameCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }

                    Log.e("new_no", "new no"+formattedPhoneNumber);
                    if (!phoneNumberUtils.isWellFormedSmsAddress(formattedPhoneNumber + "")) {
                        mobileField.setError("Enter valid mobile number");
                        mobileField.requestFocus();

                        return;
                    }
                } else {
                    mobileField.setError(null);
                }


                if(mobileNo.trim().length() < 4)
                {
                    mobileField.setError("Enter valid mobile number");
                    mobileField.requestFocus();
                }
                else
                {
                    mobileField.setError(null);
                    if(connectionDetector.isConnectingToInternet())
                    {
                        otpTask = new OtpSendTask();
                        otpTask.execute(mobileNo);
                        otpLoginButton.setVisibility(View.GONE);
                        verificationCodeLayout.setVisibility(View.VISIBLE);
                        secondsText.setVisibility(View.VISIBLE);
                        // The countdown is reset before startCountdown, which decrements from this
                        // value once per second.
                        secondsRemaining = 60;
                        startCountdown();
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else if(v == loginButton)
        {
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();

            // The field takes either an email or a mobile number, so only a length of at least
            // five characters is checked. The password is then checked for being empty before its
            // five-character minimum, so each case gets its own message.
            if(email.trim().length() < 5)
            {
                emailField.requestFocus();
                emailField.setError("Enter E-mail ID / Mobile No");
            }
            else if(password.trim().length() <= 0)
            {
                passwordField.requestFocus();
                passwordField.setError("Enter password");
            }
            else if(password.trim().length() < 5)
            {
                passwordField.requestFocus();
                passwordField.setError("Enter minimum 5 characters");
            }
            else
            {
                if(connectionDetector.isConnectingToInternet()) {
                    try {
                        // Both values are encoded into a form body. Because two parameters are
                        // passed to the task, fetchResponse posts it to Config.post_url rather
                        // than sending a GET.
                        String form = "action=member_login&member_email=" + URLEncoder.encode(email, "utf-8") +
                                "&member_password=" + URLEncoder.encode(password, "utf-8");
                        loginTask = new LoginTask();
                        loginTask.execute(Config.post_url, form);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
        else if(v == forgotPasswordText)
        {
            forgotPasswordDialog.show();
        }
        else if(v == signUpText)
        {
            Intent intent = new Intent(this, SignUpActivity.class);
            startActivity(intent);
        }
        else if(v == sendPasswordButton)
        {
            // At least ten characters after trimming are required, so "98765" is rejected, while
            // longer input such as one with a country prefix is accepted.
            String mobileNo = dialogMobileField.getText().toString();
            if(mobileNo.trim().length() <= 0)
            {
                dialogMobileField.requestFocus();
                dialogMobileField.setError("Enter mobile no");
            }
            else if(mobileNo.trim().length() < 10)
            {
                dialogMobileField.requestFocus();
                dialogMobileField.setError("Enter 10 digit mobile number");
            }
            else
            {
                if(connectionDetector.isConnectingToInternet())
                {
                    try {
                        // A plain GET; the reply is handled in ForgotPasswordTask.showResult.
                        String url = Config.get_url + "action=forgot_password&member_mobile="+ URLEncoder.encode(mobileNo, "utf-8");
                        forgotPasswordTask = new ForgotPasswordTask();
                        forgotPasswordTask.execute(url);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(LoginActivity.this,"Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Serves both the password login and the mobile lookup. A successful reply does not log the
     * member in yet; it starts phone verification of the mobile the server returns.
     */
    class LoginTask extends AsyncTask<String, Void, String>
    {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Authenticating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog, for example with the back key, cancels
                    // whichever LoginTask the field points to, which is always the last one
                    // started.
                    loginTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchResponse(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleLoginResponse(response);
        }

        protected String fetchResponse(String... params){
            // An address and a form, as for the password sign-in, are posted.
            return params.length > 1 ? jsonParser.doPostRequest(params[0], params[1]) : jsonParser.doGetRequest(params[0]);
        }

        /**
         * The progress dialog is dismissed before the reply is examined, so every path below,
         * including a parse error, leaves the screen idle. A null or blank reply means the request
         * produced nothing and gets a toast.
         */
        protected void handleLoginResponse(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();

            if(response == null || response.trim().length() <= 0)
            {
                Toast.makeText(LoginActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
            else
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If the "result" key is missing, getString throws a JSONException, which is
                    // caught below and only printed.
                    if(jsonObject.getString("result").equals("true"))
                    {
                        JSONObject memberData = jsonObject.getJSONObject("data");
                        // The server's mobile, not the field's text, is what the code is sent to,
                        // so a password login by email still verifies the member's phone.
                        String member_mobile = jsonObject.getJSONObject("data").getString("member_mobile");
                        countryCode = memberData.getString("member_country_code");
                        memberJson = memberData.toString();
                        // The order matters: countryCode and memberJson are stored first, because
                        // sendVerificationCode and verifyAndSignIn read them later.
                        otpTask = new OtpSendTask();
                        otpTask.execute(member_mobile);
                        otpLoginButton.setVisibility(View.GONE);
                        verificationCodeLayout.setVisibility(View.VISIBLE);
                        secondsText.setVisibility(View.VISIBLE);
                        secondsRemaining = 60;
                        startCountdown();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Authentication Failed");
                        builder.setMessage("No user with associated mobile number found. Do you want to create a new account?");
                        builder.setPositiveButton("Create Account", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                // Opens sign-up with request code 100. The negative button has no
                                // listener, so it just closes the alert and leaves the fields for
                                // editing.
                                startActivityForResult(intent, 100);
                            }
                        });
                        builder.setNegativeButton("Change Mobile No", null);
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    /**
     * Starts Firebase phone verification for the number passed to it. The actual outcome arrives
     * later through verificationCallbacks, not through this task's result.
     */
    class OtpSendTask extends AsyncTask<String, Void, String>
    {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            textView.setText("Authenticating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling affects only the task; a verification request that has already
                    // been passed to Firebase is not withdrawn here.
                    otpTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestOtp(params);
        }

        @Override
        protected void onPostExecute(String response) {
            finishOtpSend(response);
        }

        /**
         * Returns null every time; the progress dialog closes as soon as the request is handed
         * off, not when the code arrives.
         */
        protected String requestOtp(String... params)
        {

            sendVerificationCode(params[0]);
            return null;
        }

        protected void finishOtpSend(String response) {
            super.onPostExecute(response);
            // Dismissing here means the "Authenticating" dialog covers only the hand-off, and the
            // countdown text then tracks the wait.
            progressDialog.dismiss();
        }
    }

    /*verification code*/
    private final Handler handler = new Handler();
    /**
     * Set to 60 by each caller right before startCountdown, matching the 60-second timeout passed
     * to verifyPhoneNumber.
     */
    int secondsRemaining = 60;
    /**
     * Each run decrements the counter once and schedules another startCountdown call one second
     * later, until it reaches zero. Starting from 60, the first run shows 59; after 59 more ticks
     * it shows 0 and stops rescheduling.
     */
    private void startCountdown() {
        // A countdown already running is replaced, not doubled.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            public void run() {

                if(secondsRemaining > 0) {
                    secondsRemaining--;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCountdown();
                        }
                    }, 1000);
                }
                // The label is updated on every run, including the last, so it ends at "0 Seconds"
                // instead of freezing at 1.
                secondsText.setText("Auto detecting code (" + secondsRemaining + " Seconds)");
            }
        });
    }

    /**
     * Stays empty until onCodeSent fires; verifyOtp refuses to build a credential while it is
     * empty.
     */
    String verificationId = "";


    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    //called if verification is done automatically
                    String code = credential.getSmsCode();
                    // The credential may carry no SMS code, and in that case nothing changes. When
                    // a code is present it is only filled in; the member still has to press verify
                    // to sign in.
                    if (code != null) {
                        verificationCodeField.setText("" + code);
                        secondsText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onVerificationFailed(@NonNull FirebaseException e) {
                    Log.e("exception", "exception " + e.toString());
                    // The Firebase error text is shown as is, and the code section stays visible
                    // so the member can resend.
                    Toast.makeText(LoginActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                }


                @Override
                public void onCodeSent(String sentVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                    super.onCodeSent(sentVerificationId, token);
                    //the code is sent, save the verification id for verifyOtp
                    verificationId = sentVerificationId;
                    Log.e("verificationId", "verificationId " + sentVerificationId);

                }

            };

    private void sendVerificationCode(String mobile) {

        // The mobile is appended to countryCode without reformatting; for example countryCode "1"
        // and mobile "5550100" give "+15550100". The 60-second timeout matches the countdown shown
        // to the member.
        String internationalNumber =  "+" + countryCode + mobile;
        Log.e("mobile", "" +  internationalNumber);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(internationalNumber,
                60, TimeUnit.SECONDS,
                LoginActivity.this,
                verificationCallbacks);

    }

    private void verifyOtp(String verificationCode, String mobile){
        // Rejects null, blank and the literal text "null" as the verification id, so pressing
        // verify before onCodeSent has run only shows a toast.
        if (verificationId != null && (!verificationId.equals("null")) && (verificationId.trim().length() > 0)) {
            try {
                Log.e("otp", "verId " + verificationId + " otp:" + verificationCode);
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
                verifyAndSignIn(credential, "" + mobile);
            } catch (Exception e) {
                Log.e("exception", "exception" + e.toString());

            }

        } else {
            Toast.makeText(LoginActivity.this, "Invalid code entered...", Toast.LENGTH_SHORT).show();
        }
    }

    private void verifyAndSignIn(PhoneAuthCredential credential, String mobile) {
        // The completion listener is tied to this activity, so it is not delivered once the
        // activity has stopped.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    try
                    {
                        // Each of the thirteen member fields must be present in memberJson; a
                        // missing one throws a JSONException that is only printed, so the screen
                        // stays as it was with no message.
                        JSONObject jsonObject = new JSONObject(memberJson);
                        String member_id = jsonObject.getString("member_id");
                        String member_name = jsonObject.getString("member_name");
                        String member_mobile = jsonObject.getString("member_mobile");
                        String member_email = jsonObject.getString("member_email");
                        String member_gender = jsonObject.getString("member_gender");
                        String member_dob = jsonObject.getString("member_dob");
                        String member_height = jsonObject.getString("member_height");
                        String member_religion = jsonObject.getString("member_religion");
                        String member_caste = jsonObject.getString("member_caste");
                        String member_city = jsonObject.getString("member_city");
                        String member_state = jsonObject.getString("member_state");
                        String member_country = jsonObject.getString("member_country");
                        String member_profile_photos = jsonObject.getString("member_profile_photos");

                        // The arguments are not passed in the order they were read: religion and
                        // caste come before dob and height, and the call is made in the order
                        // insertLogin takes them.
                        boolean loginSaved = dbHelper.insertLogin(member_id, member_name, member_mobile, member_email, member_gender, member_religion, member_caste, member_dob, member_height, member_city, member_state, member_country, member_profile_photos);
                        if(loginSaved)
                        {

                            Toast.makeText(LoginActivity.this, "Login successful", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            startActivity(intent);
                            // finish keeps the back key from returning to the login screen after a
                            // successful login.
                            finish();
                        }
                        else
                        {
                            Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    //verification unsuccessful.. display an error message
                    String message = "Something is wrong, we will fix it soon...";
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        message = "Invalid code entered...";
                    }
                    Toast.makeText(LoginActivity.this, ""+ message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the forgot-password GET request and reports the result; unlike LoginTask, it always
     * uses a GET request.
     */
    class ForgotPasswordTask extends AsyncTask<String, Void, String>
    {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(LoginActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView textView = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            // Uses the same progress layout as the other tasks, but with the text "Please wait".
            textView.setText("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    forgotPasswordTask.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchResponse(params);
        }

        @Override
        protected void onPostExecute(String response) {
            showResult(response);
        }

        protected String fetchResponse(String... params){
            return jsonParser.doGetRequest(params[0]);
        }

        protected void showResult(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();

            if(response == null || response.trim().length() <= 0)
            {
                Toast.makeText(LoginActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
            else
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("result").equals("true"))
                    {
                        // The forgot-password dialog closes only on success. On failure it stays
                        // open so the number can be corrected and sent again.
                        forgotPasswordDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Password is sent on your email address", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this, "Verification failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the progress dialog was already
                    // dismissed above.
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signs the Firebase user out whenever this activity is destroyed. The app's own login
        // record in dbHelper, which isLoggedIn checks, is not touched here.
        FirebaseAuth.getInstance().signOut();
    }
}
