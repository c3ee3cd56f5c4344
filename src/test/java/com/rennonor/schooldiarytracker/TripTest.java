/*
 * Drives the driver's trip flow end to end under Robolectric. A signed-in driver starts a route
 * from the home screen's route list, the location service is started and fed simulated GPS fixes,
 * and the tests check what the backend server recorded, the stored preferences, the notification
 * and the trip screen. The helpers build on one another in order: startRoute leaves the trip
 * screen's launch in tripScreen, runService turns the next started service into a running
 * LocationService held in service, and feed pushes one fix through the shadow LocationManager.
 * runningTrip chains all three and waits for trip id 1001, and stopFromTripScreen hands the trip
 * screen's result back to home.
 */
package com.rennonor.schooldiarytracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennonor.schooldiarytracker.fragment.AllRouteFragment;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.BackendServer;

public class TripTest extends AppTestCase {

    /**
     * Id of the route the tests start; startRoute looks for the row whose RouteResponse has this
     * id instead of relying on the row's position.
     */
    private static final long MORNING = 1;

    /**
     * State shared by the helpers within one test: home is set by startRoute or by a test,
     * tripScreen holds the for-result launch captured after confirming, and service keeps the
     * controller from runService so a test can later destroy it.
     */
    private HomeTabActivity home;
    private ShadowActivity.IntentForResult tripScreen;
    private ServiceController<LocationService> service;

    /** A signed-in driver with location allowed starts route 1 from the All Route(s) list. */
    private void startRoute() throws IOException {
        startRoute(false);
    }

    /** Recreated: the system has rebuilt the screen, as after a rotation. */
    private void startRoute(boolean recreated) throws IOException {
        signIn("driver@school.test", "bus123");
        // Both location permissions are granted up front; the permission test below shows that
        // without them home asks for fine location and the service registers no updates.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class).setup();
        // Pending requests are awaited before recreate(), so the rebuild comes after the first
        // instance's loading; home then refers to the rebuilt activity.
        if (recreated) {
            waitForRequests();
            controller.recreate();
        }
        home = controller.get();
        ListView list = allRoutesList();
        waitForRequests();
        // The route list fills asynchronously, so the test waits until an adapter is set and holds
        // five routes before reading rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        int row = 0;
        // The loop has no bound, so route MORNING must be among the five rows.
        while (((RouteResponse) list.getAdapter().getItem(row)).getId() != MORNING) {
            row++;
        }
        // A row view is built through the adapter and its start button clicked, which must show a
        // confirmation dialog.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnStart).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tracker", shadowOf(confirm).getTitle().toString());
        // The message is expected as route name, bus and start time joined by '|'.
        assertEquals("Morning|Bus 1|7:30 AM", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the positive click run, so the trip
        // screen has been started for a result before it is captured.
        shadowOf(Looper.getMainLooper()).idle();
        tripScreen = shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Returns the list inside the attached AllRouteFragment; if home has no such fragment the test
     * fails with an AssertionError.
     */
    private ListView allRoutesList() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AllRouteFragment) {
                return (ListView) f.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no All Route(s) tab");
    }

    /** Runs the started LocationService as the OS would. */
    private void runService() {
        // Robolectric records started services without running them; this takes the next recorded
        // one, checks it is LocationService and drives create and onStartCommand with that intent
        // and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void feed(double latitude, double longitude) {
        // Advancing the main looper five seconds before each fix lets work the service has
        // scheduled come due and spaces the fixes apart in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix carries both wall-clock and elapsed-realtime stamps and reaches the service
        // through the shadow LocationManager's registered listeners.
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** Start, the service running and its first location answered with trip id 1001. */
    private void runningTrip() throws IOException {
        startRoute();
        runService();
        feed(12.97, 77.59);
        // 1001 is the trip id the server returns for the first trip in these tests; the stored
        // longitude shows the first fix was also saved.
        waitFor(() -> PreferenceManager.getTripId(app) == 1001 && PreferenceManager.getLongitude(app) != null);
    }

    private List<Notification> notifications() {
        // These are the notifications currently shown, so the list is expected to be empty once
        // the service is destroyed.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The service must show exactly one notification reading 'Bus is moving'; the ongoing flag is
     * tested by bit mask since other flags may be set too.
     */
    private static void assertBusIsMoving(List<Notification> shown) {
        assertEquals(1, shown.size());
        assertEquals("Bus is moving", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    /**
     * Checks a posted location's latitude and longitude fields within 1e-9 of the values fed.
     */
    private static void assertLocation(double latitude, double longitude, JsonObject location) {
        assertEquals(latitude, location.get("latitude").getAsDouble(), 1e-9);
        assertEquals(longitude, location.get("longitude").getAsDouble(), 1e-9);
    }

    /**
     * Builds the trip screen from the intent home started, presses Stop and expects it to finish
     * with RESULT_OK; Robolectric does not route results between activities, so the result is then
     * delivered to home by hand.
     */
    private void stopFromTripScreen() {
        TransportActivity screen = Robolectric.buildActivity(TransportActivity.class, tripScreen.intent).setup().get();
        click(screen, R.id.btnStop);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(tripScreen.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void startingARoutePostsTripStartThenLocations() throws IOException {
        startRoute();
        assertEquals(MORNING, PreferenceManager.getRouteId(app));
        assertEquals(TransportActivity.class.getName(), tripScreen.intent.getComponent().getClassName());
        // Request code 200 is also what home must use when it reopens the trip screen in the
        // reopening test.
        assertEquals(200, tripScreen.requestCode);

        runService();
        assertBusIsMoving(notifications());
        // Four children of route MORNING are expected to be stored locally once the service has
        // started.
        waitFor(() -> PreferenceManager.getChildrenList(app, MORNING).size() == 4);

        feed(12.97, 77.59);
        // The first fix starts the trip; its toast and trip id 1001 show the start answered before
        // the second fix, which must arrive as the trip's second location.
        waitForToast("Trip Started...");
        assertEquals(1001, PreferenceManager.getTripId(app));
        feed(12.98, 77.60);
        waitFor(() -> server.trips().get(0).locations.size() == 2);

        List<BackendServer.Trip> trips = server.trips();
        // One trip is expected, tagged with the route id and the vehicle licence number from the
        // server, holding both fixes in the order fed.
        assertEquals(1, trips.size());
        assertEquals(MORNING, trips.get(0).routeId);
        assertEquals("KA-01-1234", trips.get(0).vehicleLicenseNumber);
        assertLocation(12.97, 77.59, trips.get(0).locations.get(0));
        assertLocation(12.98, 77.60, trips.get(0).locations.get(1));
    }

    @Test
    public void fixesBeforeTheStartAnswerStartOneTripAndARecreatedHomeStartsToo() throws IOException {
        // Uses a recreated home, then feeds two fixes back to back without waiting for the start
        // answer; only one trip may be created.
        startRoute(true);
        assertEquals(TransportActivity.class.getName(), tripScreen.intent.getComponent().getClassName());
        runService();
        feed(12.97, 77.59);
        feed(12.98, 77.60);
        waitForToast("Trip Started...");
        // Waiting for every request before counting ensures a second start request, if one were
        // sent, would already be on the server.
        waitForRequests();
        assertEquals(1, server.trips().size());
        assertEquals(1001, PreferenceManager.getTripId(app));
    }

    @Test
    public void tripScreenShowsTheServicesLocationsAndOpensChildren() throws IOException {
        startRoute();
        // The trip screen exists before the service runs, so it must update its text views as each
        // fix arrives.
        TransportActivity screen = Robolectric.buildActivity(TransportActivity.class, tripScreen.intent).setup().get();
        TextView location = screen.findViewById(R.id.txtLocation);
        TextView serverStatus = screen.findViewById(R.id.txtServerStatus);
        runService();

        feed(12.97, 77.59);
        waitFor(() -> location.getText().toString().equals("Bus location: 12.97, 77.59"));
        assertTrue(serverStatus.getText().toString().startsWith("Location sent to server at "));
        feed(12.98, 77.6);
        // The shown text is 77.6, not 77.60: the value appears in the double's default string
        // form.
        waitFor(() -> location.getText().toString().equals("Bus location: 12.98, 77.6"));

        click(screen, R.id.btnChildren);
        assertEquals(ChildrenTabActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopPostsTheLastLocationAndEndsServiceAndNotification() throws IOException {
        runningTrip();
        stopFromTripScreen();
        waitForToast("Trip stopped successfully.");

        BackendServer.Trip trip = server.trips().get(0);
        assertTrue(trip.stopped);
        // Stopping posts the last fix again, so the trip holds two locations and the second equals
        // the first fix, 12.97, 77.59.
        assertEquals(2, trip.locations.size());
        assertLocation(12.97, 77.59, trip.locations.get(1));
        assertEquals(LocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Destroying the service, as the OS would after it is stopped, must remove the
        // notification and unregister its GPS updates.
        service.destroy();
        assertEquals(0, notifications().size());
        assertEquals(0, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void stopOfflineOffersTryAgainWhichStopsOnceBack() throws IOException {
        runningTrip();
        // Going offline and stopping the server make the stop request fail, which must show a Try
        // again dialog instead of the success toast.
        setOnline(false);
        server.stop();
        stopFromTripScreen();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog tryAgain = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet and try again to stop the trip.",
                shadowOf(tryAgain).getMessage().toString());
        assertEquals("Try again", tryAgain.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        setOnline(true);
        BackendServer.start();
        // With the connection and server back, Try again repeats the stop and this time it
        // succeeds.
        tryAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Trip stopped successfully.");
        assertTrue(server.trips().get(0).stopped);
    }

    @Test
    public void reopeningHomeWhileTheServiceRunsReturnsToTheTripScreen() throws IOException {
        signIn("driver@school.test", "bus123");
        // Stored coordinates and a faked running LocationService stand for a trip already in
        // progress when home is opened fresh.
        PreferenceManager.setLatitude(app, "12.97");
        PreferenceManager.setLongitude(app, "77.59");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationService.class);
        shadowOf(am).setServices(Collections.singletonList(running));

        home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        assertBusIsMoving(notifications());
        tripScreen = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(200, tripScreen.requestCode);
        // The relaunch carries ALREADY_STARTING as true, and the trip screen then shows the stored
        // coordinates.
        assertTrue(tripScreen.intent.getBooleanExtra("ALREADY_STARTING", false));
        TransportActivity screen = Robolectric.buildActivity(TransportActivity.class, tripScreen.intent).setup().get();
        assertEquals("Bus location: 12.97, 77.59", ((TextView) screen.findViewById(R.id.txtLocation)).getText().toString());

        // While the service is listed as running, a canceled result reopens the trip screen; once
        // the list is empty the same result finishes home.
        shadowOf(home).receiveResult(tripScreen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(TransportActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(am).setServices(Collections.emptyList());
        shadowOf(home).receiveResult(tripScreen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutLocationPermissionHomeAsksAndTheServiceRequestsNoUpdates() throws IOException {
        signIn("driver@school.test", "bus123");
        home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // Without granted permissions home requests only fine location, and a service started
        // directly with a route id registers no GPS updates.
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        PreferenceManager.setRouteId(app, MORNING);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertEquals(0, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void tripIdZeroStopsOnlyTheService() throws IOException {
        // Stopping before any fix has produced a trip id must stop the service with no trip on the
        // server and no toast.
        startRoute();
        stopFromTripScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, server.trips().size());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
