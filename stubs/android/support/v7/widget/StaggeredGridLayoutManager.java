// Stand-in for the support library's StaggeredGridLayoutManager (android.support.v7.widget): with
// the ListView-based RecyclerView stand-in its items are laid out as one column, so every span's
// last visible position is the list's.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.h {
    private final int spanCount;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = Math.max(1, spanCount);
    }

    /** The last visible position per span (-1 when none), in into if it is big enough. */
    public int[] a(int[] into) {
        if (into == null || into.length < spanCount) {
            into = new int[spanCount];
        }
        int last = recyclerView == null ? -1 : recyclerView.getLastVisiblePosition();
        for (int i = 0; i < spanCount; i++) {
            into[i] = last;
        }
        return into;
    }
}
