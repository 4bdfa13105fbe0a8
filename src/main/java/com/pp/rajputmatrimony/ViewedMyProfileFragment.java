/*
 * Shows the members returned by the server's get_member_viewed_my_profiles action for the
 * signed-in member, whose id comes from DBHelper. onCreateView builds the list and starts a
 * ViewedProfilesTask at once. A swipe runs refreshData, which first asks for external storage read
 * and write permission; loading then starts there, or in onRequestPermissionsResult once the user
 * grants it. The task fetches JSON off the main thread and rebuilds the adapter in onPostExecute.
 * The adapter and the item click listener share memberProfiles, so rows and click positions line
 * up. With no connection at any of the three starting points, a toast is shown and the host
 * activity is finished.
 */
package com.pp.rajputmatrimony;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pp.rajputmatrimony.adapters.MemberProfileAdapter;
import com.pp.rajputmatrimony.data_modules.MemberProfileItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewedMyProfileFragment extends Fragment {

    ListView listView;
    MemberProfileAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    /**
     * Holds the most recent load task. Each start stores a new instance here because an AsyncTask
     * instance can be executed only once.
     */
    AsyncTask<String,Void,String> loadTask;
    ConnectionDetector connectionDetector;
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;

    /**
     * Backing list handed to MemberProfileAdapter. ArrayAdapter's clear and add write straight
     * into it, so memberProfiles.get(i) is the row the list shows at position i.
     */
    ArrayList<MemberProfileItem> memberProfiles = new ArrayList<>();

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public ViewedMyProfileFragment(){}

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /** Inflate layout and set up Views */
        View rootView = inflater.inflate(R.layout.fragment_matches,container,false);

        dbHelper = new DBHelper(getActivity());

        connectionDetector = new ConnectionDetector(getActivity());

        progressBar = rootView.findViewById(R.id.pbLoading);
        swipeRefreshLayout = rootView.findViewById(R.id.pullToRefresh);
        listView = rootView.findViewById(R.id.lvMemberProfiles);


        //creating Adapter
        adapter = new MemberProfileAdapter(getActivity(),memberProfiles);
        listView.setAdapter(adapter);

        //loading members who viewed my profile
        if(connectionDetector.isConnectingToInternet()){
            // The URL is Config.get_url with the action and this member's id appended as query
            // parameters. The same string is built in refreshData and onRequestPermissionsResult,
            // so a change to the request must be made in all three places.
            String url = Config.get_url+"action=get_member_viewed_my_profiles&my_id="+dbHelper.getId();
            loadTask = new ViewedProfilesTask();
            loadTask.execute(url);
        }else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                // Without a connection the whole host activity closes, not just this fragment. The
                // null check avoids a crash when the fragment is no longer attached.
                getActivity().finish();
            }
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Showing member profile details
                MemberProfileItem selectedItem = memberProfiles.get(i);

                Intent intent = new Intent(getActivity(),MemberProfileDetailsActivity.class);
                // Each value is concatenated onto an empty string, so the details activity always
                // receives String extras, and a null field arrives as the text "null".
                intent.putExtra("member_id",""+selectedItem.getMember_id());
                intent.putExtra("member_name",""+selectedItem.getMember_name());
                intent.putExtra("member_dob",""+selectedItem.getMember_dob());
                intent.putExtra("member_height",""+selectedItem.getMember_height());
                intent.putExtra("member_education",""+selectedItem.getMember_education());
                intent.putExtra("member_occupation",""+selectedItem.getMember_occupation());
                intent.putExtra("member_religion",""+selectedItem.getMember_religion());
                intent.putExtra("member_caste",""+selectedItem.getMember_caste());
                intent.putExtra("member_subcaste",""+selectedItem.getMember_subcaste());
                intent.putExtra("member_city",""+selectedItem.getMember_city());
                intent.putExtra("member_state",""+selectedItem.getMember_state());
                intent.putExtra("member_country",""+selectedItem.getMember_country());
                intent.putExtra("member_profile_photo",""+selectedItem.getMember_profile_photo());

                startActivity(intent);
            }
        });

        //swipe to refresh stuff
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is switched off at once rather than when loading ends. During
                // the load, progress is shown by progressBar from the task instead.
                refreshData();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return rootView;
    }

    /** ------------------------ Refreshing data -------------------------- */

    // reloading members who viewed my profile
    public void refreshData(){
        // Does nothing when the fragment is detached, since both the permission check and the
        // permission request need an activity.
        if(getActivity() != null){
            if(connectionDetector.isConnectingToInternet()){
                // requires runtime permission for Android Marshmallow (Android version 6) and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                        // Request code 100 must match the case in onRequestPermissionsResult,
                        // which is where loading resumes after the user answers. On versions below
                        // M no request is made and loading starts directly.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

                }else {
                        //loading profiles if permission is granted already
                        String url = Config.get_url+"action=get_member_viewed_my_profiles&my_id="+dbHelper.getId();
                        loadTask = new ViewedProfilesTask();
                        loadTask.execute(url);
                }
            }else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }

    }


    /** --------- Permissions ----------- */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty result array loads nothing and shows no message.
                if (grantResults.length > 0) {
                    boolean allAccepted = true;

                    // Every requested permission must be granted. A single denial skips loading,
                    // and the current list stays as it was.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allAccepted = false;
                        }
                    }

                    if (allAccepted) {
                        //loading profiles once permissions are granted
                        if (connectionDetector.isConnectingToInternet()) {
                            String url = Config.get_url + "action=get_member_viewed_my_profiles&my_id=" + dbHelper.getId();
                            loadTask = new ViewedProfilesTask();
                            loadTask.execute(url);
                        } else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    }
                }
                break;

        }
    }


    /** Class to perform background tasks */
    class ViewedProfilesTask extends AsyncTask<String,Void,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the bar is visible
            // before the request starts.
            if(progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // request json response
            return jsonParser.doGetRequest(strings[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Hidden before the response is checked, so it goes away on success, on an empty
            // response and on a parse failure alike.
            if(progressBar != null)
                progressBar.setVisibility(View.GONE);

            // checking response
            if(response != null && response.trim().length() > 0){

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String result = jsonObject.getString("result");

                    // Any result other than the exact text "true" leaves the current list as it
                    // is, with no message.
                    if(result.equals("true")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Cleared only after the result is confirmed, so a refresh that fails
                        // keeps the old rows. Clearing also empties memberProfiles.
                        if(adapter != null)
                            adapter.clear();

                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject dataObject = jsonArray.getJSONObject(i);

                            String member_id = dataObject.getString("member_id");
                            String member_name = dataObject.getString("member_name");
                            String member_dob = dataObject.getString("member_dob");
                            String member_height = dataObject.getString("member_height");
                            String member_education = dataObject.getString("member_education");
                            String member_occupation = dataObject.getString("member_occupation");
                            String member_religion = dataObject.getString("member_religion");
                            String member_caste = dataObject.getString("member_caste");
                            String member_subcaste = dataObject.getString("member_subcaste");
                            // The server names the location fields city_name, state_name and
                            // country_name, unlike the member_ prefix on the other keys.
                            String member_city = dataObject.getString("city_name");
                            String member_state = dataObject.getString("state_name");
                            String member_country = dataObject.getString("country_name");
                            String member_profile_photo = dataObject.getString("member_profile_photo");
                            String member_shortlist_status = dataObject.getString("member_shortlist_status");
                            String member_chat_status = dataObject.getString("member_chat_status");

                            if(adapter != null) {
                                // Each add also refreshes the list view, because an ArrayAdapter
                                // notifies on change by default.
                                adapter.add(new MemberProfileItem(member_id,member_name,member_dob,member_height,
                                        member_education,member_occupation,member_religion,member_caste,
                                        member_subcaste,member_city,member_state,member_country,
                                        member_profile_photo,member_shortlist_status,member_chat_status));
                            }
                        }

                    }




                } catch (JSONException e) {
                    // A missing key or malformed JSON stops the loop here. Rows added before the
                    // failure stay in the list, and the user sees no message.
                    e.printStackTrace();
                }

            }else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
