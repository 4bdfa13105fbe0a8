/*
 * Shows the chat between the signed-in member and the member named in the intent extras, refreshes
 * it on a background loop and sends new messages. The first load in onCreate and each pass of the
 * polling thread build the same GET URL and run a LoadChatsTask, which clears the adapter and
 * refills it from the reply. SendMessageTask posts the typed text and, on success, appends the
 * server's copy of the message to that same adapter. The lifecycle callbacks switch running on and
 * off, and onResume starts a new poller whose loop checks both that flag and that it is still the
 * current poller.
 */
package com.pp.rajputmatrimony;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.rajputmatrimony.adapters.ChatAdapter;
import com.pp.rajputmatrimony.data_modules.ChatItem;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener, Runnable {

	ListView chatListView;
	EditText messageInput;
	ImageView sendButton;
	DBHelper dbHelper;
	JSONParser jsonParser = new JSONParser();
	ConnectionDetector connectionDetector;
	ChatAdapter chatAdapter;
	/**
	 * The list backing ChatAdapter; the tasks change it only through the adapter.
	 */
	ArrayList<ChatItem> chatItems = new ArrayList<>();
	AsyncTask<String, Void, String> sendTask;
	AsyncTask<String, Void, String> loadTask;
	/**
	 * The other member's id, used both in the load URL and in the send request.
	 */
	String memberId;
	String memberPhoto;
	/** Read from the polling thread and written from lifecycle callbacks. */
	volatile boolean running = false;
	/** The one thread that may poll; a loop left from an earlier resume sees it is replaced and ends. */
	volatile Thread poller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_chat);

		chatListView = findViewById(R.id.lvChat);
		messageInput = findViewById(R.id.etChat);
		sendButton = findViewById(R.id.ivSend);
		chatAdapter = new ChatAdapter(this, chatItems);
		chatListView.setAdapter(chatAdapter);

		memberId = getIntent().getStringExtra("member_id");
		String member_name = getIntent().getStringExtra("member_name");
		memberPhoto = getIntent().getStringExtra("member_profile_photo");

		// Appending "" shows a missing name as the text "null" instead of passing null.
		setTitle(member_name + "");

		connectionDetector = new ConnectionDetector(this);
		dbHelper = new DBHelper(this);

		// Without a connection at start the screen closes instead of showing an empty chat.
		if (connectionDetector.isConnectingToInternet()){
			String url = Config.get_url + "action=get_all_chattings&my_id="+dbHelper.getId()+"&member_id="+memberId;
			loadTask = new LoadChatsTask();
			loadTask.execute(url);
		} else {
			Toast.makeText(ChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
			finish();
		}

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);

		sendButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before the thread starts so that the loop's first check passes.
		running = true;
		// Each resume starts a new thread; a paused loop still in its sleep ends when it wakes,
		// so a quick pause and resume leaves one poller.
		poller = new Thread(this);
		poller.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onRestart also set the flag, but only onResume starts a thread.
		running = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		running = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		running = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loop sees the cleared flag only at its next check, which can be up to six seconds
		// later because the sleep is not interrupted.
		running = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		running = false;
	}

	// Polls the chat history every six seconds while the screen is visible
	@Override
	public void run() {
		// The identity check ends a loop left from an earlier resume once onResume has replaced
		// poller, so only the latest thread keeps fetching.
		while (running && poller == Thread.currentThread()){
			if (connectionDetector.isConnectingToInternet()){
				String url = Config.get_url + "action=get_all_chattings&my_id="+dbHelper.getId()+"&member_id="+memberId;
				// A new task is made on each pass because an AsyncTask can run only once; loadTask
				// keeps only the latest one.
				loadTask = new LoadChatsTask();
				loadTask.execute(url);
			} else {
				// Toast and finish must run on the main thread, so the offline case is posted
				// there; finishing then leads to onPause and onDestroy, which clear running.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

			try {
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton){
			String message = messageInput.getText().toString();
			// Whitespace-only input gets a field error and is not sent.
			if (message.trim().length() > 0){
				if (connectionDetector.isConnectingToInternet()){
					sendTask = new SendMessageTask();
					sendTask.execute(message);
				} else {
					Toast.makeText(ChatActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
				}
			} else {
				messageInput.setError("Enter message");
				messageInput.requestFocus();
			}
		}
	}

	class SendMessageTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] objects) {
			return sendMessage((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSendResult((String) result);
		}

		protected String sendMessage(String... params){
			HashMap hashMap = new HashMap();
			hashMap.put("action", "send_chat");
			// Appending "" turns a null id into the text "null" instead of a null map value.
			hashMap.put("my_id", dbHelper.getId()+"");
			hashMap.put("member_id", memberId+"");
			// params[0] is the message text that onClick passed to execute.
			hashMap.put("chat_message", params[0]+"");
			return jsonParser.doPostRequest(Config.post_url, hashMap);
		}

		protected void onSendResult(String result){
			super.onPostExecute(result);
			if (result != null && result.trim().length() > 0){
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("result").equals("true")){
						Toast.makeText(ChatActivity.this, "You message is successfully sent", Toast.LENGTH_SHORT).show();
						String message_id = object.getString("message_id");
						String chat_message = object.getString("chat_message");
						String message_date = object.getString("message_date");
						// The new row uses the server's text and date with this member as sender;
						// the next poll rebuilds the whole list anyway.
						chatAdapter.add(new ChatItem(message_id, dbHelper.getId(), memberId, chat_message, message_date));
						// The input is cleared only after a successful send, so after a failure
						// the text stays for a retry.
						messageInput.setText("");
						chatAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			} else {
				Toast.makeText(ChatActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadChatsTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchChats((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object result) {
			onChatsResult((String) result);
		}

		protected String fetchChats(String... params){
			// params[0] is the full GET URL that the caller built.
			return jsonParser.doGetRequest(params[0]);
		}

		protected void onChatsResult(String result){
			super.onPostExecute(result);
			if (result != null && result.trim().length() > 0){
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("result").equals("true")){
						JSONArray jsonArray = object.getJSONArray("data");
						// Each accepted reply replaces the whole list; a reply whose "result" is
						// not "true" leaves the old list in place.
						chatAdapter.clear();
						// Walks from the last element to the first, so data [a, b, c] is shown as
						// c, b, a.
						for (int i = jsonArray.length()-1; i >= 0; i--){
							JSONObject dataObj = jsonArray.getJSONObject(i);
							String chat_id = dataObj.getString("chat_id");
							String member_id = dataObj.getString("member_id");
							String member_chatting_with = dataObj.getString("member_chatting_with");
							String chat_message = dataObj.getString("chat_message");
							String message_date = dataObj.getString("message_date");
							chatAdapter.add(new ChatItem(chat_id, member_id, member_chatting_with, chat_message, message_date));
						}
					}
				} catch (JSONException e){
					// If parsing fails partway, the list keeps only the rows added before the
					// error, since it was already cleared.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(ChatActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
