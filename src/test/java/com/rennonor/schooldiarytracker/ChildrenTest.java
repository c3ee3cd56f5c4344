/*
 * Robolectric tests of the children screens, run against the test backend that AppTestCase starts,
 * with a driver signed in and the routes stored. Route 1 acts as a pick route and route 2 as a
 * drop route, each with four children. The tests open ChildrenTabActivity, lay it out at 480 by
 * 800, and tap cells, buttons and chooser rows. They then check tab titles, listed names, the
 * bodies the server received and what PreferenceManager stores. Helpers find rows by their
 * displayed text and wait for toasts, so background requests have finished before anything is
 * checked.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rennonor.schooldiarytracker.adaptor.AuthorizedPeopleAdapter;
import com.rennonor.schooldiarytracker.adaptor.ChildrenAdaptor;
import com.rennonor.schooldiarytracker.adaptor.GuardiansListAdapter;
import com.rennonor.schooldiarytracker.adaptor.NewChildrenAdapter;
import com.rennonor.schooldiarytracker.adaptor.ViewPagerAdapter;
import com.rennonor.schooldiarytracker.fragment.AllDropChildrenFragment;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.models.GuardiansModel;
import com.rennonor.schooldiarytracker.utils.NetworkUtils;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ChildrenTest extends AppTestCase {

    private ActivityController<ChildrenTabActivity> controller;

    @Before
    public void driverWithRoutes() throws IOException {
        setGps(true);
        signIn("driver@school.test", "bus123");
        PreferenceManager.setAllRoutes(app, NetworkUtils.sendHttpGet("https://api.tracker.example/route").getResponse());
    }

    @Test
    public void tabsListTheRouteChildrenToPickOrDrop() throws IOException {
        // No children list is stored for route 1 here, yet the tabs show four children, so the
        // activity loads them itself before the pager gets its adapter.
        PreferenceManager.setRouteId(app, 1);
        assertEquals(List.of("Ready to pick(4)", "Already picked(0)"), tabTitles(build()));

        ChildrenTabActivity pick = openChildren(1);
        assertEquals(List.of("Ready to pick(4)", "Already picked(0)"), tabTitles(pick));
        RecyclerView grid = page(pick, 0);
        // Children appear two per row in a grid.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Mia Lopez", "Noah Kim", "Leo Patel", "Ella Brown"), names(grid));
        View mia = cell(grid, "Mia Lopez");
        assertEquals("Grade 2", text(mia, R.id.gradeName));
        // On a pick route only the pick box shows; the drop route below shows the opposite.
        assertEquals(View.VISIBLE, mia.findViewById(R.id.checkBoxLayoutPick).getVisibility());
        assertEquals(View.GONE, mia.findViewById(R.id.checkBoxLayoutDrop).getVisibility());

        ChildrenTabActivity drop = openChildren(2);
        assertEquals(List.of("Ready to drop(4)", "Already dropped(0)"), tabTitles(drop));
        View leo = cell(page(drop, 0), "Leo Patel");
        assertEquals(View.GONE, leo.findViewById(R.id.checkBoxLayoutPick).getVisibility());
        assertEquals(View.VISIBLE, leo.findViewById(R.id.checkBoxLayoutDrop).getVisibility());
    }

    @Test
    public void aNewDayClearsTheCachedListsOfEveryRouteOnce() {
        String kids = childrenJson(1);
        for (long route = 1; route <= 5; route++) {
            PreferenceManager.setChildrenList(app, kids, route);
            PreferenceManager.setChildrenPickList(app, kids, route);
            PreferenceManager.setChildrenDropList(app, kids, route);
        }
        // Exactly one day earlier: 24 * 3600 * 1000 = 86,400,000 ms.
        PreferenceManager.setPreviousDayTime(app, System.currentTimeMillis() - 24 * 3600 * 1000L);
        PreferenceManager.setRouteId(app, 5);
        // Opening the screen for route 5 clears the lists of all five routes, not just its own.
        build();
        for (long route = 1; route <= 5; route++) {
            assertEmpty(PreferenceManager.getChildrenList(app, route));
            assertEmpty(PreferenceManager.getChildrenPickList(app, route));
            assertEmpty(PreferenceManager.getChildrenDropList(app, route));
        }

        // A second opening on the same day keeps a freshly stored list, so the clearing happens
        // once per day.
        PreferenceManager.setChildrenPickList(app, kids, 5);
        build();
        assertEquals(4, PreferenceManager.getChildrenPickList(app, 5).size());
    }

    @Test
    public void pickSendsTheGuardianAndMovesTheChildToPicked() throws IOException {
        ChildrenTabActivity activity = openChildren(1);
        RecyclerView ready = page(activity, 0);

        // The first child tapped goes through without a chooser. The tab counts move from 4/0 to
        // 3/1 once its answer arrives.
        tapAndWait(cell(ready, "Noah Kim").findViewById(R.id.pickBtn), "Child picked successfully");
        assertEquals(List.of("Ready to pick(3)", "Already picked(1)"), tabTitles(activity));
        tapAndWait(cell(ready, "Mia Lopez").findViewById(R.id.pickBtn), "Child picked successfully");

        // This child opens a guardian chooser instead. Cancelling it sends nothing, and reopening
        // it shows the same choices.
        AlertDialog chooser = openChooser(cell(ready, "Leo Patel").findViewById(R.id.pickBtn));
        chooser.cancel();
        chooser = openChooser(cell(ready, "Leo Patel").findViewById(R.id.pickBtn));
        assertEquals("Picked By", shadowOf(chooser).getTitle().toString());
        RecyclerView rows = chooser.findViewById(R.id.recyclerView);
        // The chooser lists the child's three guardians followed by an extra "None" entry.
        assertEquals(List.of("Priya Patel", "Raj Patel", "Sam Patel", "None"), names(rows, R.id.firstName));
        tapAndWait(row(rows, "Raj Patel").findViewById(R.id.container), "Child picked successfully");

        // Picks reach the server in tap order, each with the guardian it sent: 101 and 0 for the
        // two taps without a chooser, and 103 for the guardian chosen.
        assertEquals(List.of(202L, 201L, 203L), sent(server.picks(), "childId"));
        assertEquals(List.of(101L, 0L, 103L), sent(server.picks(), "gurdianId"));
        assertEquals(List.of(1L, 1L, 1L), sent(server.picks(), "routeId"));
        assertEquals(List.of("Ready to pick(1)", "Already picked(3)"), tabTitles(activity));
        assertEquals(List.of("Ella Brown"), names(ready));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(List.of("Noah Kim", "Mia Lopez", "Leo Patel"), names(page(activity, 1)));
        // The stored picked child keeps only its own guardians; the chooser's "None" entry is not
        // added to them.
        ChildrenModel leo = PreferenceManager.getChildrenPickList(app, 1).get(2);
        assertEquals(List.of("Priya", "Raj", "Sam"),
                leo.getGuardians().stream().map(g -> g.getFirstName()).collect(Collectors.toList()));
    }

    @Test
    public void picksTappedBeforeTheAnswersEachMarkTheirOwnChild() throws IOException {
        ChildrenTabActivity activity = openChildren(1);
        RecyclerView ready = page(activity, 0);
        // Both taps happen before either answer arrives, so each answer has to find its own child
        // even though the list has shifted.
        cell(ready, "Mia Lopez").findViewById(R.id.pickBtn).performClick();
        cell(ready, "Noah Kim").findViewById(R.id.pickBtn).performClick();
        waitForRequests();
        assertEquals(List.of("Leo Patel", "Ella Brown"), names(ready));
        assertEquals(List.of("Ready to pick(2)", "Already picked(2)"), tabTitles(activity));
        // Compared as a set because the two answers may come back in either order.
        assertEquals(Set.of(201L, 202L), PreferenceManager.getChildrenPickList(app, 1).stream()
                .map(ChildrenModel::getId).collect(Collectors.toSet()));

        // The stored route list now holds the two unpicked children, copied so that the adapter
        // can remove from it. Checking each row's pick box in the older ChildrenAdaptor removes
        // both, and the stored pick list grows to all four.
        List<ChildrenModel> kids = new ArrayList<>(PreferenceManager.getChildrenList(app, 1));
        ChildrenAdaptor earlier = new ChildrenAdaptor(activity, kids, true);
        FrameLayout parent = new FrameLayout(activity);
        ((CompoundButton) earlier.getView(0, null, parent).findViewById(R.id.pickBtn)).setChecked(true);
        ((CompoundButton) earlier.getView(1, null, parent).findViewById(R.id.pickBtn)).setChecked(true);
        waitForRequests();
        assertEquals(0, kids.size());
        assertEquals(4, PreferenceManager.getChildrenPickList(app, 1).size());
    }

    @Test
    public void emptiedListAndRecreatedScreenShowTheStoredChildren() throws IOException {
        ChildrenTabActivity activity = openChildren(1);
        tapAndWait(cell(page(activity, 0), "Noah Kim").findViewById(R.id.pickBtn), "Child picked successfully");
        // The stored list is emptied behind the screen. Leaving the page and coming back shows the
        // stored empty list rather than the list held before.
        PreferenceManager.setChildrenList(app, "[]", 1);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(List.of(), names(page(activity, 0)));
        assertEquals(List.of("Ready to pick(0)", "Already picked(1)"), tabTitles(activity));

        // After recreation the FragmentManager restores its own fragments, so the shown fragment
        // is found there rather than through the pager adapter's list.
        activity = controller.recreate().get();
        layout(activity.getWindow().getDecorView());
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof AllDropChildrenFragment) {
                assertEquals(List.of("Noah Kim"), names(shown.getView().findViewById(R.id.childList)));
                return;
            }
        }
        fail("no picked tab");
    }

    /** A row's holder bound to one item, then recycled for the next, as RecyclerView does. */
    @Test
    public void recycledRowsShowOnlyTheirOwnDetails() throws IOException {
        PreferenceManager.setRouteId(app, 1);
        List<ChildrenModel> kids = parse(childrenJson(1));
        kids.addAll(parse(childrenJson(3)));
        // Position 4 is the first child of route 3's list. Bound while route 1 is current, it
        // shows neither box, even though the same holder first showed a route-1 child.
        View child = bind(new NewChildrenAdapter(app, kids), 0, 4);
        assertEquals(View.GONE, child.findViewById(R.id.checkBoxLayoutPick).getVisibility());
        assertEquals(View.GONE, child.findViewById(R.id.checkBoxLayoutDrop).getVisibility());

        // An id-0 "None" entry, a guardian with an image URL and one without.
        List<GuardiansModel> people = new Gson().fromJson("[{\"id\":0,\"firstName\":\"None\",\"lastName\":\"\"},"
                + "{\"id\":1,\"firstName\":\"Raj\",\"imageUrl\":\"https://api.backend.example/images/1.png\"},"
                + "{\"id\":2,\"firstName\":\"Sam\"}]", new TypeToken<List<GuardiansModel>>() {
        }.getType());
        // Rebinding from "None" to a real guardian makes the relation line visible again.
        assertEquals(View.VISIBLE, bind(new GuardiansListAdapter(app, people, true), 0, 1)
                .findViewById(R.id.relationValue).getVisibility());
        // A guardian without an image URL, bound after one with an image, still gets a drawable in
        // both adapters.
        assertNotNull(((ImageView) bind(new GuardiansListAdapter(app, people, true), 1, 2)
                .findViewById(R.id.imgProfile)).getDrawable());
        assertNotNull(((ImageView) bind(new AuthorizedPeopleAdapter(app, people, true), 1, 2)
                .findViewById(R.id.imgProfile)).getDrawable());
    }

    /**
     * Raw types let one helper drive adapters with different holder types; view type 0 is passed
     * to each.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private View bind(RecyclerView.Adapter adapter, int first, int then) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, first);
        adapter.onBindViewHolder(holder, then);
        return holder.itemView;
    }

    @Test
    public void dropThroughTheChooserWithNoneSendsGuardianZero() throws IOException {
        ChildrenTabActivity activity = openChildren(2);
        // On a drop route the chooser's title becomes "Dropped By".
        AlertDialog chooser = openChooser(cell(page(activity, 0), "Leo Patel").findViewById(R.id.dropBtn));
        assertEquals("Dropped By", shadowOf(chooser).getTitle().toString());
        View none = row(chooser.findViewById(R.id.recyclerView), "None");
        // The "None" entry hides the relation line.
        assertEquals(View.GONE, none.findViewById(R.id.relationValue).getVisibility());
        tapAndWait(none.findViewById(R.id.container), "Child dropped successfully");

        JsonObject drop = server.drops().get(0);
        // Route, child and guardian ids as the server received them, with 0 for "None".
        assertEquals(List.of(2L, 203L, 0L), List.of(drop.get("routeId").getAsLong(),
                drop.get("childId").getAsLong(), drop.get("gurdianId").getAsLong()));
        assertEquals(List.of("Ready to drop(3)", "Already dropped(1)"), tabTitles(activity));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(List.of("Leo Patel"), names(page(activity, 1)));
        // The stored drop entry is marked dropped.
        assertTrue(PreferenceManager.getChildrenDropList(app, 2).get(0).isDropped());
    }

    @Test
    public void failedPickShowsTheErrorAndChangesNothing() throws IOException {
        ChildrenTabActivity activity = openChildren(1);
        // The server stops after the screen has loaded its children, so only the pick request
        // fails.
        server.stop();
        tapAndWait(cell(page(activity, 0), "Noah Kim").findViewById(R.id.pickBtn), app.getString(R.string.msg_error));
        assertEquals(List.of("Ready to pick(4)", "Already picked(0)"), tabTitles(activity));
        assertEquals(4, names(page(activity, 0)).size());
        // Nothing moved: the route list keeps four children and no pick list was ever written,
        // hence null.
        assertEquals(4, PreferenceManager.getChildrenList(app, 1).size());
        assertNull(PreferenceManager.getChildrenPickList(app, 1));
    }

    @Test
    public void authorizedIconListsTheChildsGuardians() throws IOException {
        ChildrenTabActivity activity = openChildren(1);
        cell(page(activity, 0), "Leo Patel").findViewById(R.id.authorizedIcon).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllAuthorizedPeopleActivity.class.getName(), started.getComponent().getClassName());
        // The guardians travel as a serializable extra, which the test then replays into the
        // activity.
        assertNotNull(started.getSerializableExtra("authorizedPersonData"));

        AllAuthorizedPeopleActivity people = Robolectric.buildActivity(AllAuthorizedPeopleActivity.class, started).setup().get();
        layout(people.getWindow().getDecorView());
        RecyclerView list = people.findViewById(R.id.recyclerView);
        assertEquals(List.of("Priya Patel", "Raj Patel", "Sam Patel"), names(list, R.id.firstName));
        // The third guardian shows the text "No_Data".
        assertEquals(List.of("Mother", "Father", "No_Data"), names(list, R.id.relation));
        assertNotNull(((ImageView) row(list, "Sam Patel").findViewById(R.id.imgProfile)).getDrawable());
    }

    @Test
    public void selectionFragmentChoosesPickOrDrop() {
        // Setting today's time keeps the cached lists from being cleared between the calls below.
        PreferenceManager.setPreviousDayTime(app, System.currentTimeMillis());
        PreferenceManager.setRouteId(app, 1);
        PreferenceManager.setChildrenList(app, childrenJson(1), 1);
        ChildrenTabActivity activity = Robolectric.buildActivity(ChildrenTabActivity.class).setup().get();
        // Traced outcomes: route 1 gives true, route 2 false, route 5 with nothing stored false,
        // and route 5 once a pick list exists true.
        assertTrue(activity.selectionFragment());

        PreferenceManager.setRouteId(app, 2);
        PreferenceManager.setChildrenList(app, childrenJson(2), 2);
        assertEquals(false, activity.selectionFragment());

        PreferenceManager.setRouteId(app, 5);
        assertEquals(false, activity.selectionFragment());
        PreferenceManager.setChildrenPickList(app, childrenJson(1), 5);
        assertTrue(activity.selectionFragment());
    }

    @Test
    public void storeDropChildrenListMergesById() {
        PreferenceManager.setRouteId(app, 2);
        // Route 2 is set first because the stored list is read back under the current route's drop
        // key.
        NewChildrenAdapter adapter = new NewChildrenAdapter(app, new ArrayList<>());
        List<ChildrenModel> kids = parse(childrenJson(2));

        adapter.storeDropChildrenList(kids.get(2));
        adapter.storeDropChildrenList(kids.get(0));
        kids.get(2).setDropped(true);
        // Storing child 203 again replaces its entry in place. The order stays 203, 201, and only
        // the replaced entry carries dropped = true.
        adapter.storeDropChildrenList(kids.get(2));

        List<ChildrenModel> stored = PreferenceManager.getChildrenDropList(app, 2);
        assertEquals(List.of(203L, 201L), stored.stream().map(ChildrenModel::getId).collect(Collectors.toList()));
        assertTrue(stored.get(0).isDropped());
        assertEquals(false, stored.get(1).isDropped());
    }

    private String childrenJson(long route) {
        // IOException becomes AssertionError so that callers need no throws clause.
        try {
            return NetworkUtils.sendHttpGet("https://api.tracker.example/route/children/" + route).getResponse();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** As the app leaves it: the route chosen, its children stored by LocationService. */
    private ChildrenTabActivity openChildren(long route) {
        PreferenceManager.setRouteId(app, route);
        PreferenceManager.setChildrenList(app, childrenJson(route), route);
        return build();
    }

    private ChildrenTabActivity build() {
        // setup runs create, start and resume in order.
        controller = Robolectric.buildActivity(ChildrenTabActivity.class).setup();
        ChildrenTabActivity activity = controller.get();
        // On a device the screen is laid out before the children arrive from the server.
        layout(activity.getWindow().getDecorView());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager's adapter is set only once the children are in, so tests wait for it before
        // reading tabs or pages.
        waitFor(() -> pager.getAdapter() != null);
        layout(activity.getWindow().getDecorView());
        return activity;
    }

    private static void layout(View root) {
        // Two passes at a fixed 480 by 800, idling after each, so that views created during the
        // first pass, such as fragment pages and RecyclerView rows, are measured and placed by the
        // second.
        for (int i = 0; i < 2; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> tabTitles(ChildrenTabActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        return List.of(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString());
    }

    private static RecyclerView page(ChildrenTabActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        layout(activity.getWindow().getDecorView());
        // getItem returns the adapter's own fragment, which is the one shown as long as the
        // activity has not been recreated.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.childList);
    }

    private static List<String> names(RecyclerView list) {
        return names(list, R.id.fullName);
    }

    private static List<String> names(RecyclerView list, int textId) {
        layout(list.getRootView());
        List<String> texts = new ArrayList<>();
        // Every row must be laid out in the 800-pixel window, since
        // findViewHolderForAdapterPosition returns null for a row that is not. The trim ignores
        // spaces around the bound text.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, textId).trim());
        }
        return texts;
    }

    /**
     * Children cells are matched by full name; chooser and guardian rows are matched by first name
     * through row.
     */
    private static View cell(RecyclerView list, String name) {
        return row(list, name, R.id.fullName);
    }

    private static View row(RecyclerView list, String name) {
        return row(list, name, R.id.firstName);
    }

    private static View row(RecyclerView list, String name, int textId) {
        // Only the first row with that text is returned.
        int index = names(list, textId).indexOf(name);
        if (index < 0) {
            fail(name + " not listed");
        }
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private AlertDialog openChooser(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is taken and laid out so that its list rows exist for row lookups.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        layout(chooser.getWindow().getDecorView());
        return chooser;
    }

    private void tapAndWait(View view, String toast) {
        // Toasts are reset first so that a toast with the same text from an earlier tap cannot end
        // the wait at once.
        ShadowToast.reset();
        view.performClick();
        waitForToast(toast);
    }

    /**
     * One member from each body as a long, in the order the server received them.
     */
    private static List<Long> sent(List<JsonObject> bodies, String member) {
        return bodies.stream().map(b -> b.get(member).getAsLong()).collect(Collectors.toList());
    }

    private static List<ChildrenModel> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ChildrenModel>>() {
        }.getType());
    }

    private static void assertEmpty(List<ChildrenModel> list) {
        // Null and empty both count, since a removed key reads back null; the list goes into the
        // failure message.
        assertTrue(String.valueOf(list), list == null || list.isEmpty());
    }
}
