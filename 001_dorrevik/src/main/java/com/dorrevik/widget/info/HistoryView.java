/*
 * Shows a title over a ListView whose rows come from a ResAdapter. The adapter asks the subclass
 * for each page's Uri through getUri, and turns each fetched record into a row through getLines
 * and createLines. The first page is requested from the constructor with nextPage. When the
 * adapter holds nothing, the 暂无相关记录 text is shown in place of the list.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;

/**
 * A titled, paged list of the user's records (ChargeHistoryView, ConsumeHistoryView). The first
 * page loads when the view is made; the footer loads the next ones.
 */
abstract class HistoryView extends LinearLayout {

    /**
     * Assigned before the adapter is made, because getUri in both subclasses reads mid and token
     * from it.
     */
    protected UserTO mUser;
    private SdkDetailTitle mDetailTitle;
    private ListView mListView;

    HistoryView(Context context, UserTO user, CallbackListener listener, String title) {
        super(context);
        mUser = user;
        setOrientation(VERTICAL);
        mDetailTitle = new SdkDetailTitle(context);
        mDetailTitle.setTitle(title);
        addView(mDetailTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(context.getResources().getDrawable(Util.getDrawableId(context, "dcn_line_listview")));
        // Height 0 with weight 1 gives the list all the height left under the title and above the
        // empty text.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(context);
        empty.setGravity(Gravity.CENTER_HORIZONTAL);
        empty.setPadding(0, Util.getInt(context, 15), 0, 0);
        empty.setText("暂无相关记录");
        empty.setTextSize(Util.getTextSize(context, 18));
        empty.setTextColor(Util.getColor(context, "dcn_title_button_unchoosed"));
        // setEmptyView makes the ListView show this sibling only while the adapter is empty and
        // hide the list meanwhile, then swap back once records arrive.
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mListView.setEmptyView(empty);

        ResAdapter adapter = new ResAdapter(context, listener) {
            @Override
            public Uri getUri(int pn, int ps) {
                return HistoryView.this.getUri(pn, ps);
            }

            @Override
            public View createItem(ResTO to) {
                // Every record is cast to OrderTO before the subclass's getLines turns it into
                // text lines.
                return createLines(getLines((OrderTO) to));
            }
        };
        mListView.setAdapter(adapter);
        // Loading starts as soon as the view is built, so the first page is requested before
        // onShow is ever called.
        adapter.nextPage();
    }

    protected abstract Uri getUri(int pn, int ps);

    /** The lines that show one record. */
    protected abstract String[] getLines(OrderTO to);

    private View createLines(String[] lines) {
        int p = Util.getInt(getContext(), 10);
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setPadding(p * 2, p, p * 2, p);
        for (int i = 0; i < lines.length; i++) {
            TextView t = new TextView(getContext());
            t.setText(lines[i]);
            t.setTextSize(Util.getTextSize(getContext(), i == 0 ? 18 : 15));
            t.setTextColor(Util.getColor(getContext(), i == 0 ? "dcn_info_text" : "dcn_info_hint_text"));
            item.addView(t);
        }
        return item;
    }

    public void setOnBackListener(OnClickListener l) {
        mDetailTitle.setOnBackListener(l);
    }

    /** Shows the list from its first record. */
    public void onShow() {
        // Only scrolls back to the top; no page is fetched again, so the rows stay those loaded
        // since construction.
        mListView.setSelection(0);
    }
}
