/*
 * A row of four equal-width tab buttons built from the parallel TEXTS and ICONS arrays. The button
 * at index i stands for page i, so both arrays must keep the same length and order. setPosition
 * marks one tab as chosen and clears the rest, and onPort or onLand resizes the bar.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * The member centre's tab bar: one InfoTitleButton per top page (account, messages, games,
 * more), indexed by the page's position. The account tab starts chosen.
 */
public class InfoTitle extends LinearLayout {

    private static final String[] TEXTS = { "账户信息", "我的消息", "精品游戏", "更多" };
    /**
     * Each name selects two drawables, dcn_info_tab_<name> and dcn_info_tab_<name>_choosed, for
     * the plain and chosen states.
     */
    private static final String[] ICONS = { "info", "msg", "index", "more" };

    private Context mContext;
    private InfoTitleButton[] mButtons = new InfoTitleButton[TEXTS.length];

    public InfoTitle(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = new InfoTitleButton(context);
            mButtons[i].setText(TEXTS[i]);
            mButtons[i].setIcon(Util.getDrawableId(context, "dcn_info_tab_" + ICONS[i]),
                    Util.getDrawableId(context, "dcn_info_tab_" + ICONS[i] + "_choosed"));
            addView(mButtons[i]);
        }
        mButtons[mButtons.length - 1].hideLine();
        setPosition(0);
    }

    /** Listens to the tab of the page at position. */
    public void setOnClickListener(int position, View.OnClickListener l) {
        // A position outside 0..3 throws ArrayIndexOutOfBoundsException.
        mButtons[position].setOnClickListener(l);
    }

    /** Marks the tab at position as chosen; a position that is no tab leaves none chosen. */
    public void setPosition(int position) {
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i].setChoosed(i == position);
        }
    }

    public void onPort() {
        setButtonHeight(100);
        for (InfoTitleButton b : mButtons) {
            b.onPort();
        }
    }

    public void onLand() {
        setButtonHeight(76);
        for (InfoTitleButton b : mButtons) {
            b.onLand();
        }
    }

    private void setButtonHeight(int h) {
        for (InfoTitleButton b : mButtons) {
            // Width 0 with weight 1 splits the bar's width equally among the buttons; only the
            // height differs between orientations.
            b.setLayoutParams(new LayoutParams(0, Util.getInt(mContext, h), 1));
        }
    }
}
