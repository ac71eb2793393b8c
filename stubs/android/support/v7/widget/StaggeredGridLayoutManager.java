// Stand-in for the support library's StaggeredGridLayoutManager (android.support.v7.widget): with
// the ListView-based RecyclerView stand-in its items are laid out as one column, one span whose
// last visible position is the list's. The app only tests for one and never makes one.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    private StaggeredGridLayoutManager() {
    }

    /** The last visible position of its one span (-1 when none), in into if it has room. */
    public int[] findLastVisibleItemPositions(int[] into) {
        if (into == null || into.length < 1) {
            into = new int[1];
        }
        into[0] = recyclerView == null ? -1 : recyclerView.getLastVisiblePosition();
        return into;
    }
}
