/*
 * Hands out one lazily created WindowManager.LayoutParams, kept in a static field, so every caller
 * shares and changes the same object for the floating button. The window type depends on the API
 * level, and gravity LEFT|TOP makes x and y offsets from the top-left corner of the screen.
 */
package com.dorrevik.floating;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Keeps the floating button's window parameters for the life of the process, so the button comes
 * back where it was left. MyFloatView moves it by changing them in place.
 */
public class MyApplication {
	private static WindowManager.LayoutParams mWmParams;

	public static WindowManager.LayoutParams getMywmParams() {
		if (mWmParams == null) {
			// An overlay over the game that takes no key focus and lets touches outside it through.
			mWmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.RGBA_8888);
			mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
		}
		return mWmParams;
	}
}
