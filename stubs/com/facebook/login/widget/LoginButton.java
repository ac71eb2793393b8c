// Stand-in for the Facebook SDK's LoginButton (sign-in service; a plain stand-in): a Button
// showing "Log in". A click signs in the stand-in user (see com.facebook.login.StandInSignIn),
// making that user's token current with the read permissions asked for plus the user's own, and
// delivers the result as the real flow does: as an activity result (64206, RESULT_OK, data) to
// the fragment set with setFragment (its onActivityResult), which hands it to the
// CallbackManager, which calls the callback registered with registerCallback.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.StandInSignIn;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Arrays.asList();
    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /** Login results for this button reach callback. */
    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(StandInSignIn.LOGIN_REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public boolean onResult(int resultCode, Intent data) {
                String error = data.getStringExtra(StandInSignIn.EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                }
                return true;
            }
        });
    }

    /** Asked for at login. */
    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    /** Login results go to this fragment's onActivityResult. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private void logIn() {
        final Intent data = StandInSignIn.signIn(readPermissions);
        final int code = data.hasExtra(StandInSignIn.EXTRA_ERROR)
                ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        final Fragment target = fragment;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onActivityResult(StandInSignIn.LOGIN_REQUEST_CODE, code, data);
            }
        });
    }
}
