/*
 * Loads member profiles from the server with the get_member_unlocked_me_profiles action and the
 * local user's id, lists them with pull-to-refresh, and opens a details screen for a tapped row.
 * onCreateView builds the view and starts the first load. A swipe goes through refreshData, which
 * first asks for storage permissions on API 23 and above, and onRequestPermissionsResult loads
 * again when they are granted. Every load is a FetchMeProfilesTask, which fetches JSON on a worker
 * thread and then rebuilds the adapter contents on the main thread. The click handler and the
 * adapter share the profiles list.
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

public class UnlockedMeFragment extends Fragment {

    /**
     * Rows are matched to profiles by position when tapped.
     */
    ListView profileList;

    JSONParser jsonParser; //Json parser to send requests
    MemberProfileAdapter adapter;  //Adapter class to handle listview elements
    /**
     * Made once per fragment instance in the constructor and handed to a fresh adapter on each
     * onCreateView, so it survives view recreation.
     */
    ArrayList<MemberProfileItem> profiles; //ArrayList to hold member profiles
    ProgressBar progressBar;
    ConnectionDetector connectionDetector; //Connection detector class to check internet connection
    DBHelper dbHelper; //DBHelper class to handle all database related queries
    SwipeRefreshLayout refreshLayout; //SwipeRefreshLayout for refresh list
    /**
     * Refers to the latest load only; each new load overwrites it.
     */
    AsyncTask<String, Void, String> requestTask;

    /**
     * Views and helpers that need a context are created later in onCreateView; only the parser and
     * the list are made here.
     */
    public UnlockedMeFragment() {
        jsonParser = new JSONParser();
        profiles = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        // Source of the local user's id, sent as my_id on each request.
        dbHelper = new DBHelper(getActivity()); // Initialize DBHelper
        connectionDetector = new ConnectionDetector(getActivity());
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        profileList = (ListView) view.findViewById(R.id.lvMemberProfiles);
        // profiles is the list given to the adapter, and the click handler indexes into it.
        adapter = new MemberProfileAdapter(getActivity(), profiles);
        profileList.setAdapter(adapter);

        //Check internet connection
        if (connectionDetector.isConnectingToInternet()) {
            // The action and id are appended to Config.get_url as they are; if getId returns 7,
            // the URL ends in "action=get_member_unlocked_me_profiles&my_id=7".
            String url = Config.get_url + "action=get_member_unlocked_me_profiles&my_id=" + dbHelper.getId();
            requestTask = new FetchMeProfilesTask();
            // The task shows the progress bar, fetches in the background and fills the list when
            // done.
            requestTask.execute(url);
        } else {
            // With no connection the host activity is finished, not just this fragment; unlike
            // refreshData, this first load does no permission check.
            if(getActivity() != null) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }

        //Listview listener
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is used as an index into profiles, so the rows must stay in the same
                // order as that list.
                MemberProfileItem profileItem = profiles.get(i); //Retrieve item
                Intent intent = new Intent(getActivity(), MemberProfileDetailsActivity.class);
                //Send item values to Member profile details activity
                intent.putExtra("member_id", "" + profileItem.getMember_id());
                // Values are turned into Strings with "" + value, so a null field is sent as the
                // text "null".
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
                // The shortlist and chat status of the item are not included in the extras.
                intent.putExtra("member_profile_photo", "" + profileItem.getMember_profile_photo());
                startActivity(intent); //Start activity
            }
        });

        //Refresh layout listener to reload list
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // setRefreshing(false) follows at once, so the swipe indicator vanishes
                // immediately and the progress bar alone shows the running load.
                refreshData();
                refreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    /* Method to refresh data */
    public void refreshData() {
        // Nothing happens while the fragment has no activity, because the checks and toasts below
        // need it.
        if(getActivity() != null) {
            //Check internet connection
            if (connectionDetector.isConnectingToInternet()) {
                //Check permissions
                if (Build.VERSION.SDK_INT >= 23 &&
                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
                    // Request code 100 is the value onRequestPermissionsResult checks; no load
                    // starts on this path until that callback runs. On API levels below 23 the
                    // else branch loads directly.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 100); //Ask for permissions if permissions not granted
                } else {
                    String url = Config.get_url + "action=get_member_unlocked_me_profiles&my_id=" + dbHelper.getId();
                    requestTask = new FetchMeProfilesTask();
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
        // Results for any other request code are dropped.
        if(requestCode != 100) return;
        // An interrupted request gives empty arrays, and then no load is attempted.
        if (grantResults.length > 0) {
            boolean granted = true;
            // One denied entry is enough to block the load; for example [DENIED, GRANTED] sets
            // granted to false.
            for (int i=0; i<grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if(granted) {
                //Check internet connection
                if (connectionDetector.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_member_unlocked_me_profiles&my_id=" + dbHelper.getId();
                    requestTask = new FetchMeProfilesTask();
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
    class FetchMeProfilesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Called on a background thread; its return value, possibly null, goes to
            // onPostExecute on the main thread.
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
            // Only params[0] is requested; any further URLs are ignored.
            return jsonParser.doGetRequest(params[0]); //Get json response from url
        }

        //Parse json response
        protected void parseResponse(String result) {
            super.onPostExecute(result);
            // Hidden before any checks, so the bar is removed on every outcome, including
            // failures.
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            // A null or blank body keeps the existing list and shows a toast instead.
            if (result == null || result.trim().length() <= 0) {
                if(getActivity() != null)
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                return;
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    // A missing "result" key throws JSONException, which is caught below and
                    // leaves the list as it was.
                    String res = response.getString("result");
                    //Check result status
                    if (res.equals("true")) {
                        // The list is rebuilt only when result is the exact string "true"; any
                        // other value keeps the old entries.
                        JSONArray data = response.getJSONArray("data");  //Get data json array
                        // The list is cleared before parsing, so an item missing a key ends the
                        // loop with only the earlier items shown: for example, if the third of
                        // five items lacks member_dob, two rows remain.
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
                            // City, state and country are read from the server's city_name,
                            // state_name and country_name keys.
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
                    // The exception is only logged; no toast is shown, and the progress bar is
                    // already hidden.
                    e.printStackTrace();
                }
            }
        }
    }
}
