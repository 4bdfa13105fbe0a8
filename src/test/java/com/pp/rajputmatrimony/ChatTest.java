/*
 * Drives the chat screen end to end against the stub backend. History loads with sent messages on
 * the right and received ones on the left, and sending clears the input and reaches the backend. A
 * background poller picks up new messages every 6 s, but only while the screen is resumed. An
 * empty message is refused, and losing the network closes the screen.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends DashboardSupport {

    /** The chat opened from the Dashboard's chat list: history, sending, polling while shown. */
    @Test
    public void chatShowsHistorySendsAndPollsWhileShown() throws Exception {
        sendChat(me, other, "Hello Meera");
        sendChat(other, me, "Hello Arjun");
        startDashboard();
        ListView chats = showList(R.id.menuChats);
        shadowOf(chats).performItemClick(0);
        // Clicking the list item starts the chat screen; the test reuses that intent so its extras
        // match the ones the Dashboard built.
        Intent intent = shadowOf(dashboard.get()).getNextStartedActivity();

        ChatActivity activity = startChat(intent);
        ListView list = activity.findViewById(R.id.lvChat);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Meera Rathore", activity.getTitle().toString());
        assertBubble(list, 0, "Hello Meera", Gravity.RIGHT);
        assertBubble(list, 1, "Hello Arjun", Gravity.LEFT);

        EditText input = activity.findViewById(R.id.etChat);
        input.setText("How are you?");
        activity.findViewById(R.id.ivSend).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("You message is successfully sent", ShadowToast.getTextOfLatestToast());
        assertBubble(list, 2, "How are you?", Gravity.RIGHT);
        assertEquals("", input.getText().toString());
        // Seen from the other member's side, the conversation holds all three messages, which
        // shows that sending reached the backend.
        assertEquals(3, api("action=get_all_chattings&my_id=" + id(other) + "&member_id=" + id(me))
                .getJSONArray("data").length());

        // The poller picks up the other member's new message within its 6 s period.
        sendChat(other, me, "Fine, thanks");
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertBubble(list, 3, "Fine, thanks", Gravity.LEFT);

        // A quick pause and resume leaves one poller: it loads at once and 6 s later.
        int seen = server.requests().size();
        chatController().pause().resume();
        idleFor(7000);
        // Over 7 s a single poller makes one load at once and one at 6 s, which gives exactly 2; a
        // second live poller would make more.
        assertEquals(2, addressesSince(seen).lines().filter(r -> r.contains("action=get_all_chattings")).count());

        // Once the screen is left, polling stops.
        chatController().pause().stop();
        sendChat(other, me, "Still there?");
        idleFor(7000);
        // The count stays at four bubbles because the message sent after stop is never fetched.
        assertEquals(4, list.getAdapter().getCount());
    }

    private static void idleFor(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            // A condition that is always true makes waitUntil idle the main looper once, which
            // runs any results posted to it.
            waitUntil(() -> true);
            Thread.sleep(100);
        }
    }

    /** An empty message is refused; losing the connection while polling closes the screen. */
    @Test
    public void chatRefusesEmptyMessageAndClosesWithoutConnection() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("member_id", id(other)).putExtra("member_name", "Meera Rathore");
        ChatActivity activity = startChat(intent);
        EditText input = activity.findViewById(R.id.etChat);
        // A message of only whitespace counts as empty, so the field gets an error, nothing is
        // sent, and no toast appears.
        input.setText("   ");
        activity.findViewById(R.id.ivSend).performClick();
        assertEquals("Enter message", String.valueOf(input.getError()));
        assertNull(ShadowToast.getLatestToast());

        setOnline(false);
        waitUntil(activity::isFinishing);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api("action=get_all_chattings&my_id=" + id(me) + "&member_id=" + id(other))
                .getJSONArray("data").length());
    }

    private static void assertBubble(ListView list, int position, String message, int side) {
        LinearLayout box = (LinearLayout) list.getAdapter().getView(position, null, list);
        assertEquals(message, ((TextView) box.findViewById(R.id.tvChatMessage)).getText().toString());
        // The mask drops the vertical gravity bits so that only the left or right side is
        // compared.
        assertEquals(side, box.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
