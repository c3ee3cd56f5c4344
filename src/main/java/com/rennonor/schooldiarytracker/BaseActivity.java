/*
 * Base screen for activities that need GPS state and an app update prompt. On creation it plays
 * the transition animations, calls IOUtils.showSettingsAlert when the GPS provider is off, and
 * compares the current time with the time saved by the last onPause of any BaseActivity. If more
 * than 4 units have passed and GPS is on, checkVersion may start an asynchronous version request.
 * The response goes through versionCheckListner to getActionOnUpdate, which stores whether the
 * update is forced, clears or keeps the saved remind time and shows a blocking dialog or one with
 * a Later choice. The remind time that Later writes is what checkVersion reads to skip later
 * requests.
 */
package com.rennonor.schooldiarytracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.VersionCheck;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.Calendar;

public class BaseActivity extends AppCompatActivity {
    /**
     * Transition resources applied in onCreate; a subclass can assign others before calling
     * super.onCreate.
     */
    public int screenIn = R.anim.enter;
    public int exitIn = R.anim.exit;
    /**
     * Read in onCreate and read again in onResume, so subclasses see the provider state as of the
     * last resume.
     */
    protected boolean isGPSEnabled;
    protected LocationManager locationManager;
    private Context context;
    /**
     * Both times come from IOUtils.getCurrentTime in the same unit; backgroundTime is the value an
     * onPause stored, and -1 skips the version check in onCreate.
     */
    private int currentTime;
    private int backgroundTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(screenIn, exitIn);
        context = this;
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled) {
            // Called only when GPS is off at creation; the listener's error callback shows a
            // toast.
            IOUtils.showSettingsAlert(context, gpsListener);
        }
        currentTime = IOUtils.getCurrentTime();
        backgroundTime = PreferenceManager.getBackgroundTime(this);
        if (backgroundTime != -1) {
            // This is an absolute difference, so a stored time later than now still counts.
            // Current 10 with stored 3, or current 3 with stored 10, both give 7, which is above 4
            // and triggers the check when GPS is on.
            int elapsed = currentTime > backgroundTime ? currentTime - backgroundTime : backgroundTime - currentTime;
            if (elapsed > 4 && isGPSEnabled)
                checkVersion();
        }
    }
    CustomListener.GPSListener gpsListener = new CustomListener.GPSListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            Toast.makeText(context, "Please check your GPS is ON", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the pause time that the next BaseActivity's onCreate subtracts from the current
        // time, so a return after a long enough absence leads to a version check.
        PreferenceManager.setBackgroundTime(this, IOUtils.getCurrentTime());
    }


    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed; it marks the result as cancelled for any caller
        // waiting on a result and closes the screen.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void checkVersion() {
        // With no stored remind time the request always runs; the Upgrade Now button and the major
        // and up-to-date paths clear it.
        if (PreferenceManager.getRemindTime(context) == null) {
            TaskExecutor.executeWithStringParams(new VersionCheck.ASyncCheck(versionCheckListner, this));
        } else {
            // The stored GMT remind time is turned into duration text, and the request runs only
            // when that text contains neither "day" nor "ago".
            String remind_time = IOUtils.getDuration(PreferenceManager.getRemindTime(context));
            if (!remind_time.contains("day") && !remind_time.contains("ago")) {
                TaskExecutor.executeWithStringParams(new VersionCheck.ASyncCheck(versionCheckListner, this));
            }
        }
    }

    CustomListener.ResponseListener versionCheckListner = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String resp) {
            // resp is passed on as the available version string.
            getActionOnUpdate(resp);
        }

        @Override
        public void onError(String err) {

        }
    };

    private void getActionOnUpdate(final String versionString) {
        try {
            // Version name of the installed package; if the lookup fails, the exception is printed
            // and no dialog appears.
            String installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // 1: forced upgrade, 2: optional upgrade, 3: up to date
            switch (IOUtils.isMajor(installedVersion, versionString)) {
                // A forced update also clears the remind time, so an earlier Later choice cannot
                // delay the next check.
                case Constants.VERSION_MAJOR:
                    PreferenceManager.setForcefullUpdate(context, true);
                    PreferenceManager.setRemindTime(context, null);
                    forceUpdate(this, Constants.APP_TITLE, "The current version on your phone is outdated and must be updated now to function properly.");
                    break;
                case Constants.VERSION_MINOR:
                    // The remind time is left as it is, so an earlier Later choice keeps working
                    // through checkVersion's duration test.
                    PreferenceManager.setForcefullUpdate(context, false);
                    ShowAlertDialog(Constants.APP_TITLE, Constants.MESSAGE_VESION_UPGRADE);
                    break;
                case Constants.VERSION_NONE:
                    // Up to date: both the forced flag and the remind time are reset.
                    PreferenceManager.setForcefullUpdate(context, false);
                    PreferenceManager.setRemindTime(context, null);
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 1 when the first dot-separated part rises, 2 for any other higher version, and 3
     * otherwise. Parts are compared one by one: "1.2.3" against "2.0.0" is 1, against "1.3.0" it
     * is 2, and against "1.2.3" it is 3. Non-numeric text throws NumberFormatException.
     */
    public static int isMajor(String appVersion, String availableVersion) {
        String[] appVersionlist = appVersion.split("\\.");
        String[] availableVersionList = availableVersion.split("\\.");
        Logger.logger("appVersion=" + appVersionlist.toString() + "  availableVersion=" + availableVersionList.toString());
        // The dot-free strings are parsed whole, so "1.2.3" becomes 123; these parses throw
        // NumberFormatException on any non-digit text before the segment loop runs.
        appVersion = appVersion.replaceAll("\\.", "");
        long appVersionNo = Long.parseLong(appVersion);
        availableVersion = availableVersion.replaceAll("\\.", "");
        Logger.logger("appVersion=" + appVersion + "  availableVersion=" + availableVersion);
        long availableVersionNo = Long.parseLong(availableVersion);
        // Segments are compared in order, a missing one counting as 0.
        int newer = 0;
        // The loop stops at the first unequal segment, and Long.compare is positive when the
        // available segment is larger. For example, "1.2.3" against "1.10.0" stops at index 1 with
        // 10 against 2.
        for (int i = 0; newer == 0 && i < Math.max(appVersionlist.length, availableVersionList.length); i++) {
            newer = Long.compare(i < availableVersionList.length ? Long.parseLong(availableVersionList[i]) : 0,
                    i < appVersionlist.length ? Long.parseLong(appVersionlist[i]) : 0);
        }
        if (newer > 0) {
            // The major rule needs at least two segments on both sides; "1" against "2" is newer,
            // but each has one segment, so the result is VERSION_MINOR.
            if (appVersionlist != null && appVersionlist.length > 1 && availableVersionList != null && availableVersionList.length > 1) {
                if (Integer.parseInt(availableVersionList[0]) > Integer.parseInt(appVersionlist[0])) {
                    return Constants.VERSION_MAJOR;
                } else {
                    return Constants.VERSION_MINOR;
                }
            } else {
                return Constants.VERSION_MINOR;
            }
        } else {
            return Constants.VERSION_NONE;
        }
    }

    private void forceUpdate(Activity activity, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setPositiveButton("Upgrade Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_URL));
                startActivity(browserIntent);
            }
        }).create();
        // Not cancelable, so back and outside touches do not dismiss it; its only button opens
        // Constants.APP_URL with an ACTION_VIEW intent.
        alertDialog.setCancelable(false);
        if (title != null) {
            alertDialog.setTitle(title);
        }
        if (message != null) {
            alertDialog.setMessage(message);
        }
        alertDialog.show();
    }

    public void ShowAlertDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("Upgrade Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the remind time makes the next checkVersion send its request without
                // the duration test.
                PreferenceManager.setRemindTime(context, null);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_URL));
                startActivity(browserIntent);
            }
        }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores now as GMT. checkVersion later turns this into the duration text it tests.
                PreferenceManager.setRemindTime(context, IOUtils.localToGMT(Calendar.getInstance().getTime()));
            }
        }).create();

        // Unlike forceUpdate, this dialog keeps the default cancelable setting, so dismissing it
        // without a button leaves the remind time unchanged.
        if (title != null) {
            alertDialog.setTitle(title);
        }
        if (message != null) {
            alertDialog.setMessage(message);
        }
        alertDialog.show();
    }
}
