package com.pp.rajputmatrimony;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.ImageLoader;
import com.pp.rajputmatrimony.utilities.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in member's own photos and opens AddProfilePhotosActivity to add one. The
 * photos load each time the screen shows, so a photo just added appears on return.
 */
public class MyProfilePhotosActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout photosLayout;
    TextView noPhotosText;
    Button addPhotoButton;
    ImageLoader imageLoader;
    DBHelper dbHelper;
    ConnectionDetector connectionDetector;
    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_photos);
        setTitle("My Photos");

        photosLayout = (LinearLayout) findViewById(R.id.llPhotos);
        noPhotosText = (TextView) findViewById(R.id.tvNoPhotos);
        addPhotoButton = (Button) findViewById(R.id.btnAddPhoto);
        imageLoader = new ImageLoader(this);
        dbHelper = new DBHelper(this);
        connectionDetector = new ConnectionDetector(this);

        addPhotoButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (connectionDetector.isConnectingToInternet()) {
            new PhotosTask().execute(Config.get_url + "action=get_member_profile_photos&member_id=" + dbHelper.getId());
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == addPhotoButton) {
            startActivity(new Intent(this, AddProfilePhotosActivity.class));
        }
    }

    class PhotosTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response == null || response.trim().length() <= 0) {
                Toast.makeText(MyProfilePhotosActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equals("true")) {
                    JSONArray photos = jsonObject.getJSONArray("data");
                    photosLayout.removeAllViews();
                    for (int i = 0; i < photos.length(); i++) {
                        ImageView photoView = new ImageView(MyProfilePhotosActivity.this);
                        photoView.setAdjustViewBounds(true);
                        photoView.setPadding(0, 8, 0, 8);
                        photosLayout.addView(photoView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        imageLoader.DisplayImage(Config.media_url + photos.getJSONObject(i).getString("profile_photo"), photoView);
                    }
                    noPhotosText.setVisibility(photos.length() == 0 ? View.VISIBLE : View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
