/*
 * Gesture callbacks for MyFloatView, fed from its onTouchEvent. A press shows the pressed icon and
 * makes the view opaque, a tap brings back the normal icon, and a confirmed single tap toggles the
 * floating menu.
 */
package com.dorrevik.floating;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorrevik.util.Util;

/**
 * 悬浮按钮点击监听类
 *
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private MyFloatView mView = null;
	public MyGestureListener(MyFloatView view) {
		mView = view;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mView.setImageResource(Util.getDrawableId(mView.getContext(), "dcn_floating_icon_pressed"));
			/**点击后重新记录时间开始计时，避免激活时也开始计时*/
			mView.startTiming();
			break;
		}
		return super.onDown(e);
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
			 mView.setImageResource(Util.getDrawableId(mView.getContext(), "dcn_floating_icon_normal"));
			break;
		}
		return super.onSingleTapUp(e);
	}
	/**
	 * 
	 * 当菜单处于显示状态，单击一次菜单隐藏；当菜单处于隐藏状态，单击一次菜单显示
     */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// onSingleTapConfirmed fires only once the detector has ruled out a double tap, so the
		// menu toggles once per tap.
		if(!mView.isShowingFloatingMenu()){
			mView.showFloatingMenu();
		}else{
			mView.hideFloatingMenu();
		}
		return false;
	}

}
