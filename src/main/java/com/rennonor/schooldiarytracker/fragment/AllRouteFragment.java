/*
 * Lists all routes with a search box that filters the list as the user types. On view creation it
 * shows any stored routes at once and, when IOUtils reports that the location service is not
 * running, fetches routes from the server. The response is saved, turned into RouteResponse
 * objects with a time-based sequence number by doManupulationOnData, which sorts them and writes
 * the sorted list back, and is then shown by setList. setList rebuilds the RoutesAdapter from
 * storage each time and passes it listListener.
 */
package com.rennonor.schooldiarytracker.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rennonor.schooldiarytracker.AppRennonor;
import com.rennonor.schooldiarytracker.LocationService;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.RoutesAdapter;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.RouteResponse;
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

public class AllRouteFragment extends Fragment {

    AppRennonor appRennonor;
    private Context context;
    private Button btnStart;
    private Intent locationService;
    private ListView listRoute;
    private ArrayList<RouteResponse> routes;
    private ArrayList<String> routeNames;
    private EditText edittext;
    private RoutesAdapter adapter;
    protected int selectedPostion;
    CustomListener.ListListener listListener;

    /**
     * listListener is set here. The no-argument constructor, which the system uses to restore the
     * fragment, leaves it null until onCreateView takes the host's.
     */
    public AllRouteFragment(Context context, CustomListener.ListListener listListener) {
        this.context = context;
        this.listListener = listListener;
    }

    public AllRouteFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_activity, container, false);
        context = getActivity();
        // A fragment that the system restored has no listener, so it takes the host's.
        if (listListener == null && getActivity() instanceof CustomListener.ListListener) {
            listListener = (CustomListener.ListListener) getActivity();
        }
        appRennonor = (AppRennonor) getActivity().getApplicationContext();
        btnStart = (Button) view.findViewById(R.id.btnStart);
        locationService = new Intent(context, LocationService.class);
        listRoute = (ListView) view.findViewById(R.id.listview);
        edittext = (EditText) view.findViewById(R.id.edittext);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stored routes are shown first, so the list is filled while the fetch runs.
        if (PreferenceManager.getAllRoutes(context) != null) {
            setList();
        }
        // While the location service is running no fetch is made, and only stored routes appear.
        if (!IOUtils.isMyServiceRunning(context)) {
            TransportTask.GetRoutesTask routesTask = new TransportTask.GetRoutesTask(context, new CustomListener.ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    Logger.logger("Routes = " + new Gson().toJson(response));
                    PreferenceManager.setAllRoutes(context, response);
                    // The raw response is saved first because getAllRoutes parses it from storage;
                    // doManupulationOnData then saves the sorted list, which is what setList reads
                    // back.
                    routes = doManupulationOnData(PreferenceManager.getAllRoutes(context));
                    setList();
                }

                @Override
                public void onError(String errMsg) {
                    Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            });
            TaskExecutor.execute(routesTask);
        }
        return view;
    }


    /**
     * Derives a sort key from each route name: the third part split on '|' when there are more
     * than two, otherwise the whole name, with all non-digits removed.
     */
    protected ArrayList<RouteResponse> doManupulationOnData(ArrayList<RouteResponse> routes) {
        ArrayList<String> nameList = new ArrayList<>();
        for (RouteResponse response : routes) {
            nameList.add(response.getName());
            String[] nameArr = response.getName().split("\\|");
            String time = nameArr.length > 2 ? nameArr[2] : response.getName();
            // A PM time other than 12 o'clock gets 1200 added, e.g. "A|B|7:30 PM" gives 730 + 1200
            // = 1930.
            if (time.contains("PM") && !time.contains("12:")) {
                time = time.replaceAll("\\D+", "");
                response.setSequenceNumber(Integer.parseInt(time) + 1200);
            } else if (time.contains("AM") && time.contains("12:")) {
                time = time.replaceAll("\\D+", "");
                Logger.logger("time AM=" + time);
                response.setSequenceNumber(Integer.parseInt(time) - 1200);
            } else {
                time = time.replaceAll("\\D+", "");
                Logger.logger("time AM=" + time);
                try {
                    // A name with no digits keeps whatever sequence number it already had; a digit
                    // string too large for an int gets 2600, after every valid time.
                    if (!time.equals(""))
                        response.setSequenceNumber(Integer.parseInt(time));
                } catch (NumberFormatException ex) {
                    {
                        ex.printStackTrace();
                        response.setSequenceNumber(2600);
                    }
                }
            }
        }

        // Ascending by sequence number, so the earliest time comes first.
        Collections.sort(routes, new Comparator<RouteResponse>() {
            @Override
            public int compare(RouteResponse item1, RouteResponse item2) {
                return item1.getSequenceNumber() - item2.getSequenceNumber();
            }
        });

        for (RouteResponse response : routes) {
            Logger.logger(" TIME=" + response.getSequenceNumber());
            Logger.logger(" NAME=" + response.getName());
        }

        // Overwrites the stored routes with the sorted list as JSON.
        PreferenceManager.setAllRoutes(context, new Gson().toJson(routes));

        return routes;
    }

    public static Date getDate(String str) {

        int hour = getHours(str);
        int minute = getMinutes(str);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    private static int getMinutes(String str) {
        String[] strings = str.split(":");
        return 0;
    }

    private static int getHours(String str) {

        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this from running before onCreateView, when listRoute is still null.
        if (isVisibleToUser && isResumed()) {
            setList();
        }
    }

    private void setList() {
        routes = PreferenceManager.getAllRoutes(context);
        Logger.logger("Routes:" + new Gson().toJson(routes));
        routeNames = new ArrayList<>();
        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                routeNames.add(routes.get(i).getName());
            }
        }
        // When nothing is stored, routes is null and is passed to RoutesAdapter as it is.
        adapter = new RoutesAdapter(context, routes, listListener);
        listRoute.setAdapter(adapter);
    }
}
