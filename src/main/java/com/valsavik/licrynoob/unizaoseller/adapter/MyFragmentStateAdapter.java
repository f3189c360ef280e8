/*
 * Feeds a pager from a prepared list of fragments: the page count is the list size and getItem
 * returns the fragment stored at that index, while the state-saving base class handles destroying
 * and restoring off-screen pages.
 */
package com.valsavik.licrynoob.unizaoseller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MyFragmentStateAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragmentList;

    public MyFragmentStateAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
