package com.galvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.galvinor.services.GraphApiClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.graph.GraphStandIn;

/**
 * What the tests share: the Graph stand-in, running the main looper while the app's network
 * callbacks arrive from other threads, failing chosen requests, and ending what a test started
 * before the next one runs.
 */
public abstract class TestSupport {

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    public static void startGraph() {
        GraphStandIn.start();
    }

    @Before
    public void graphUp() {
        startGraph();
    }

    /**
     * Lets this test's requests come back while its token is still there, then destroys the
     * activities it started, so none of them answers a later test's events.
     */
    @After
    public void endStarted() {
        settleFor(500);
        for (ActivityController<?> controller : STARTED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        if (realClient != null) {
            useClient(realClient);
            realClient = null;
        }
    }

    private static AsyncHttpClient realClient;

    /** Has GraphApiClient's one HTTP client be client until the test ends. */
    public static void useClient(AsyncHttpClient client) {
        try {
            Field f = GraphApiClient.class.getDeclaredField("client");
            f.setAccessible(true);
            if (realClient == null) realClient = (AsyncHttpClient) f.get(GraphApiClient.getInstance());
            f.set(GraphApiClient.getInstance(), client);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lists the app's Graph GETs from now until the test ends. Those whose url ends with match
     * fail with reply as their JSON body (none when null, as on a timeout); the others go on to
     * the Graph stand-in.
     */
    public static List<String> requests(String match, String reply) {
        List<String> urls = new ArrayList<>();
        useClient(new AsyncHttpClient() {
            @Override
            public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
                urls.add(url);
                if (!url.endsWith(match)) {
                    return realClient.get(url, params, handler);
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        ((JsonHttpResponseHandler) handler).onFailure(reply == null ? 0 : 400, null, new IOException(), reply == null ? null : new JSONObject(reply));
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                }, 50);
                return null;
            }
        });
        return urls;
    }

    /** Keeps the started activity for endStarted. */
    public static <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        STARTED.add(controller);
        return controller;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return started(Robolectric.buildActivity(type, intent).setup()).get();
    }

    /**
     * Runs the main looper until the condition holds, failing after 20 s. The looper's clock goes
     * on with the real one, so delayed work (image batches, snackbars, the search pause) runs.
     */
    public static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            step();
        }
    }

    /** Runs the main looper for the given time, so requests in flight come back. */
    public static void settleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
