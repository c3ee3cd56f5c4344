/*
 * Shows the bus's position and the server-send status from broadcasts, which it receives only
 * while the screen is resumed. On a trip that is already running, it first shows the coordinates
 * stored in preferences. A GET_LOCATION broadcast carries a UserLocation as JSON and updates the
 * position line. Any other registered action, here UPDATE_LOCATION, stamps the current time on the
 * status line. The children button opens the children tabs over this screen, while Stop finishes
 * it with RESULT_OK.
 */
package com.rennonor.schooldiarytracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennonor.schooldiarytracker.models.UserLocation;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.Calendar;

/**
 * The trip screen: the bus's latest location as LocationService reports it, the children of the
 * route, and Stop, which returns RESULT_OK so that HomeTabActivity stops the trip.
 */
public class TransportActivity extends BaseActivity {

    private static final String GET_LOCATION = "com.rennonor.SchoolDiary.GetLocation";
    private static final String UPDATE_LOCATION = "com.rennonor.SchoolDiary.UpdateLocation";

    private TextView txtLocation;
    private TextView txtServerStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_activity);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtServerStatus = (TextView) findViewById(R.id.txtServerStatus);

        // Back on a running trip, the last location the service stored shows until the next one.
        if (getIntent().getBooleanExtra("ALREADY_STARTING", false) && PreferenceManager.getLatitude(this) != null) {
            showLocation(PreferenceManager.getLatitude(this), PreferenceManager.getLongitude(this));
        }

        findViewById(R.id.btnChildren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TransportActivity.this, ChildrenTabActivity.class));
            }
        });
        findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Takes Object so that both the stored String coordinates and the broadcast's doubles format
     * through string concatenation; for example 12.5 and 77.25 give "Bus location: 12.5, 77.25".
     */
    private void showLocation(Object latitude, Object longitude) {
        txtLocation.setText("Bus location: " + latitude + ", " + longitude);
    }

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GET_LOCATION.equals(intent.getAction())) {
                // The sender must put the UserLocation JSON under Constants.LOCATION_DETAILS,
                // because with no extra Gson returns null.
                UserLocation location = new Gson().fromJson(intent.getStringExtra(Constants.LOCATION_DETAILS), UserLocation.class);
                showLocation(location.getLatitude(), location.getLongitude());
            } else {
                txtServerStatus.setText("Location sent to server at " + IOUtils.getTimeStamp(Calendar.getInstance()));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(GET_LOCATION);
        filter.addAction(UPDATE_LOCATION);
        // Registered in onResume and removed in onPause, so broadcasts sent while the screen is
        // hidden are dropped and the TextViews are touched only while visible. The two calls must
        // stay paired, because unregistering a receiver that is not registered throws.
        registerReceiver(locationReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(locationReceiver);
        super.onPause();
    }
}
