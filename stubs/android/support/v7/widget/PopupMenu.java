// Stand-in for the support library's PopupMenu (android.support.v7.widget): the platform's
// android.widget.PopupMenu, with c() = show().
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {
    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    /** Shows the menu. */
    public void c() {
        show();
    }
}
