/*
 * Fetches the signed-in member's chat summaries from the backend and shows them in a list.
 * refreshData builds a GET request with the member id from DBHelper and starts ChatSummeryTask.
 * That task shows the progress bar, runs JSONParser.doGetRequest off the main thread, then
 * rebuilds the adapter's rows from the response's "data" array on the main thread. The adapter was
 * built over the chats list, and the click handler reads that list, so a tapped position maps to a
 * ChatSummeryItem there. Refresh runs once when the view is created and again on each swipe.
 */
package com.pp.rajputmatrimony;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pp.rajputmatrimony.adapters.ChatSummeryAdapter;
import com.pp.rajputmatrimony.data_modules.ChatSummeryItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed-in member's conversations, one row per member; a row opens the chat.
 */
public class ChatSummeryFragment extends Fragment {

    ListView listView;
    ChatSummeryAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    ConnectionDetector connectionDetector;
    JSONParser jsonParser = new JSONParser();
    DBHelper dbHelper;

    /**
     * Backing list handed to the adapter; the click handler indexes into it by row position.
     */
    ArrayList<ChatSummeryItem> chats = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the member-list layout, so the three ids looked up below must exist in it.
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        dbHelper = new DBHelper(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());

        progressBar = view.findViewById(R.id.pbLoading);
        swipeRefreshLayout = view.findViewById(R.id.pullToRefresh);
        listView = view.findViewById(R.id.lvMemberProfiles);

        adapter = new ChatSummeryAdapter(getActivity(), chats);
        listView.setAdapter(adapter);
        // Started only after the adapter is set, so the task's onPostExecute has an adapter to
        // fill.
        refreshData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ChatSummeryItem item = chats.get(i);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // These three extras carry the tapped conversation's member to ChatActivity under
                // these exact keys.
                intent.putExtra("member_id", item.getMember_id());
                intent.putExtra("member_name", item.getMember_name());
                intent.putExtra("member_profile_photo", item.getMember_profile_photos());
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                // Turned off right away because the fetch is asynchronous; the progress bar, not
                // the swipe spinner, shows the load.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    void refreshData() {
        if (connectionDetector.isConnectingToInternet()) {
            // For example, with id "7" the query ends in "action=get_chat_summery&my_id=7".
            new ChatSummeryTask().execute(Config.get_url + "action=get_chat_summery&my_id=" + dbHelper.getId());
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    class ChatSummeryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // Hidden first so it clears on every outcome, including the early return and a parse
            // error.
            progressBar.setVisibility(View.GONE);
            if (response == null || response.trim().length() <= 0) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No response from server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any other result leaves the current rows untouched.
                if (jsonObject.getString("result").equals("true")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Cleared before adding so a refresh replaces rows instead of appending; if a
                    // later entry fails to parse, the rows added up to it remain.
                    adapter.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject chat = jsonArray.getJSONObject(i);
                        adapter.add(new ChatSummeryItem(chat.getString("member_id"), chat.getString("member_name"),
                                chat.getString("chat_message"), chat.getString("message_date"),
                                chat.getString("member_profile_photos")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
