/*
 * Builds a centered row of a square ProgressBar followed by a text reading 正在加载...; it has nothing
 * beyond its constructor, so a footer only has to add it while a page loads.
 */
package com.dorrevik.widget.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * The loading row of a list footer: a small spinner beside "正在加载...".
 */
public class LoadingItem extends LinearLayout {

    public LoadingItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // w is used for both width and height, so the spinner stays square; the text is kept apart
        // from it by a left margin of Util.getInt(context, 10).
        int w = Util.getInt(context, 30);
        ProgressBar bar = new ProgressBar(context);
        bar.setLayoutParams(new LayoutParams(w, w));
        addView(bar);
        TextView text = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.getInt(context, 10);
        text.setLayoutParams(lp);
        text.setTextSize(Util.getTextSize(context, 18));
        text.setTextColor(Util.getColor(context, "dcn_info_hint_text"));
        text.setText("正在加载...");
        addView(text);
    }
}
