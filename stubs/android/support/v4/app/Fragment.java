// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on the
// platform's android.app.Fragment, whose lifecycle, getActivity(), getContext(), getResources() and
// setArguments() the app uses as they are.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    /**
     * The manager of this fragment's child fragments: the support library's
     * getChildFragmentManager(), which the platform class already holds, final and of its own type.
     */
    public FragmentManager l() {
        return new FragmentManager(getChildFragmentManager());
    }
}
