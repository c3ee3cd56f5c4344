/*
 * Drives the forgot-password dialog on the login screen under Robolectric. Each test builds a
 * fresh LoginActivity, opens the dialog, types an email and presses send, then checks the toast
 * and whether the dialog is still shown. Refused input keeps the dialog open with a toast.
 * Accepted input closes it, and waitForAnswer waits before the toast is read.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestCase {

    /**
     * Each call builds a new LoginActivity, so the returned dialog belongs to that activity.
     * Idling the main looper runs the posted work, so the caller sees any validation toast or
     * dismissal.
     */
    private Dialog send(String email) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.btnForgot);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText(email);
        dialog.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void waitForAnswer() {
        // Calls getLatestDialog on every poll rather than using a saved reference, so it waits on
        // whichever dialog was shown last after the send.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyAndInvalidEmailsAreRefusedAndTheDialogStays() {
        // Spaces only give the enter-email message, and "driver@school" is refused as invalid,
        // while the addresses ending in .test are accepted. Both refused attempts leave their
        // dialog open.
        Dialog empty = send("  ");
        assertEquals(app.getString(R.string.msg_enter_email), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShowing());
        Dialog invalid = send("driver@school");
        assertEquals(app.getString(R.string.msg_enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertTrue(invalid.isShowing());
    }

    @Test
    public void knownEmailIsSentQuietlyAndUnknownOneIsReported() {
        Dialog known = send("driver@school.test");
        assertFalse(known.isShowing());
        waitForAnswer();
        // The known email's answer shows no toast at all, so the latest toast is still null.
        assertNull(ShadowToast.getTextOfLatestToast());

        Dialog unknown = send("nobody@school.test");
        assertFalse(unknown.isShowing());
        waitForAnswer();
        assertEquals("Email not found", ShadowToast.getTextOfLatestToast());
    }
}
