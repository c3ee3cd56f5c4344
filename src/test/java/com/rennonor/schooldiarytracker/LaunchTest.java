/*
 * Checks what LoginActivity shows on start under Robolectric. With the default setup it shows its
 * input fields and no alert, it shows a GPS settings alert when location is off, and it shows a
 * network error alert when offline. setGps and setOnline, inherited from AppTestCase, are called
 * before the activity is built, so each alert already exists right after setup.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestCase {

    @Test
    public void loginScreenShowsItsFieldsWithNoStoredUser() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.edtUserName));
        assertNotNull(activity.findViewById(R.id.edtPassword));
        assertNotNull(activity.findViewById(R.id.btnLogin));
        assertTrue(!activity.isFinishing());
        // A null latest alert shows that the default setup raises neither the GPS alert nor the
        // network alert.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gpsOffShowsSettingsAlertWhoseCancelWarns() {
        setGps(false);
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is settings", Shadows.shadowOf(dialog).getTitle().toString());
        // The negative button is the cancel choice. Idling the main looper lets the toast it posts
        // be recorded before it is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check your GPS is ON", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineAtLoginShowsNetworkError() {
        setOnline(false);
        Robolectric.buildActivity(LoginActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network connection error:", Shadows.shadowOf(dialog).getTitle().toString());
    }
}
