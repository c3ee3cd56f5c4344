/*
 * Lets a user pick a bus route and start or stop a tracked trip. When the location service is
 * already running, onCreate reopens TransportActivity. Otherwise it fetches routes through
 * GetRoutesTask, stores them, sorts them by the clock time found in each name, and rebuilds the
 * name list. A name delivered to listListener is matched against routeNames to set
 * selectedPostion, and startRoute then starts LocationService and TransportActivity for
 * BUS_STATUS. A RESULT_OK from TransportActivity leads to stopBus, which sends a stop request
 * carrying the last stored location and stops the service on success or failure.
 */
package com.rennonor.schooldiarytracker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.models.TripUpdateRequest;
import com.rennonor.schooldiarytracker.models.UserLocation;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.TransportTask;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HomeActivity extends BaseActivity {

	private Context context;
	private Button btnStart;
	/**
	 * Request codes passed to startActivityForResult and checked again in onActivityResult to tell
	 * the two results apart.
	 */
	private static final int PICK_ROUTE = 100;
	private static final int BUS_STATUS = 200;
	private ListView listRoute;
	private EditText edittext;
	private ArrayList<RouteResponse> routes;
	private ArrayList<String> routeNames;
	private RoutesAdapter adapter;
	/**
	 * Index into both routes and routeNames; it stays valid because setList builds routeNames from
	 * routes in the same order. It keeps its last value, 0 at first, when listListener finds no
	 * matching name.
	 */
	protected int selectedPostion;
	private Intent locationService;
	AppRennonor appRennonor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		context = this;
		appRennonor = (AppRennonor) getApplicationContext();
		btnStart = (Button) findViewById(R.id.btnStart);
		// One Intent is reused for every startService and stopService call, so both target the
		// same LocationService.
		locationService = new Intent(context, LocationService.class);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
		listRoute = (ListView) findViewById(R.id.listview);
		edittext = (EditText) findViewById(R.id.edittext);

		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("Text [" + s + "]");

				if (adapter != null) {
					// Narrows the shown list as the user types; nothing is filtered while adapter
					// is still null.
					adapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ArrayList<RouteResponse> newList = PreferenceManager
				.getAllRoutes(context);

		// Routes cached by an earlier run let the name list be built before the network answers.
		if (newList != null) {

			setList();
		}

		// When the location service is already running, the route fetch is skipped and
		// TransportActivity is opened with ALREADY_STARTING set to true.
		if (IOUtils.isMyServiceRunning(context)) {
			Intent intent = new Intent();
			intent.setClass(context, TransportActivity.class);
			intent.putExtra("ALREADY_STARTING", true);

			startActivityForResult(intent, BUS_STATUS);

		} else {
			TaskExecutor.execute(new TransportTask.GetRoutesTask(context,

			new CustomListener.ResponseListener() {

				@Override
				public void onSuccess(String response) {

					Logger.logger("Routes = "
							+ new Gson().toJson(response));
					// The raw response is saved first because doManupulationOnData is fed from
					// getAllRoutes, which reads it back.
					PreferenceManager.setAllRoutes(context, response);
					routes = doManupulationOnData(PreferenceManager
							.getAllRoutes(context));
					// setList reloads routes from preferences, which now hold the sorted list that
					// doManupulationOnData saved.
					setList();
				}

				@Override
				public void onError(String response) {
					Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
				}
			}));
		}

	}

	/**
	 * Gives each route a sequence number from the clock time in its name, sorts ascending by it
	 * and persists the sorted list as JSON. The time is the third "|"-separated part when there
	 * are more than two parts, otherwise the whole name. Example: "North|Stop|3:30 PM" gives "3:30
	 * PM", digits 330, plus 1200 for PM = 1530. "12:15 AM" gives 1215 - 1200 = 15. "12:30 PM"
	 * falls to the last branch and stays 1230, so it sorts between 11:59 AM (1159) and 1:00 PM
	 * (1300).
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
			// Noon is excluded here because "12:xx PM" already reads as 12xx without the offset.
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
				// Any other name uses its digits as they stand. A name with no digits leaves an
				// empty string, so parseInt throws and the route gets 2600. That is above 2359,
				// the value for 11:59 PM, so the route sorts last.
				String time = timeString.replaceAll("\\D+", "");
				Logger.logger("time AM=" + time);
				try {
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
				// Ascending order by the difference, so 15 (12:15 AM) sorts before 905 (9:05 AM)
				// and 1530 (3:30 PM).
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
	 * Builds a Date for today using getHours and getMinutes, which both return 0 for any input.
	 * The result is today at 00:00, with the current seconds and milliseconds kept.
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

	/**
	 * Reloads routes from preferences and builds routeNames from it in the same order, which keeps
	 * selectedPostion valid for both lists. getAllRoutes must not return null here, or
	 * routes.size() throws.
	 */
	private void setList() {
		routes = PreferenceManager.getAllRoutes(context);
		Logger.logger("Routes:" + new Gson().toJson(routes));

		routeNames = new ArrayList<String>();
		for (int i = 0; i < routes.size(); i++) {
			routeNames.add(routes.get(i).getName());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// PICK_ROUTE results carry the chosen RouteResponse as the serializable extra "KEY_ROUTE";
		// only its id is kept.
		if (requestCode == PICK_ROUTE) {
			Logger.logger("onActivityResult PICK_ROUTE");
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult RESULT_OK");
				RouteResponse routeResponse = (RouteResponse) data
						.getSerializableExtra("KEY_ROUTE");
				PreferenceManager
						.setRouteId(HomeActivity.this, routeResponse.getId());
			}
		}
		if (requestCode == BUS_STATUS) {

			Logger.logger("onActivityResult BUS_STATUS");
			// RESULT_OK from TransportActivity leads to stopBus; any other result finishes this
			// activity as well.
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult RESULT_OK");
				stopBus();
			} else {
				finish();
			}

		}
	}

	/**
	 * A nonzero stored trip id means a stop request is sent first; with id 0 only the service is
	 * stopped. getLastKnwonLocation runs before the task is built, so a stored coordinate that is
	 * not a number throws here before any request goes out.
	 */
	private void stopBus() {

		if (PreferenceManager.getTripId(context) != 0) {

			TaskExecutor.execute(new TransportTask.StopTripTask(context,

			new CustomListener.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					
					Toast.makeText(context,
							"Trip stopped successfully.",
							Toast.LENGTH_SHORT).show();
					
					// The location service is stopped only after the stop request reports success.
					stopService(locationService);

				}

				@Override
				public void onError(String response) {
					
					// The service is stopped even on failure; the "Try again" dialog only repeats
					// the stop request.
					stopService(locationService);
					if (IOUtils.isConnectingToInternet(context)) {
						Toast.makeText(context, "Oops! Something goes wrong.",
								Toast.LENGTH_LONG).show();
					} else {
						// ShowAlertDialog uses the Builder constructor that takes a theme, so
						// versions up to HONEYCOMB get ShowAlertDialogOLD instead.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
							ShowAlertDialogOLD(
									"",
									"Please check your internet and try again to stop the trip.");
						} else {

							ShowAlertDialog(
									"",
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
	 * Serialises the stored trip id plus the stored latitude and longitude into TripUpdateRequest
	 * JSON for the stop call. Both coordinates are stored as strings and must parse as doubles,
	 * otherwise Double.parseDouble throws.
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
		// The positive button re-runs stopBus, so each retry sends a fresh stop request built from
		// the current stored location. An empty title is still set, because only null is skipped.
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

		// Same retry dialog, built with the default theme for older platforms.
		AlertDialog alertDialog = new AlertDialog.Builder(context).setPositiveButton("Try again",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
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
	 * Needs a network connection and an already loaded routes list, since selectedPostion indexes
	 * routes directly. The result comes back to onActivityResult under BUS_STATUS.
	 */
	private void startRoute() {

		if (IOUtils.isConnectingToInternet(context)) {

			PreferenceManager.setRouteId(context, routes.get(selectedPostion)
					.getId());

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

	private static int getHours(String string) {
		return 0;
	}

	/**
	 * Receives a route name picked in the list and compares it case-insensitively against
	 * routeNames. The first match becomes selectedPostion and the route is started; with no match,
	 * the previous selection is used.
	 */
	CustomListener.ListListener listListener = new CustomListener.ListListener() {

		@Override
		public void onSuccess(String value) {

			for (int i = 0; i < routeNames.size(); i++) {
				if (value.equalsIgnoreCase(routeNames.get(i))) {
					selectedPostion = i;
					break;
				}
			}

			startRoute();

		}
	};

}
