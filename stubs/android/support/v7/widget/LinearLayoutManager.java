// Stand-in for the support library's LinearLayoutManager (android.support.v7.widget): a vertical
// list layout; the RecyclerView stand-in (a ListView) does the layout itself.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    /** The adapter position of the last visible row, or -1 when none is visible. */
    public int findLastVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.getLastVisiblePosition();
    }
}
