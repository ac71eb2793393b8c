// Part of the Facebook login stand-in (no counterpart in the real SDK): signs in the user named by
// the setting shared with the Graph API stand-in, and carries login results as activity results.
// Users come from the class-path resource /standin/graph/graph-data.json, a JSON object whose
// "users" array holds {"id","name","token","permissions":[...]}; the user is the one whose "id"
// equals the system property standin.user, else the first user.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInSignIn {
    /** Request code of login results (the real SDK's login request code). */
    public static final int LOGIN_REQUEST_CODE = 64206;
    /**
     * Request code of LoginManager's results. It differs from LOGIN_REQUEST_CODE so that a
     * permission request forwarded to a CallbackManager does not run the LoginButton's callback
     * (a second "logged in") again.
     */
    public static final int PERMISSION_REQUEST_CODE = 64207;
    /** Extra of a login result intent holding an error message. */
    public static final String EXTRA_ERROR = "com.facebook.standin.LOGIN_ERROR";
    /** Class-path resource shared with the Graph API stand-in. */
    private static final String DATA_RESOURCE = "/standin/graph/graph-data.json";
    /** System property naming the user (by id) who logs in. */
    private static final String USER_PROPERTY = "standin.user";

    private StandInSignIn() {
    }

    /** Reads the data file and makes its user's token current with these extra permissions. */
    public static void signIn(Collection<String> permissions) throws j {
        JSONObject user = user();
        try {
            Set<String> granted = new LinkedHashSet<>(permissions);
            JSONArray own = user.optJSONArray("permissions");
            if (own != null) {
                for (int i = 0; i < own.length(); i++) {
                    granted.add(own.getString(i));
                }
            }
            AccessToken.setCurrent(user.getString("token"), user.getString("id"), granted);
        } catch (JSONException e) {
            throw new j("Login failed: bad user entry in " + DATA_RESOURCE + ": " + e.getMessage(), e);
        }
    }

    private static JSONObject user() throws j {
        String text;
        try (InputStream in = StandInSignIn.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new j("Login failed: " + DATA_RESOURCE + " is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new j("Login failed: cannot read " + DATA_RESOURCE + ": " + e.getMessage(), e);
        }
        try {
            JSONArray users = new JSONObject(text).getJSONArray("users");
            if (users.length() == 0) {
                throw new j("Login failed: no users in " + DATA_RESOURCE);
            }
            String wanted = System.getProperty(USER_PROPERTY);
            if (wanted != null) {
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (wanted.equals(u.optString("id"))) {
                        return u;
                    }
                }
            }
            return users.getJSONObject(0);
        } catch (JSONException e) {
            throw new j("Login failed: cannot parse " + DATA_RESOURCE + ": " + e.getMessage(), e);
        }
    }

    /** The result intent: empty on success, with EXTRA_ERROR on failure. */
    public static Intent resultIntent(String error) {
        Intent data = new Intent();
        if (error != null) {
            data.putExtra(EXTRA_ERROR, error);
        }
        return data;
    }

    /** Runs on the main looper (later, as a real activity result arrives). */
    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Calls (int,int,Intent) method `name` of target, whatever its visibility. */
    public static boolean invokeResult(Object target, String name, int requestCode, int resultCode, Intent data) {
        Method m = find(target.getClass(), name);
        if (m == null) {
            return false;
        }
        try {
            m.setAccessible(true);
            m.invoke(target, requestCode, resultCode, data);
            return true;
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static Method find(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, int.class, int.class, Intent.class);
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        return null;
    }

    /** The activity a view's context belongs to, or null. */
    public static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
