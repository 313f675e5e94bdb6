/*
 * Background timer that polls every 500 ms until ERROR_HIDE_DELAY_MS has passed since the dialog's
 * latest errorShownAt, then posts a UiRunnable to the UI thread. cancel stops it without posting.
 */
package com.dorrevik.ui.payment;

final class ErrorHideThread extends Thread {
	private volatile boolean running = true;
	final SecurityQuestionDialog dialog;

	ErrorHideThread(SecurityQuestionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// errorShownAt is reread on every pass, so an error shown in the meantime extends the
		// wait.
		while (running
				&& System.currentTimeMillis() - dialog.errorShownAt < SecurityQuestionDialog.ERROR_HIDE_DELAY_MS) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (running) {
			dialog.activity.runOnUiThread(new UiRunnable(this));
			dialog.errorHideThread = null;
		}
	}

	public final void cancel() {
		dialog.errorHideThread = null;
		running = false;
	}
}
