package com.app.bottom_nav;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are served in the order they were added, so tab index N maps to the Nth fragment passed to
 * addFragment.
 */
public class BottomBarAdapter extends SmartFragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Default constructor, nothing special here.
     *
     * @param fm {@link FragmentManager} passed on to the FragmentStatePagerAdapter.
     */
    public BottomBarAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Method to add a new fragment in the PagerAdapter
     *
     * @param fragment New fragment to add.
     */
    public void addFragment(Fragment fragment) {
        // Add all fragments before the adapter is attached to a pager; getCount reads this list
        // directly and nothing calls notifyDataSetChanged.
        fragments.add(fragment);
    }

    /**
     * Returns the fragment stored at the given position.
     *
     * @param position int position, index inside the tabs
     * @return Fragment
     */
    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position not backed by an added fragment.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
