/*
 * Lets a member set a new password after confirming it and entering their mobile number, then
 * posts the change to the server. onClick checks the inputs in order and stops at the first
 * failure, with an error on that field. It then builds a URL-encoded form body, which
 * UpdatePasswordTask posts to Config.post_url. A "result" of "true" closes the screen with
 * RESULT_OK; any other value shows a failure toast.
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
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText passwordInput, confirmPasswordInput, mobileInput;
    Button saveButton;
    ConnectionDetector connectionDetector;
    JSONParser jsonParser=new JSONParser();
    /**
     * Kept in a field so that the progress dialog's cancel listener can cancel this task.
     */
    AsyncTask<String,Void,String> updatePasswordTask;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the password screen out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_edit_password);

        passwordInput=findViewById(R.id.etMemberPassword);
        confirmPasswordInput=findViewById(R.id.etConfirmPassword);
        mobileInput=findViewById(R.id.etMemberMobile);
        saveButton=findViewById(R.id.btnSave);
        setTitle("Update Password");

        connectionDetector=new ConnectionDetector(this);
        dbHelper=new DBHelper(this);
        saveButton.setOnClickListener(this);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView)findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onClick(View view) {
        if(view==saveButton){
            String password=passwordInput.getText().toString();
            String confirmPassword=confirmPasswordInput.getText().toString();
            String mobile=mobileInput.getText().toString();

            // Lengths are measured on trimmed text, but the untrimmed password is compared and
            // sent. So "abcd " is rejected as four characters, while "abcde " passes and keeps its
            // trailing space.
            if(password.trim().length()<=0){
                passwordInput.setError("Enter password");
                passwordInput.requestFocus();
                return;
            }
            passwordInput.setError(null);
            if(password.trim().length()<5){
                passwordInput.setError("Enter min 5 characters");
                passwordInput.requestFocus();
                return;
            }
            passwordInput.setError(null);

            if(confirmPassword.trim().length()<=0){
                confirmPasswordInput.setError("Enter password");
                confirmPasswordInput.requestFocus();
                return;
            }
            confirmPasswordInput.setError(null);
            if(confirmPassword.trim().length()<5){
                confirmPasswordInput.setError("Enter min 5 characters");
                confirmPasswordInput.requestFocus();
                return;
            }
            confirmPasswordInput.setError(null);
            // Exact comparison, so the two inputs must match character for character, including
            // spaces.
            if(!password.equals(confirmPassword)){
                confirmPasswordInput.setError("Passwords are not matching");
                confirmPasswordInput.requestFocus();
                return;
            }
            confirmPasswordInput.setError(null);
            if(mobile.trim().length()<=0){
                mobileInput.setError("Enter mobile number");
                mobileInput.requestFocus();
                return;
            }
            mobileInput.setError(null);
            // Only the trimmed length is checked, with no check for digits, so any 10 or more
            // characters pass.
            if(mobile.trim().length()<10){
                mobileInput.setError("Enter 10 digit mobile number");
                mobileInput.requestFocus();
                return;
            }
            mobileInput.setError(null);

            if(connectionDetector.isConnectingToInternet()) {
                try {
                    // The member id from the local database names the account. These fields are
                    // URL-encoded as a form body, because the task sends them with doPostRequest
                    // rather than in a query string.
                    String form = "action=update_password&member_id=" + dbHelper.getId() +
                            "&member_mobile=" + URLEncoder.encode(mobile, "utf-8") +
                            "&new_password=" + URLEncoder.encode(password, "utf-8");
                    updatePasswordTask = new UpdatePasswordTask();
                    updatePasswordTask.execute(form);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the form body behind an "Updating password" dialog. Outside taps cannot dismiss that
     * dialog, but a back press cancels the task.
     */
    class UpdatePasswordTask extends AsyncTask<String,Void,String>{
        Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new Dialog(EditPasswordActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView message=progressDialog.findViewById(R.id.tvTextMessage);
            message.setText("Updating password");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    updatePasswordTask.cancel(true);
                }
            });
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            return jsonParser.doPostRequest(Config.post_url, strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // A null or blank result means the server gave no answer. A JSON body without a
            // "result" key throws, which is only logged, with no toast.
            if(result!=null && result.trim().length()>0){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String success=jsonObject.getString("result");
                    if(success.equals("true")){

                        Toast.makeText(EditPasswordActivity.this, "Your password successfully updated", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent();
                        setResult(RESULT_OK,intent);
                        finish();

                    }
                    else{
                        Toast.makeText(EditPasswordActivity.this, "Failed to update your password, Please enter correct data", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                Toast.makeText(EditPasswordActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
