// Stand-in for the support library's AppCompatDelegate (android.support.v7.a.h): hands content,
// title, menu and action bar calls of an activity on to the activity's window and action bar; the
// lifecycle calls have nothing to do.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class h {
    private final Activity activity;

    private h(Activity activity) {
        this.activity = activity;
    }

    /** A delegate for the activity (the callback is not used). */
    public static h a(Activity activity, Object callback) {
        return new h(activity);
    }

    /** The activity's action bar, or null when there is none. */
    public a_2 a() {
        ActionBar bar = activity.getActionBar();
        return bar == null ? null : new a_2(bar);
    }

    /** addContentView on the window. */
    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    /** A MenuInflater for the activity. */
    public MenuInflater b() {
        return new MenuInflater(activity);
    }

    /** Invalidates the options menu panel of the window. */
    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /** setContentView(layout) on the window. */
    public void b(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    /** setContentView(view) on the window. */
    public void a(View view) {
        activity.getWindow().setContentView(view);
    }

    /** setContentView(view, params) on the window. */
    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    /** Title change: sets the window's title. */
    public void a(CharSequence title) {
        activity.getWindow().setTitle(title);
    }

    /** installViewFactory: nothing to do. */
    public void i() {
    }

    /** onCreate: nothing to do. */
    public void a(Bundle savedInstanceState) {
    }

    /** onPostCreate: nothing to do. */
    public void b(Bundle savedInstanceState) {
    }

    /** onConfigurationChanged: nothing to do. */
    public void a(Configuration newConfig) {
    }

    /** onPostResume: nothing to do. */
    public void e() {
    }

    /** onStop: nothing to do. */
    public void d() {
    }

    /** onDestroy: nothing to do. */
    public void g() {
    }
}
