/*
 * Runs the two profile-related network tasks against the backend server and records each listener
 * callback as a string in calls, so a test can check both which callback fired and with what
 * argument. One test posts a location body through TaskExecutor and reads back the stored profile;
 * the other runs the profile update with a LoginActivity as context, first with a profile and then
 * with null.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.UserLocation;
import com.rennonor.schooldiarytracker.models.VWeetContact;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.UserTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class UserTaskTest extends AppTestCase {

    /**
     * Callbacks append here in order; waiting for the list to be non-empty is how the tests wait
     * for an asynchronous task to finish.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void userLocationUpdateIsStoredOnTheProfile() throws Exception {
        signIn("driver@school.test", "bus123");
        UserLocation location = new UserLocation();
        location.setLatitude(12.97);
        location.setLongitude(77.59);
        // The body wraps the serialized UserLocation under a location key, holding latitude 12.97
        // and longitude 77.59.
        String body = "{\"location\":" + new Gson().toJson(location) + "}";
        TaskExecutor.execute(new UserTask.UpdateUserLocationTask(app, body, new CustomListener.LocationUpdateListener() {
            @Override
            public void onSuccess(Boolean isUpdated) {
                calls.add("success " + isUpdated);
            }

            @Override
            public void onError() {
                calls.add("error");
            }
        }));
        waitFor(() -> !calls.isEmpty());
        assertEquals("[success true]", calls.toString());
        JsonObject stored = server.profile("driver@school.test").getAsJsonObject("location");
        // A delta of 0 requires the exact doubles back from the stored profile.
        assertEquals(12.97, stored.get("latitude").getAsDouble(), 0);
        assertEquals(77.59, stored.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void profileUpdateStoresTheProfileAndWithoutOneReportsAnError() throws Exception {
        // The activity is built before signing in and only serves as the task's context and the
        // host of its progress dialog.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn("driver@school.test", "bus123");
        update(activity, new Gson().fromJson("{\"vehicleLicenseNumber\":\"KA-09-0001\"}", VWeetContact.class));
        assertEquals("[success]", calls.toString());
        assertEquals("KA-09-0001", server.profile("driver@school.test").get("vehicleLicenseNumber").getAsString());

        calls.clear();
        Dialog progress = update(activity, null);
        // A null profile must call onError with a null message, giving "error null", and leave the
        // progress dialog dismissed.
        assertEquals("[error null]", calls.toString());
        assertFalse(progress.isShowing());
    }

    /**
     * Starts the task with execute() instead of TaskExecutor, takes the latest dialog right after
     * starting as its progress dialog, then waits for a callback and returns that dialog for the
     * caller to check.
     */
    private Dialog update(LoginActivity activity, VWeetContact profile) {
        new UserTask.UpdateProfileTask(activity, profile, new CustomListener.SignupListener() {
            @Override
            public void onSuccess(String response) {
                calls.add("success");
            }

            @Override
            public void onError(String message) {
                calls.add("error " + message);
            }

            @Override
            public void onUnauthorized() {
                calls.add("unauthorized");
            }
        }).execute();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !calls.isEmpty());
        return progress;
    }
}
