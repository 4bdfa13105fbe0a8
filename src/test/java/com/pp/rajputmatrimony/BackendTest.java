/*
 * Base for Robolectric tests that drive the app against a local backend. Before each test a stub
 * server starts on a port the OS picks and Config is pointed at it, and after each test the server
 * stops. The helpers send GET and POST calls through the app's JSONParser, register and sign in
 * members the way the app's screens do, credit a member by marking an order paid and then
 * reporting it, switch the device's network, and pump the main looper until background work shows
 * up.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pp.rajputmatrimony.utilities.Config;
import com.pp.rajputmatrimony.utilities.DBHelper;
import com.pp.rajputmatrimony.utilities.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against its own backend replacement (stubs/server) on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected StubServer server;
    private NetworkInfo connectedNetwork;

    @Before
    public void startBackend() throws Exception {
        // Port 0 asks for any free port; the actual address then comes from baseUrl().
        server = StubServer.start(0);
        // Config's addresses are static fields, so each test points them at its own server before
        // it makes any request.
        Config.setBackendUrl(server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 s of wall-clock time and fails the test instead of hanging.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs the work posted to the main thread, such as results delivered by
            // background tasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets worker threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** The method and address of each /api request after the first `from`, one a line, as an access log keeps them. */
    protected String addressesSince(int from) {
        java.util.List<String> requests = server.requests();
        // subList(from, size) keeps only the requests recorded since an earlier count; for example
        // from = 5 with 7 recorded gives the last 2.
        return String.join("\n", requests.subList(from, requests.size()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A GET request to the backend, e.g. api("action=get_all_countries"). */
    protected static JSONObject api(String query) throws JSONException {
        // The query is appended as given, so callers must encode any value that needs it, as
        // registerMember does for names and emails.
        return new JSONObject(new JSONParser().doGetRequest(Config.get_url + query));
    }

    protected static JSONObject apiPost(String... keysAndValues) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key has no value after it.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(new JSONParser().doPostRequest(Config.post_url, params));
    }

    protected static String id(JSONObject member) throws JSONException {
        return member.getString("member_id");
    }

    /** Credits the member as a paid package purchase does: the payment stand-in marks the order paid, then it is reported. */
    protected void buyCredits(JSONObject member, String orderId) throws JSONException {
        // The order is marked paid before the report below is sent, so the backend finds it paid
        // when the report arrives.
        server.payments().markPaid(orderId);
        apiPost("action", "add_paytm_transaction", "CUST_ID", id(member), "ORDER_ID", orderId, "package_id", "1",
                "TXN_AMOUNT", "499.00", "WEBSITE", "DEFAULT", "MOBILE_NO", member.getString("member_mobile"),
                "EMAIL", member.getString("member_email"), "transaction_status", "TXN_SUCCESS");
    }

    /** Switches the device's network off, or on again. */
    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call saves the connected network, so that a later setOnline(true) can restore
        // it after null was set.
        if (connectedNetwork == null) {
            connectedNetwork = manager.getActiveNetworkInfo();
        }
        // ConnectionDetector reads a null active network as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? connectedNetwork : null);
    }

    /** Registers a member as SignUpActivity does and returns the login data of member_login. */
    protected static JSONObject registerMember(String name, String gender, String mobile, String email)
            throws Exception {
        // Takes the first country, then that country's first state, then that state's first city,
        // so the three ids form one consistent chain.
        JSONObject country = api("action=get_all_countries").getJSONArray("data").getJSONObject(0);
        JSONObject state = api("action=get_all_states&country_id=" + country.getString("country_id"))
                .getJSONArray("data").getJSONObject(0);
        JSONObject city = api("action=get_all_cities&state_id=" + state.getString("state_id"))
                .getJSONArray("data").getJSONObject(0);
        // Goes 25 × 366 days back from now in epoch milliseconds, which is 9150 days: more than 25
        // calendar years and fewer than 26, so Config.calculateAge gives 25. The 25L keeps the
        // product in long arithmetic.
        String dob = String.valueOf(System.currentTimeMillis() - 25L * 366 * 24 * 3600 * 1000);
        String query = "action=member_registration_with_country_code&member_profile_for=Myself"
                + "&member_name=" + URLEncoder.encode(name, "utf-8") + "&member_gender=" + gender
                + "&member_dob=" + dob + "&member_religion=Hindu&member_mother_tongue=Hindi"
                + "&member_country_code=91&member_mobile=" + mobile + "&member_email=" + URLEncoder.encode(email, "utf-8")
                + "&member_password=secret1&member_marital_status=Never%20Married&member_children="
                + "&member_children_livingwith=&member_caste=2&member_subcaste=Chauhan&member_dosham=No"
                + "&member_dosham_details=&member_allow_intercaste=No&member_country=" + country.getString("country_id")
                + "&member_state=" + state.getString("state_id") + "&member_city=" + city.getString("city_id")
                + "&member_citizenship=" + country.getString("country_id") + "&member_residential_status="
                + "&member_height=18&member_physical_status=Normal&member_education=Engineering"
                + "&member_education_details=B.E.&member_occupation=Engineer&member_employed_in=Private"
                + "&member_annual_income=" + URLEncoder.encode("5-6 Lakh", "utf-8");
        // The backend reports success as the string "true"; any other answer stops the test here
        // and names the mobile number that was refused.
        if (!api(query).getString("result").equals("true")) {
            throw new AssertionError("registration refused for " + mobile);
        }
        // The mobile number goes in the member_email parameter of member_login, and the returned
        // data object holds the columns that signIn reads.
        return api("action=member_login&member_email=" + mobile + "&member_password=secret1").getJSONObject("data");
    }

    /** Stores the member as signed in, as LoginActivity does after the phone code. */
    protected static void signIn(JSONObject member) throws JSONException {
        // Writes straight into the app's local store, so any screen started afterwards finds a
        // signed-in member without going through login.
        new DBHelper(RuntimeEnvironment.getApplication()).insertLogin(member.getString("member_id"),
                member.getString("member_name"), member.getString("member_mobile"), member.getString("member_email"),
                member.getString("member_gender"), member.getString("member_religion"), member.getString("member_caste"),
                member.getString("member_dob"), member.getString("member_height"), member.getString("member_city"),
                member.getString("member_state"), member.getString("member_country"),
                member.getString("member_profile_photos"));
    }
}
