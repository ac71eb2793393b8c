// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager): a FrameLayout
// holding the fragments of its adapter's pages. Pages within the offscreen limit of the current
// page are added into it (see v.populate); only the current page is shown. There is no swiping:
// the page changes through setCurrentItem (e.g. from a TabLayout).
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** Told when another page becomes the current one (used by TabLayout). */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private FragmentPagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the pages' adapter and adds the pages around the current one. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            currentItem = clamp(currentItem);
            adapter.populate(this, currentItem, offscreenPageLimit);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    /** How many pages on each side of the current one are kept added (at least 1). */
    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        if (adapter != null) {
            adapter.populate(this, currentItem, offscreenPageLimit);
        }
    }

    /** Makes that page the current (shown) one and tells the listeners if it changed. */
    public void setCurrentItem(int item) {
        int target = adapter != null ? clamp(item) : item;
        boolean changed = target != currentItem;
        currentItem = target;
        if (adapter != null) {
            adapter.populate(this, currentItem, offscreenPageLimit);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(currentItem);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    private int clamp(int item) {
        return Math.max(0, Math.min(item, adapter.getCount() - 1));
    }
}
