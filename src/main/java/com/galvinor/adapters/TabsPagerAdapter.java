/*
 * Supplies four intro fragments to a view pager, one for each index from 0 to 3, each built
 * through its fragment class's newInstance. getCount fixes the page count at 4. getPageTitle
 * labels each page with "Page " plus its zero-based index, so the first page is "Page 0".
 */
package com.galvinor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvinor.favorites.IntroFourFragment;
import com.galvinor.favorites.IntroOneFragment;
import com.galvinor.favorites.IntroThreeFragment;
import com.galvinor.favorites.IntroTwoFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    IntroOneFragment firstFragment;
    IntroTwoFragment secondFragment;
    IntroThreeFragment thirdFragment;
    IntroFourFragment fourthFragment;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        Fragment f = null;
        // Any index outside 0 to 3 leaves f null.
        switch (index) {
            case 0:
                f = firstFragment.newInstance();
                break;
            case 1:
                f = secondFragment.newInstance();
                break;
            case 2:
                f = thirdFragment.newInstance();
                break;
            case 3:
                f = fourthFragment.newInstance();
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + position;
    }
}
