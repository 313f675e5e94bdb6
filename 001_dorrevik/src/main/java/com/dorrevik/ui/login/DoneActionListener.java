/*
 * Listens for editor actions on AccountLoginPage and reacts only to IME_ACTION_DONE; every other
 * action returns false so the view's default handling still runs.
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
final class DoneActionListener implements OnEditorActionListener {
    final AccountLoginPage page;

    DoneActionListener(AccountLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
 
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            
            page.submitLogin();
            // Returning true marks the done action as handled, so the editor does not also apply
            // its own done behaviour after the submit.
            return true;
        }
        return false;
    }
}
