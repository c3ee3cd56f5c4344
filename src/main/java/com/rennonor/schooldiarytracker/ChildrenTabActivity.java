/*
 * Shows the children of the stored route in two tabs: those still to be picked up or dropped, and
 * those already handled. Creation reads the last stored day and decides pick or drop mode from the
 * cached lists. loadChildrenList then clears every route's cached lists when the day has changed,
 * and either fetches the list through GetAllChildsTask or builds the tabs at once with setUpData.
 * After a fetch, the listener stores the response, decides the mode again and builds the tabs.
 * NewChildrenAdapter reports changes through countChanged, which rewrites both tab titles.
 */
package com.rennonor.schooldiarytracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rey.material.widget.ProgressView;
import com.rennonor.schooldiarytracker.adaptor.NewChildrenAdapter;
import com.rennonor.schooldiarytracker.adaptor.ViewPagerAdapter;
import com.rennonor.schooldiarytracker.fragment.AllChildrenFragment;
import com.rennonor.schooldiarytracker.fragment.AllDropChildrenFragment;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.models.RouteResponse;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.TransportTask;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.Calendar;
import java.util.List;

public class ChildrenTabActivity extends BaseActivity implements NewChildrenAdapter.CountChangeListener {

    private Context context;
    AppRennonor appRennonor;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressView progressView;
    private Toolbar toolbar;
    private AllChildrenFragment allChildrenFragment;
    private AllDropChildrenFragment allDropChildrenFragment;
    /**
     * True for pick mode, false for drop; set by selectionFragment and read by setUpData and
     * countChanged for the second fragment and the tab titles.
     */
    private boolean isPick = false;
    private boolean isClear;
    /**
     * Milliseconds of the last day the cache was checked, read once in onCreate into lastDayCal.
     */
    private long lastday;
    Calendar lastDayCal;
    /**
     * Title counts: dataCount for the first tab, pickDropCount for the second.
     */
    private int dataCount;
    private int pickDropCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tab_activity);
        context = this;
        appRennonor = (AppRennonor) getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("All Children");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        progressView = (ProgressView) findViewById(R.id.progressView);
        // Must run before loadChildrenList, which compares today with lastDayCal.
        lastday = PreferenceManager.getPreviousDayTime(context);
        lastDayCal = Calendar.getInstance();
        lastDayCal.setTimeInMillis(lastday);
        Logger.logger("lastDayCal = " + lastDayCal.getTime());
        Logger.logger("sameDayCal = " + Calendar.getInstance().getTime());
        // Reads the cache as it stands before loadChildrenList's day check; when the cache ends up
        // empty, the fetch listener decides the mode again.
        isPick = selectionFragment();
        loadChildrenList();

    }

    public void loadChildrenList() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        long routeId = PreferenceManager.getRouteId(context);
        // On a new day, drop the cached children lists of every route
        if (!IOUtils.isSameDay(Calendar.getInstance().getTime(), lastDayCal.getTime(), false)) {
            // Storing now before clearing means a later call on the same day does not clear again.
            PreferenceManager.setPreviousDayTime(context, Calendar.getInstance().getTimeInMillis());
            Logger.logger("Data Clear //////////////////////////////");
            List<RouteResponse> routeResponses = PreferenceManager.getAllRoutes(context);
            // Removes the full, drop and pick list keys of each route in the stored route list;
            // commit writes each route's removals synchronously.
            for (RouteResponse route : routeResponses) {
                SharedPreferences prefs = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.remove("all_Childerns" + route.getId());
                prefsEditor.remove("all_drop_Childerns" + route.getId());
                prefsEditor.remove("all_pick_Childerns" + route.getId());
                prefsEditor.commit();
            }
        }
        List<ChildrenModel> childrens = PreferenceManager.getChildrenList(context, routeId);
        List<ChildrenModel> childrensDrop = PreferenceManager.getChildrenDropList(context, routeId);
        List<ChildrenModel> childrensPick = PreferenceManager.getChildrenPickList(context, routeId);

        // A fetch happens only when all three cached lists are null or empty; a single non-empty
        // list is enough to build the tabs from the cache.
        if (((childrens == null || childrens.size() == 0) && (childrensDrop == null || childrensDrop.size() == 0)) && (childrensPick == null || childrensPick.size() == 0)) {
            TaskExecutor.execute(new TransportTask.GetAllChildsTask(context, routeId, getChildsListener));
        } else {
            setUpData();
        }
    }

    CustomListener.AllChildsListener getChildsListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String resp) {
            Logger.logger("API Called response  = " + resp);
            long routeId = PreferenceManager.getRouteId(context);
            // The response is stored before selectionFragment and setUpData run, because both read
            // the lists from preferences.
            PreferenceManager.setChildrenList(context, resp, routeId);
            // The cache was empty in onCreate, so pick or drop is decided again from this list.
            isPick = selectionFragment();
            setUpData();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onError(String err) {
            // A null error falls back to msg_error; the spinner stops on both paths, and no tabs
            // are built on error.
            if (err != null) {
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };

    public void setUpData() {
        // A new adapter and new fragments are made on every call, so a rebuild replaces the
        // earlier tabs when setAdapter runs.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        allChildrenFragment = new AllChildrenFragment(context);
        allDropChildrenFragment = new AllDropChildrenFragment(context, isPick);
        // In this branch the inner isPick test is always true, so the second count comes from the
        // pick list. For example, 6 children in the full list and 2 in the pick list give "Ready
        // to pick(6)" and "Already picked(2)".
        if (isPick) {
            long routeId = PreferenceManager.getRouteId(context);
            List<ChildrenModel> childrens = PreferenceManager.getChildrenList(context, routeId);
            // The fragment has not counted its list yet, so the stored list gives the first title.
            dataCount = childrens != null ? childrens.size() : 0;
            if (isPick) {
                childrens = PreferenceManager.getChildrenPickList(context, routeId);
            } else {
                childrens = PreferenceManager.getChildrenDropList(context, routeId);
            }
            pickDropCount = childrens != null ? childrens.size() : 0;
            adapter.notifyDataSetChanged();
            // Tab order matters: countChanged treats tab 0 as the first fragment and tab 1 as the
            // already-handled list.
            adapter.addFragment(allChildrenFragment, "Ready to pick(" + dataCount + ")");
            adapter.addFragment(allDropChildrenFragment, "Already picked(" + pickDropCount + ")");
        } else {
            long routeId = PreferenceManager.getRouteId(context);
            List<ChildrenModel> childrens = PreferenceManager.getChildrenList(context, routeId);
            // The fragment has not counted its list yet, so the stored list gives the first title.
            dataCount = childrens != null ? childrens.size() : 0;
            if (isPick) {
                childrens = PreferenceManager.getChildrenPickList(context, routeId);
            } else {
                childrens = PreferenceManager.getChildrenDropList(context, routeId);
            }
            pickDropCount = childrens != null ? childrens.size() : 0;
            adapter.notifyDataSetChanged();
            adapter.addFragment(allChildrenFragment, "Ready to drop(" + dataCount + ")");
            adapter.addFragment(allDropChildrenFragment, "Already dropped(" + pickDropCount + ")");
        }
        // The adapter is set after both fragments are added, so the pager gets its full tab list.
        viewPager.setAdapter(adapter);
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Returns true for pick mode. With a non-empty full list, the first child whose inRoute id
     * equals the stored route id gives true, and the first whose outRoute id equals it gives
     * false, whichever comes first; no match gives false. For example, route 7 with a first child
     * of inRoute 3 and outRoute 7 gives false. With an empty full list, a non-empty pick list
     * gives true and anything else gives false.
     */
    public boolean selectionFragment() {
        long routeId = PreferenceManager.getRouteId(context);
        Logger.logger("routeId  = " + routeId);
        List<ChildrenModel> childList = PreferenceManager.getChildrenList(context, routeId);
        List<ChildrenModel> childListDrop = PreferenceManager.getChildrenDropList(context, routeId);
        List<ChildrenModel> childListPick = PreferenceManager.getChildrenPickList(context, routeId);
        if (childList != null && childList.size() > 0) {
            for (ChildrenModel model : childList) {
                Logger.logger("Child Route = " + new Gson().toJson(model));
                // A null inRoute or outRoute is skipped on that side rather than compared.
                if (model.getInRoute() != null && routeId == model.getInRoute().getId()) {
                    return true;
                } else if (model.getOutRoute() != null && routeId == model.getOutRoute().getId()) {
                    return false;
                }
            }
            return false;
        } else if (childListPick != null && childListPick.size() > 0) {
            return true;
        } else if (childListDrop != null && childListDrop.size() > 0) {
            return false;
        } else {
            return false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled, and it closes the screen directly; every item is
        // reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    public void backButton(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Goes to BaseActivity.onBackPressed, which sets RESULT_CANCELED and finishes.
        super.onBackPressed();
    }

    @Override
    public void countChanged(int remaining) {
        try {
            if (allChildrenFragment != null) {
                Logger.logger("count changed remaining " + allChildrenFragment.getCount());
                tabLayout.getTabAt(0).setText("Ready to " + (isPick ? "pick" : "drop") + "(" + allChildrenFragment.getCount() + ")");
            }
            long routeId = PreferenceManager.getRouteId(context);
            List<ChildrenModel> childrens;
            if (isPick) {
                childrens = PreferenceManager.getChildrenPickList(context, routeId);
            } else {
                childrens = PreferenceManager.getChildrenDropList(context, routeId);
            }
            tabLayout.getTabAt(1).setText("Already " + (isPick ? "picked" : "dropped") + "(" + (childrens != null ? childrens.size() : 0) + ")");
            Logger.logger("count changed picked/dropped" + (childrens != null ? childrens.size() : 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
