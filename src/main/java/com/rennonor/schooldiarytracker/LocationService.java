/*
 * Runs as an unbound service that posts an ongoing notification, connects a Google Play services
 * client for high-accuracy fused location fixes, and turns each fix into a server request.
 * onCreate builds the notification, the client and the location request, then starts the
 * connection. onConnected subscribes to updates once location permission is granted. Each fix from
 * onLocationChanged goes to a new thread that calls the synchronized sendLocation. While the
 * static IS_FIRST is true, sendLocation starts a trip; otherwise it sends location updates under
 * the stored trip id, and listeners report results through broadcasts and toasts.
 */
package com.rennonor.schooldiarytracker;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.models.TripRequest;
import com.rennonor.schooldiarytracker.models.TripUpdateRequest;
import com.rennonor.schooldiarytracker.models.UserLocation;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.TransportTask;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.List;

public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    public static final String TAG = "LocationService";
    /**
     * While true, sendLocation starts a trip instead of sending updates; the start-trip success
     * callback sets it false, and since it is static the value outlives this service instance.
     */
    public static boolean IS_FIRST;
    /**
     * Cleared by both the success and the error callback of the start-trip task, so after an error
     * the next fix can try to start the trip again.
     */
    private boolean tripStarting;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Application context used for preferences, toasts, broadcasts and the notification manager
     * throughout the service.
     */
    private Context context;
    AppRennonor appRennonor;
    private static final String ONGOING_MESSAGE = "Bus is moving";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        context = AppRennonor.getAppContext();
        // Runs after context is set because generateNotification reads context for the app name,
        // the PendingIntent and the notification manager.
        generateNotification();
        appRennonor = (AppRennonor) getApplicationContext();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2000) //2 seconds
                .setFastestInterval(5 * 1000); //5 seconds

        // The connection is asynchronous; location updates are requested later in onConnected, not
        // here.
        mGoogleApiClient.connect();

        long routeId = PreferenceManager.getRouteId(context);

        List<ChildrenModel> tempChildsList = PreferenceManager.getChildrenList(context, routeId);
        List<ChildrenModel> tempChildsDropList = PreferenceManager.getChildrenDropList(context, routeId);
        List<ChildrenModel> tempChildsPickList = PreferenceManager.getChildrenPickList(context, routeId);

        // Children are fetched for the stored route only when all three cached lists (all, drop
        // and pick) are null or empty; getChildsListener saves the reply under the same route id.
        if ((tempChildsList == null || tempChildsList.size() == 0)
                && (tempChildsDropList == null || tempChildsDropList.size() == 0)
                && (tempChildsPickList == null || tempChildsPickList.size() == 0)) {
            TransportTask.GetAllChildsTask getAllChildsTask = new TransportTask.GetAllChildsTask(context, routeId, getChildsListener);
            TaskExecutor.execute(getAllChildsTask);
        }

    }


    @Override
    public void onDestroy() {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        // Cancels every notification of the app, which includes the ongoing one posted in
        // onCreate.
        notificationManager.cancelAll();

        // Removing updates and disconnecting are done only when the client is connected.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Reads the sticky battery broadcast by registering a null receiver and returns charge as a
     * percentage, e.g. level 45 with scale 50 gives 90.0. Missing extras default to level 0 and
     * scale 1, giving 0, and SDK levels at or below ECLAIR also return 0.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public double getBatteryLevel() {
        Intent batteryIntent;
        int level;

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR) {
            batteryIntent = registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            level = batteryIntent.getIntExtra("level", 0);
            int scale = batteryIntent.getIntExtra("scale", 1);
            return level * 100.0 / scale;
        }
        return 0;
    }


    /**
     * Synchronized because every fix calls this on its own thread, so the lock makes the check and
     * set of IS_FIRST and tripStarting atomic. The coordinates are saved to preferences in every
     * branch, even when a start is pending and nothing is sent, and any exception is caught so one
     * bad fix does not end the thread.
     */
    private synchronized void sendLocation(double latitude, double longitude) {

        try {
            // Fixes that arrive while trip/start is unanswered send nothing, so only one trip starts.
            if (IS_FIRST && !tripStarting) {
                tripStarting = true;
                // The start request carries the first fix plus the stored route id and vehicle
                // licence number, serialised with Gson.
                TripRequest request = new TripRequest();
                final UserLocation loc = new UserLocation();
                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
                request.setLocation(loc);
                request.setRouteId(PreferenceManager.getRouteId(context));
                request.setVehicleLicenseNumber(PreferenceManager.getVehicleLicenseNumber(context));

                String jsonRequest = new Gson().toJson(request);

                Logger.logger(TAG, "START TRIP LOCATION : " + jsonRequest);

                TransportTask.StartTripTask tripTask = new TransportTask.StartTripTask(context, new CustomListener.ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.logger(TAG, "TRIP ID : " + response);
                        //SAVE TRIP IS TO LOCAL
                        IS_FIRST = false;
                        tripStarting = false;
                        sendLocalBroadCast(loc);
                        sendServerUpdateBroadCast();
                        // The trimmed response body is parsed as the trip id, which every later
                        // update request reads back from preferences.
                        PreferenceManager.setTripId(context, Long.parseLong(response.trim()));
                        Toast.makeText(context, "Trip Started...", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String err) {
                        Logger.logger(TAG, "TRIP START FAILS : " + err);
                        // IS_FIRST stays true here, so the following fix sends a new start
                        // request.
                        tripStarting = false;
                        Toast.makeText(context, "Error occurred... Please wait, we are trying to reconnect...", Toast.LENGTH_LONG).show();
                    }

                }, jsonRequest);

                TaskExecutor.execute(tripTask);
            } else if (!IS_FIRST) {
                // Reached only after a trip has started; the update is tagged with the stored trip
                // id.
                TripUpdateRequest request = new TripUpdateRequest();
                UserLocation location = new UserLocation();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                request.setLocation(location);
                request.setId(PreferenceManager.getTripId(context));
                String jsonRequest = new Gson().toJson(request);

                Logger.logger(TAG, "TRIP LOCATION UPDATE: " + jsonRequest);
                // The local broadcast goes out before the server call, so receivers see the
                // position even if the update then fails.
                sendLocalBroadCast(location);

                TransportTask.UpdateTripLocationTask locationTask = new TransportTask.UpdateTripLocationTask(context, responseListener, jsonRequest);
                TaskExecutor.execute(locationTask);
            }

            // Stored as text through string concatenation, e.g. 12.5 is saved as "12.5".
            PreferenceManager.setLatitude(context, latitude + "");
            PreferenceManager.setLongitude(context, longitude + "");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends the location as Gson JSON under Constants.LOCATION_DETAILS; receivers must filter on
     * this exact action string.
     */
    private void sendLocalBroadCast(UserLocation loc) {
        Intent locationIntent = new Intent();
        locationIntent.putExtra(Constants.LOCATION_DETAILS, new Gson().toJson(loc));
        locationIntent.setAction("com.rennonor.SchoolDiary.GetLocation");
        context.sendBroadcast(locationIntent);
    }

    /**
     * Saves the raw children response under the current route id; on error shows the server
     * message, or a generic one when it is null.
     */
    CustomListener.AllChildsListener getChildsListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String childs) {
            Logger.logger("response = " + childs);
            long routeId = PreferenceManager.getRouteId(context);
            PreferenceManager.setChildrenList(context, childs, routeId);
        }

        @Override
        public void onError(String message) {
            if (message != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Carries no extras and is sent after the server accepts a trip start or a location update.
     */
    protected void sendServerUpdateBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.rennonor.SchoolDiary.UpdateLocation");
        context.sendBroadcast(intent);
    }

    private void updateLocationToServer(final Location location) {
        // A new thread per fix, so several sendLocation calls can wait on the lock at once;
        // updateThread only keeps the latest one.
        updateThread = new Thread() {
            @Override
            public void run() {
                sendLocation(location.getLatitude(), location.getLongitude());
            }
        };
        updateThread.start();
    }

    Thread updateThread;

    /**
     * Shared by every location update task: success sends the server-update broadcast, failure
     * shows a toast.
     */
    CustomListener.ResponseListener responseListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response) {
            Logger.logger("LOCATION UPDATE SUCCESS");
            sendServerUpdateBroadCast();
        }

        @Override
        public void onError(String err) {
            Logger.logger("LOCATION UPDATE UNSUCCESS: " + err);
            Toast.makeText(context, "Location update failed.", Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Posts an ongoing notification that opens HomeTabActivity when tapped; cancelAll runs before
     * notify, so this is the only notification left from the app. The id comes from the clock, and
     * onDestroy cancels everything rather than by id.
     */
    private void generateNotification() {
        try {
            Logger.logger("generateNotification Start = ");
            int NOTIFICATION_ID = (int) System.currentTimeMillis() / 550;

            String appName = context.getString(R.string.app_name);

            Intent intent = new Intent();
            intent.setClass(context, HomeTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_launcher);

            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notificationBuilder = new Notification.Builder(
                    this)
                    .setSmallIcon(R.drawable.bus)
                    .setContentTitle(appName).setLargeIcon(icon)
                    .setTicker(ONGOING_MESSAGE)
                    .setContentIntent(pIntent).setContentText(ONGOING_MESSAGE)
                    .setVibrate(new long[]{300, 300, 300, 300, 300})
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setOngoing(true);
            Notification info = notificationBuilder.getNotification();
            // These flags are added on top of setOngoing, so the notification stays until
            // cancelled in code.
            info.flags |= Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_ONGOING_EVENT;

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();

            mNotificationManager.notify(NOTIFICATION_ID, info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        UserLocation loc = new UserLocation();
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());
        Logger.logger("LOCATION FROM GOOGLE=" + new Gson().toJson(loc));

        updateLocationToServer(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult conn) {
        Toast.makeText(context, "connection is failing, Please close your app and try again.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.logger(TAG, "Location services connected.");
        // When neither fine nor coarse permission is granted, no updates are requested and the
        // service receives no fixes.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        Toast.makeText(context, "Connecting", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

}
