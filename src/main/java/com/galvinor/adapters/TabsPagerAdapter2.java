/*
 * Supplies three tab fragments to a ViewPager, namely feed, favorite pages and liked pages, with
 * titles from string resources in the same order. getItem creates a new fragment and keeps it in a
 * field, so releaseFragments can later call into whichever ones have been created.
 */
package com.galvinor.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvinor.favorites.FavoritePagesFragment;
import com.galvinor.favorites.FeedFragment;
import com.galvinor.favorites.LikedPagesFragment;
import com.galvinor.youlikeclips.R;

public class TabsPagerAdapter2 extends FragmentPagerAdapter {
    private FeedFragment videosFragment;
    private LikedPagesFragment likedPagesFragment;
    private FavoritePagesFragment favoritePagesFragment;
    /**
     * Used only to read the tab title strings.
     */
    public Context context;

    public TabsPagerAdapter2(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // FragmentPagerAdapter calls getItem only when it has no fragment for a position. Each
        // call overwrites the matching field with the new instance.
        switch (position) {
            case 0:
                videosFragment = FeedFragment.newInstance();
                fragment = videosFragment;
                break;
            case 1:
                favoritePagesFragment = FavoritePagesFragment.newInstance();
                fragment = favoritePagesFragment;
                break;
            // Any position other than 0 or 1 gives the liked pages fragment.
            default:
                likedPagesFragment = LikedPagesFragment.newInstance();
                fragment = likedPagesFragment;
                break;
        }

        return fragment;
    }

    /**
     * Must stay in step with getItem and getPageTitle, which handle 0, 1 and every other position.
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same order as the fragments in getItem: 0 videos, 1 favorite pages, anything
        // else liked pages.
        return (position == 0)
                ? context.getResources().getString(R.string.videos_tab_title)
                : (position == 1)
                ? context.getResources().getString(R.string.favorite_pages_title)
                : context.getResources().getString(R.string.liked_pages_title);
    }

    /**
     * Skips fields still null for tabs never created. The favorite pages fragment is called
     * through attachToActivity, while the other two use showFragment.
     */
    public void releaseFragments() {
        if (videosFragment != null) videosFragment.showFragment();
        if (likedPagesFragment != null) likedPagesFragment.showFragment();
        if (favoritePagesFragment != null) favoritePagesFragment.attachToActivity();
    }
}
