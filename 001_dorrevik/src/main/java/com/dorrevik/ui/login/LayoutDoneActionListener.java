/*
 * Handles the done action the same way as DoneActionListener, but for LoginLayout, whose submit is
 * the static LoginLayout.submitLogin taking the layout; non-done actions return false and fall
 * through to default handling.
 */
package com.dorrevik.ui.login;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Hides the keyboard and submits the login on the IME done action.
 */
final class LayoutDoneActionListener implements OnEditorActionListener {
    final LoginLayout layout;

    LayoutDoneActionListener(LoginLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            LoginLayout.submitLogin(layout);

            // Consuming the event stops the editor's own done behaviour from running after the
            // submit.
            return true;
        }
        return false;
    }
}
