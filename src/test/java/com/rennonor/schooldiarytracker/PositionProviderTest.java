/*
 * Tests PositionProvider against Robolectric's shadow LocationManager with location permissions
 * granted. In mixed mode the provider reports the simulated GPS fix after one period. A fix aged a
 * period plus PERIOD_DELTA plus a second is reported as null, and reports stop after stopUpdates.
 * With the network provider it registers one network location request, shows no toast, and removes
 * the request on stop.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PositionProviderTest extends AppTestCase {

    /**
     * Update period in milliseconds; the main looper is advanced by this much for each expected
     * report.
     */
    private static final long PERIOD = 1000;

    /**
     * Builds a GPS fix at a fixed point, timed age milliseconds before now, so the test can steer
     * how fresh the provider sees it.
     */
    private static Location gpsFix(long age) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis() - age);
        return fix;
    }

    @Test
    public void mixedProviderReportsFreshGpsFixesEachPeriodUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setGps(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<Location> reports = new ArrayList<>();
        PositionProvider provider = new PositionProvider(app, PositionProvider.PROVIDER_MIXED, PERIOD, reports::add);

        // The fix is simulated before startUpdates, so one is already available when the first
        // period elapses.
        shadowOf(lm).simulateLocation(gpsFix(0));
        provider.startUpdates();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PERIOD));
        assertEquals(1, reports.size());
        assertEquals(12.97, reports.get(0).getLatitude(), 1e-9);
        assertEquals(77.59, reports.get(0).getLongitude(), 1e-9);

        // The age is 1000 + PERIOD_DELTA + 1000 ms, older than one period plus PERIOD_DELTA, so
        // this round's report is null instead of the fix.
        shadowOf(lm).simulateLocation(gpsFix(PERIOD + PositionProvider.PERIOD_DELTA + 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PERIOD));
        assertEquals(2, reports.size());
        assertNull(reports.get(1));

        provider.stopUpdates();
        // Three more periods pass with no new report, which shows the periodic work was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * PERIOD));
        assertEquals(2, reports.size());
    }

    @Test
    public void networkProviderListensToTheNetworkWithoutTheGpsWarning() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The callback ignores reports, since only the registered request and the absent toast are
        // checked.
        PositionProvider provider = new PositionProvider(app, LocationManager.NETWORK_PROVIDER, PERIOD, location -> { });
        provider.startUpdates();
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        assertNull(ShadowToast.getTextOfLatestToast());
        provider.stopUpdates();
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }
}
