/*
 * Tests the route tabs of HomeTabActivity after a driver signs in. Page 0 lists all routes with a
 * text filter and a checkbox per row, and page 1 lists the ticked routes stored in
 * PreferenceManager. Routes are ordered by a sequence number that doManupulationOnData takes from
 * the time at the end of a pipe-separated name, or from the route's own sequenceNumber. The
 * activity and the first tab's fragment each have such a method, and both must agree. Helpers
 * reach pages through the ViewPagerAdapter and idle the main looper before reading.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.schooldiarytracker.adaptor.ViewPagerAdapter;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;
import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutesTest extends AppTestCase {

    private HomeTabActivity home;
    private ViewPager pager;

    /**
     * Every test starts on a fresh home screen whose first list already holds five routes, so
     * tests can read it without further waiting.
     */
    @Before
    public void openHome() throws Exception {
        signIn("driver@school.test", "bus123");
        home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        pager = home.findViewById(R.id.viewPager);
        // The tab shows the stored routes first; its own request then rebuilds the list.
        waitForRequests();
        waitFor(() -> list(0).getAdapter() != null && list(0).getAdapter().getCount() == 5);
    }

    /**
     * getItem returns the fragment for the index, and its view is null until the pager has created
     * that page.
     */
    private View page(int index) {
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Returns null instead of throwing while the page has no view yet.
     */
    private ListView list(int page) {
        View view = page(page);
        return view == null ? null : view.findViewById(R.id.listview);
    }

    /**
     * Idles first so that any filter or tick posted to the main looper has rebuilt the adapter
     * before its rows are read.
     */
    private List<String> shownNames(int page) {
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = list(page).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((RouteResponse) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * setCurrentItem without smooth scrolling switches pages at once. Idling then runs whatever
     * the switch posted.
     */
    private void showPage(int index) {
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches only the row views currently laid out as children of the list, not every adapter
     * item, and fails the test if no checkbox text matches.
     */
    private void tick(String name) {
        ListView list = list(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.routeCheckBox);
            if (box.getText().toString().equals(name)) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void allRoutesAreListedInTimeOrderAndFiltered() {
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("All Route(s)", tabs.getTabAt(0).getText().toString());
        assertEquals("My Route(s)", tabs.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("Special trip", "Night|Bus 2|12:15 AM", "Morning|Bus 1|7:30 AM",
                "Noon|Bus 2|12:30 PM", "Afternoon|Bus 1|3:45 PM"), shownNames(0));

        ((EditText) page(0).findViewById(R.id.edittext)).setText("bus 1");
        // The lower-case "bus 1" selects the names containing "Bus 1", so the filter ignores case.
        // It applies asynchronously, hence the waits.
        waitFor(() -> list(0).getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Morning|Bus 1|7:30 AM", "Afternoon|Bus 1|3:45 PM"), shownNames(0));

        ((EditText) page(0).findViewById(R.id.edittext)).setText("zzz");
        waitFor(() -> list(0).getAdapter().getCount() == 0);
        ((EditText) page(0).findViewById(R.id.edittext)).setText("");
        waitFor(() -> list(0).getAdapter().getCount() == 5);
    }

    @Test
    public void tickedRoutesAreListedInMyRoutesAndUntickedOnesDropOut() {
        tick("Noon|Bus 2|12:30 PM");
        tick("Morning|Bus 1|7:30 AM");
        // Each tick is stored at once among the selected routes, with the route marked enabled.
        List<RouteResponse> stored = PreferenceManager.getAllSelectedRoutes(app);
        assertEquals(2, stored.size());
        assertTrue(stored.stream().allMatch(RouteResponse::isEnable));
        showPage(1);
        // My Route(s) keeps the order in which routes were ticked, not the time order of page 0.
        assertEquals(Arrays.asList("Noon|Bus 2|12:30 PM", "Morning|Bus 1|7:30 AM"), shownNames(1));

        showPage(0);
        // Ticking an already ticked route unticks it and drops it from the stored selection shown
        // on page 1.
        tick("Noon|Bus 2|12:30 PM");
        showPage(1);
        assertEquals(Arrays.asList("Morning|Bus 1|7:30 AM"), shownNames(1));
    }

    @Test
    public void timeInRouteNameSetsTheOrder() {
        // Most names end in a time after the last pipe. One ends in an oversized number, and one
        // has no time but sets sequenceNumber directly.
        String json = "["
                + "{\"id\":1,\"name\":\"Evening|Bus 3|9:15 PM\"},"
                + "{\"id\":2,\"name\":\"Charter|Bus 9|99999999999\"},"
                + "{\"id\":3,\"name\":\"Noon|Bus 2|12:30 PM\"},"
                + "{\"id\":4,\"name\":\"Special trip\",\"sequenceNumber\":1000},"
                + "{\"id\":5,\"name\":\"Morning|Bus 1|7:30 AM\"},"
                + "{\"id\":6,\"name\":\"Night|Bus 2|12:15 AM\"},"
                + "{\"id\":7,\"name\":\"Lunch|Bus 4|1:12 PM\"},"
                + "{\"id\":8,\"name\":\"Late|Bus 5|11:12 AM\"}]";
        // Each number is the 24-hour time as hours*100+minutes: 12:15 AM gives 0*100+15 = 15, and
        // 1:12 PM gives 13*100+12 = 1312. The oversized entry gets 2600 and sorts last, and
        // Special trip keeps its given 1000.
        List<String> expected = Arrays.asList("Night|Bus 2|12:15 AM=15", "Morning|Bus 1|7:30 AM=730",
                "Special trip=1000", "Late|Bus 5|11:12 AM=1112", "Noon|Bus 2|12:30 PM=1230", "Lunch|Bus 4|1:12 PM=1312",
                "Evening|Bus 3|9:15 PM=2115", "Charter|Bus 9|99999999999=2600");
        assertEquals(expected, order(home.doManupulationOnData(routes(json))));
        // The activity's method also stores the sorted list as all routes.
        assertEquals("Night|Bus 2|12:15 AM", PreferenceManager.getAllRoutes(app).get(0).getName());
        // The fragment's method of the same name is called by reflection, and it must give the
        // same order as the activity's.
        ArrayList<RouteResponse> tab = ReflectionHelpers.callInstanceMethod(((ViewPagerAdapter) pager.getAdapter()).getItem(0),
                "doManupulationOnData", ReflectionHelpers.ClassParameter.from(ArrayList.class, routes(json)));
        assertEquals(expected, order(tab));
    }

    private static ArrayList<RouteResponse> routes(String json) {
        // TypeToken keeps the generic element type, so Gson builds RouteResponse objects rather
        // than maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<RouteResponse>>() { }.getType());
    }

    /**
     * Pairs each name with its sequence number as name=number, so one assertion compares both the
     * order and the numbers.
     */
    private static List<String> order(List<RouteResponse> routes) {
        List<String> order = new ArrayList<>();
        for (RouteResponse route : routes) {
            order.add(route.getName() + "=" + route.getSequenceNumber());
        }
        return order;
    }
}
