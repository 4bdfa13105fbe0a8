/*
 * Drives the signed-in dashboard against the backend through the inherited helpers. It seeds a
 * profile photo and one chat message for the other member, starts the dashboard, and checks that
 * each list menu item swaps in its own fragment and title. It then taps the chat row and checks
 * that the ChatActivity intent carries the other member's id, name and the photo path the API
 * reports. Last, it checks that the four account menu items start their edit screens.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class DashboardTest extends DashboardSupport {

    /** After sign-in: the member lists and the chat list, and the screens the menu opens. */
    @Test
    public void dashboardHostsListsAndChatsAndOpensOwnScreens() throws Exception {
        // The photo is uploaded first, so get_member_profile_photos below has a row whose
        // profile_photo can be compared with the chat intent's photo extra.
        apiPost("action", "add_member_profile", "member_id", id(other), "base64", "/9j/4AAQSkZJRg==",
                "image_name", "1.jpg");
        sendChat(other, me, "Hello Arjun");
        DashboardActivity activity = startDashboard();
        // The default list loads asynchronously, so the test waits until it exists and loading has
        // stopped before checking the fragment and title.
        waitUntil(() -> shownList() != null && !isLoading());
        assertTrue(shownFragment() instanceof ViewedMyProfileFragment);
        assertEquals("Viewed My Profile", activity.getTitle().toString());

        showList(R.id.menuUnlocked);
        assertTrue(shownFragment() instanceof UnlockedFragment);
        assertEquals("Unlocked Profiles", activity.getTitle().toString());
        showList(R.id.menuUnlockedMe);
        assertTrue(shownFragment() instanceof UnlockedMeFragment);
        assertEquals("Unlocked Me", activity.getTitle().toString());

        ListView chats = showList(R.id.menuChats);
        assertTrue(shownFragment() instanceof ChatSummeryFragment);
        // One row is expected because exactly one message, from other to me, was sent before the
        // dashboard started.
        assertEquals(1, chats.getAdapter().getCount());
        assertEquals("Meera Rathore", ((TextView) row(chats, 0).findViewById(R.id.tvMemberName)).getText().toString());
        assertEquals("Hello Arjun", ((TextView) row(chats, 0).findViewById(R.id.tvChatMessage)).getText().toString());
        shadowOf(chats).performItemClick(0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(other), chat.getStringExtra("member_id"));
        assertEquals("Meera Rathore", chat.getStringExtra("member_name"));
        // The expected photo value is read back from the API rather than written here, because the
        // server assigns the stored path.
        JSONObject photo = api("action=get_member_profile_photos&member_id=" + id(other)).getJSONArray("data").getJSONObject(0);
        assertEquals(photo.getString("profile_photo"), chat.getStringExtra("member_profile_photo"));

        // items and screens are parallel arrays, so index i of one must match index i of the
        // other. A new menu entry goes into both at the same position.
        int[] items = {R.id.menuMyProfile, R.id.menuMyPreferences, R.id.menuContactDetails, R.id.menuChangePassword};
        Class<?>[] screens = {MyProfileDetailsActivity.class, MyPreferenceDetailsActivity.class,
                EditContactDetailsActivity.class, EditPasswordActivity.class};
        for (int i = 0; i < items.length; i++) {
            pickMenuItem(items[i]);
            // getNextStartedActivity consumes the intent, so each round sees only the screen its
            // own menu pick started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
