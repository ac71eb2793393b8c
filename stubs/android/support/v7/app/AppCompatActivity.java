// Stand-in for the support library's AppCompatActivity (android.support.v7.a.f), on the
// platform's Activity: the toolbar becomes the platform action bar, and fragments go through the
// platform's FragmentManager.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class f extends Activity {

    /** Sets the toolbar as this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when there is none. */
    public a_2 f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a_2(bar);
    }

    /** The (support) FragmentManager over this activity's fragment manager. */
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
