/*
 * Fragment state pager adapter that also maps each position to the fragment currently instantiated
 * there, so callers can reach a live page through getRegisteredFragment. Entries are added as the
 * pager instantiates pages and removed before the base class destroys them, so the map only holds
 * pages the pager currently has.
 */
package com.app.bottom_nav;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private HashMap<Integer, Fragment> registeredFragments = new LinkedHashMap<>();

    /**
     * Default constructor, super constructor with {@link FragmentManager} passed.
     *
     * @param fm FragmentManager instance
     */
    public SmartFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The fragment returned by the base class is the one the pager shows, so that is what gets
        // recorded; a later put for the same position replaces the earlier entry.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position whose page is not currently instantiated, for example one
     * destroyed after leaving the pager's offscreen range.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
