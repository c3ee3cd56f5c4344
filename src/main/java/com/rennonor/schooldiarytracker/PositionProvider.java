/*
 * Wraps the platform LocationManager for one provider mode, gps, network or mixed, registering
 * listeners and polling every period on the main looper. Each poll reports the last known GPS fix,
 * then the network one, provided it is no older than period plus 20 seconds; otherwise it reports
 * null. The listeners only log fixes, and they re-register after 30 seconds when their provider
 * goes out of service. startUpdates begins both mechanisms, and stopUpdates cancels the poll,
 * pending retries and both registrations.
 */
package com.rennonor.schooldiarytracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.rennonor.schooldiarytracker.utils.Logger;

import java.util.Date;

public class PositionProvider {

    /**
     * Extra age allowed on a last known fix: with a period of 10000 ms, a fix up to 30000 ms old
     * still counts.
     */
    public static final long PERIOD_DELTA = 20000;
    public static final long RETRY_PERIOD = 30000;
    public static final String PROVIDER_MIXED = "mixed";

    public interface PositionListener {
        void onPositionUpdate(Location location);
    }

    private final Runnable updateTask = new Runnable() {

        private boolean tryProvider(String provider) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && new Date().getTime() - location.getTime() <= period + PERIOD_DELTA) {
                listener.onPositionUpdate(location);
                return true;
            }
            return false;
        }

        public void run() {
            // GPS is tried first, and network only when GPS is unused or has no fresh fix; null
            // tells the listener neither gave one. The task then reposts itself, so polling
            // continues until stopUpdates.
            if (!(useFine && tryProvider(LocationManager.GPS_PROVIDER)) && !(useCoarse && tryProvider(LocationManager.NETWORK_PROVIDER))) {
                listener.onPositionUpdate(null);
            }
            handler.postDelayed(this, period);
        }
    };

    private class InternalLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Logger.logger("Location in InternalLocationListener:"+location);
        }

        @Override
        public void onStatusChanged(final String provider, int status, Bundle extras) {
            // The listener is removed and then requested again for the same provider, with period
            // as the minimum time and zero minimum distance.
            if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        locationManager.removeUpdates(InternalLocationListener.this);
                        locationManager.requestLocationUpdates(provider, period, 0, InternalLocationListener.this);
                    }
                }, RETRY_PERIOD);
            }
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

    }

    private final Handler handler;
    private final LocationManager locationManager;
    private final InternalLocationListener fineLocationListener = new InternalLocationListener();
    private final InternalLocationListener coarseLocationListener = new InternalLocationListener();
    private final Context context;

    private final PositionListener listener;
    private final long period;

    private boolean useFine;
    private boolean useCoarse;

    /**
     * A provider string that matches none of the three leaves both flags false, so startUpdates
     * shows the GPS toast and every poll reports null.
     */
    public PositionProvider(Context context, String provider, long period, PositionListener listener) {
        handler = new Handler(context.getMainLooper());
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.period = period;
        this.listener = listener;
        this.context = context;

        if (provider.equals(PROVIDER_MIXED)) {
            useFine = true;
            useCoarse = true;
        } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
            useFine = true;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            useCoarse = true;
        }
    }

    public void startUpdates() {
        if (useFine) {
            try {
                // Any exception while registering is ignored, so polling still runs on last known
                // fixes.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, period, 0, fineLocationListener);
            } catch (Exception ignore) {
            }
        } else if (!useCoarse) {
            Toast.makeText(context, "Please check your gps is ON", Toast.LENGTH_LONG).show();
        }
        if (useCoarse) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, period, 0, coarseLocationListener);
            } catch (Exception ignore) {
            }
        }
        // The first poll runs one period after start, not immediately.
        handler.postDelayed(updateTask, period);
    }

    public void stopUpdates() {
        // Also drops a pending provider retry, so it cannot register the listener after the stop.
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(fineLocationListener);
        locationManager.removeUpdates(coarseLocationListener);
    }

}
