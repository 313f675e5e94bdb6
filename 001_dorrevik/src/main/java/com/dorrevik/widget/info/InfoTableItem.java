/*
 * A padded white cell that stacks a state line over a second, link-coloured line; setTitle and
 * setButtonText fill in the two texts.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

/**
 * One cell of InfoTableView: a state line above a link-coloured action line. The whole cell takes
 * the click.
 */
public class InfoTableItem extends LinearLayout {

    private TextView mTitle;
    /**
     * Only its text and colour mark it as the action. It is a plain TextView with no listener of
     * its own, so clicks land on the whole cell.
     */
    private TextView mButtonText;

    public InfoTableItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int p = Util.getInt(context, 10);
        setPadding(p, p, p, p);
        setBackgroundColor(Util.getColor(context, "dcn_white"));
        mTitle = new TextView(context);
        mTitle.setTextSize(Util.getTextSize(context, 17));
        mTitle.setTextColor(Util.getColor(context, "dcn_info_text"));
        addView(mTitle);
        mButtonText = new TextView(context);
        mButtonText.setTextSize(Util.getTextSize(context, 17));
        mButtonText.setTextColor(Util.getColor(context, "dcn_title_button_choosed"));
        // Half the cell padding separates the action line from the state line.
        mButtonText.setPadding(0, p / 2, 0, 0);
        addView(mButtonText);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setButtonText(String text) {
        mButtonText.setText(text);
    }
}
