/*
 * Loads the package list and the payee details from the backend and starts a UPI payment for the
 * tapped package. It then asks the backend for the order's status and returns that to the caller.
 * PackagesTask fills two parallel lists at the same index: packages with the raw fields and
 * packageTitles with the row text. It also stores the payee VPA, name and merchant code used by
 * every payment. onItemClick sets orderId, packageId and amount in fields that the SDK callbacks
 * and AddTransactionTask then read, so each purchase overwrites the previous one's values.
 */
package com.pp.rajputmatrimony;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.paytm.intentupi.PaytmIntentUpiSdk;
import com.paytm.intentupi.callbacks.PaytmResponseCode;
import com.paytm.intentupi.callbacks.SetPaytmUpiSdkListener;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists the credit packages and buys one through the UPI SDK. The order is kept pending until the
 * backend answers for it; the result tells MemberProfileDetailsActivity whether the payment went
 * through.
 */
public class PackagesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SetPaytmUpiSdkListener {

    ListView packagesList;
    /**
     * Same order as packageTitles, so a row position picks the matching package.
     */
    ArrayList<HashMap<String, String>> packages = new ArrayList<>();
    ArrayList<String> packageTitles = new ArrayList<>();
    ArrayAdapter<String> packagesAdapter;

    /**
     * The first three come from the package response; the last three describe the purchase in
     * progress.
     */
    String payeeVpa, payeeName, merchantCode, orderId, packageId, amount;

    JSONParser jsonParser = new JSONParser();
    ConnectionDetector connectionDetector;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        packagesList = (ListView) findViewById(R.id.lvPackages);
        packagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, packageTitles);
        packagesList.setAdapter(packagesAdapter);
        packagesList.setOnItemClickListener(this);

        connectionDetector = new ConnectionDetector(this);
        dbHelper = new DBHelper(this);

        // The list is filled only after this request answers, so no row can be tapped before the
        // payee fields are set.
        if (connectionDetector.isConnectingToInternet()) {

            new PackagesTask().execute(Config.get_url + "action=get_all_packages");
            return;
        }

        // Offline, the screen closes without loading.
        Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        HashMap<String, String> selected = packages.get(i);

        packageId = selected.get("package_id");
        // Fixed to two decimals with a dot separator whatever the device locale, e.g. "499"
        // becomes "499.00".
        amount = String.format(Locale.ROOT, "%.2f", Double.parseDouble(selected.get("package_amount")));
        // Prefix, member id and current milliseconds, e.g. id "42" at 123456 ms gives
        // "ORDER42123456".
        orderId = "ORDER" + dbHelper.getId() + System.currentTimeMillis();

        // Kept pending until the backend answers for it; the unlock button replays it otherwise.
        dbHelper.insertTransaction(orderId, packageId, amount, "package purchase");

        // The activity is passed to both the builder and startTransaction, so it receives the
        // SDK's callbacks.
        new PaytmIntentUpiSdk.PaytmIntentUpiSdkBuilder(payeeVpa, payeeName, merchantCode, orderId, amount, this)
                .build().startTransaction(this);
    }

    @Override
    public void onTransactionComplete() {

        // The chooser closing does not prove payment, so the backend is asked for the order's
        // status.
        if (connectionDetector.isConnectingToInternet()) {

            new AddTransactionTask().execute(orderId, packageId, amount);
        } else {

            // Offline, the pending record stays in the database and nothing is retried from here.
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(PaytmResponseCode code, String message) {

        // The payment never started, so the order is not pending.
        dbHelper.deleteTransaction(orderId + "");
        Toast.makeText(this, message + "", Toast.LENGTH_LONG).show();
    }

    class PackagesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // An empty reply closes the screen; a non-true result leaves an empty list open.
            if (s != null && s.trim().length() > 0) {

                try {

                    JSONObject object = new JSONObject(s);

                    String result = object.getString("result");

                    if (result.equals("true")) {

                        payeeVpa = object.getString("payee_vpa");
                        payeeName = object.getString("payee_name");
                        merchantCode = object.getString("merchant_code");

                        JSONArray data = object.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {

                            JSONObject packageObject = data.getJSONObject(i);

                            HashMap<String, String> item = new HashMap<>();
                            item.put("package_id", packageObject.getString("package_id"));
                            item.put("package_name", packageObject.getString("package_name"));
                            item.put("package_amount", packageObject.getString("package_amount"));
                            packages.add(item);
                            // Row text, e.g. "Gold: Rs. 499 for 20 contacts".
                            packageTitles.add(packageObject.getString("package_name") + ": Rs. " + packageObject.getString("package_amount")
                                    + " for " + packageObject.getString("package_credit_points") + " contacts");
                        }

                        // The adapter was built over packageTitles, so it only needs telling that
                        // the list changed.
                        packagesAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(PackagesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    class AddTransactionTask extends AsyncTask<String, Void, String> {

        /**
         * Blocks the screen while the status request runs.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new Dialog(PackagesActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progress_dialog);
            TextView text = (TextView) progressDialog.findViewById(R.id.tvTextMessage);
            text.setText("Fetching your transaction details, please do not press back or close this window.");
            // Neither an outside touch nor back dismisses it; only onPostExecute does.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // params are orderId, packageId and amount, in that order, as passed by
            // onTransactionComplete; MemberProfileDetailsActivity.transactionData builds the post
            // body from them.
            return jsonParser.doPostRequest(Config.post_url, MemberProfileDetailsActivity.transactionData(dbHelper, params));
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Dismissed before any check, so it closes on every outcome.
            progressDialog.dismiss();

            if (s != null && s.trim().length() > 0) {

                try {

                    JSONObject object = new JSONObject(s);

                    String result = object.getString("result");

                    if (result.equals("true")) {

                        String transactionId = object.getString("transaction_id");

                        // Removes the pending record named by the backend's transaction_id.
                        dbHelper.deleteTransaction(transactionId + "");

                        String status = object.getString("transaction_status");

                        Intent intent = new Intent();
                        intent.putExtra("package_id", packageId + "");

                        // Only "TXN_SUCCESS" counts as paid; any other status still finishes with
                        // RESULT_OK, but with member_call_status "false".
                        if (status.equals("TXN_SUCCESS")) {

                            Toast.makeText(PackagesActivity.this, "Your transaction is successful, credit points are added to your account.", Toast.LENGTH_SHORT).show();
                            intent.putExtra("member_call_status", "true");
                        } else {

                            Toast.makeText(PackagesActivity.this, "Your transaction is not successful, if your transaction is successful your account will automatically receive credit points.", Toast.LENGTH_LONG).show();
                            intent.putExtra("member_call_status", "false");
                        }

                        // The caller tells success from failure by the member_call_status extra,
                        // not by the result code.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {

                        // The screen stays open and the pending record is kept.
                        Toast.makeText(PackagesActivity.this, "Failed to fetch your transaction status, if your transaction is successful your account will automatically receive credit points.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(PackagesActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
