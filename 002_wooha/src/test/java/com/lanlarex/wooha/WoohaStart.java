/*
 * Smoke run that boots the game activity under Robolectric against a local server, calls the
 * game's login entry point and prints the screen instead of asserting. Nothing is checked beyond
 * getting through without an exception. The printout names the activity's content view, then the
 * latest dialog and whether it shows, then every visible text and input field in it.
 */
package com.lanlarex.wooha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * The start (README): the game's activity in its host, Robolectric, against the stand-in server. It
 * does what the engine does first, login2Dorrevik, and prints what is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WoohaStart {

    @Test
    public void start() {
        StandInServer server = StandInServer.start();
        // Set before the activity is built so anything reading dorrevik.api during create already
        // sees this server.
        System.setProperty("dorrevik.api", server.base());
        wooha game = Robolectric.buildActivity(wooha.class).create().start().resume().get();
        // The first child of the content frame is the view the activity set as its content.
        System.out.println("content: " + ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
        wooha.login2Dorrevik();
        // Drains posted work so the login dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? ", showing" : ""));
        print(dialog.getWindow().getDecorView(), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped with its whole subtree; the indent never grows, so the
        // listing is flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            // Input fields print as hint in brackets followed by the typed text.
            System.out.println(indent + "[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
