/*
 * Builds a footer row for paged lists that switches between a loading indicator and one button,
 * which either loads the next page or retries after a failure. Both children start hidden, so the
 * footer is blank until one of the show methods runs. The setters only store the click listeners.
 * A listener is attached to the button when showNextButton or showRetryButton is called, so it
 * must be set before that call to take effect.
 */
package com.dorrevik.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

public class LoadFootItem extends LinearLayout {

    private LoadingItem mLoadingItem;

    private LoadButtonItem mButtonItem;

    private OnClickListener mNextListener;

    private OnClickListener mRetryListener;

    public LoadFootItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Util.getColor(context, "dcn_info_bg"));
        // Both children get this height, so swapping between the loading view and the button does
        // not change the footer height.
        int h = Util.getInt(context, 60);
        
        mButtonItem = new LoadButtonItem(context);
        addView(mButtonItem);
        mLoadingItem = new LoadingItem(context);
        mLoadingItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, h));
        addView(mLoadingItem);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, h);
        mButtonItem.setLayoutParams(lp);
        mButtonItem.setVisibility(View.GONE);
        mLoadingItem.setVisibility(View.GONE);
    }
    
    /**
     * 显示Loading界面
     */
    public void showLoading(){
        mLoadingItem.setVisibility(View.VISIBLE);
        mButtonItem.setVisibility(View.GONE);
    }
    

    public void showNextButton(){
        mLoadingItem.setVisibility(View.GONE);
        mButtonItem.setVisibility(View.VISIBLE);
        mButtonItem.setText("加载更多信息...");
        if(mNextListener!=null){
            mButtonItem.setOnButtonClickListener(mNextListener);
        }else{
            // With no stored listener, a no-op listener replaces any earlier one, so a click
            // handler left over from the retry state does nothing here.
            mButtonItem.setOnButtonClickListener(new OnClickListener() {
                
                public void onClick(View v) {
                    /**do nothing*/
                    
                }
            });
        }
    }
    
    public void showRetryButton(){
        mLoadingItem.setVisibility(View.GONE);
        mButtonItem.setText("加载失败，点击重试...");
        mButtonItem.setVisibility(View.VISIBLE);
        if(mRetryListener!=null){
            mButtonItem.setOnButtonClickListener(mRetryListener);
        }else{
            mButtonItem.setOnButtonClickListener(new OnClickListener() {
                
                public void onClick(View v) {
                    /**do nothing*/
                    
                }
            });
        }
    }
    
    public void setOnNextButtonClickListener(OnClickListener l){
        mNextListener = l;
    }
    
    public void setOnRetryButtonClickListener(OnClickListener l){
        mRetryListener = l;
    }
}
