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
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    private AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    /** The saved token, or null when nobody is logged in. */
    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        String token = prefs == null ? null : prefs.getString("token", null);
        if (token == null || token.isEmpty()) {
            return null;
        }
        return new AccessToken(token, prefs.getString("user_id", ""),
                prefs.getStringSet("permissions", Collections.<String>emptySet()));
    }

    public String getToken() {
        return token;
    }

    /** The granted permissions. */
    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    /** Makes a token current and saves it (used by the login stand-in and by the tests). */
    public static void setCurrent(String token, String userId, Collection<String> permissions) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit()
                    .putString("token", token)
                    .putString("user_id", userId)
                    .putStringSet("permissions", new LinkedHashSet<>(permissions))
                    .commit();
        }
    }

    private static SharedPreferences prefs() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null
                    : app.getSharedPreferences("com.facebook.AccessToken", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
