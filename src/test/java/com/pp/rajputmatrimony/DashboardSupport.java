package com.pp.rajputmatrimony;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Two registered members, the first signed in; helpers to start the Dashboard as the app does after
 * sign-in, to show one of its lists, and to seed views, unlocks and chats through the backend.
 */
public abstract class DashboardSupport extends BackendTest {

    protected JSONObject me;
    protected JSONObject other;
    protected ActivityController<DashboardActivity> dashboard;
    private ActivityController<ChatActivity> chat;

    @Before
    public void signInFirstMember() throws Exception {
        // BackendTest's @Before runs first, so the server is already running when these register.
        me = registerMember("Arjun Singh", "Male", "9800000001", "arjun@example.com");
        other = registerMember("Meera Rathore", "Female", "9800000002", "meera@example.com");
        // Only me is stored as signed in on the device. other exists only on the backend.
        signIn(me);
    }

    /** A chat screen polls on its own thread while resumed, so it is left at the end of each test. */
    @After
    public void leaveChat() {
        // A test may never have opened a chat, or may already have destroyed it.
        if (chat != null && !chat.get().isDestroyed()) {
            // Steps down the lifecycle in order. Stopping ends the poller, so it can't run on into
            // the next test.
            chat.pause().stop().destroy();
        }
    }

    protected DashboardActivity startDashboard() {
        // setup() runs create, start, resume and visible, as a launch does.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        return dashboard.get();
    }

    protected ChatActivity startChat(Intent intent) {
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return chat.get();
    }

    protected ActivityController<ChatActivity> chatController() {
        return chat;
    }

    /** Picks the item of the Dashboard's options menu, as a tap on it does. */
    protected void pickMenuItem(int menuItem) {
        // The menu is filled by the activity's own onCreateOptionsMenu, so the item ids are the
        // real ones.
        RoboMenu menu = new RoboMenu(dashboard.get());
        dashboard.get().onCreateOptionsMenu(menu);
        dashboard.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(menuItem));
    }

    /** Picks the menu item and waits until the list it shows has loaded. */
    protected ListView showList(int menuItem) {
        pickMenuItem(menuItem);
        // Waits for both the list and a hidden progress bar, since the list can appear before its
        // data. shownList() is checked first because isLoading needs a shown fragment.
        waitUntil(() -> shownList() != null && !isLoading());
        return shownList();
    }

    /** Pulls the shown list down, as the swipe gesture does. */
    protected void swipeToRefresh() {
        // Reads the listener from SwipeRefreshLayout's private mListener field and calls it. A
        // rename of that field in the library breaks this.
        SwipeRefreshLayout layout = shownFragment().getView().findViewById(R.id.pullToRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    protected Fragment shownFragment() {
        return dashboard.get().getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    protected ListView shownList() {
        Fragment fragment = shownFragment();
        // null until the fragment is attached and has its view.
        return fragment == null || fragment.getView() == null ? null
                : (ListView) fragment.getView().findViewById(R.id.lvMemberProfiles);
    }

    protected boolean isLoading() {
        return shownFragment().getView().findViewById(R.id.pbLoading).getVisibility() == View.VISIBLE;
    }

    /** Lays the rows out and returns the one at the position. */
    protected View row(ListView list, int position) {
        // A ListView has children only after layout. getChildAt counts from the first visible row.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** viewer opens viewed's profile, which the backend records as a view. */
    protected static void view(JSONObject viewer, JSONObject viewed) throws JSONException {
        api("action=get_profile_details&member_id=" + id(viewed) + "&my_id=" + id(viewer));
    }

    /** who buys a package (paid) and spends a point on whom, which also opens chat between them. */
    protected void unlock(JSONObject who, JSONObject whom) throws JSONException {
        // The order id joins both ids, so each pair gets its own order and unlocks of different
        // members don't collide.
        buyCredits(who, "order-" + id(who) + "-" + id(whom));
        if (!api("action=unlock_member_details&member_id=" + id(who) + "&member_unlocked=" + id(whom))
                .getString("result").equals("true")) {
            throw new AssertionError("unlock refused");
        }
    }

    protected static void sendChat(JSONObject from, JSONObject to, String message) throws JSONException {
        // Posted, so the message goes in the body rather than the address.
        apiPost("action", "send_chat", "my_id", id(from), "member_id", id(to), "chat_message", message);
    }
}
