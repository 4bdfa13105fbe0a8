/*
 * Lets the signed-in member pick an image, previews it, and uploads it to the server as Base64
 * JPEG text. The pick goes through ACTION_GET_CONTENT and returns to onActivityResult, which
 * decodes, resizes, encodes and names the image before it shows the upload button. A tap on that
 * button runs PhotoUploadTask, which posts the shared base64Image and imageName with the id from
 * DBHelper. The screen closes once the reply parses as JSON with a "result" field. FLAG_SECURE
 * keeps the window content out of screenshots and non-secure displays.
 */
package com.pp.rajputmatrimony;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.ConnectionDetector;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProfilePhotosActivity extends AppCompatActivity implements View.OnClickListener {

	ImageView profileImage;
	ImageView changePhotoView;
	Button uploadButton;
	DBHelper dbHelper;
	ConnectionDetector connectionDetector;
	AsyncTask<String, Void, String> uploadTask;
	JSONParser jsonParser = new JSONParser();
	/**
	 * Empty until a picture is encoded; the upload click checks it, so nothing is sent before a
	 * pick.
	 */
	String base64Image = "";
	/**
	 * Set to the pick time in milliseconds followed by ".jpg", so each pick gets a new name.
	 */
	String imageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.activity_add_profile_photos);

		setTitle("Add Photo");

		profileImage = (ImageView) findViewById(R.id.ivMemberProfile);
		changePhotoView = (ImageView) findViewById(R.id.ivChangePhoto);
		uploadButton = (Button) findViewById(R.id.btnUploadPhoto);

		connectionDetector = new ConnectionDetector(this);
		dbHelper = new DBHelper(this);

		changePhotoView.setOnClickListener(this);
		uploadButton.setOnClickListener(this);

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		// Any other view is treated as the upload button, since only these two views get this
		// listener.
		if (v == changePhotoView) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 100 is the one onActivityResult matches on.
			startActivityForResult(intent, 100);
		} else {
			// The trim check keeps a whitespace-only string from counting as a picked image.
			if (base64Image != null && base64Image.trim().length() > 0) {
				if (connectionDetector.isConnectingToInternet()) {
					uploadTask = new PhotoUploadTask();
					uploadTask.execute(dbHelper.getId());
				} else {
					Toast.makeText(AddProfilePhotosActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			try {
				Uri pickedImage = data.getData();
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(AddProfilePhotosActivity.this.getContentResolver(), pickedImage);
				// The upload is built from the bitmap returned by Config.resizeBitmap, while the
				// preview below shows the picked URI itself.
				bitmap = Config.resizeBitmap(bitmap, 800);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 is the JPEG encoder's highest setting; Base64.DEFAULT output
				// includes line breaks, and it is sent that way.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

				imageName = System.currentTimeMillis() + ".jpg";

				// The button appears only after encoding succeeds; if any step throws, the earlier
				// image data and button state stay as they were.
				uploadButton.setVisibility(View.VISIBLE);
				profileImage.setImageURI(pickedImage);

			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Posts on a background thread and handles the reply on the main thread; it reads base64Image
	 * and imageName when it runs, not when it is created.
	 */
	class PhotoUploadTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] objects) {
			// The value passed to execute arrives as this array, and its first element is the
			// member id.
			return uploadPhoto((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadResult((String) result);
		}

		protected String uploadPhoto(String... params){
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("action", "add_member_profile");
			hashMap.put("member_id", params[0]);
			hashMap.put("base64", base64Image);
			hashMap.put("image_name", imageName);

			return jsonParser.doPostRequest(Config.post_url, hashMap);
		}

		protected void onUploadResult(String result){
			super.onPostExecute(result);
			if (result != null && result.trim().length() > 0){
				try {
					JSONObject object = new JSONObject(result);
					// Either value of "result" closes the screen, and only "true" shows the
					// success toast; a reply that is not JSON, or has no such field, leaves the
					// screen open.
					if (object.getString("result").equals("true")){
						Toast.makeText(AddProfilePhotosActivity.this, "New Photo successfully added", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						finish();
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			} else {
				// A null or blank reply keeps the screen and the picked image, so the user can tap
				// upload again.
				Toast.makeText(AddProfilePhotosActivity.this, "No response from server, Please check your interent connection", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
