/*
 * Base for list screens that works like the fragment base. Creation resets the back flag, reads
 * the GPS provider state and calls IOUtils.showSettingsAlert when GPS is off. Resume reads the GPS
 * state again and marks the screen visible, pause marks it hidden, and back sets the flag, returns
 * RESULT_CANCELED and finishes.
 */
package com.rennonor.schooldiarytracker;

import android.app.ListActivity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.utils.IOUtils;

public class BaseListActivity extends ListActivity {

    /**
     * Static and separate from BaseFragmentActivity's flag of the same name; every onCreate here
     * clears it and every onBackPressed here sets it.
     */
    public static boolean isBackPressed;
    protected boolean isGPSEnabled;
    protected LocationManager locationManager;
    /**
     * Starts true, then follows onResume and onPause.
     */
    boolean isVisible = true;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        isBackPressed = false;
        locationManager =
                (LocationManager) this.getSystemService(LOCATION_SERVICE);
        isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isGPSEnabled) {
            IOUtils.showSettingsAlert(context, gpsListener);
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }


    @Override
    public void onBackPressed() {
        // super is not called, so closing the screen rests on finish after the cancelled result is
        // set.
        isBackPressed = true;
        setResult(RESULT_CANCELED);
        finish();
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
}
