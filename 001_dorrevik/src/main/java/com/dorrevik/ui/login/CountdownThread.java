/*
 * Waits until 3000 ms have passed since the owner's lastTime, polling every 500 ms, then runs
 * CountdownTimeoutTask on the UI thread and resets the code button. Since lastTime is reread on
 * each poll, moving it forward extends the wait; cancel stops the thread within one poll.
 */
package com.dorrevik.ui.login;

final class CountdownThread extends Thread {
    private volatile boolean running = true;

    private CountdownThread(AccountLoginPage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // wait until 3 seconds have passed since the owner's last time stamp
        while (running
                && System.currentTimeMillis() - owner.lastTime < 3000) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A cancelled thread skips the timeout task, because cancel has already reset the button.
        if (running) {
            owner.activity.runOnUiThread(new CountdownTimeoutTask(this));
            owner.resetCodeButton();
        }
    }

    final AccountLoginPage owner;

    public void cancel() {
        owner.resetCodeButton();
        running = false;
    }

    CountdownThread(AccountLoginPage owner, byte ignored) {
        this(owner);
    }
}
