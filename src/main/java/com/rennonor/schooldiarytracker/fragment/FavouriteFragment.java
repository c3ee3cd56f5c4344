/*
 * Lists the routes the user has selected, keeping only those marked enabled, with a search box
 * that filters the list as the user types. It reads getAllSelectedRoutes and makes no network
 * request; the list is rebuilt from storage when the view is created and whenever the page becomes
 * visible while resumed. It also carries the name-to-time ordering helper, which here writes its
 * sorted result to the all-routes store.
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

import com.google.gson.Gson;
import com.rennonor.schooldiarytracker.AppRennonor;
import com.rennonor.schooldiarytracker.LocationService;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.RoutesAdapter;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FavouriteFragment extends Fragment {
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
    public FavouriteFragment(Context context, CustomListener.ListListener listListener) {
        this.context = context;
        this.listListener = listListener;
    }

    public FavouriteFragment() {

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

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        listRoute = (ListView) view.findViewById(R.id.listview);
        edittext = (EditText) view.findViewById(R.id.edittext);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text [" + s + "]");
                // When user changed the Text
                if (adapter != null)
                   adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With nothing stored, setList is not called and the list view keeps no adapter.
        if(PreferenceManager.getAllRoutes(context) != null){
            setList();
        }
        return view;
    }


    /**
     * Derives a sort key from each route name: the third part split on '|' when there are more
     * than two, otherwise the whole name, with non-digits removed; e.g. "A|B|7:30 PM" gives 730 +
     * 1200 = 1930 and "12:15 AM" gives 1215 - 1200 = 15.
     */
    protected ArrayList<RouteResponse> doManupulationOnData(ArrayList<RouteResponse> routes) {
        ArrayList<String> nameList = new ArrayList<>();
        for (RouteResponse response : routes) {
            nameList.add(response.getName());
            String[] nameArr = response.getName().split("\\|");
            String time = nameArr.length > 2 ? nameArr[2] : response.getName();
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
                    // An empty digit string, as from a name with no digits, throws here and takes
                    // 2600, sorting after every route that has a time.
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

        // Writes to the all-routes store through setAllRoutes, not to the selected-routes store
        // that setList reads.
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
        // When the stored list is null the adapter is left as it was; otherwise only routes whose
        // isEnable is true reach the new adapter, so three selected routes with one disabled show
        // two rows.
        routes = PreferenceManager.getAllSelectedRoutes(context);
        routeNames = new ArrayList<>();
        ArrayList<RouteResponse> enabledRouteLst = new ArrayList<>();
        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                routeNames.add(routes.get(i).getName());
                if(routes.get(i).isEnable()){
                    enabledRouteLst.add(routes.get(i));
                }
            }
            adapter = new RoutesAdapter(context, enabledRouteLst, listListener);
            listRoute.setAdapter(adapter);
        }
    }
}
