package com.pp.rajputmatrimony;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.paytm.intentupi.activities.UpiOptionsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Two members: "me" (signed in on the device) and "other", whose details I open from his card.
 */
public abstract class MemberDetailsTestBase extends BackendTest {

    protected JSONObject me, other;

    @Before
    public void registerMembers() throws Exception {
        // Both members are registered before each test, and only "me" is signed in on the device.
        me = registerMember("Asha Rathore", "Female", "9000000001", "asha@example.com");
        other = registerMember("Vikram Singh", "Male", "9000000002", "vikram@example.com");
        signIn(me);
    }

    /** Opens the other member's details as a member list does: from his card (he viewed my profile), with its extras. */
    protected MemberProfileDetailsActivity openDetails() throws Exception {
        // Makes the other member view my profile, so his card is at index 0 of my viewed-profiles
        // list.
        api("action=get_profile_details&member_id=" + id(me) + "&my_id=" + id(other));
        JSONObject card = api("action=get_member_viewed_my_profiles&my_id=" + id(me)).getJSONArray("data").getJSONObject(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberProfileDetailsActivity.class);
        // Pairs of intent extra name and card field. City, state and country come from card fields
        // with different names, for example member_city from city_name.
        String[] extras = {"member_id", "member_id", "member_name", "member_name", "member_dob", "member_dob",
                "member_height", "member_height", "member_education", "member_education",
                "member_occupation", "member_occupation", "member_religion", "member_religion",
                "member_caste", "member_caste", "member_subcaste", "member_subcaste", "member_city", "city_name",
                "member_state", "state_name", "member_country", "country_name",
                "member_profile_photo", "member_profile_photo"};
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], "" + card.getString(extras[i + 1]));
        }
        // As on Android, a screen that finishes in onCreate goes no further.
        ActivityController<MemberProfileDetailsActivity> controller =
                Robolectric.buildActivity(MemberProfileDetailsActivity.class, intent).create();
        // A screen that finished in onCreate must not be started, resumed or shown.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        MemberProfileDetailsActivity activity = controller.get();
        // Returns once the screen has either finished or filled the gender field from its details
        // request.
        waitUntil(() -> activity.isFinishing() || !text(activity, R.id.tvMemberGender).isEmpty());
        return activity;
    }

    protected String creditPoints(JSONObject member) throws Exception {
        return api("action=get_member_credit_points&member_id=" + id(member)).getString("member_credit_points");
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The credit points dialog, once the Unlock button's requests have shown it. */
    protected static Dialog creditPointsDialog() {
        // The dialog must be showing and contain tvAlertMessage, so a different dialog shown
        // earlier is not taken for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertMessage) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Installs an app on the device that handles upi:// links, as UPI payment apps do. */
    protected static void installUpiApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".PayActivity");
        packageManager.addActivityIfNotPresent(component).applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("upi");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Opens the app chooser the SDK started, picks the app in the row, returns from it and lets Android close the chooser. */
    protected static Intent pickUpiApp(Intent chooser, int row) {
        ActivityController<UpiOptionsActivity> controller = Robolectric.buildActivity(UpiOptionsActivity.class, chooser).setup();
        RecyclerView apps = controller.get().findViewById(R.id.rv_apps);
        // The row is an adapter position. It must already be laid out, or
        // findViewHolderForAdapterPosition returns null.
        apps.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent launched = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // RESULT_OK from the picked app makes the chooser finish itself.
        shadowOf(controller.get()).receiveResult(launched, Activity.RESULT_OK, null);
        assertTrue(controller.get().isFinishing());
        // Runs the rest of the lifecycle so the finished chooser is torn down as on a device.
        controller.pause().stop().destroy();
        return launched;
    }
}
