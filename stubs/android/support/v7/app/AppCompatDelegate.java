// Stand-in for the support library's AppCompatDelegate (android.support.v7.app): hands content,
// title, menu and action bar calls of an activity on to the activity's window and action bar; the
// lifecycle calls have nothing to do.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class AppCompatDelegate {
    private final Activity activity;

    private AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** A delegate for the activity (the callback is not used). */
    public static AppCompatDelegate create(Activity activity, Object callback) {
        return new AppCompatDelegate(activity);
    }

    /** The activity's action bar, or null when there is none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    /** addContentView on the window. */
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    /** A MenuInflater for the activity. */
    public MenuInflater getMenuInflater() {
        return new MenuInflater(activity);
    }

    /** Invalidates the options menu panel of the window. */
    public void invalidateOptionsMenu() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /** setContentView(layout) on the window. */
    public void setContentView(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    /** setContentView(view) on the window. */
    public void setContentView(View view) {
        activity.getWindow().setContentView(view);
    }

    /** setContentView(view, params) on the window. */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }

    /** Sets the window's title. */
    public void setTitle(CharSequence title) {
        activity.getWindow().setTitle(title);
    }

    /** Nothing to do. */
    public void installViewFactory() {
    }

    /** Nothing to do. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to do. */
    public void onPostCreate(Bundle savedInstanceState) {
    }

    /** Nothing to do. */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Nothing to do. */
    public void onPostResume() {
    }

    /** Nothing to do. */
    public void onStop() {
    }

    /** Nothing to do. */
    public void onDestroy() {
    }
}
