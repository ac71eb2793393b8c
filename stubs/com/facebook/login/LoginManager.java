// Stand-in for the Facebook SDK's LoginManager (sign-in service; a plain stand-in).
// b(activity, permissions) grants the permissions to the current token (saved) and reports back
// through the activity's onActivityResult on the main looper, as the real login activity does.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.j;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    /** getInstance. */
    public static LoginManager a() {
        return INSTANCE;
    }

    /**
     * logInWithPublishPermissions: the current user (or, with nobody logged in, the stand-in
     * user) gets these permissions; the activity then receives (64207, RESULT_OK, data) in
     * onActivityResult, or RESULT_CANCELED with an error extra when login is impossible.
     */
    public void b(final Activity activity, Collection<String> permissions) {
        int resultCode;
        String error = null;
        try {
            AccessToken current = AccessToken.a();
            if (current == null) {
                StandInSignIn.signIn(permissions);
            } else {
                Set<String> granted = new LinkedHashSet<>(current.d());
                granted.addAll(permissions);
                AccessToken.setCurrent(current.b(), current.i(), granted);
            }
            resultCode = Activity.RESULT_OK;
        } catch (j e) {
            Log.e("LoginManager", e.getMessage());
            error = e.getMessage();
            resultCode = Activity.RESULT_CANCELED;
        }
        final int code = resultCode;
        final Intent data = StandInSignIn.resultIntent(error);
        StandInSignIn.onMain(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    StandInSignIn.invokeResult(activity, "onActivityResult",
                            StandInSignIn.PERMISSION_REQUEST_CODE, code, data);
                }
            }
        });
    }
}
