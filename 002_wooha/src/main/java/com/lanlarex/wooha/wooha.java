/*
 * Android activity that hosts a Cocos2d-x game and exposes static methods through which the game's
 * native code drives a Dorrevik SDK login and payment flow. Each request resets volatile status
 * fields, posts the SDK dialog to the UI thread and returns at once. The SDK callbacks later fill
 * in the result and set a completion flag, which the caller reads through the getters that return
 * 1 or 0. Logout instead calls back into native code through on_down_joy_loginout. onCreate must
 * run first, because it stores the instance that every static helper uses and creates the SDK
 * object that the lifecycle methods resume, pause and destroy.
 */
package com.lanlarex.wooha;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class wooha extends Cocos2dxActivity{
    
	public static final String _dorrevik_login_url = "http://connect.d.cn/open/member/info/";
	public static final boolean _enable_down_joy = true;
    
    public static String g_stroge_path;
    
    /**
     * Loads the native library when the class loads, so the native methods below can be called as
     * early as onCreate.
     */
    static
    {
    	System.loadLibrary("game");
    }

    /**
     * Set in onCreate, and every static helper dereferences it, so calling a helper before
     * onCreate throws a NullPointerException.
     */
    static wooha _s_instance = null;
    public static Dorrevik _down_joy_ins = null;
    
    public static String merchantID = "YOUR_MERCHANT_ID"; // 平台商ID
    public static String dorrevik_app_id = "YOUR_APP_ID";// 游戏ID
    public static String serverseqNum = "1";// 服务器序号
    public static String dorrevik_key = "YOUR_APP_SECRET";// 应用密钥
    public static String dorrevik_pay_key = "YOUR_PAY_SECRET";// 支付密钥
    
    /**
     * SDK callbacks write these fields on the UI thread, and volatile makes those writes visible
     * to whatever thread calls the getters.
     */
    public static volatile boolean _login_complete = false;
    public static volatile boolean _login_success = false;
    
    public static volatile String _mid = null;
    
    public static volatile String _dorrevik_order = "";
    public static volatile boolean _dorrevik_pay_complete = false;
    public static volatile boolean _odwnjoy_pay_success = false;
    
    public static int getChannelIdx()
    {
    	return 4;
    }
    
    public static int isLoginDorrevikComplete()
    {
    	return _login_complete ? 1 : 0;
    }
    
    public static int isLoginDorrevikSuccess()
    {
    	return _login_success ? 1 : 0;
    }
    
    public static String getDorrevikAccount()
    {
    	return _mid;
    }

    public static int isBuyProductCompleteDorreVik()
    {
    	return _dorrevik_pay_complete ? 1 : 0;
    }
    
    public static int isBuyProductSuccessDorreVik()
    {
    	return _odwnjoy_pay_success ? 1 : 0;
    }
    
    public static String getOrderNoDorreVik()
    {
    	return _dorrevik_order;
    }

    public static void _init_dorrevik(Cocos2dxActivity act)
    {
		_down_joy_ins = Dorrevik.getInstance(act, merchantID, dorrevik_app_id, serverseqNum, dorrevik_key);
    }
    
    /**
     * Unlike login2Dorrevik, this has no null check, so _init_dorrevik must have run first.
     */
    public static void buyProductDorrevik(final String product, final String ext, final int money)
    {
		// The fields are reset before the dialog is posted, so a read right after this call sees
		// "not complete" instead of the previous purchase's result.
		_dorrevik_order = "";
		_dorrevik_pay_complete = false;
		_odwnjoy_pay_success = false;
    	_s_instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				_down_joy_ins.openPaymentDialog(_s_instance, money, product, ext, new CallbackListener() {
					@Override
					public void onPaymentSuccess(String orderNo) {
						_odwnjoy_pay_success = true;
						_dorrevik_order = orderNo;
						// The completion flag is written last, so a reader that sees it set also
						// sees the order number and success flag written before it.
						_dorrevik_pay_complete = true;
					}
					
					@Override
					public void onPaymentError(DorrevikError error, String orderNo) {
						// On error the order number passed in is not stored, and _dorrevik_order
						// keeps the empty value from the reset.
						_odwnjoy_pay_success = false;
						_dorrevik_pay_complete = true;
					}
				});
			}
		});
    }
    
    
    public static void login2Dorrevik()
    {
    	// If the SDK was never created or has been destroyed, nothing happens and the flags keep
    	// their old values, so the completion flag may never change.
    	if(_down_joy_ins != null)
    	{
    		_login_complete = false;
    		_login_success = false;
    		_s_instance.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					_down_joy_ins.openLoginDialog(_s_instance, new CallbackListener() {
						
						@Override
						public void onLoginSuccess(Bundle bundle) {
							// On error this value is not cleared, so it still holds the last
							// successful account.
							_mid = bundle.getString("dj_mid");
							_login_success = true;
							_login_complete = true;
						}
						
						@Override
						public void onLoginError(DorrevikError error) {
							_login_success = false;
							_login_complete = true;
						}
						
						@Override
						public void onLogoutSuccess() {
							// A logout clears both flags, so the getters report the user as not
							// logged in before native code is told.
							_login_complete = false;
							_login_success = false;
							on_down_joy_loginout();
						}
					});
				}
			});
    	}
    }
    
    public void onLoginSuccess(Bundle bundle)
    {
    }
   
    protected void onCreate(Bundle savedInstanceState){
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        File appRootDir = getExternalFilesDir(null);
        g_stroge_path = appRootDir.toString();
        g_stroge_path += "/";
        Log.e("onCreate", g_stroge_path);
        // This native call and the instance assignment both happen before super.onCreate, so the
        // storage path is already set when the Cocos2d-x activity starts up.
        setExternalStorageDirectory(g_stroge_path);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    	
		//for down joy
		_s_instance = this;
		
    	super.onCreate(savedInstanceState);
    	
		if(_enable_down_joy)
		{
			// The SDK instance is created only after super.onCreate has finished.
			_init_dorrevik(this);
		}
		
    }
    
	public static native void on_down_joy_loginout();
    
	public static native void setExternalStorageDirectory(String path);
    
    @Override
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
    	return new LuaGLSurfaceView(this);
    }

    //获取设备mac地址  
    public static String getMacAddress(){  
    	WifiManager wifi = (WifiManager) _s_instance.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();  
        return info.getMacAddress();
    }  
   
    /**
     * Opens the URL with an ACTION_VIEW intent started from the stored activity, so the system
     * picks an app that can show it.
     */
    public static void openURL(String url)
    {
    	 Intent intent = new Intent();        
         intent.setAction("android.intent.action.VIEW");    
         Uri content_url = Uri.parse(url);   
         intent.setData(content_url);

         _s_instance.startActivity(intent);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
		if(_enable_down_joy)
		{
			if(_down_joy_ins != null)
            {
                _down_joy_ins.resume(this);
            }
		}
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	if(_enable_down_joy)
    	{
    		if(_down_joy_ins != null)
			{
				_down_joy_ins.pause();
			}
    	}
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	if(_enable_down_joy)
    	{
    		if(_down_joy_ins != null)
			{
				_down_joy_ins.destroy();
				// Clearing the reference makes later resume, pause and login calls skip the SDK.
				_down_joy_ins = null;
			}
    	}
    }
    
    
}
