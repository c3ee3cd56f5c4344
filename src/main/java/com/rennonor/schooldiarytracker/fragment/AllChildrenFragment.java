/*
 * Shows the stored children of the current route as a two-column grid, read from PreferenceManager
 * by route id when the view is built and again whenever the page becomes visible while resumed.
 * setChildrenList builds a fresh NewChildrenAdapter for each load, copies its item count and
 * pick/drop count into public fields, and, when the host activity implements
 * NewChildrenAdapter.CountChangeListener, gives that activity to the adapter and reports the count
 * at once. onAttach and onDetach set and clear that listener on an existing adapter, so the
 * adapter does not keep pointing at a detached activity. The nested decoration spaces the grid
 * cells evenly.
 */
package com.rennonor.schooldiarytracker.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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

public class AllChildrenFragment extends Fragment {

    AppRennonor appRennonor;
    ListView childList;
    private Context context;
    private RecyclerView recyclerView;
    private NewChildrenAdapter adapter;
    /**
     * Both values are copied at the last non-null load and stay 0 until then; they are not updated
     * if the adapter's own count changes later.
     */
    public int dataCount = 0, picDropCount=0;

    public AllChildrenFragment(Context context) {
        this.context = context;
    }

    public AllChildrenFragment() {

    }

    /**
     * init must run before setChildrenList, because setChildrenList sets the adapter on
     * recyclerView. context is replaced by the activity here, so the constructor's context is only
     * used before the view exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_children_activity, container, false);
        context = getActivity();

        appRennonor = (AppRennonor) getActivity().getApplicationContext();
        init(view);
        setChildrenList();

        return view;
    }

    public void init(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.childList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The span count given to the decoration must match the GridLayoutManager's 2, or its
        // column offsets will not line up with the real columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this from running before onCreateView, when recyclerView is still null;
        // the first load happens in onCreateView instead.
        if (isVisibleToUser && isResumed()) {
            setChildrenList();
        }
    }

    public void setChildrenList() {
        long routeId = PreferenceManager.getRouteId(context);
        List<ChildrenModel> childrenList = PreferenceManager.getChildrenList(context, routeId);
        // A null list leaves the earlier adapter, dataCount and picDropCount as they were. An empty
        // list replaces them, so no earlier children stay and the activity is told the count is 0.
        if (childrenList != null) {
            adapter = new NewChildrenAdapter(context, childrenList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            dataCount = adapter.getItemCount();
            picDropCount = adapter.pickDropCount;

            if (getActivity() != null && getActivity() instanceof NewChildrenAdapter.CountChangeListener) {
                NewChildrenAdapter.CountChangeListener listener = (NewChildrenAdapter.CountChangeListener) getActivity();
                adapter.setCountChangeListener(listener);
                listener.countChanged(dataCount);
            }
        }
    }

    /**
     * Converts density-independent pixels to whole screen pixels, e.g. 5 dp on a display with
     * density 2.0 gives 10 px.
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
                // gets left 5 and right 10, so the gap between columns and at both outer edges is
                // 10. Integer division truncates when spacing is not a multiple of spanCount.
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
                // left 5 and right 0; rows after the first get a top offset instead of each item
                // taking a bottom one.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    // re-attaches the activity as count listener if the adapter already exists
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An adapter exists only after a non-null load; before that, setChildrenList attaches the
        // listener itself.
        if(adapter != null && getActivity() != null &&  getActivity() instanceof NewChildrenAdapter.CountChangeListener) {
            NewChildrenAdapter.CountChangeListener listener = (NewChildrenAdapter.CountChangeListener) getActivity();
            adapter.setCountChangeListener(listener);
        }
    }

    // clears the count listener
    @Override
    public void onDetach() {
        super.onDetach();
        if(adapter != null)
        adapter.setCountChangeListener(null);
    }

    /**
     * Returns 0 until a stored list has been loaded.
     */
    public int getCount(){
        // Unlike dataCount, this asks the adapter each call.
        if(adapter != null)
            return adapter.getItemCount();
        else
            return 0;
    }
}
