/*
 * Fills HistoryView with the user's charge records. Each page comes from the Uri that
 * UriHelper.getChargeHistoryUri builds from the user's mid and token plus the page number and
 * size, and each record is shown as four lines.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.net.Uri;

import com.dorrevik.CallbackListener;
import com.dorrevik.data.UriHelper;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.UserTO;

/**
 * The user's charges, newest first as the server sends them.
 */
public class ChargeHistoryView extends HistoryView {

    public ChargeHistoryView(Context context, UserTO user, CallbackListener listener) {
        super(context, user, listener, "  充值记录");
    }

    @Override
    protected Uri getUri(int pn, int ps) {
        return UriHelper.getChargeHistoryUri(mUser.mid, mUser.token, pn, ps);
    }

    @Override
    protected String[] getLines(OrderTO to) {
        // The amount is first, so it is the line HistoryView draws larger and in the darker
        // colour.
        return new String[] { "充值金额：" + to.moneyAct, "充值方式：" + to.payChannelName, "充值时间：" + to.time,
                "订单号：" + to.orderNo };
    }
}
