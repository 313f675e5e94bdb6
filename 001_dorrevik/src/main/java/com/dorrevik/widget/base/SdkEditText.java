/*
 * Builds an input row from a square icon view followed by a single-line EditText, with colors and
 * a drawable looked up by name through Util. Setters change the icon, hint, text and input type.
 * setMaxLength and setNOSpaces append input filters to whatever filters the EditText already has.
 */
package com.dorrevik.widget.base;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorrevik.util.Util;

/**
 * 自定义editText(用户名和密码).
 */
public class SdkEditText extends LinearLayout {

    protected static final int ID_USER_LOGO = 1001;

    protected Context mContext;

    protected EditText mEdit;

    protected View mIcon;

    /**
     * Initialized before the constructor body, using the context from the super call. It is the
     * side of the square icon and the margin on both sides of the EditText.
     */
    protected int mIconWidth = Util.getInt(getContext(), 16);

    public SdkEditText(Context context) {
        super(context);
        mContext = context;
        setGravity(Gravity.CENTER_VERTICAL);

        initIcon();
        initEdit();
    }

    private void initIcon() {
        mIcon = new View(mContext);
        mIcon.setId(ID_USER_LOGO);
        LayoutParams uiLP = new LayoutParams(mIconWidth, mIconWidth);
        uiLP.leftMargin = mIconWidth;
        mIcon.setLayoutParams(uiLP);
        
        addView(mIcon);
    }

    private void initEdit() {
        mEdit = new EditText(mContext);
        // FILL_PARENT width in this horizontal LinearLayout gives the EditText the space left
        // after the icon and the margins.
        LayoutParams elp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        elp.leftMargin = mIconWidth;
        elp.rightMargin = mIconWidth;
        mEdit.setLayoutParams(elp);
        mEdit.setSingleLine(true);
        mEdit.setHintTextColor(Util.getColor(mContext, "dcn_hint"));
        mEdit.setEllipsize(TextUtils.TruncateAt.END);
        mEdit.setTextSize(Util.getTextSize(mContext, 18));
        mEdit.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
        mEdit.setBackgroundResource(Util.getDrawableId(mContext, "dcn_transparent"));
        mEdit.setGravity(Gravity.CENTER_VERTICAL);
        addView(mEdit);
    }

    public void setIcon(int res) {
        mIcon.setBackgroundResource(res);
    }

    public void setHint(String hint) {
        mEdit.setHint(hint);
    }
    
    public EditText getEditText(){
    	return mEdit;
    }

    public String getText() {
        String s = mEdit.getText().toString();
        if (s == null) {
            s = "";
        }
        return s;
    }

    /**
     * Null is mapped to an empty string before it reaches the EditText.
     */
    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        mEdit.setText(text);
    }

    public void setPasswordType() {
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setNumberType() {
        mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setMoneyType() {
        mEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public void setEnglishType() {
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    public void setMaxLength(int max) {
        // Appends a LengthFilter after the existing filters instead of replacing them. Calling
        // this twice, say with 10 and then 20, leaves both filters in place, so input stays capped
        // at 10.
        InputFilter[] ifs = mEdit.getFilters();
        if (ifs != null) {
            InputFilter[] nifs = new InputFilter[ifs.length + 1];
            for (int i = 0; i < ifs.length + 1; i++) {
                if (i == ifs.length) {
                    nifs[i] = new InputFilter.LengthFilter(max);
                } else {
                    nifs[i] = ifs[i];
                }
            }
            mEdit.setFilters(nifs);
        } else {
            ifs = new InputFilter[] { new InputFilter.LengthFilter(max) };
            mEdit.setFilters(ifs);
        }
    }

    public void setNOSpaces() {
        // Uses the same append pattern as setMaxLength, so any length filter already set stays in
        // force.
        InputFilter[] ifs = mEdit.getFilters();
        if (ifs != null) {
            InputFilter[] nifs = new InputFilter[ifs.length + 1];
            for (int i = 0; i < ifs.length + 1; i++) {
                if (i == ifs.length) {
                    nifs[i] = new SdkEditText.NoSpacesFilter();
                } else {
                    nifs[i] = ifs[i];
                }
            }
            mEdit.setFilters(nifs);
        } else {
            ifs = new InputFilter[] { new SdkEditText.NoSpacesFilter() };
            mEdit.setFilters(ifs);
        }
    }

    /**
     * 不接受空格的输入
     * 
     */
    public class NoSpacesFilter implements InputFilter {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only input that is exactly one space is dropped; a longer insert, such as pasted
            // text, is returned unchanged even if it holds spaces.
            if (source.toString().equals(" ")) {
                return "";
            }
            return source;
        }

    }
    
    /**
     * 隐藏输入法键盘.
     */
    public void hideKeyboard(){
        // Uses the EditText's window token, so it has an effect only while the view is attached to
        // a window.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(),0);
    }
}
