// Stand-in for the Facebook SDK's AccessToken (sign-in service; a plain stand-in). The current
// token is kept in the application's SharedPreferences file "com.facebook.AccessToken" (keys
// "token", "user_id", "permissions" as a string set), so a later start with a saved token finds
// it. The application is found through android.app.ActivityThread.currentApplication().
package com.facebook;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    /** The SharedPreferences file holding the current token. */
    private static final String PREFS = "com.facebook.AccessToken";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user_id";
    private static final String KEY_PERMISSIONS = "permissions";

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    private AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    /** getCurrentAccessToken: the saved token, or null when nobody is logged in. */
    public static AccessToken a() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return null;
        }
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null || token.isEmpty()) {
            return null;
        }
        Set<String> perms = prefs.getStringSet(KEY_PERMISSIONS, Collections.<String>emptySet());
        return new AccessToken(token, prefs.getString(KEY_USER, ""), perms);
    }

    /** getToken. */
    public String b() {
        return token;
    }

    /** getPermissions (granted). */
    public Set<String> d() {
        return permissions;
    }

    /** getUserId. */
    public String i() {
        return userId;
    }

    /**
     * Makes a token current and saves it (used by the login stand-in and by the tests).
     */
    public static void setCurrent(String token, String userId, Collection<String> permissions) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit()
                    .putString(KEY_TOKEN, token)
                    .putString(KEY_USER, userId)
                    .putStringSet(KEY_PERMISSIONS, new LinkedHashSet<>(permissions))
                    .commit();
        }
    }

    private static Application application() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        Application app = application();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
