/*
 * Checks the age, bitmap and HTTP helpers of Config and JSONParser, and the DBHelper's login and
 * pending-transaction tables, under Robolectric. Every test starts from an empty database, which
 * the first assertions of the two DBHelper tests rely on.
 */
package com.pp.rajputmatrimony.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own helper on the Robolectric
     * application.
     */
    private final DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());

    /**
     * A birth date 30 years back plus one day means the birthday is tomorrow, so element 0 (whole
     * years) is still 29; moving back one day makes the birthday today and gives 30.
     */
    @Test
    public void ageCountsWholeYearsAroundTheBirthday() {
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -30);
        dob.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("29", Config.calculateAge(dob.getTime())[0]);
        dob.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("30", Config.calculateAge(dob.getTime())[0]);
    }

    /**
     * The longer side is scaled to 800 and the other kept in ratio: 1600×1200 scales by 0.5 to
     * 800×600, and 500×2000 scales by 0.4 to 200×800. An image already within 800 comes back as
     * the same object.
     */
    @Test
    public void resizeBoundsTheLongerSideAndKeepsSmallImages() {
        Bitmap wide = Config.resizeBitmap(Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888), 800);
        assertEquals(800, wide.getWidth());
        assertEquals(600, wide.getHeight());
        Bitmap tall = Config.resizeBitmap(Bitmap.createBitmap(500, 2000, Bitmap.Config.ARGB_8888), 800);
        assertEquals(200, tall.getWidth());
        assertEquals(800, tall.getHeight());
        Bitmap small = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        assertSame(small, Config.resizeBitmap(small, 800));
    }

    @Test
    public void failedRequestsGiveNull() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; closing the socket at once leaves
        // nothing listening there, so both requests meet a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String closedUrl = "http://127.0.0.1:" + port + "/api";
        assertNull(new JSONParser().doGetRequest(closedUrl + "?action=get_all_countries"));
        assertNull(new JSONParser().doPostRequest(closedUrl, new HashMap<>()));
    }

    @Test
    public void loginIsStoredReadBackAndUpdated() {
        assertFalse(dbHelper.isLoggedIn());
        assertEquals("", dbHelper.getId());
        // After one insert the member counts as logged in, and getId returns "7" instead of the
        // empty string it gave before.
        assertTrue(dbHelper.insertLogin("7", "Asha", "9876543210", "asha@example.com", "Female", "Hindu", "2",
                "631152000000", "12", "3", "2", "1", "[]"));
        assertTrue(dbHelper.isLoggedIn());
        assertEquals("7", dbHelper.getId());
        dbHelper.updateContactDetails("9123456780", "new@example.com");
        assertEquals("9123456780", dbHelper.getMemberMobile());
        assertEquals("new@example.com", dbHelper.getMemberEmail());
        // updateContactDetails changes the stored row in place; the profile cursor still holds
        // exactly one row.
        try (Cursor cursor = dbHelper.getProfile()) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void transactionsStayPendingUntilDeleted() {
        assertFalse(dbHelper.isTransactionPending());
        dbHelper.insertTransaction("ORD1", "gold", "0", "got late response");
        dbHelper.insertTransaction("ORD2", "silver", "0", "got late response");
        // Deleting by id removes only that order: with ORD2 left, a transaction is still pending
        // and the first row is ORD2 with its package.
        dbHelper.deleteTransaction("ORD1");
        assertTrue(dbHelper.isTransactionPending());
        try (Cursor cursor = dbHelper.getTransactions()) {
            assertTrue(cursor.moveToFirst());
            assertEquals("ORD2", cursor.getString(cursor.getColumnIndex("transaction_id")));
            assertEquals("silver", cursor.getString(cursor.getColumnIndex("package_id")));
        }
        dbHelper.deleteTransaction("ORD2");
        assertFalse(dbHelper.isTransactionPending());
    }
}
