/*
 * Checks the member lists the dashboard hosts. A card in the viewed-my-profile list is checked for
 * its details text, the shortlist toggle, the blocked chat, the photo screen and the extras of the
 * details intent. The unlocked lists are checked for opening chat and for a swipe refresh that
 * first waits on a storage permission request. The last test covers how a list reacts to an empty
 * result, a "false" result, a stopped server and no connection. Data is seeded through the API
 * helpers before the dashboard starts or before a swipe reloads it.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MemberListsTest extends DashboardSupport {

    /** A card of "Viewed My Profile": details, shortlist toggle, blocked chat, photos, profile. */
    @Test
    public void viewedMyProfileCardShowsMemberAndItsActions() throws Exception {
        // The upload gives the photos screen exactly one photo and gives the details intent a
        // profile_photo to compare.
        apiPost("action", "add_member_profile", "member_id", id(other), "base64", "/9j/4AAQSkZJRg==",
                "image_name", "1.jpg");
        // Recording that other viewed me puts other into my viewed-my-profile list.
        view(other, me);
        DashboardActivity activity = startDashboard();
        waitUntil(() -> shownList() != null && !isLoading());
        ListView list = shownList();
        assertEquals(1, list.getAdapter().getCount());
        View card = row(list, 0);
        assertEquals("Meera Rathore", text(card, R.id.tvMemberName));
        // The details text puts age and height on the first line; education, occupation and
        // "religion: caste, subcaste" on the second; and city, state and country on the third. Any
        // change to that format changes this string.
        assertEquals("25 Yrs, 5 ft 6 in,\nEngineering, Engineer, Hindu: Rajput, Chauhan\nJaipur, Rajasthan, India",
                text(card, R.id.tvMemberDetails));

        ImageView shortlistIcon = card.findViewById(R.id.ivShortlist);
        // getCreatedFromResId tells which drawable resource the icon was set from, which is how
        // the test reads the icon's state.
        assertEquals(R.drawable.ic_shortlist, shadowOf(shortlistIcon.getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.llShortlist).performClick();
        waitUntil(() -> "You shortlisted member".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_shortlisted, shadowOf(shortlistIcon.getDrawable()).getCreatedFromResId());
        // The card drawn again, as after scrolling away and back, keeps the new state.
        ImageView redrawn = list.getAdapter().getView(0, null, list).findViewById(R.id.ivShortlist);
        assertEquals(R.drawable.ic_shortlisted, shadowOf(redrawn.getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.llShortlist).performClick();
        waitUntil(() -> "You unlisted member".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_shortlist, shadowOf(shortlistIcon.getDrawable()).getCreatedFromResId());

        // Neither side unlocked the other: chat is blocked and a tap on it does nothing.
        ImageView chatIcon = card.findViewById(R.id.ivChatNow);
        // Neither member has unlocked the other, so the chat icon starts in its blocked form.
        assertEquals(R.drawable.ic_chat_blocked, shadowOf(chatIcon.getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.llChatNow).performClick();
        // null means the tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        card.findViewById(R.id.ivMemberProfile).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberProfilePhotosActivity.class.getName(), photos.getComponent().getClassName());
        MemberProfilePhotosActivity photosScreen = Robolectric.buildActivity(MemberProfilePhotosActivity.class, photos)
                .setup().get();
        LinearLayout shownPhotos = photosScreen.findViewById(R.id.llPhotos);
        // Photos load asynchronously, and one child matches the single uploaded photo.
        waitUntil(() -> shownPhotos.getChildCount() == 1);
        assertEquals("Meera Rathore", photosScreen.getTitle().toString());
        assertEquals(View.GONE, photosScreen.findViewById(R.id.tvNoPhotos).getVisibility());

        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberProfileDetailsActivity.class.getName(), details.getComponent().getClassName());
        String photo = api("action=get_member_profile_photos&member_id=" + id(other)).getJSONArray("data")
                .getJSONObject(0).getString("profile_photo");
        // Each pair gives an extra's name and its expected value. The birth date is taken from the
        // registration JSON.
        String[][] extras = {{"member_id", id(other)}, {"member_name", "Meera Rathore"},
                {"member_dob", other.getString("member_dob")}, {"member_height", "5 ft 6 in"},
                {"member_education", "Engineering"}, {"member_occupation", "Engineer"}, {"member_religion", "Hindu"},
                {"member_caste", "Rajput"}, {"member_subcaste", "Chauhan"}, {"member_city", "Jaipur"},
                {"member_state", "Rajasthan"}, {"member_country", "India"}, {"member_profile_photo", photo}};
        for (String[] extra : extras) {
            // The extra's name is the assertion message, so a failure names the mismatched key.
            assertEquals(extra[0], extra[1], details.getStringExtra(extra[0]));
        }
    }

    /** "Unlocked" and "Unlocked Me": chat opens once unlocked, a swipe reloads the list. */
    @Test
    public void unlockedListsOpenChatAndReloadOnSwipe() throws Exception {
        // me unlocks other and third unlocks me, so each unlocked list starts with exactly one
        // row.
        JSONObject third = registerMember("Kavya Shekhawat", "Female", "9800000003", "kavya@example.com");
        unlock(me, other);
        unlock(third, me);
        DashboardActivity activity = startDashboard();

        ListView unlocked = showList(R.id.menuUnlocked);
        assertEquals(1, unlocked.getAdapter().getCount());
        View card = row(unlocked, 0);
        assertEquals("Meera Rathore", text(card, R.id.tvMemberName));
        assertEquals(R.drawable.ic_chat,
                shadowOf(((ImageView) card.findViewById(R.id.ivChatNow)).getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.llChatNow).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(other), chat.getStringExtra("member_id"));
        assertEquals("Meera Rathore", chat.getStringExtra("member_name"));

        ListView unlockedMe = showList(R.id.menuUnlockedMe);
        assertEquals(1, unlockedMe.getAdapter().getCount());
        assertEquals("Kavya Shekhawat", text(row(unlockedMe, 0), R.id.tvMemberName));

        // Without the storage permissions a swipe asks for them; the list loads once they are granted.
        unlock(other, me);
        swipeToRefresh();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The test expects request code 100, and the permission result below is sent back with it.
        assertEquals(100, request.requestCode);
        // Until the permission result arrives, the list still shows its single row from before the
        // swipe.
        assertEquals(1, unlockedMe.getAdapter().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The test grants the permissions and delivers the result itself, with a GRANTED entry for
        // each of the two permissions, which triggers the reload.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> !isLoading());
        assertEquals(2, unlockedMe.getAdapter().getCount());
        // After the reload, other appears at row 0.
        assertEquals("Meera Rathore", text(row(unlockedMe, 0), R.id.tvMemberName));
    }

    /** Empty list, a "false" result (rows kept), no answer (rows kept), no connection (host closed). */
    @Test
    public void listBranches() throws Exception {
        // With the storage permissions granted up front, a swipe reloads directly instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DashboardActivity activity = startDashboard();
        waitUntil(() -> shownList() != null && !isLoading());
        assertEquals(0, shownList().getAdapter().getCount());

        view(other, me);
        swipeToRefresh();
        waitUntil(() -> !isLoading());
        assertEquals(1, shownList().getAdapter().getCount());

        // Signing in as a copy of me with member_id "999" makes the reload return a "false"
        // result, and the existing row stays.
        signIn(new JSONObject(me.toString()).put("member_id", "999"));
        swipeToRefresh();
        waitUntil(() -> !isLoading());
        assertEquals(1, shownList().getAdapter().getCount());

        // With the server stopped the request gets no answer: a toast appears and the row is kept.
        server.stop();
        swipeToRefresh();
        waitUntil(() -> !isLoading());
        assertEquals("No response from server, please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shownList().getAdapter().getCount());

        // Offline, picking another list closes the dashboard with a connection toast.
        setOnline(false);
        pickMenuItem(R.id.menuUnlocked);
        waitUntil(activity::isFinishing);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the text of the TextView with the given id inside a card.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
