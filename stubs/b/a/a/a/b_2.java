// Stand-in for the favorites list's item animator (an item-animator library called by its shrunk
// name b.a.a.a.b_2). It is a RecyclerView.ItemAnimator of the support-library stand-in, whose
// ListView-based list does not animate items, so there is nothing more for it to do.
package b.a.a.a;

import android.support.v7.widget.RecyclerView;

public class b_2 extends RecyclerView.ItemAnimator {
    public b_2() {
        super();
    }
}
