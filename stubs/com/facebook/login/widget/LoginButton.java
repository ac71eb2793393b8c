// Stand-in for the Facebook SDK's LoginButton (sign-in service; a plain stand-in): a Button
// showing "Log in". A click signs in the stand-in user (see com.facebook.login.StandInSignIn:
// resource /standin/graph/graph-data.json, system property standin.user), makes that user's token
// current with the read permissions asked for plus the user's own, and delivers the result as the
// real flow does: as an activity result (64206, RESULT_OK, data) to the fragment set with
// setFragment (its a(int,int,Intent) bridge), else to the activity's onActivityResult; the
// CallbackManager then calls the callback registered with a(CallbackManager, h).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.h;
import com.facebook.j;
import com.facebook.login.g;
import com.facebook.login.StandInSignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private final List<String> readPermissions = new ArrayList<>();
    private Object fragment;
    private CallbackManager callbackManager;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setText("Log in");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /** registerCallback: login results for this button reach callback. */
    public void a(CallbackManager manager, final h<g> callback) {
        this.callbackManager = manager;
        manager.registerCallback(StandInSignIn.LOGIN_REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public boolean onResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(StandInSignIn.EXTRA_ERROR);
                AccessToken token = AccessToken.a();
                if (error != null) {
                    callback.a(new j(error));
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    callback.a(new g(token));
                } else {
                    callback.a();
                }
                return true;
            }
        });
    }

    /** setReadPermissions: asked for at login. */
    public void setReadPermissions(String... permissions) {
        readPermissions.clear();
        readPermissions.addAll(Arrays.asList(permissions));
    }

    /** setFragment: login results go to this fragment's activity-result bridge. */
    public void setFragment(android.support.v4.app.Fragment fragment) {
        this.fragment = fragment;
    }

    private void logIn() {
        String error = null;
        int resultCode = Activity.RESULT_OK;
        try {
            StandInSignIn.signIn(readPermissions);
        } catch (j e) {
            Log.e("LoginButton", e.getMessage());
            error = e.getMessage();
            resultCode = Activity.RESULT_CANCELED;
        }
        final int code = resultCode;
        final Intent data = StandInSignIn.resultIntent(error);
        final Object target = fragment;
        final Activity activity = StandInSignIn.activityOf(getContext());
        final CallbackManager manager = callbackManager;
        StandInSignIn.onMain(new Runnable() {
            @Override
            public void run() {
                int rc = StandInSignIn.LOGIN_REQUEST_CODE;
                if (target != null && StandInSignIn.invokeResult(target, "a", rc, code, data)) {
                    return;
                }
                if (activity != null
                        && StandInSignIn.invokeResult(activity, "onActivityResult", rc, code, data)) {
                    return;
                }
                if (manager != null) {
                    manager.a(rc, code, data);
                }
            }
        });
    }
}
