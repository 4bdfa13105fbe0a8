/*
 * Loads member profiles from the server with the get_unlocked_member_profiles action and the local
 * user's id, shows them in a pull-to-refresh list, and opens a details screen for a tapped row.
 * The view is built in onCreateView, which starts the first load at once. A swipe calls
 * refreshData, which first asks for storage permissions on API 23 and above, and
 * onRequestPermissionsResult retries the load when they are granted. Each load runs a
 * FetchProfilesTask, which fetches JSON on a worker thread and then refills the adapter on the
 * main thread. The profiles list is shared by the adapter and the click handler.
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

public class UnlockedFragment extends Fragment {

    /**
     * List that shows the profiles; rows are looked up by position in profiles when tapped.
     */
    ListView profileList;

    JSONParser jsonParser; //Json parser to send requests
    MemberProfileAdapter adapter;  //Adapter class to handle listview elements
    /**
     * Created once per fragment instance in the constructor, so it outlives view recreation; each
     * onCreateView wraps it in a new adapter.
     */
    ArrayList<MemberProfileItem> profiles; //ArrayList to hold member profiles
    ProgressBar progressBar;
    ConnectionDetector connectionDetector; //Connection detector class to check internet connection
    DBHelper dbHelper; //DBHelper class to handle all database related queries
    SwipeRefreshLayout refreshLayout; //SwipeRefreshLayout for refresh list
    /**
     * Holds the most recently started load; each new load replaces the reference.
     */
    AsyncTask<String, Void, String> requestTask;

    /**
     * Only non-view state is set up here, because views and context-bound helpers need the
     * activity and are created in onCreateView.
     */
    public UnlockedFragment() {
        jsonParser = new JSONParser();
        profiles = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        // Gives the local user's id that every request URL sends as my_id.
        dbHelper = new DBHelper(getActivity()); // Initialize DBHelper
        connectionDetector = new ConnectionDetector(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        profileList = (ListView) view.findViewById(R.id.lvMemberProfiles);
        // The adapter is built over profiles, so the click handler reads the same list that the
        // adapter was given.
        adapter = new MemberProfileAdapter(getActivity(), profiles);
        profileList.setAdapter(adapter);

        //Check internet connection
        if (connectionDetector.isConnectingToInternet()) {
            // The query is appended straight to Config.get_url, so get_url must already end where
            // a query can begin; if getId returns 42, the URL ends in
            // "action=get_unlocked_member_profiles&my_id=42".
            String url = Config.get_url + "action=get_unlocked_member_profiles&my_id=" + dbHelper.getId();
            requestTask = new FetchProfilesTask();
            // execute shows the progress bar in onPreExecute, fetches off the main thread, then
            // fills the list in onPostExecute.
            requestTask.execute(url);
        } else {
            // Without a connection the whole host activity is closed, not just this fragment; the
            // first load also skips the permission check that refreshData makes.
            if(getActivity() != null) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        //Listview listener
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped row's position, which matches the index in profiles while the
                // adapter shows that list in order.
                MemberProfileItem profileItem = profiles.get(i); //Retrieve item
                Intent intent = new Intent(getActivity(), MemberProfileDetailsActivity.class);
                //Send item values to Member profile details activity
                intent.putExtra("member_id", "" + profileItem.getMember_id());
                // Each extra is built as "" + value, so every extra is a String and a null field
                // arrives as the text "null" rather than as a missing extra.
                intent.putExtra("member_name", "" + profileItem.getMember_name());
                intent.putExtra("member_dob", "" + profileItem.getMember_dob());
                intent.putExtra("member_height", "" + profileItem.getMember_height());
                intent.putExtra("member_education", "" + profileItem.getMember_education());
                intent.putExtra("member_occupation", "" + profileItem.getMember_occupation());
                intent.putExtra("member_religion", "" + profileItem.getMember_religion());
                intent.putExtra("member_caste", "" + profileItem.getMember_caste());
                intent.putExtra("member_subcaste", "" + profileItem.getMember_subcaste());
                intent.putExtra("member_city", "" + profileItem.getMember_city());
                intent.putExtra("member_state", "" + profileItem.getMember_state());
                intent.putExtra("member_country", "" + profileItem.getMember_country());
                // The shortlist and chat status parsed for each item are not passed to the details
                // screen.
                intent.putExtra("member_profile_photo", "" + profileItem.getMember_profile_photo());
                startActivity(intent); //Start activity
            }
        });

        //Refresh layout listener to reload list
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden right after the load starts, not when it ends; the
                // progress bar set in onPreExecute is what shows the load in progress.
                refreshData();
                refreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    /* Method to refresh data */
    public void refreshData() {
        // Skipped entirely when the fragment is detached, since the permission checks and toasts
        // need the activity.
        if(getActivity() != null) {
            //Check internet connection
            if (connectionDetector.isConnectingToInternet()) {
                //Check permissions
                if (Build.VERSION.SDK_INT >= 23 &&
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
                    // Code 100 must match the check in onRequestPermissionsResult; on this path
                    // nothing is loaded until the result comes back. Below API 23 the else branch
                    // loads at once.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 100); //Ask for permissions if permissions not granted
                } else {
                    String url = Config.get_url + "action=get_unlocked_member_profiles&my_id=" + dbHelper.getId();
                    requestTask = new FetchProfilesTask();
                    requestTask.execute(url);
                }
            } else {
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }
    }

    /* Method to handle permissions result */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if(requestCode != 100) return;
        // An empty results array, which Android delivers when the request is interrupted, leads to
        // no load.
        if (grantResults.length > 0) {
            boolean granted = true;
            // Every permission must be granted; for example results [GRANTED, DENIED] leave
            // granted false and no request is sent.
            for (int i=0; i<grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if(granted) {
                //Check internet connection
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_unlocked_member_profiles&my_id=" + dbHelper.getId();
                    requestTask = new FetchProfilesTask();
                    requestTask.execute(url);
                } else {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            }
        }
    }

    //AsyncTask to send request and parse response
    class FetchProfilesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; the returned body, or null, is handed to onPostExecute on
            // the main thread.
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String response) {
            parseResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Null check guards against the task starting before the view fields are set.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }

        protected String sendRequest(String... params) {
            // Only the first URL is used; any further arguments to execute are ignored.
            return jsonParser.doGetRequest(params[0]); //Get json response from url
        }

        //Parse json response
        protected void parseResponse(String result) {
            super.onPostExecute(result);
            // The progress bar is hidden first so that it goes away whether the response is empty,
            // rejected or fails to parse.
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            // A null or whitespace-only body leaves the current list untouched and only shows a
            // toast.
            if (result == null || result.trim().length() <= 0) {
                if(getActivity() != null)
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                return;
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    // getString throws JSONException when "result" is absent, which is caught
                    // below without changing the list.
                    String res = response.getString("result");
                    //Check result status
                    if (res.equals("true")) {
                        // Only the exact string "true" replaces the list; any other value keeps
                        // the previous profiles on screen.
                        JSONArray data = response.getJSONArray("data");  //Get data json array
                        // The list is cleared before any item is read, so a bad item stops the
                        // loop part way through: with three items where the second lacks
                        // city_name, only the first is shown.
                        if (adapter != null) adapter.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            //Get item values from json object
                            String member_id = item.getString("member_id");
                            String member_name = item.getString("member_name");
                            String member_dob = item.getString("member_dob");
                            String member_height = item.getString("member_height");
                            String member_education = item.getString("member_education");
                            String member_occupation = item.getString("member_occupation");
                            String member_religion = item.getString("member_religion");
                            String member_caste = item.getString("member_caste");
                            String member_subcaste = item.getString("member_subcaste");
                            // The server sends location fields as city_name, state_name and
                            // country_name, which are stored as the member's city, state and
                            // country.
                            String member_city = item.getString("city_name");
                            String member_state = item.getString("state_name");
                            String member_country = item.getString("country_name");
                            String member_profile_photo = item.getString("member_profile_photo");
                            String member_shortlist_status = item.getString("member_shortlist_status");
                            String member_chat_status = item.getString("member_chat_status");
                            //Add data to adapter
                            if (adapter != null)
                                adapter.add(new MemberProfileItem(member_id, member_name, member_dob, member_height,
                                        member_education, member_occupation, member_religion, member_caste, member_subcaste,
                                        member_city, member_state, member_country, member_profile_photo,
                                        member_shortlist_status, member_chat_status));
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the user sees no message, and the progress bar
                    // was already hidden above.
                    e.printStackTrace();
                }
            }
        }
    }
}
