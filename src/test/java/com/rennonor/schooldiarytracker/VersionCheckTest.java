/*
 * Exercises the store-version check. A test sets the backend's store version, builds a
 * LoginActivity as if the app returned from the background, and checks the upgrade dialog, its
 * buttons and the stored remind time. It also runs VersionUpgradeTask and VersionCheck.ASyncCheck
 * directly and holds both isMajor implementations to the same cases. Because the check answers
 * asynchronously, the helpers idle the main looper or wait until the latest AlertDialog changes.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.UserTask;
import com.rennonor.schooldiarytracker.network.VersionCheck;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BiFunction;

public class VersionCheckTest extends AppTestCase {

    /**
     * Turns GPS on and stores a background time 100 past IOUtils.getCurrentTime() before building
     * LoginActivity, which in these tests leads it to run the version check.
     */
    private LoginActivity returnAfterPause() {
        setGps(true);
        PreferenceManager.setBackgroundTime(app, IOUtils.getCurrentTime() + 100);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Waits for a dialog other than previous, so a later check is not confused with the dialog an
     * earlier one left as latest; pass null for the first.
     */
    private AlertDialog nextDialog(AlertDialog previous) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks Upgrade Now and expects a VIEW intent for Constants.APP_URL started from the given
     * activity.
     */
    private void assertUpgradeOpensStore(Activity activity, AlertDialog dialog) {
        Button upgrade = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Upgrade Now", upgrade.getText().toString());
        upgrade.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constants.APP_URL, store.getDataString());
    }

    @Test
    public void newerMajorVersionForcesUpgrade() {
        server.setStoreVersion("2.0.0");
        LoginActivity activity = returnAfterPause();
        AlertDialog dialog = nextDialog(null);
        // A major bump to 2.0.0 gets the forced message, cannot be canceled and hides the Later
        // button.
        assertEquals(Constants.MESSAGE_VESION_UPGRADE_FORCE, shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertUpgradeOpensStore(activity, dialog);
    }

    @Test
    public void newerMinorVersionOffersUpgradeAndLaterHoldsBackTheNextCheck() {
        server.setStoreVersion("1.1.0");
        LoginActivity first = returnAfterPause();
        AlertDialog offer = nextDialog(null);
        assertEquals(Constants.MESSAGE_VESION_UPGRADE, shadowOf(offer).getMessage().toString());
        assertUpgradeOpensStore(first, offer);

        // The second return gets a new dialog whose Later button stores a remind time and opens
        // nothing.
        LoginActivity second = returnAfterPause();
        AlertDialog again = nextDialog(offer);
        Button later = again.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(PreferenceManager.getRemindTime(app));
        assertNull(shadowOf(second).getNextStartedActivity());

        // After Later, a third return must show no new dialog: the looper is idled for a second of
        // wall time and the latest dialog is still the second one.
        returnAfterPause();
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameVersionShowsNothingAndClearsAnExpiredRemindTime() {
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.DAY_OF_YEAR, -30);
        // A remind time 30 days in the past must be cleared once the check runs, and with the
        // store version left as is no dialog appears.
        PreferenceManager.setRemindTime(app, IOUtils.localToGMT(monthAgo.getTime()));
        returnAfterPause();
        waitFor(() -> PreferenceManager.getRemindTime(app) == null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionUpgradeTaskReportsTheServersAnswer() {
        List<Boolean> answers = new ArrayList<>();
        server.setStoreVersion("1.1.0");
        TaskExecutor.execute(new UserTask.VersionUpgradeTask(app, answers::add));
        waitFor(() -> answers.size() == 1);
        server.setStoreVersion("1.0.0");
        TaskExecutor.execute(new UserTask.VersionUpgradeTask(app, answers::add));
        waitFor(() -> answers.size() == 2);
        // The task answers true for store version 1.1.0 and false for 1.0.0.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void isMajorRules() {
        // Both isMajor implementations must agree: 1 for a newer major part, 2 for a newer minor
        // part, 3 when equal or older; single-part "1" against "2" gives 2, and 1.10.0 against
        // 2.0.0 still gives 1.
        List<BiFunction<String, String, Integer>> rules = List.of(IOUtils::isMajor, BaseActivity::isMajor);
        for (BiFunction<String, String, Integer> isMajor : rules) {
            assertEquals(1, (int) isMajor.apply("1.2.3", "2.0.0"));
            assertEquals(2, (int) isMajor.apply("1.2.3", "1.3.0"));
            assertEquals(3, (int) isMajor.apply("1.2.3", "1.2.3"));
            assertEquals(3, (int) isMajor.apply("1.2.3", "1.2.0"));
            assertEquals(2, (int) isMajor.apply("1", "2"));
            assertEquals(1, (int) isMajor.apply("1.10.0", "2.0.0"));
            assertEquals(2, (int) isMajor.apply("1.2.10", "1.3.0"));
        }
    }

    private String check(Context context) {
        // A one-element array gives the anonymous listener somewhere to write; the helper waits
        // until either callback fills it.
        String[] result = new String[1];
        TaskExecutor.executeWithStringParams(new VersionCheck.ASyncCheck(new CustomListener.ResponseListener() {
            @Override
            public void onSuccess(String version) {
                result[0] = "found " + version;
            }

            @Override
            public void onError(String error) {
                result[0] = "error " + error;
            }
        }, context));
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void storePageReading() {
        server.setStoreVersion("1.4.2");
        assertEquals("found 1.4.2", check(app));
        // A package name the store does not list, and a store page whose version reads "Varies
        // with device", both call onError with an empty message.
        assertEquals("error ", check(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.unpublished";
            }
        }));
        server.setStoreVersion("Varies with device");
        assertEquals("error ", check(app));
    }
}
