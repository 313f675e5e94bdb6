/*
 * Keeps one static test server for every test in the JVM and sets the SDK up against it. stop must
 * run after each test because the SDK's statics outlive the test. Answers arrive asynchronously,
 * so load and the UI tests drive Robolectric's main looper through waitUntil until a result shows
 * up. login builds on load: it creates an account on the server, logs it in and stores it as the
 * SDK's user. findAll and findText search view trees.
 */
package com.dorrevik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.data.ResModel;
import com.dorrevik.data.UriHelper;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Shared by the tests: the stand-in server, the SDK set up against it, a logged-in user, waiting on
 * the main looper and finding views.
 */
public final class TestSupport {
    /**
     * Null until startServer first runs and never reset afterwards, so every later test reuses
     * this server along with the accounts already added to it.
     */
    public static StandInServer server;

    /**
     * Points the SDK at the stand-in server and sets the SDK up. One server serves all tests: the
     * charge dialogs read dorrevik.api once, when their class loads, so tests use their own names.
     */
    public static Dorrevik start(Context context) {
        startServer();
        return Dorrevik.getInstance(context, "m1", "a1", "1", "appkey");
    }

    /** The shared stand-in server, started on first use, with dorrevik.api pointing at it. */
    public static StandInServer startServer() {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("dorrevik.api", server.base());
        }
        return server;
    }

    /** Releases the SDK: its statics outlive a test. */
    public static void stop(Context context) {
        // Empty arguments return the current instance unchanged, as DorrevikTest shows, so this
        // destroys whatever start set up.
        Dorrevik.getInstance(context, "", "", "", "").destroy();
    }

    /** Runs the main looper, its clock moving on (animations end), until the condition holds, failing after 30 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass moves the main looper's clock on by 50 ms and runs the work posted to it.
            // The real sleep below gives background request threads time to move forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The 30 s deadline is measured in wall-clock time, not on the looper's clock.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sends one request through ResModel and returns its result, or the failure it gave. */
    public static Object load(Uri uri) {
        // A one-element array lets the anonymous callback store a result that this method can read
        // afterwards.
        final Object[] out = new Object[1];
        new ResModel(uri, false, new DataCallback<ResTO>() {
            @Override
            public void onSuccess(ResTO data) {
                // A success delivered off the main thread stores a string instead of the data, so
                // the caller's cast to the expected type fails.
                out[0] = Looper.myLooper() == Looper.getMainLooper() ? data : "off main thread";
            }

            @Override
            public void onFailure(Throwable err) {
                out[0] = err;
            }
        }).load();
        // If a callback delivered null, this wait could only end by timing out.
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    /** Makes an account on the server, logs it in and keeps it as the SDK's logged-in user. */
    public static UserTO login(Context context, String name, String password) {
        server.addUser(name, password);
        UserTO user = (UserTO) load(UriHelper.getLoginUri(name, password));
        // The saved user carries the password passed in here.
        user.password = password;
        Util.saveUser(context, user);
        return user;
    }

    /** All views under root of the given type, in tree order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Preorder: the root is checked before its children, so an outer match comes before any
        // inner one.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first shown TextView (or Button) under root with exactly this text. */
    public static TextView findText(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        // Reached only when nothing matched. assertNotNull on null always fails with this message,
        // so the return below never runs.
        assertNotNull("no view shows " + text, null);
        return null;
    }
}
