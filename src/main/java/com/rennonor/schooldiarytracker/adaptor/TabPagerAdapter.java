/*
 * Adds nothing to ViewPagerAdapter; it only passes the FragmentManager on.
 */
package com.rennonor.schooldiarytracker.adaptor;

import android.support.v4.app.FragmentManager;

public class TabPagerAdapter extends ViewPagerAdapter {

    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
    }
}
