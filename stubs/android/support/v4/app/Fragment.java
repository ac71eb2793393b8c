// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on the
// platform's android.app.Fragment. The short member names the app overrides and calls are bridged
// to the platform lifecycle: each platform callback calls super, then the short member.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    // Short members (base versions do nothing; subclasses override them and call super).

    /** onAttach(Context). */
    public void a(Context context) {
    }

    /** onCreate(Bundle). */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView: the fragment's view, or null for none. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated(View, Bundle). */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onActivityCreated(Bundle). */
    public void d(Bundle savedInstanceState) {
    }

    /** onStart. */
    public void d() {
    }

    /** onResume. */
    public void s() {
    }

    /** onPause. */
    public void t() {
    }

    /** onStop. */
    public void e() {
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** getContext(). */
    public Context h() {
        return getContext();
    }

    /** The host activity. */
    public android.support.v7.a.f i() {
        return (android.support.v7.a.f) getActivity();
    }

    /** getResources(). */
    public Resources j() {
        return getResources();
    }

    /** The manager of this fragment's child fragments. */
    public FragmentManager l() {
        return new FragmentManager(getChildFragmentManager());
    }

    /** setArguments(Bundle). */
    public void g(Bundle args) {
        setArguments(args);
    }

    // Platform lifecycle, handed on to the short members.

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        d();
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    @Override
    public void onPause() {
        super.onPause();
        t();
    }

    @Override
    public void onStop() {
        super.onStop();
        e();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        a(requestCode, resultCode, data);
    }
}
