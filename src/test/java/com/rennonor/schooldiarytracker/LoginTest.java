package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.rennonor.schooldiarytracker.utils.PreferenceManager;
import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

    private LoginActivity logIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        click(activity, R.id.btnLogin);
        return activity;
    }

    @Test
    public void driverLogsInByEmailAndHomeOpens() {
        LoginActivity activity = logIn("driver@school.test", "bus123");
        waitFor(activity::isFinishing);
        assertEquals(HomeTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(PreferenceManager.getCurrentUser(app));
        assertEquals("KA-01-1234", PreferenceManager.getVehicleLicenseNumber(app));
    }
}
