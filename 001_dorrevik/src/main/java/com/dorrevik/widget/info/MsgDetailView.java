/*
 * Stacks a title bar, whose back action setOnBackListener sets, over a scrolling body of sender,
 * date and full text. setMsgTO fills the three texts and may be called again to show another
 * message.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrevik.to.MsgTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;

/**
 * One message in full: its sender and date above the whole text.
 */
public class MsgDetailView extends LinearLayout {

    private SdkDetailTitle mDetailTitle;
    private TextView mFrom;
    private TextView mDate;
    private TextView mContent;

    public MsgDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int lh = Util.getInt(context, 20);
        mDetailTitle = new SdkDetailTitle(context);
        mDetailTitle.setTitle("  消息详情");
        addView(mDetailTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        // lh is 20 scaled units. The body has lh at the sides and bottom but half of it at the
        // top, and the content gets a further half lh above it to separate it from the date.
        body.setPadding(lh, lh / 2, lh, lh);
        mFrom = addText(context, body, 20, "dcn_title_button_choosed");
        mDate = addText(context, body, 16, "dcn_info_hint_text");
        mContent = addText(context, body, 18, "dcn_info_text");
        mContent.setPadding(0, lh / 2, 0, 0);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        // MATCH_PARENT height gives the scroll view the space under the title, so a long message
        // scrolls while the title stays in place.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike the list rows, these texts are not single-line, so the whole message wraps.
     */
    private TextView addText(Context context, LinearLayout parent, int size, String color) {
        TextView t = new TextView(context);
        t.setTextSize(Util.getTextSize(context, size));
        t.setTextColor(Util.getColor(context, color));
        parent.addView(t);
        return t;
    }

    public void setOnBackListener(OnClickListener l) {
        mDetailTitle.setOnBackListener(l);
    }

    public void setMsgTO(MsgTO to) {
        mFrom.setText(to.createdByInfo);
        mDate.setText(to.createdDate);
        mContent.setText(to.content);
    }
}
