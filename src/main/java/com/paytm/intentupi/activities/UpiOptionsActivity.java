/*
 * Lists the activities that can handle ACTION_VIEW for the URI passed in the "data" extra, and
 * opens the one the user taps with that same URI. onCreate sets up the toolbar, the amount line
 * and the list. loadUpiApps then asks the package manager for matches, fills appList and hands it,
 * along with a click callback, to UpiOptionsAdapter. The chosen app is started for a result, and
 * any result finishes this screen, after which onDestroy notifies the listener held by
 * SingletonClass.
 */
package com.paytm.intentupi.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.paytm.intentupi.R;
import com.paytm.intentupi.SingletonClass;
import com.paytm.intentupi.adapter.UpiOptionsAdapter;
import com.paytm.intentupi.callbacks.SetOnItemClickListener;
import com.paytm.intentupi.models.UpiOptionsModel;

import java.util.ArrayList;
import java.util.List;

public class UpiOptionsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Parsed both for the query and for the launched intent, so the chosen app receives exactly
     * the URI it was matched against.
     */
    private String dataUri;
    /**
     * Rows in display order; the adapter reads this same list, so the position given to the click
     * callback indexes it directly.
     */
    private ArrayList<UpiOptionsModel> appList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_options);

        recyclerView = findViewById(R.id.rv_apps);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.paytm_intent_payment_options));

        dataUri = getIntent().getStringExtra("data");

        TextView textView = findViewById(R.id.txtAmount);
        // The "amount" extra fills the single placeholder of the string resource.
        textView.setText(getResources().getString(R.string.paytm_intent_amount, getIntent().getStringExtra("amount")));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Runs after the layout manager is set, so the adapter attached at its end can lay out
        // rows at once.
        loadUpiApps();

    }

    /**
     * Flags 0 returns the package manager's matches as-is; an empty result leaves the list blank
     * with no message.
     */
    private void loadUpiApps() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(dataUri));
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo app : apps) {
            // Paytm itself is always listed first
            if ("net.one97.paytm".equalsIgnoreCase(app.activityInfo.packageName)) {
                // Inserting at index 0 moves that app ahead of rows already added, so a query
                // order A, P, B, where P is that package, is shown as P, A, B.
                appList.add(0, new UpiOptionsModel(app, app.loadLabel(getPackageManager()).toString(),
                        app.loadIcon(getPackageManager())));
            } else
                appList.add(new UpiOptionsModel(app, app.loadLabel(getPackageManager()).toString(),
                        app.loadIcon(getPackageManager())));

        }

        UpiOptionsAdapter adapter = new UpiOptionsAdapter(appList, new SetOnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position comes from the adapter, which shares appList, so it selects the
                // same row the user saw.
                ResolveInfo res = appList.get(position).getResolveInfo();
                ActivityInfo activity = res.activityInfo;
                // An explicit component sends the intent straight to the tapped activity instead
                // of letting the system show a chooser.
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                Intent i = new Intent(Intent.ACTION_VIEW);

                i.setData(Uri.parse(dataUri));
                i.setComponent(name);

                // This screen finishes when the app returns, and onDestroy then reports the
                // transaction as complete.
                startActivityForResult(i, 1);

            }
        });

        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request and result code, including a cancel, ends the screen; the returned data is
        // not read.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs once the screen finishes, after the chosen app returns or on back navigation, but
        // not when it is recreated for a configuration change; the listener must be set before
        // this screen opens.
        if (isFinishing()) {
            SingletonClass.getInstance().getListener().onTransactionComplete();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes the screen like back does, so onDestroy still reports completion.
        finish();
        return true;
    }
}
