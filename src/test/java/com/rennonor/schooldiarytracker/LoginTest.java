/*
 * Exercises login on LoginActivity against the test server held by AppTestCase. logIn fills the
 * user name and password on a fresh activity and presses login. assertHomeOpened waits for that
 * activity to finish and checks that HomeTabActivity was started next. Successful logins store the
 * current user and the vehicle licence number in PreferenceManager. Refused, wrong, non-driver and
 * offline logins show a toast and start nothing, and a user already stored by signIn skips the
 * form.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.rennonor.schooldiarytracker.utils.ErrorMessages;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTestCase {

    /**
     * Validation failures show their toast before this returns, so callers can read it at once.
     * Server answers arrive later and need waitFor or waitForToast.
     */
    private LoginActivity logIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        click(activity, R.id.btnLogin);
        return activity;
    }

    private void assertHomeOpened(LoginActivity activity) {
        // The login answer comes back asynchronously, so isFinishing is polled before
        // getNextStartedActivity has anything to return.
        waitFor(activity::isFinishing);
        assertEquals(HomeTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void driverLogsInByEmailAndHomeOpens() {
        LoginActivity activity = logIn("driver@school.test", "bus123");
        assertHomeOpened(activity);
        assertNotNull(PreferenceManager.getCurrentUser(app));
        assertEquals("KA-01-1234", PreferenceManager.getVehicleLicenseNumber(app));
    }

    @Test
    public void driverLogsInByPhoneAndHomeOpens() {
        // A ten-digit phone number is accepted as a user name, and this account maps to a
        // different vehicle than the email account.
        LoginActivity activity = logIn("5550100002", "bus456");
        assertHomeOpened(activity);
        assertEquals("KA-02-5678", PreferenceManager.getVehicleLicenseNumber(app));
    }

    @Test
    public void userNameThatIsNeitherEmailNorPhoneAndEmptyPasswordAreRefused() {
        // A name with a space is neither an email nor a phone number and fails the email check.
        // The second call passes that check but fails on the empty password.
        logIn("bus driver", "bus123");
        assertEquals(app.getString(R.string.msg_enter_valid_email), ShadowToast.getTextOfLatestToast());
        logIn("driver@school.test", "");
        assertEquals(app.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nonDriverWrongPasswordAndUnreachableServerEachShowTheirToast() {
        LoginActivity parent = logIn("parent@school.test", "parent1");
        waitForToast("This App is only for drivers, Parent and Admins can access tracker from SchoolDiary app's Tracker Menu.");
        LoginActivity wrong = logIn("driver@school.test", "bus999");
        waitForToast("login failed");
        // With the server stopped, the next login request fails and yields the generic network
        // message.
        server.stop();
        LoginActivity offline = logIn("driver@school.test", "bus123");
        waitForToast(ErrorMessages.MESSAGE_NETWORK);
        assertNull(PreferenceManager.getCurrentUser(app));
        // None of the three failed logins started another activity.
        for (LoginActivity activity : new LoginActivity[] {parent, wrong, offline}) {
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void unauthorizedCurrentUserClosesTheProgressDialog() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog is placed in the private progressDialog field by reflection, so
        // onUnauthorized has one to dismiss. The listener is then called directly, with no request
        // made.
        ProgressDialog progress = ProgressDialog.show(activity, "", "Logging In... Please Wait.");
        ReflectionHelpers.setField(activity, "progressDialog", progress);
        activity.userListener.onUnauthorized();
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUserGoesStraightToHome() throws Exception {
        signIn("driver@school.test", "bus123");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The activity finishes during setup itself, so no waiting is needed here, unlike in
        // assertHomeOpened.
        assertTrue(activity.isFinishing());
        assertEquals(HomeTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
