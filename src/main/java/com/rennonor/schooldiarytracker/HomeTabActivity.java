/*
 * Shows routes in two tabs, All Route(s) and My Route(s), whose fragments report a chosen route
 * name to listListener. On creation it asks for fine location permission if needed, clears every
 * notification and calls navigate. If the location service is running, navigate shows an ongoing
 * notification and reopens TransportActivity; otherwise it fetches routes, saves them and sorts
 * them by the time in their names. A picked name re-reads and re-sorts the stored routes, selects
 * the matching index, and startRoute clears that route's child lists before starting
 * LocationService and TransportActivity. Results from TransportActivity lead to stopBus, another
 * navigate, or finish.
 */
package com.rennonor.schooldiarytracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.schooldiarytracker.adaptor.TabPagerAdapter;
import com.rennonor.schooldiarytracker.adaptor.ViewPagerAdapter;
import com.rennonor.schooldiarytracker.fragment.AllRouteFragment;
import com.rennonor.schooldiarytracker.fragment.FavouriteFragment;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.models.TripUpdateRequest;
import com.rennonor.schooldiarytracker.models.UserLocation;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.TransportTask;
import com.rennonor.schooldiarytracker.utils.Constants;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HomeTabActivity extends BaseActivity implements CustomListener.ListListener {

	private Context context;
	private ActionBar actionBar;
	private Toolbar toolbar;
	private TabLayout tabLayout;

	private Button btnStart;
	/**
	 * Request codes for startActivityForResult; only BUS_STATUS is started from this class, while
	 * PICK_ROUTE is still handled in onActivityResult.
	 */
	private static final int PICK_ROUTE = 100;
	private static final int BUS_STATUS = 200;
	private ListView listRoute;
	private EditText edittext;
	private ArrayList<RouteResponse> routes;
	private ArrayList<String> routeNames;
	/**
	 * Index shared by routes and routeNames; it is valid because listListener builds both lists in
	 * the same order just before using it.
	 */
	protected int selectedPostion;
	private Intent locationService;
	private ViewPager pager;

	private TabPagerAdapter tabPagerAdapter;
	AppRennonor appRennonor;
	/**
	 * Used as both the ticker and the body text of the ongoing trip notification.
	 */
	private static final String ONGOING_MESSAGE = "Bus is moving";

	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private AllRouteFragment allRouteFragment;
	private FavouriteFragment favouriteFragment;
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tab_activity);
		context = this;

		appRennonor = (AppRennonor) getApplicationContext();
		fragments = new ArrayList<Fragment>();

		// The same Intent is passed to every startService and stopService call, so both target one
		// LocationService.
		locationService = new Intent(context, LocationService.class);

		// Both tabs report a selection to the same listListener, so a route picked in either tab
		// starts the same way.
		allRouteFragment = new AllRouteFragment(context, listListener);
		favouriteFragment = new FavouriteFragment(context, listListener);

		// The request result arrives later in onRequestPermissionsResult; onCreate carries on
		// without waiting for it.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					Constants.PERMISSION_ACCESS_FINE_LOCATION);
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Tracker");
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(allRouteFragment, "All Route(s)");
		adapter.addFragment(favouriteFragment, "My Route(s)");
		viewPager.setAdapter(adapter);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications left from an earlier session are removed; navigate posts a new one if the
		// service is still running.
		notificationManager.cancelAll();
		navigate();

	}

	/**
	 * Also called from onActivityResult when TransportActivity returns without RESULT_OK while the
	 * service keeps running. That reposts the notification and reopens TransportActivity. Fetch
	 * errors are ignored, leaving routes as it was.
	 */
	public void navigate() {

		if (IOUtils.isMyServiceRunning(context)) {

			generateNotification();
			Intent intent = new Intent();
			intent.setClass(context, TransportActivity.class);
			intent.putExtra("ALREADY_STARTING", true);

			startActivityForResult(intent, BUS_STATUS);

		} else {
			TaskExecutor.execute(new TransportTask.GetRoutesTask(context,

					new CustomListener.ResponseListener() {

						@Override
						public void onSuccess(String response) {

							// The raw response is stored first because doManupulationOnData is fed
							// from getAllRoutes, which reads it back.
							PreferenceManager
									.setAllRoutes(context, response);
							routes = doManupulationOnData(PreferenceManager
									.getAllRoutes(context));

						}

						@Override
						public void onError(String response) {

						}
					}));

		}

	}

	/**
	 * Posts a single ongoing, non-clearable notification that reopens this activity when tapped.
	 * Any exception while building or posting it is caught and only printed.
	 */
	private void generateNotification() {

		try {
			Logger.logger("generateNotification Start = ");
			// The cast binds before the division, so the millisecond time is first cut to an int
			// and then divided by 550. The id can be negative, which notify accepts.
			int notificationId = (int) System.currentTimeMillis()
					/ 550;
			CharSequence from = getString(R.string.app_name);
			Intent intent = new Intent();
			intent.setClass(context, HomeTabActivity.class);
			// NEW_TASK lets the intent start an activity from the notification, and CLEAR_TOP
			// drops activities above an existing instance of this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every such
			// notification.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder notificationBuilder = new Notification.Builder(
					HomeTabActivity.this)
					.setSmallIcon(R.drawable.bus)
					.setContentTitle(from)
					.setLargeIcon(bm)
					.setTicker(ONGOING_MESSAGE)
					.setContentIntent(contentIntent)
					.setContentText(ONGOING_MESSAGE)
					.setVibrate(
							new long[] { 300, 300, 300, 300, 300 })
					.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(
							true);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
			// Ongoing, together with FLAG_NO_CLEAR and FLAG_ONGOING_EVENT below, keeps the
			// notification from being swiped away or removed by clear-all.
			notificationBuilder.setOngoing(true);

			Notification notification = notificationBuilder.getNotification();

			notification.flags |= Notification.FLAG_NO_CLEAR
					| Notification.FLAG_ONGOING_EVENT;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Clearing first leaves only this notification, since every call uses a new id.
			notificationManager.cancelAll();
			notificationManager.notify(notificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up arrow enabled in onCreate finishes the activity; every item is reported as
		// handled by returning true.
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * Assigns each route a sequence number from the time in its name, sorts ascending and saves
	 * the sorted list back as JSON. The time text is the third "|" part when the name has more
	 * than two parts, else the full name. Example: "School|Route|4:10 PM" gives digits 410 + 1200
	 * = 1610; "12:05 AM" gives 1205 - 1200 = 5; "7:45 AM" gives 745.
	 */
	protected ArrayList<RouteResponse> doManupulationOnData(
			ArrayList<RouteResponse> routeList) {
		ArrayList<String> listName = new ArrayList<String>();
		for (RouteResponse route : routeList) {
			listName.add(route.getName());
			String[] nameSplit = route.getName().split("\\|");
			String timeString = "";
			if (nameSplit.length > 2) {
				timeString = nameSplit[2];

			} else {
				timeString = route.getName();

			}
			// Noon skips the +1200 offset because "12:30 PM" already gives 1230, which sorts after
			// 11:59 AM (1159).
			if (timeString.contains("PM")
					&& !timeString.contains("12:")) {
				String time = timeString.replaceAll("\\D+", "");
				route.setSequenceNumber(Integer.parseInt(time)
						+ 1200);
			} else if (timeString.contains("AM")
					&& timeString.contains("12:")) {
				String time = timeString.replaceAll("\\D+", "");
				Logger.logger("time AM=" + time);
				route.setSequenceNumber(Integer.parseInt(time)
						- 1200);
			} else {
				String time = timeString.replaceAll("\\D+", "");
				Logger.logger("time AM=" + time);
				try {

					// A name without digits keeps its existing sequence number instead of being
					// parsed. 2600 places a route after every valid time (11:59 PM gives 2359) and
					// is used only when parsing fails, for example on a digit string too long for
					// an int.
					if (!time.equals(""))
						route.setSequenceNumber(Integer.parseInt(time));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					route.setSequenceNumber(2600);
				}

			}

		}
		Collections.sort(routeList, new Comparator<RouteResponse>() {

			@Override
			public int compare(RouteResponse lhs, RouteResponse rhs) {
				// Ascending order, so 5 (12:05 AM) comes before 745 and 1610.
				return lhs.getSequenceNumber() - rhs.getSequenceNumber();

			}
		});
		for (RouteResponse route : routeList) {
			Logger.logger(" TIME=" + route.getSequenceNumber());
			Logger.logger(" NAME=" + route.getName());
		}
		PreferenceManager.setAllRoutes(context,
				new Gson().toJson(routeList));
		return routeList;
	}

	/**
	 * Hours and minutes come from getHours and getMinutes, which return 0 for any input. The Date
	 * is therefore today at 00:00, with the current seconds and milliseconds.
	 */
	public static Date getDate(String time) {
		int hour = getHours(time);
		int minute = getMinutes(time);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTime();
	}

	private static int getMinutes(String string) {
		string.split(":");
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger.logger("onActivityResult requestCode = " + requestCode
				+ " resultCode = " + resultCode);
		if (requestCode == PICK_ROUTE) {
			Logger.logger("onActivityResult PICK_ROUTE");
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult RESULT_OK");
				// The chosen route comes back as the serializable extra "KEY_ROUTE"; only its id
				// is stored.
				RouteResponse routeResponse = (RouteResponse) data
						.getSerializableExtra("KEY_ROUTE");
				PreferenceManager
						.setRouteId(HomeTabActivity.this, routeResponse.getId());
			}
		}
		if (requestCode == BUS_STATUS) {

			Logger.logger("onActivityResult BUS_STATUS");
			// RESULT_OK leads to stopBus. With any other result, a still-running service sends
			// control back through navigate, so TransportActivity opens again; once the service
			// has stopped, this screen closes.
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult Stop Bus RESULT_OK");
				stopBus();
			} else {

				if (IOUtils.isMyServiceRunning(context)) {
					navigate();
				} else {
					finish();
				}
			}

		}
	}

	private void stopBus() {

		// With a stored trip id of 0, no request is sent and only the service is stopped.
		// getLastKnwonLocation is evaluated before the task exists, so a stored coordinate that is
		// not a number throws here.
		if (PreferenceManager.getTripId(context) != 0) {

			TaskExecutor.execute(new TransportTask.StopTripTask(context,

					new CustomListener.ResponseListener() {

						@Override
						public void onSuccess(String response) {

							Toast.makeText(context,
									"Trip stopped successfully.",
									Toast.LENGTH_SHORT).show();
							// The location service stops only after the stop request reports
							// success.
							stopService(locationService);

						}

						@Override
						public void onError(String response) {

							// Tracking is stopped even when the request fails; the offline
							// dialog's "Try again" only re-sends the stop request.
							stopService(locationService);
							if (IOUtils.isConnectingToInternet(context)) {
								Toast.makeText(context,
										"Oops! Something goes wrong.",
										Toast.LENGTH_LONG).show();
							} else {
								// ShowAlertDialog uses the themed Builder constructor; versions up
								// to HONEYCOMB are sent to ShowAlertDialogOLD instead.
								if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
									ShowAlertDialogOLD("",
											"Please check your internet and try again to stop the trip.");
								} else {

									ShowAlertDialog("",
											"Please check your internet and try again to stop the trip.");
								}
							}

						}
					}, getLastKnwonLocation()));

		} else {
			stopService(locationService);
		}
	}

	/**
	 * Builds TripUpdateRequest JSON from the stored trip id and the stored latitude and longitude
	 * strings, which must parse as doubles or parseDouble throws.
	 */
	protected String getLastKnwonLocation() {

		TripUpdateRequest tripUpdateRequest = new TripUpdateRequest();
		UserLocation userLocation = new UserLocation();
		userLocation.setLatitude(Double.parseDouble(PreferenceManager
				.getLatitude(context)));
		userLocation.setLongitude(Double.parseDouble(PreferenceManager
				.getLongitude(context)));
		tripUpdateRequest.setLocation(userLocation);

		tripUpdateRequest.setId(PreferenceManager.getTripId(context));

		String json = new Gson().toJson(tripUpdateRequest);
		Logger.logger("TRIP LOCATION UPDATE: " + json);
		return json;
	}

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void ShowAlertDialog(String title, String msg) {
		// The Holo light dialog's single button calls stopBus again, building a new request each
		// time. A non-null empty title is still applied.
		AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT)
				.setPositiveButton("Try again",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								stopBus();

							}

						}).create();
		if (title != null)
			alertDialog.setTitle(title);
		if (msg != null)
			alertDialog.setMessage(msg);
		alertDialog.show();

	}

	/*
	 * For fall back
	 */

	public void ShowAlertDialogOLD(String title, String msg) {

		// Fallback with the default theme and the same "Try again" behaviour.
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setPositiveButton("Try again",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								stopBus();

							}

						}).create();
		if (title != null)
			alertDialog.setTitle(title);
		if (msg != null)
			alertDialog.setMessage(msg);
		alertDialog.show();
	}

	/**
	 * Requires a connection and a loaded routes list indexed by selectedPostion. The route's
	 * children, pick and drop lists are reset to empty JSON arrays under its id before the service
	 * starts, so a new trip begins with empty lists.
	 */
	private void startRoute() {

		if (IOUtils.isConnectingToInternet(context)) {

			long id = routes.get(selectedPostion).getId();
			PreferenceManager.setRouteId(context, id);
			PreferenceManager.setChildrenDropList(context, "[]", id);
			PreferenceManager.setChildrenList(context, "[]", id);
			PreferenceManager.setChildrenPickList(context, "[]", id);
			LocationService.IS_FIRST = true;

			startService(locationService);
			Intent intent = new Intent();
			intent.setClass(context, TransportActivity.class);

			startActivityForResult(intent, BUS_STATUS);
		} else {
			Toast.makeText(context, "Please check your internet connection",
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Hands a route picked in a tab that the system restored on to listListener. */
	@Override
	public void onSuccess(String value) {
		listListener.onSuccess(value);
	}

	private static int getHours(String string) {
		return 0;
	}

	/**
	 * Re-reads and re-sorts the stored routes on each pick, so an index found in routeNames
	 * matches routes. The first case-insensitive name match becomes selectedPostion; with no
	 * match, the previous value, 0 at first, is kept.
	 */
	CustomListener.ListListener listListener = new CustomListener.ListListener() {

		@Override
		public void onSuccess(String value) {
			routes = doManupulationOnData(PreferenceManager
					.getAllRoutes(context));

			routeNames = new ArrayList<String>();
			for (int i = 0; i < routes.size(); i++) {
				routeNames.add(routes.get(i).getName());
			}
			for (int i = 0; i < routeNames.size(); i++) {
				if (value.equalsIgnoreCase(routeNames.get(i))) {
					selectedPostion = i;
					break;
				}
			}

			startRoute();

		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		// Only the first grant result is checked and an empty array is ignored; a granted location
		// permission triggers nothing further here.
		if (grantResults.length != 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			switch (requestCode) {

			case Constants.PERMISSION_ACCESS_FINE_LOCATION:
				break;

			}

		}
	}

}
