// Stand-in for the support library's FragmentPagerAdapter (android.support.v4.app): supplies the
// pages of a ViewPager as fragments, added into the pager through the given FragmentManager.
package android.support.v4.app;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;
    // The fragment made for each page so far; a page's fragment is made once and then kept.
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment for a page. */
    public abstract Fragment getItem(int position);

    /** The number of pages. */
    public abstract int getCount();

    /** A page's title (null unless overridden). */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Called by ViewPager (not by the app): adds the fragments of the pages within limit of the
     * current page into the container (getItem is called once per page), shows the current page's
     * fragment and hides every other one made so far.
     */
    public void populate(ViewGroup container, int current, int limit) {
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        android.app.FragmentTransaction transaction = fragmentManager.platform.beginTransaction();
        int last = Math.min(getCount() - 1, current + limit);
        for (int i = Math.max(0, current - limit); i <= last; i++) {
            if (pages.get(i) == null) {
                Fragment fragment = getItem(i);
                if (fragment == null) {
                    continue;
                }
                pages.put(i, fragment);
                transaction.add(container.getId(), fragment);
            }
        }
        for (int k = 0; k < pages.size(); k++) {
            if (pages.keyAt(k) == current) {
                transaction.show(pages.valueAt(k));
            } else {
                transaction.hide(pages.valueAt(k));
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
