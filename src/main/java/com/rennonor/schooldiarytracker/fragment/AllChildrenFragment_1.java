/*
 * Shows the current route's children in a plain ListView, using the stored list when one exists
 * and fetching it over the network otherwise. loadChildrenList chooses between the two; a fetch
 * runs GetAllChildsTask on TaskExecutor, whose callback records the route the request was made for
 * and forwards the response to getChildsListener. That listener saves the response under the
 * recorded route and then renders the stored list through setChildrenList, or shows a short toast
 * on error.
 */
package com.rennonor.schooldiarytracker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.rennonor.schooldiarytracker.AppRennonor;
import com.rennonor.schooldiarytracker.R;
import com.rennonor.schooldiarytracker.adaptor.ChildrenAdaptor;
import com.rennonor.schooldiarytracker.listeners.CustomListener;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.network.TaskExecutor;
import com.rennonor.schooldiarytracker.network.TransportTask;
import com.rennonor.schooldiarytracker.utils.Logger;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import java.util.List;

public class AllChildrenFragment_1 extends Fragment {

    AppRennonor appRennonor;
    ListView childList;
    private Context context;
    /**
     * Carries the request's route id from the task callback to getChildsListener, which saves the
     * response under it.
     */
    private long responseRouteId;

    public AllChildrenFragment_1(Context context) {
    }

    public AllChildrenFragment_1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_children_activity, container, false);
        context = getActivity();

        appRennonor = (AppRennonor) getActivity().getApplicationContext();
        childList = (ListView) view.findViewById(R.id.childList);
        loadChildrenList();

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this from running before onCreateView, when childList is still null.
        if (isVisibleToUser && isResumed()) {
            loadChildrenList();
        }
    }

    public void loadChildrenList() {
        final long routeId = PreferenceManager.getRouteId(context);
        Logger.logger("routeId = " + routeId);
        List<ChildrenModel> childrenList = PreferenceManager.getChildrenList(context, routeId);
        // A null list and an empty list both lead to a fetch, so a route with no stored children
        // asks the server again on each load.
        if (childrenList != null && childrenList.size() > 0) {
            setChildrenList();
        } else {
            TransportTask.GetAllChildsTask allChildsTask = new TransportTask.GetAllChildsTask(context, routeId, new CustomListener.AllChildsListener() {
                @Override
                public void onSuccess(String response) {
                    // Must be set before forwarding, because getChildsListener reads
                    // responseRouteId when it saves.
                    responseRouteId = routeId;
                    getChildsListener.onSuccess(response);
                }

                @Override
                public void onError(String errMsg) {
                    getChildsListener.onError(errMsg);
                }
            });
            TaskExecutor.execute(allChildsTask);
        }
    }

    public void setChildrenList() {
        // The list is read again from storage rather than passed in, so it shows whatever was last
        // saved for the route id current at this moment.
        long routeId = PreferenceManager.getRouteId(context);
        List<ChildrenModel> childrenList = PreferenceManager.getChildrenList(context, routeId);
        ChildrenAdaptor adaptor = new ChildrenAdaptor(context, childrenList, false);
        childList.setAdapter(adaptor);
    }

    CustomListener.AllChildsListener getChildsListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String response) {
            // Stored under the route the request was made for, even if the route changed since.
            PreferenceManager.setChildrenList(context, response, responseRouteId);
            setChildrenList();
        }

        @Override
        public void onError(String errMsg) {
            // A null message falls back to the generic msg_error string.
            if (errMsg != null)
                Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
        }
    };
}
