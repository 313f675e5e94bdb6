/*
 * A draggable floating icon shown in its own window through WindowManager. mTouchListener moves
 * the window with the finger and, on release, snaps it to the nearest screen edge. Because it
 * returns false, the same events reach onTouchEvent and MyGestureListener, which shows the press
 * and toggles the menu through Dorrevik on a tap. A touch or a blink makes the icon opaque, and
 * mHandler fades it back a set time after a release or the end of a blink. A receiver rescales the
 * position when the orientation turns and must be removed with unregisterReceiver.
 */
package com.dorrevik.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrevik.Dorrevik;
import com.dorrevik.util.Util;

public class MyFloatView extends ImageView {
	private static final String TAG = MyFloatView.class.getSimpleName();
	private static final String KEY_FLOATING_BUTTON_X = "key_floating_button_x";
	private static final String KEY_FLOATING_BUTTON_Y = "key_floating_button_y";
	/**恢复透明度图片不透明的持续时间*/
	private static final int CHECK_INTERVAL = 5000;
	/**透明度定时器标识*/
	private static final int MSG_START_TIMING = 0;
	private Context mContext;
	private  Dorrevik mDorrevik;
	private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
	private GestureDetector gestureDetector;
	/**记录是否处于被点击激活状态*/
    private boolean isActivated;
    private Message mMessage;
    /**记录屏幕方向*/
    private int screenOrientation  = Configuration.ORIENTATION_UNDEFINED;
    /** 记录是否处于闪烁状态 */
	private boolean isBlinking;
	/**
	 * Last raw touch position, with y shifted up by the status bar height so it matches window
	 * coordinates. It is set on every touch event and read by both position updates.
	 */
	private float x;
    private float y;
    /**
     * Touch point inside the view at ACTION_DOWN. It is subtracted from the raw position so the
     * view keeps the same offset under the finger while dragging.
     */
    private float mTouchX;
    private float mTouchY;
	
	public MyFloatView(Context context, Dorrevik dorrevik) {
		super(context);
		mContext = context;
		mDorrevik = dorrevik;
		init();
	}

	private void init() {
		// The object from MyApplication.getMywmParams is modified in place by every position change
		// here.
		wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = MyApplication.getMywmParams();
        
        setImageResource(Util.getDrawableId(getContext(), "dcn_floating_icon_normal"));
        
        gestureDetector = new GestureDetector(new MyGestureListener(this));
        setOnTouchListener(mTouchListener);
        
        // ImageView alpha runs from 0 to 255, so the icon starts partly transparent until it is
        // touched.
        setAlpha(100);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
		// The registration stays active until unregisterReceiver is called.
		mContext.registerReceiver(mReceiver, filter);
	}
	/**
	 * Every event that reaches the view goes to the gesture detector, and the detector's result
	 * becomes this view's return value.
	 */
	@Override
		public boolean onTouchEvent(MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
	    }
	/**
	 * 随手指移动的悬浮按钮
	 */
	private View.OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
				// The top of the visible display frame is taken as the status bar height, so that
				// raw screen y can be turned into window y.
				Rect frame = new Rect();
				getWindowVisibleDisplayFrame(frame);
				int statusBarHeight = frame.top;
				x = event.getRawX();
		        y = event.getRawY() - statusBarHeight;
		        
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 获取相对View的坐标，即以此View左上角为原点
					mTouchX =  event.getX();
					mTouchY =  event.getY();
					break;
				case MotionEvent.ACTION_UP:
					updateFinalPosition();
					// Cleared once updateFinalPosition has used them.
					mTouchX = mTouchY = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					updateViewPosition();
					break;
				default:
					break;
			}
			// Returning false lets the framework go on to onTouchEvent, so the gesture detector
			// also sees every event.
			return false;  
		}
	}; 
	
	  /**
     * 进入激活状态，图片不透明
     * 
     */
	public void startTiming() {
	     	// Marks the icon as in use, so a fade message that is already queued leaves it opaque.
	     	isActivated = true;
	     	setAlpha(255);
	}
	/**
	 * 更新View位置
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchX);
		wmParams.y = (int) (y - mTouchY);
		wm.updateViewLayout(this, wmParams);  
	}
	/**
	 * 设置View显示最终为靠边悬浮
	 */
	private void updateFinalPosition() {
		/**保存当前屏幕方向*/
		screenOrientation = getScreenOrientation();
        int screen_width = wm.getDefaultDisplay().getWidth();
        int screen_height = wm.getDefaultDisplay().getHeight();
	
            // The four tests split the screen at its centre into quadrants, and in each quadrant
            // the icon snaps to whichever of the two nearer edges is closer. For example, on a
            // 1080x1920 screen a release at (200, 300) is top-left, and since 200 <= 300, x goes
            // to 0 while y stays at 300 minus the down offset.
            if (x <= screen_width / 2 && y <= screen_height / 2) {
                if (x <= y) {
                	wmParams.x = 0;
                	wmParams.y = (int)(y - mTouchY);
                } else {
                	wmParams.x = (int)(x - mTouchX);
                	wmParams.y = 0;
                }
            }
            if (x > screen_width / 2 && y <= screen_height / 2) {
                if (screen_width - x <= y) {
                    wmParams.x = screen_width;
					wmParams.y = (int)(y - mTouchY);
                } else {
                    wmParams.x = (int)(x - mTouchX);
					wmParams.y = 0;
                }
            }
            if (x <= screen_width / 2 && y > screen_height / 2) {
                if (x <= screen_height - y) {
                    wmParams.x = 0;
					wmParams.y = (int)(y - mTouchY);
                } else {
                    wmParams.x = (int)(x - mTouchX);
					wmParams.y = screen_height;
                }
            }
            if (x > screen_width / 2 && y > screen_height / 2) {
                if (screen_width - x <= screen_height - y) {
                    wmParams.x = screen_width;
					wmParams.y = (int)(y - mTouchY);
                } else {
                    wmParams.x =(int)( x - mTouchX);
					wmParams.y = screen_height;
            	}
        	}
        // Puts back the normal icon in place of the pressed image set on down.
        setImageResource(Util.getDrawableId(getContext(), "dcn_floating_icon_normal"));
        // The window is updated only while Dorrevik reports the button as shown. Otherwise the new
        // position stays in the shared wmParams for later use.
        if(mDorrevik.isShowingFloatingButton()){
        	wm.updateViewLayout(this, wmParams);
        }
        // Schedule the fade in 5000 ms, in place of one an earlier release queued. If the icon is
        // touched again first, startTiming sets isActivated, so the queued message leaves the alpha alone.
        isActivated = false;
		mHandler.removeMessages(MSG_START_TIMING);
		mMessage = new Message();
		mMessage.what = MSG_START_TIMING;
		mHandler.sendMessageDelayed(mMessage,CHECK_INTERVAL);	
	}

	private Handler mHandler = new Handler() {
		// Runs CHECK_INTERVAL after a release or the end of a blink. Unless startTiming has set
		// isActivated since then, it returns the icon to alpha 100.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_TIMING:	
				if(!isActivated){
					setAlpha(100);		
				}
				// Releases and endBlink replace the queued message, so at most one is queued.
				this.removeMessages(MSG_START_TIMING);	
			}
		}
	};
	

	
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only when the orientation differs from the one last stored, so configuration
            // broadcasts without a rotation leave the position alone.
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED) && getScreenOrientation() != screenOrientation) {
            	if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    int screen_width = wm.getDefaultDisplay().getWidth();
                   int screen_height = wm.getDefaultDisplay().getHeight();
                   // x is scaled by width/height and y by height/width of the display as it is
                   // now, with integer division truncating. For example, after turning from
                   // 1080x1920 to 1920x1080, x = 540 becomes 540*1920/1080 = 960 and y = 960
                   // becomes 960*1080/1920 = 540.
                   int x =  wmParams.x * screen_width / screen_height;
                   int y =  wmParams.y  * screen_height / screen_width;
                   /**保存横屏的坐标*/
                   wmParams.x = x;
                   wmParams.y = y;
               } else {
                   int screen_width = wm.getDefaultDisplay().getWidth();
                   int screen_height = wm.getDefaultDisplay().getHeight();
                   int x =  wmParams.x * screen_width / screen_height;
                   int y =  wmParams.y  * screen_height / screen_width;
                   /**保存换算后的坐标*/
                   wmParams.x = x;
                   wmParams.y = y;
               }
            	if(mDorrevik.isShowingFloatingButton()){
            		
            		wm.updateViewLayout(MyFloatView.this, wmParams);
            	}
            	/**保存当前屏幕方向*/
            	screenOrientation = getScreenOrientation();
            }
        }
        
    };
    
   /**
    * Undoes the registration made in init. Context.unregisterReceiver throws for a receiver that
    * is not registered, so calling this twice fails.
    */
   public void unregisterReceiver(){
	   mContext.unregisterReceiver(mReceiver);
   }
	

	public void showFloatingMenu(){
		mDorrevik.showFloatingMenu();
	}
	public void hideFloatingMenu(){
		mDorrevik.hideFloatingMenu();
	}
	public boolean isShowingFloatingMenu() {
		// MyGestureListener reads this to decide whether a tap shows or hides the menu.
		return mDorrevik.isShowingFloatingMenu;
	}

    /**
     * 开始闪烁
     * 
     */
    public void startBlink() {
    	// Ignored while a blink is running, so overlapping calls cannot stack animations or end
    	// callbacks.
    	if (isBlinking)
    		return;
    	
    	isBlinking = true;
    	final int BLINK_COUNT = 10;
    	AnimationDrawable animationDrawable = new AnimationDrawable();
    	// Ten normal/blink pairs plus a closing normal frame make 21 frames of 100 ms each, so the
    	// duration summed below is 2100 ms.
    	for(int i = 0; i < BLINK_COUNT; i++) {
    		animationDrawable.addFrame(getResources().getDrawable(Util.getDrawableId(mContext, "dcn_floating_icon_normal")), 100);
    		animationDrawable.addFrame(getResources().getDrawable(Util.getDrawableId(mContext, "dcn_floating_icon_blink")), 100);
    	}
    	animationDrawable.addFrame(getResources().getDrawable(Util.getDrawableId(mContext, "dcn_floating_icon_normal")), 100);
    	// One-shot, so the animation stops on its last frame, which is the normal icon.
    	animationDrawable.setOneShot(true);
    	setImageDrawable(animationDrawable);
    	animationDrawable.start();
    	
    	// Keeps the icon opaque for the whole blink.
    	startTiming();
    	
    	int duration = 0;
    	for(int i = 0, size = animationDrawable.getNumberOfFrames(); i < size; i++)
        	duration += animationDrawable.getDuration(i);
    	// endBlink is posted for when the last frame has shown. It clears isBlinking so a later
    	// startBlink can run.
    	Handler handler = new Handler();
		  handler.postDelayed(new Runnable() { 
		   @Override 
		   public void run() { 
			   endBlink();
		   } 
		  }, duration); 
    }
    
    /**
     * 停止闪烁
     * 
     */
    public void endBlink() {
    	// Clears both flags and queues the fade the same way a release does, replacing any fade
    	// that is already queued.
    	isBlinking = false;
    	isActivated = false;
    	mHandler.removeMessages(MSG_START_TIMING);
    	mMessage = new Message();
    	mMessage.what = MSG_START_TIMING;
    	mHandler.sendMessageDelayed(mMessage, CHECK_INTERVAL);
    }

    /**
     * Returns landscape or portrait as found, and any other orientation value as
     * ORIENTATION_UNDEFINED.
     */
    private int getScreenOrientation() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)            
            return Configuration.ORIENTATION_LANDSCAPE;
        else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)            
            return Configuration.ORIENTATION_PORTRAIT;
        return Configuration.ORIENTATION_UNDEFINED;
    }
    
	
}
