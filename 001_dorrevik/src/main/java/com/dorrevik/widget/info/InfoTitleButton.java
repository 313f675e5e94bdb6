/*
 * Builds a selectable tab made entirely in code: an icon above or beside a label, a white
 * background, a coloured top line and a bottom line drawn from named drawables. The constructor
 * stacks the children in a fixed order, so later ones draw over earlier ones. The caller must run
 * onPort or onLand to set the icon/label direction and the top-line margins. setIcon must come
 * before setChoosed, which swaps the icon, text colour and line visibility between the chosen and
 * plain looks.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.util.Util;

public class InfoTitleButton extends RelativeLayout {

    /**
     * Lets the left and right bottom-line halves anchor to the chosen image; RelativeLayout
     * resolves it only among this view's own children.
     */
    private static final int ID_BUTTOM_LINE = 1001;
    private LinearLayout mLayout;
    private View mIcon;
    private View mBg;
    private TextView mText;
    private View mTopLine;
    private int mRes;
    private int mResChoosed;
    private boolean mIsChoosed;
    private Context mContext;
    private int mIconWidth;
    private View mButtomLine;
    private View mLineRight;
    private ImageView mButtomLineChoosed;
    /**
     * Set once in the constructor. The chosen image and both side halves exist only when it is
     * true, and setChoosed reads them only under this flag, so they are never null when used.
     */
    private boolean mIsSpecial = false;
    /**
     * Kept so onPort and onLand can change the margins later. mTopLine gets these params only when
     * one of those two methods runs.
     */
    private RelativeLayout.LayoutParams mTopLineLP;
    private View mButtomLineLeft;
    private View mButtomLineRight;

    public InfoTitleButton(Context context) {
        super(context);
        mContext = context;
        // 320x480 screens draw the chosen bottom line as a left/center/right split
        mIsSpecial = Util.getScreenWidth(mContext) == 320
                && Util.getScreenHeight(mContext) == 480;
        setGravity(Gravity.CENTER);
        // Order sets drawing order: bottom line, then white background, then content, then top
        // line, then right divider. Each later child draws over the earlier ones.
        initBottomLine();
        initBg();
        initLayout();
        initIcon();
        initText();
        initTopLine();
        initRightLine();
    }

    private void initBottomLine() {
        // Full-width strip pinned to the bottom. It stays GONE until the first setChoosed call.
        int h = Util.getInt(mContext, 22);
        mButtomLine = new View(mContext);
        mButtomLine.setVisibility(View.GONE);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
        blp.addRule(ALIGN_PARENT_BOTTOM);
        mButtomLine.setLayoutParams(blp);
        mButtomLine.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_title_line"));
        addView(mButtomLine);
        // On other screens only the single full-width line exists, and setChoosed changes its
        // drawable instead.
        if (!mIsSpecial) {
            return;
        }
        int w = Util.getInt(mContext, 29);
        h = Util.getInt(mContext, 20);
        mButtomLineChoosed = new ImageView(mContext);
        mButtomLineChoosed.setVisibility(View.GONE);
        mButtomLineChoosed.setId(ID_BUTTOM_LINE);
        addView(mButtomLineChoosed);
        mButtomLineChoosed.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_title_line_choosed"));
        // Fixed-size chosen image centred at the bottom. The two halves below size themselves
        // against it.
        LayoutParams clp = new LayoutParams(w, h);
        clp.addRule(CENTER_HORIZONTAL);
        clp.addRule(ALIGN_PARENT_BOTTOM);
        mButtomLineChoosed.setLayoutParams(clp);

        mButtomLineLeft = new View(mContext);
        mButtomLineLeft.setVisibility(View.GONE);
        LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        llp.addRule(ALIGN_PARENT_LEFT);
        // MATCH_PARENT width is clipped to the span between the parent's left edge and the chosen
        // image. Its top and bottom match the image, so the three pieces form one continuous line.
        llp.addRule(LEFT_OF, ID_BUTTOM_LINE);
        llp.addRule(ALIGN_BOTTOM, ID_BUTTOM_LINE);
        llp.addRule(ALIGN_TOP, ID_BUTTOM_LINE);
        mButtomLineLeft.setLayoutParams(llp);
        mButtomLineLeft.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_title_line"));
        addView(mButtomLineLeft);

        mButtomLineRight = new View(mContext);
        mButtomLineRight.setVisibility(View.GONE);
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rlp.addRule(ALIGN_PARENT_RIGHT);
        rlp.addRule(RIGHT_OF, ID_BUTTOM_LINE);
        rlp.addRule(ALIGN_BOTTOM, ID_BUTTOM_LINE);
        rlp.addRule(ALIGN_TOP, ID_BUTTOM_LINE);
        mButtomLineRight.setLayoutParams(rlp);
        mButtomLineRight.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_title_line"));
        addView(mButtomLineRight);
    }

    private void initBg() {
        int h = Util.getInt(mContext, 20);
        mBg = new View(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        // Stops the white fill a margin above the bottom, so the bottom line shows below it.
        lp.bottomMargin = h;
        mBg.setLayoutParams(lp);
        mBg.setBackgroundColor(Color.WHITE);
        addView(mBg);
    }

    private void initRightLine() {
        mLineRight = new View(mContext);
        // One-pixel divider on the right edge. Callers can remove it with hideLine, for example on
        // the last tab.
        LayoutParams llp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        llp.addRule(ALIGN_PARENT_RIGHT);
        mLineRight.setLayoutParams(llp);
        mLineRight.setBackgroundResource(Util.getDrawableId(mContext,
                "dcn_info_title_line"));
        addView(mLineRight);
    }

    private void initTopLine() {
        mTopLine = new View(mContext);
        int h = Util.getInt(mContext, 3);
        mTopLineLP = new LayoutParams(LayoutParams.MATCH_PARENT, h);
        // Added with default params and left visible. It takes its height and margins only from
        // onPort/onLand, and is hidden only when setChoosed(false) runs.
        addView(mTopLine);
        mTopLine.setBackgroundColor(Util.getColor(mContext,
                "dcn_info_title_text_choosed"));
    }

    private void initLayout() {
        LinearLayout group = new LinearLayout(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Small bottom margin that lifts the centred icon/text group off the bottom line.
        lp.bottomMargin = Util.getInt(mContext, 5);
        group.setLayoutParams(lp);
        group.setGravity(Gravity.CENTER);
        addView(group);
        mLayout = new LinearLayout(mContext);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        group.addView(mLayout);
    }

    private void initIcon() {
        mIconWidth = Util.getInt(mContext, 44);
        mIcon = new View(mContext);
        mIcon.setLayoutParams(new LinearLayout.LayoutParams(mIconWidth,
                mIconWidth));
        mLayout.addView(mIcon);
    }

    private void initText() {
        mText = new TextView(mContext);
        mText.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLayout.addView(mText);
        mText.setTextSize(Util.getTextSize(mContext, 16));
    }

    /**
     * Portrait: the icon sits above the text, centred horizontally, and the top line is inset by
     * the 30-unit size on each side. Reapplying the params makes the new margins take effect.
     */
    public void onPort() {
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int m = Util.getInt(mContext, 30);
        mTopLineLP.leftMargin = m;
        mTopLineLP.rightMargin = m;
        mTopLine.setLayoutParams(mTopLineLP);
    }

    /**
     * Landscape: the icon sits left of the text, centred vertically, with a wider 45-unit inset
     * for the top line.
     */
    public void onLand() {
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setGravity(Gravity.CENTER_VERTICAL);
        int m = Util.getInt(mContext, 45);
        mTopLineLP.leftMargin = m;
        mTopLineLP.rightMargin = m;
        mTopLine.setLayoutParams(mTopLineLP);
    }

    /**
     * Only stores the two ids; nothing changes on screen until the next setChoosed. If setChoosed
     * runs first, both ids are 0 and setBackgroundResource(0) clears the icon.
     */
    public void setIcon(int res, int resChoosed) {
        mRes = res;
        mResChoosed = resChoosed;
    }

    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * Chosen shows the top line and the chosen icon and colour. On 320x480 it shows the
     * three-piece bottom line; otherwise it switches the single line to the second drawable.
     * Unchosen reverses this and always leaves the single line visible.
     */
    public void setChoosed(boolean choosed) {
        mIsChoosed = choosed;
        if (choosed) {
            mIcon.setBackgroundResource(mResChoosed);
            mText.setTextColor(Util.getColor(mContext,
                    "dcn_info_title_text_choosed"));
            mTopLine.setVisibility(View.VISIBLE);
            if (mIsSpecial) {
                mButtomLineChoosed.setVisibility(View.VISIBLE);
                mButtomLineRight.setVisibility(View.VISIBLE);
                mButtomLineLeft.setVisibility(View.VISIBLE);
                // The single line is hidden so it does not draw under the centre piece.
                mButtomLine.setVisibility(View.GONE);
            } else {
                mButtomLine.setVisibility(View.VISIBLE);
                mButtomLine.setBackgroundResource(Util.getDrawableId(mContext,
                        "dcn_title_line_2"));
            }

        } else {
            mIcon.setBackgroundResource(mRes);
            mText.setTextColor(Util.getColor(mContext, "dcn_info_title_text"));
            mTopLine.setVisibility(View.GONE);
            // Visible in both modes when unchosen. In the special layout only the three chosen
            // pieces are hidden, and the drawable is not reset.
            mButtomLine.setVisibility(View.VISIBLE);
            if (mIsSpecial) {
                mButtomLineChoosed.setVisibility(View.GONE);
                mButtomLineRight.setVisibility(View.GONE);
                mButtomLineLeft.setVisibility(View.GONE);
            } else {
                mButtomLine.setBackgroundResource(Util.getDrawableId(mContext,
                        "dcn_title_line"));
            }

        }
    }

    public boolean isChoosed() {
        return mIsChoosed;
    }

    public void hideLine() {
        mLineRight.setVisibility(View.GONE);
    }
}
