package com.pelneno.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelneno.mobilereload.mycelcom.fragments.ReloadHistoryFragment;
import com.pelneno.mobilereload.mycelcom.fragments.SelectReloadAmountFragment;

/**
 * The home screen's pages: 0 the reload amounts, 1 the reload history.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The tab titles are read in the host's onCreate, before any page is attached, and this
     * adapter is given no Context, so they are kept here rather than in string resources.
     */
    private static final String[] PAGE_TITLES = {"Reload", "History"};
    private int mTabCount;
    private ReloadHistoryFragment mReloadHistoryFragment;

    public ViewPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.mTabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new SelectReloadAmountFragment();
        }
        return new ReloadHistoryFragment();
    }

    /**
     * After the activity is recreated the pager reuses the fragments the manager restored instead
     * of calling getItem, so the history page is captured here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 1) {
            mReloadHistoryFragment = (ReloadHistoryFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return PAGE_TITLES[position];
    }

    public ReloadHistoryFragment getReloadHistoryFragment() {
        return mReloadHistoryFragment;
    }
}
