/*
 * Runs on the worker thread that LoginCallback starts: it closes the matching dialog, clears the
 * static loggingIn flag and posts LoginCallbackTask to the UI thread with the response, username
 * and skipCheck.
 */
package com.dorrevik.ui.login;

import com.dorrevik.to.ResTO;

final class LoginTask implements Runnable {
    private static LoginCallback getCallback(LoginTask task) {
        return task.callback;
    }

    final LoginCallback callback;
    private final boolean isAutoLogin;
    private final ResTO response;
    private final String username;
    private final boolean skipCheck;

    LoginTask(LoginCallback callback, boolean isAutoLogin, ResTO response, String username, boolean skipCheck) {
        this.callback = callback;
        this.isAutoLogin = isAutoLogin;
        this.response = response;
        this.username = username;
        this.skipCheck = skipCheck;
    }

    @Override
    public void run() {
        if (this.isAutoLogin) {
            // For auto-login, a false result from dismissWaitingDialog ends the task: no UI task
            // is posted and loggingIn stays as it was.
            if (!this.callback.layout.dismissWaitingDialog()) {
                return;
            }
        } else {
            this.callback.layout.dismissTipDialog();
        }
        LoginLayout.loggingIn = false;
        this.callback.layout.activity.runOnUiThread(new LoginCallbackTask(this,
                this.response, this.username, this.skipCheck));
    }
}
