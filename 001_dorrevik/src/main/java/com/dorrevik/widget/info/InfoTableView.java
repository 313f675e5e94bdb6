/*
 * Lays out six InfoTableItems in three rows of two on a background of the line colour. One-pixel
 * gaps between and around the cells let that colour show through as the frame. Callers reach the
 * cells through getItem11 to getItem32 (row, then column). They must call onPort or onLand to give
 * the cells their size.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * The account's security table: three rows of two InfoTableItems (password and phone, question
 * and pay password, charges and consumption) framed by one-pixel lines, so a row is two cells
 * plus three lines wide, as InfoView's header.
 */
public class InfoTableView extends LinearLayout {

    private Context mContext;
    private InfoTableItem[] mItems = new InfoTableItem[6];

    public InfoTableView(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        setBackgroundColor(Util.getColor(context, "dcn_login_line"));
        setPadding(0, 1, 0, 1);
        for (int r = 0; r < 3; r++) {
            LinearLayout row = new LinearLayout(context);
            LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Gaps of one pixel come from four places. Between rows they come from this margin,
            // and above and below the table from its padding. At the row ends they come from the
            // row padding. Between the two cells they come from leftMargin = i % 2. So a row is 2w
            // + 3 pixels wide.
            rlp.topMargin = r == 0 ? 0 : 1;
            row.setLayoutParams(rlp);
            row.setPadding(1, 0, 1, 0);
            addView(row);
            for (int c = 0; c < 2; c++) {
                mItems[r * 2 + c] = new InfoTableItem(context);
                row.addView(mItems[r * 2 + c]);
            }
        }
        // Only the first cell gets a title here; callers set the other texts.
        mItems[0].setTitle("登录密码：已设置");
    }

    public void onPort() {
        setItemWidth(208);
    }

    public void onLand() {
        setItemWidth(354);
    }

    private void setItemWidth(int w) {
        for (int i = 0; i < mItems.length; i++) {
            LayoutParams lp = new LayoutParams(Util.getInt(mContext, w), Util.getInt(mContext, 80));
            lp.leftMargin = i % 2;
            mItems[i].setLayoutParams(lp);
        }
    }

    public InfoTableItem getItem11() {
        return mItems[0];
    }

    public InfoTableItem getItem12() {
        return mItems[1];
    }

    public InfoTableItem getItem21() {
        return mItems[2];
    }

    public InfoTableItem getItem22() {
        return mItems[3];
    }

    public InfoTableItem getItem31() {
        return mItems[4];
    }

    public InfoTableItem getItem32() {
        return mItems[5];
    }
}
