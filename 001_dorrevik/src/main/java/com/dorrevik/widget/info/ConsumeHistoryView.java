/*
 * Fills HistoryView with the user's payments in games. Pages come from
 * UriHelper.getConsumeHistoryUri with the user's mid and token plus the page number and size, and
 * each record shows the amount, game name, time and order number.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.net.Uri;

import com.dorrevik.CallbackListener;
import com.dorrevik.data.UriHelper;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.UserTO;

/**
 * The user's payments in games, newest first as the server sends them.
 */
public class ConsumeHistoryView extends HistoryView {

    public ConsumeHistoryView(Context context, UserTO user, CallbackListener listener) {
        super(context, user, listener, "  消费记录");
    }

    @Override
    protected Uri getUri(int pn, int ps) {
        return UriHelper.getConsumeHistoryUri(mUser.mid, mUser.token, pn, ps);
    }

    @Override
    protected String[] getLines(OrderTO to) {
        return new String[] { "消费金额：" + to.moneyAct, "消费游戏：" + to.appName, "消费时间：" + to.time,
                "订单号：" + to.orderNo };
    }
}
