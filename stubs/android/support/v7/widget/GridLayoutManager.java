// Stand-in for the support library's GridLayoutManager (android.support.v7.widget): with the
// ListView-based RecyclerView stand-in its items are laid out as one column, like a linear list.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context);
    }
}
