/*
 * Hosts one fragment at a time in the flContainer frame and sets the window title to match it.
 * showFragment replaces whatever fragment is there, so only one list is live at a time. The
 * options menu either picks a list or starts one of four separate activities. Permission results
 * are passed on to the fragment currently in the container.
 */
package com.pp.rajputmatrimony;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The signed-in member's home: shows one member list or the chat list at a time; the options menu
 * switches between them and opens the member's own profile, preference, contact and password
 * screens.
 */
public class DashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Only on first creation: after recreation the fragment manager restores the list that was
        // shown, and replacing it here would reset the screen to the default list.
        if (savedInstanceState == null) {
            showFragment(new ViewedMyProfileFragment(), "Viewed My Profile");
        }
    }

    void showFragment(Fragment fragment, String title) {
        setTitle(title);
        // replace, not add, so the previous list is removed and never stacks under the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    /** The member lists ask for permissions through this activity; the answer goes to the list shown. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // Null when the container is empty, in which case the result is dropped.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuViewedMyProfile) {
            // The first four items swap the list and take the title from the menu item's label.
            showFragment(new ViewedMyProfileFragment(), item.getTitle().toString());
        } else if (id == R.id.menuUnlocked) {
            showFragment(new UnlockedFragment(), item.getTitle().toString());
        } else if (id == R.id.menuUnlockedMe) {
            showFragment(new UnlockedMeFragment(), item.getTitle().toString());
        } else if (id == R.id.menuChats) {
            showFragment(new ChatSummeryFragment(), item.getTitle().toString());
        } else if (id == R.id.menuMyProfile) {
            startActivity(new Intent(this, MyProfileDetailsActivity.class));
        } else if (id == R.id.menuMyPreferences) {
            startActivity(new Intent(this, MyPreferenceDetailsActivity.class));
        } else if (id == R.id.menuContactDetails) {
            startActivity(new Intent(this, EditContactDetailsActivity.class));
        } else if (id == R.id.menuChangePassword) {
            startActivity(new Intent(this, EditPasswordActivity.class));
        } else {
            // Ids not handled here go to the framework; returning true below marks the item
            // consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
