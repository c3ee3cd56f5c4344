/*
 * Shows either the pick-up or the drop-off children of the current route in a two-column grid,
 * chosen by the isPick flag kept in the fragment arguments. onCreateView reads that flag, sets up
 * the grid through init and loads the list; setChildrenList runs again when the page becomes
 * visible while resumed. The adapter is replaced only when storage returns a non-empty list, so a
 * missing or empty list keeps the previous one on screen.
 */
package com.rennonor.schooldiarytracker.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rennonor.schooldiarytracker.AppRennonor;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.adaptor.NewChildrenAdapter;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.List;

public class AllDropChildrenFragment extends Fragment {

    AppRennonor appRennonor;
    ListView childList;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Holds the adapter built from the last non-empty list; it stays null, and the grid stays
     * empty, until one is loaded.
     */
    NewChildrenAdapter adaptor;
    boolean isPick;

    /**
     * isPick is also kept in the arguments, which the system hands back to the no-argument
     * constructor's fragment when it restores it. The context is replaced by the activity in
     * onCreateView.
     */
    public AllDropChildrenFragment(Context context, boolean isPick) {
        this.context = context;
        this.isPick = isPick;
        Bundle args = new Bundle();
        args.putBoolean("isPick", isPick);
        setArguments(args);
    }

    public AllDropChildrenFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_children_activity, container, false);
        context = getActivity();
        // getArguments must have been set, as the two-argument constructor does, or this call gets
        // null; reading the flag here keeps the pick/drop choice when the system restores the
        // fragment.
        isPick = getArguments().getBoolean("isPick");

        appRennonor = (AppRennonor) getActivity().getApplicationContext();
        init(view);
        setChildrenList();

        return view;
    }


    public void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.childList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this from running before onCreateView, when recyclerView is still null.
        if (isVisibleToUser && isResumed()) {
            setChildrenList();
        }
    }

    public void setChildrenList() {
        long routeId = PreferenceManager.getRouteId(context);
        // true reads the pick list and false the drop list, both keyed by the route id current at
        // this moment.
        if (isPick) {
            List<ChildrenModel> childrenList = PreferenceManager.getChildrenPickList(context, routeId);
            if (childrenList != null && childrenList.size() > 0) {
                adaptor = new NewChildrenAdapter(context, childrenList);
            }
        } else {
            List<ChildrenModel> childrenList = PreferenceManager.getChildrenDropList(context, routeId);
            if (childrenList != null && childrenList.size() > 0) {
                adaptor = new NewChildrenAdapter(context, childrenList);
            }
        }

        // setAdapter also runs when the adapter is the same one as last time, which rebinds the
        // same data.
        if (adaptor != null) {
            recyclerView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();
        }
    }

    /**
     * Converts density-independent pixels to whole screen pixels, e.g. 5 dp at density 2.0 gives
     * 10 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits the spacing between neighbouring cells so each column ends up the same width, working
     * only from the item's adapter position and the span count.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, column 1
                // gets left 5 and right 10, so every gap between columns and at both outer edges
                // is 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every item adds a bottom one, so the top
                // edge matches the gaps between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges and with spacing 10, column 0 gets left 0 and right 5, column 1
                // left 5 and right 0; rows after the first get a top offset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
