/*
 * Never handles a login result on the calling thread: each success goes to a new thread running
 * LoginTask, and each failure to a new thread running ErrorPostTask. skipCheck is always false,
 * because the only constructor sets it so.
 */
package com.dorrevik.ui.login;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;

/**
 * Callback for login requests; handles the result on a worker thread.
 */
final class LoginCallback implements DataCallback {
    final LoginLayout layout;
    private final boolean isAutoLogin;
    private final String username;
    private final boolean skipCheck;

    LoginCallback(LoginLayout layout, boolean isAutoLogin, String username) {
        this.layout = layout;
        this.isAutoLogin = isAutoLogin;
        this.username = username;
        this.skipCheck = false;
    }

    private void processResult(ResTO response) {
        new Thread(new LoginTask(this, isAutoLogin, response, username, skipCheck)).start();
    }

    @Override
    public void onFailure(Throwable error) {
        new Thread(new ErrorPostTask(this, isAutoLogin, error)).start();
    }

    @Override
    public void onSuccess(Object result) {
        // A result that is not a ResTO throws here, before any thread starts.
        ResTO response = (ResTO) result;
        new Thread(new LoginTask(this, isAutoLogin, response, username, skipCheck))
                .start();
    }
}
