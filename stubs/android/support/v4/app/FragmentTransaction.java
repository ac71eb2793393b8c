// Stand-in for the support library's FragmentTransaction (android.support.v4.app): a thin wrapper
// over the platform's android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment);
        return this;
    }

    /** Adds the fragment into the container view with that id. */
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        platform.add(containerViewId, fragment);
        return this;
    }

    /**
     * The transaction runs on the main looper once it gets to run (at the latest when the
     * host activity starts). State loss is allowed, so a commit after onSaveInstanceState does not
     * throw.
     */
    public int commit() {
        return platform.commitAllowingStateLoss();
    }
}
