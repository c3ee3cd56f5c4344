/*
 * Shows a screen built from the all_children_activity layout with its action bar hidden. onCreate
 * sets the layout, keeps the activity as the toast context, runs init and then loadChildrenList. A
 * listener is kept for a children request: success hands over to setChildrenList, and an error
 * shows a short toast.
 */
package com.rennonor.schooldiarytracker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.rennonor.schooldiarytracker.listeners.CustomListener;

public class AllClildrenActivity extends BaseActivity {

    ListView childList;
    AppRennonor appRennonor;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_children_activity);
        context = this;
        init();
        loadChildrenList();
    }

    /**
     * Public with a single View parameter, which is the signature Android needs for a click
     * handler named in a layout.
     */
    public void backButton(View v) {
        onBackPressed();
    }

    public void init() {
        getSupportActionBar().hide();
        // The application object is cast to AppRennonor, so the manifest must name that class as
        // the application.
        appRennonor = (AppRennonor) getApplicationContext();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    CustomListener.AllChildsListener getChildsListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String resp) {
            setChildrenList();
        }

        @Override
        public void onError(String err) {
            // A null error falls back to the generic msg_error string resource.
            if (err != null) {
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }
        }
    };


    public void setChildrenList() {

    }


    public void loadChildrenList() {

    }

}
