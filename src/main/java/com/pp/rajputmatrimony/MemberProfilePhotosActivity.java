/*
 * Fetches one member's photo list from the backend and stacks the images vertically in the
 * llPhotos layout. onResume starts PhotosTask with the id from photosMemberId, which reads the
 * intent extra and which a subclass can override. The task downloads on a background thread and
 * rebuilds the views on the main thread. ImageLoader then fills each view from Config.media_url
 * plus the photo's file name.
 */
package com.pp.rajputmatrimony;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.ImageLoader;
import com.pp.rajputmatrimony.utilities.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows every photo of the member given in the "member_id" extra. The photos load each time the
 * screen shows.
 */
public class MemberProfilePhotosActivity extends AppCompatActivity {

    LinearLayout photosLayout;
    TextView noPhotosText;
    ImageLoader imageLoader;
    ConnectionDetector connectionDetector;
    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profile_photos);
        setTitle(getIntent().getStringExtra("member_name") + "");

        photosLayout = (LinearLayout) findViewById(R.id.llPhotos);
        noPhotosText = (TextView) findViewById(R.id.tvNoPhotos);
        // Created once here and shared by every image view the task adds.
        imageLoader = new ImageLoader(this);
        connectionDetector = new ConnectionDetector(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline, the screen closes at once.
        if (connectionDetector.isConnectingToInternet()) {
            new PhotosTask().execute(Config.get_url + "action=get_member_profile_photos&member_id=" + photosMemberId());
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /** Whose photos the screen shows. */
    String photosMemberId() {
        // Subclasses override this; onResume calls it before each load, so the id is read afresh
        // every time.
        return getIntent().getStringExtra("member_id");
    }

    class PhotosTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // On an empty reply the screen stays open with whatever photos it already shows.
            if (response == null || response.trim().length() <= 0) {
                Toast.makeText(MemberProfilePhotosActivity.this, "No response from server, Please check your internet connection", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("result").equals("true")) {
                    JSONArray photos = jsonObject.getJSONArray("data");
                    // Clears the views from an earlier load, so each resume rebuilds the list
                    // instead of appending to it.
                    photosLayout.removeAllViews();
                    for (int i = 0; i < photos.length(); i++) {
                        ImageView photoView = new ImageView(MemberProfilePhotosActivity.this);
                        // With full width and wrapped height, adjusting bounds lets the height
                        // follow the image's aspect ratio.
                        photoView.setAdjustViewBounds(true);
                        // Padding is in pixels: 8 above and 8 below each photo.
                        photoView.setPadding(0, 8, 0, 8);
                        photosLayout.addView(photoView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        imageLoader.DisplayImage(Config.media_url + photos.getJSONObject(i).getString("profile_photo"), photoView);
                    }
                    // The "no photos" text shows only for an empty array; a non-true result leaves
                    // both it and the layout as they were.
                    noPhotosText.setVisibility(photos.length() == 0 ? View.VISIBLE : View.GONE);
                }
            } catch (JSONException e) {
                // A parse error midway keeps the photos added before it.
                e.printStackTrace();
            }
        }
    }
}
