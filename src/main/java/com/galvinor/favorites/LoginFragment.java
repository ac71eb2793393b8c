/*
 * Runs the login screen: an intro ViewPager, an info dialog and a Facebook login button. The
 * button's result comes back through onActivityResult, which passes it to the shared
 * MainActivity.callbackManager and from there to the callback registered in onViewCreated. On
 * success the activity switches to its main layout, a LoginEvent is posted on the default
 * EventBus, and the Facebook token is exchanged for a Firebase sign-in. The Firebase auth listener
 * only logs the state; it is added in onStart and removed in onStop.
 */
package com.galvinor.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.galvinor.LoginEvent;
import com.galvinor.YouLikeApplication;
import com.galvinor.activities.MainActivity;
import com.galvinor.adapters.TabsPagerAdapter;
import com.galvinor.youlikeclips.R;

public class LoginFragment extends Fragment {

    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;
    private LoginButton loginButton;

    public LoginFragment() {

    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    private void signInWithFacebook(AccessToken token) {
        // A credential built from the Facebook token is passed to auth. The result callback is
        // tied to getActivity().
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        auth.signInWithCredential(credential)
            .addOnCompleteListener(getActivity(), new OnCompleteListener<Object>() {
                @Override
                public void onComplete(Task<Object> task) {

                    ((YouLikeApplication)getActivity().getApplication()).initDatabase();

                    // initDatabase runs above on every completion, failed or not; only a failure
                    // adds the toast.
                    if (!task.isSuccessful()) {
                        Toast.makeText(getContext(), "Authentication failed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    // Inflates the login layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    // Forwards activity results to the Facebook callback manager
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login callback is registered on this same static manager, so the forwarded result
        // reaches onSuccess, onCancel or onError.
        MainActivity.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        auth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth
                    .getCurrentUser();

                if (user != null) {

                    Log.d("LoginFragment", "onAuthStateChanged: signed in, user id: " + user.getUid());

                } else {
                    Log.d("LoginFragment", "onAuthStateChanged: signed out");
                }
            }
        };
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(l());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.introViewPager);
        viewPager.setAdapter(tabsPagerAdapter);

        // Keeps three pages on each side of the current one alive, so intro pages are not rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(3);

        // info_button is found in the activity's layout, not the fragment view, so the activity
        // must provide it before this runs.
        getActivity().findViewById(R.id.info_button).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.info_why));
                builder.setIcon(R.mipmap.ic_launcher);
                // With no buttons, cancelling is the only way to close this dialog.
                builder.setCancelable(true);
                builder.setMessage(getResources().getString(R.string.info_dialog));
                builder.show();

            }
        });

        loginButton = (LoginButton)view.findViewById(R.id.login_button);
        loginButton.registerCallback(MainActivity.callbackManager,
                new FacebookCallback<LoginResult>() {
                    // Login succeeded
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Replaces the whole activity content with the main layout before the
                        // event is posted and before the Firebase sign-in starts.
                        getActivity().setContentView(R.layout.activity_main);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent());

                        signInWithFacebook(loginResult.getAccessToken());
                    }

                    // Login cancelled
                    @Override
                    public void onCancel() {
                    }

                    // Login failed
                    @Override
                    public void onError(FacebookException error) {
                        // Only errors show a message; a cancelled login leaves the screen as it
                        // is.
                        Toast.makeText(getContext(), "error : " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loginButton is assigned in onViewCreated and must be set by now. The user_likes
        // permission backs the me/likes request in LikedPagesFragment.
        loginButton.setReadPermissions("user_likes");
        // Login results come back through this fragment, where onActivityResult forwards them
        // to the callback manager.
        loginButton.setFragment(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // authListener is created in onCreate; the check guards against removal before that ran.
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }
}
