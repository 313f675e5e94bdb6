/*
 * Builds the rows of a paged game list fed through ResAdapter: getUri gives each page's address
 * from the user's token, and createItem turns each received GameTO into a row. A row has a logo,
 * three single-line texts (name; stars, version and size; description) and a download button that
 * hands the game's url to any app that can view it.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.data.UriHelper;
import com.dorrevik.to.GameTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;

/**
 * The games page's list: the server's recommended games, a page at a time from the first on.
 * Each row's 下载 opens the game's url.
 */
public class IndexAdapter extends ResAdapter {

    private UserTO mUser;

    public IndexAdapter(Context context, UserTO user, CallbackListener listener) {
        super(context, listener);
        mUser = user;
        // Runs after mUser is assigned because getUri reads mUser.token, so the first page is
        // requested as soon as the adapter exists.
        nextPage();
    }

    @Override
    public Uri getUri(int pn, int ps) {
        return UriHelper.getIndexUri(mUser.token, pn, ps);
    }

    @Override
    public View createItem(ResTO to) {
        // Every item this adapter receives is taken to be a GameTO; any other ResTO fails this
        // cast.
        final GameTO game = (GameTO) to;
        int p = Util.getInt(mContext, 10);
        int w = Util.getInt(mContext, 64);
        LinearLayout item = new LinearLayout(mContext);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(p, p, p, p);

        ImageView logo = new ImageView(mContext);
        logo.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        Util.loadBitmap(mContext, logo, game.logo, Util.getUserDefaultIcon(mContext));
        item.addView(logo);

        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives the text column all the width left between the 64-unit logo
        // and the 80-unit button, so long texts are cut instead of pushing the button off the row.
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        tlp.leftMargin = p;
        tlp.rightMargin = p;
        texts.setLayoutParams(tlp);
        item.addView(texts);
        addText(texts, game.gameName, 18, "dcn_info_text");
        addText(texts, stars(game.star) + "  版本：" + game.version + "  大小：" + game.size, 14, "dcn_info_hint_text");
        addText(texts, game.description, 14, "dcn_info_hint_text");

        Button download = new Button(mContext);
        download.setLayoutParams(new LinearLayout.LayoutParams(Util.getInt(mContext, 80), Util.getInt(mContext, 42)));
        download.setText("下载");
        download.setTextSize(Util.getTextSize(mContext, 16));
        download.setTextColor(Color.WHITE);
        download.setBackgroundResource(Util.getDrawableId(mContext, "dcn_select_login_button_blue"));
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity. Any
                    // failure to start a viewer, such as no app for the url, is caught and shown
                    // as a toast.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Util.showToast(mContext, "无法打开下载地址...");
                }
            }
        });
        item.addView(download);
        return item;
    }

    private void addText(LinearLayout parent, String text, int size, String color) {
        TextView t = new TextView(mContext);
        t.setText(text);
        t.setTextSize(Util.getTextSize(mContext, size));
        t.setTextColor(Util.getColor(mContext, color));
        t.setSingleLine(true);
        t.setEllipsize(TextUtils.TruncateAt.END);
        parent.addView(t);
    }

    /** The star rating ("0" to "5") as five stars, for example "3" as ★★★☆☆. */
    private static String stars(String star) {
        int n;
        try {
            // The rating is truncated and clamped into 0..5: "4.5" gives 4, "7" gives 5 and "-1"
            // gives 0. Text that is not a number counts as 0.
            n = Math.max(0, Math.min(5, (int) Float.parseFloat(star)));
        } catch (NumberFormatException e) {
            n = 0;
        }
        // A five-character window slides over five filled stars followed by five empty ones: n = 0
        // takes substring(5, 10), all empty, and n = 5 takes substring(0, 5), all filled.
        return "★★★★★☆☆☆☆☆".substring(5 - n, 10 - n);
    }
}
