/*
 * Reuses the parent's layout, loading and display, changing only whose photos load and adding a
 * button that starts AddProfilePhotosActivity.
 */
package com.pp.rajputmatrimony;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pp.rajputmatrimony.utilities.DBHelper;

/**
 * Shows the signed-in member's own photos and opens AddProfilePhotosActivity to add one; a photo
 * just added appears on return.
 */
public class MyProfilePhotosActivity extends MemberProfilePhotosActivity implements View.OnClickListener {

    Button addPhotoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("My Photos");

        addPhotoButton = (Button) findViewById(R.id.btnAddPhoto);
        // Made visible here; the parent class never touches this button.
        addPhotoButton.setVisibility(View.VISIBLE);
        addPhotoButton.setOnClickListener(this);
    }

    @Override
    String photosMemberId() {
        // The signed-in member's id from DBHelper, read by the parent's onResume for each load.
        return new DBHelper(this).getId();
    }

    @Override
    public void onClick(View view) {
        if (view == addPhotoButton) {
            startActivity(new Intent(this, AddProfilePhotosActivity.class));
        }
    }
}
