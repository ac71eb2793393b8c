// Stand-in for the support library's GridLayoutManager (android.support.v7.widget): with the
// ListView-based RecyclerView stand-in its items are laid out as one column, like a linear list.
// The app only tests for one and never makes one.
package android.support.v7.widget;

public class GridLayoutManager extends LinearLayoutManager {
    private GridLayoutManager() {
        super(null);
    }
}
