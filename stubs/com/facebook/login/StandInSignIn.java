// Part of the Facebook login stand-in (no counterpart in the real SDK): signs in the user of the
// Graph API stand-in's data, the class-path resource /standin/graph/graph-data.json, whose "users"
// array holds {"id","name","token","permissions":[...]}; the user is the one whose "id" equals the
// system property standin.user, else the first user.
package com.facebook.login;

import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;

import java.io.IOException;
import java.io.InputStream;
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
    static final int PERMISSION_REQUEST_CODE = 64207;
    /** Extra of a login result intent holding an error message. */
    public static final String EXTRA_ERROR = "com.facebook.standin.LOGIN_ERROR";
    private static final String DATA_RESOURCE = "/standin/graph/graph-data.json";

    private StandInSignIn() {
    }

    /**
     * Makes the user's token current with these extra permissions besides the user's own. Returns
     * the login result intent: empty on success, with EXTRA_ERROR when the data cannot be read.
     */
    public static Intent signIn(Collection<String> permissions) {
        Intent result = new Intent();
        try (InputStream in = StandInSignIn.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IOException(DATA_RESOURCE + " is not on the class path");
            }
            JSONArray users = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("users");
            JSONObject user = users.getJSONObject(0);
            String wanted = System.getProperty("standin.user");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).optString("id").equals(wanted)) {
                    user = users.getJSONObject(i);
                    break;
                }
            }
            Set<String> granted = new LinkedHashSet<>(permissions);
            JSONArray own = user.optJSONArray("permissions");
            for (int i = 0; own != null && i < own.length(); i++) {
                granted.add(own.getString(i));
            }
            AccessToken.setCurrent(user.getString("token"), user.getString("id"), granted);
        } catch (IOException | JSONException e) {
            Log.e("StandInSignIn", "Login failed", e);
            result.putExtra(EXTRA_ERROR, "Login failed: " + e.getMessage());
        }
        return result;
    }
}
