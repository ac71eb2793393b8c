// Stand-in for the Facebook SDK's LoginManager (sign-in service; a plain stand-in).
// logInWithPublishPermissions grants the permissions to the current token (saved) and reports
// back through the activity's onActivityResult on the main looper, as the real login activity
// does.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The current user (or, with nobody logged in, the stand-in
     * user) gets these permissions; the activity then receives (64207, RESULT_OK, data) in
     * onActivityResult, or RESULT_CANCELED with an error extra when login is impossible.
     */
    public void logInWithPublishPermissions(final Activity activity, Collection<String> permissions) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        final Intent data;
        if (current == null) {
            data = StandInSignIn.signIn(permissions);
        } else {
            Set<String> granted = new LinkedHashSet<>(current.getPermissions());
            granted.addAll(permissions);
            AccessToken.setCurrent(current.getToken(), current.getUserId(), granted);
            data = new Intent();
        }
        final int code = data.hasExtra(StandInSignIn.EXTRA_ERROR)
                ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    // onActivityResult is protected in Activity.
                    Method m = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, StandInSignIn.PERMISSION_REQUEST_CODE, code, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
