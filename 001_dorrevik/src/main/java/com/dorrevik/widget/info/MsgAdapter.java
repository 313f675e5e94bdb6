/*
 * Feeds a ListView from the unread messages read once from DatabaseUtil when the adapter is built;
 * the list is never reloaded. getView fills a recycled or new row built by createItem. It picks
 * the sender's prefix and colour from each message's isRead flag, which setAllMsgRead sets for
 * every listed message.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.to.MsgTO;
import com.dorrevik.util.Util;

import java.util.ArrayList;

/**
 * The messages page's list: the unread messages stored when it is made, newest first. A message
 * read since stays listed, drawn in the read colours.
 */
public class MsgAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MsgTO> mList;

    public MsgAdapter(Context context) {
        mContext = context;
        mList = DatabaseUtil.getInstance(context).getAllUnreadMsg();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MsgTO getTo(int position) {
        // Unlike getItem, a position at or past the end gives null instead of throwing; a negative
        // position still throws.
        return position < mList.size() ? mList.get(position) : null;
    }

    /** Marks the listed messages read (the store is the caller's) and redraws them. */
    public void setAllMsgRead() {
        for (MsgTO to : mList) {
            to.isRead = true;
        }
        // Redraws the visible rows so the [未读] prefix and the highlight colour disappear at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is assumed to come from createItem. The child lookups below depend on its
        // order: the icon, then a text column of sender, content and date.
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = createItem();
        }
        MsgTO to = mList.get(position);
        ImageView icon = (ImageView) item.getChildAt(0);
        LinearLayout texts = (LinearLayout) item.getChildAt(1);
        TextView from = (TextView) texts.getChildAt(0);
        TextView content = (TextView) texts.getChildAt(1);
        TextView date = (TextView) texts.getChildAt(2);
        Util.loadBitmap(mContext, icon, to.createdAvatar, Util.getUserDefaultIcon(mContext));
        // Every field is set on each call, prefix and colour included, so a reused row never keeps
        // the read state of the message it showed before.
        from.setText((to.isRead ? "" : "[未读] ") + to.createdByInfo);
        from.setTextColor(Util.getColor(mContext, to.isRead ? "dcn_info_hint_text" : "dcn_title_button_choosed"));
        content.setText(to.content);
        date.setText(to.createdDate);
        return item;
    }

    /** An avatar beside the sender, a one-line summary and the date. */
    private LinearLayout createItem() {
        int p = Util.getInt(mContext, 10);
        int w = Util.getInt(mContext, 56);
        LinearLayout item = new LinearLayout(mContext);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(p, p, p, p);
        ImageView icon = new ImageView(mContext);
        icon.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        item.addView(icon);
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = p;
        texts.setLayoutParams(lp);
        item.addView(texts);
        // Sizes in child order: sender 18, content 16, date 14. All start in the text colour, and
        // getView overrides only the sender's.
        int[] sizes = { 18, 16, 14 };
        for (int size : sizes) {
            TextView t = new TextView(mContext);
            t.setTextSize(Util.getTextSize(mContext, size));
            t.setTextColor(Util.getColor(mContext, "dcn_info_text"));
            t.setSingleLine(true);
            t.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(t);
        }
        return item;
    }
}
