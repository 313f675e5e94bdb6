/*
 * Builds a member-centre screen as a vertical stack: a tab title bar, an account info panel, and
 * sub-pages that are created the first time they are visited, with only one of them visible at a
 * time. toPage is the single navigation entry: it records the previous position, updates the title
 * bar and dispatches to a show method that hides mLastView and makes its own view current. Form
 * pages validate input, set a busy flag, build a URI through UriHelper and load it with ResModel,
 * whose callbacks toast, report to the CallbackListener and clear the flag. Successful account
 * changes update mUser and call onUserInfoLoaded, which rebuilds the info table and its navigation
 * handlers.
 */
package com.dorrevik.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.data.ResModel;
import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.to.MsgTO;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDialog;
import com.dorrevik.widget.info.BindPhoneView;
import com.dorrevik.widget.info.BindQuestionView;
import com.dorrevik.widget.info.ChargeHistoryView;
import com.dorrevik.widget.info.ChooseView;
import com.dorrevik.widget.info.ConsumeHistoryView;
import com.dorrevik.widget.info.FeedbackView;
import com.dorrevik.widget.info.IndexAdapter;
import com.dorrevik.widget.info.InfoTitle;
import com.dorrevik.widget.info.InfoView;
import com.dorrevik.widget.info.MoreView;
import com.dorrevik.widget.info.MsgAdapter;
import com.dorrevik.widget.info.MsgDetailView;
import com.dorrevik.widget.info.PayPasswordResetView;
import com.dorrevik.widget.info.PayPasswordSetView;
import com.dorrevik.widget.info.ProvingQuestionView;
import com.dorrevik.widget.info.ReadAllMsgButton;
import com.dorrevik.widget.info.ResetView;

import java.util.ArrayList;

/**
 * The public entry points are the constructor, toPage, onBack, loadData, loadBalance, onPort,
 * onLand and getInfoTitle. Everything else is wired through click listeners set up in the init
 * methods. Child views are added to this LinearLayout in the order they are first shown: title bar
 * first, info panel second, then each lazily created page appended at the end.
 */
public class InfoLayout extends LinearLayout
{
    private Context mContext;
    
    /**
     * Current user. It starts as the UserTO stored by Util and is replaced by the server copy in
     * loadData. Form success handlers change its fields (question, isPayPassword, isBindMobile,
     * memberNum) and then call onUserInfoLoaded so the table follows the change.
     */
    private UserTO mUser;
    /**
     * May be null; every report to it below is guarded by a null check.
     */
    private CallbackListener mListener;
    
    /**
     * Positions 0 to 3 are the four title-bar tabs; the title bar stays visible on their pages,
     * and initTitle binds one tab click handler per value.
     */
    public static final int POSITION_INFO = 0;
    public static final int POSITION_MSG = 1;
    public static final int POSITION_INDEX = 2;
    public static final int POSITION_MORE = 3;
    
    /**
     * Positions from 100 up are sub-pages that hide the title bar. 101 is message detail and is
     * returned from through mLastPositon; 100 and 102 are reached from the More page and from the
     * info table.
     */
    public static final int POSITION_FREED_BACK = 100;
    public static final int POSITION_MSG_DETAIL = 101;
    public static final int POSITION_RESET = 102;
    
    /**
     * History pages opened from the info table; onBack always returns from them to POSITION_INFO.
     */
    public static final int POSITION_CHARGE = 109;
    public static final int POSITION_CONSUME = 110;
    
    /**
     * In the 2xx (question), 3xx (pay password) and 4xx (phone) groups, x01 binds, x02 lets the
     * user pick a proof method, x03 proves by an SMS code, x04 proves by the security answer and
     * x05 performs the change after a proof. For example, a change of phone runs 402, then 403 or
     * 404, then 405.
     */
    public static final int POSITION_BIND_QUESTION = 201;
    public static final int POSITION_CHANGE_QUESTION_CHOOSE = 202;
    public static final int POSITION_CHANGE_QUESTION_BY_PHONE = 203;
    public static final int POSITION_CHANGE_QUESTION_BY_QUESTION = 204;
    public static final int POSITION_CHANGE_QUESTION = 205;
    
    public static final int POSITION_BIND_PAY_PWD = 301;
    public static final int POSITION_CHANGE_PAY_PWD_CHOOSE = 302;
    public static final int POSITION_CHANGE_PAY_PWD_BY_PHONE = 303;
    public static final int POSITION_CHANGE_PAY_PWD_BY_QUESTION = 304;
    public static final int POSITION_CHANGE_PAY_PWD = 305;
    
    public static final int POSITION_BIND_PHONE = 401;
    public static final int POSITION_CHANGE_PHONE_CHOOSE = 402;
    public static final int POSITION_CHANGE_PHONE_BY_PHONE = 403;
    public static final int POSITION_CHANGE_PHONE_BY_QUESTION = 404;
    public static final int POSITION_CHANGE_PHONE = 405;

    /**
     * Current page. Form handlers and their callbacks switch on it to pick toast texts, URIs and
     * the next page, so it must already hold the new value when a show method runs; toPage assigns
     * it before dispatching.
     */
    public int mPosition = POSITION_INFO;
    /**
     * One-step history holding only the position just before the current one. onBack uses it for
     * feedback, message detail and the proof pages; for example, info, then 402, then 403, then
     * back returns to 402.
     */
    private int mLastPositon = POSITION_INFO;
    
    /**
     * Per-form busy flags. Each form handler checks its own flag first and returns at once while
     * it is set, so repeated taps do not start a second request for the same form.
     */
    private boolean mIsFreedbacking = false;
    private boolean mIsResetViewing = false;
    private boolean mIsPayChangeing = false;
    private boolean mIsPaySeting = false;
    private boolean mIsQuestioning = false;
    private boolean mIsPhoning = false;
    private boolean mIsBindPhoning = false;
    private boolean mIsProvingQuestioning = false;
    
    private InfoTitle mTitle;
    private InfoView mInfoView;
    private MoreView mMoreView;
    private FeedbackView mFeedbackView;
    
    private ListView mIndexListView;
    
    /**
     * Container for the message tab, holding the read-all button, the list and the list's empty
     * view; mListView is the list inside it.
     */
    private RelativeLayout mMsgListView;
    private ListView mListView;
    
    private MsgAdapter mMsgAdapter;
    private MsgDetailView mMsgDetailView;

    private ReadAllMsgButton mReadAllMsgButton;
    
    /**
     * Snapshot of unread messages, refreshed as a side effect of hasUnreadMsg. The read-all
     * handler acts only when this snapshot holds at least one entry.
     */
    private ArrayList<MsgTO> mUnreadMsgList;
    
    /**
     * Guard for the read-all handler, set while it runs.
     */
    private boolean isSettingMsgRead;
    
    private ResetView mResetView;
    
    private ChargeHistoryView mChargeHistoryView;
    private ConsumeHistoryView mConsumeHistoryView;
    
    private PayPasswordSetView mPayPasswordSetView;
    private PayPasswordResetView mPayPasswordChangeView;
    
    private BindQuestionView mBindQuestionView;
    
    private ProvingQuestionView mProvingQuestionView;
    
    private ChooseView mChooseView;
    
    private BindPhoneView mBindPhoneView;
    
    /**
     * Number captured when a verification code is requested. The bind success path masks it into
     * memberNum, so in that flow the code request tap has to come before the bind submission.
     */
    private String mPhone;
    
    /**
     * The child currently shown besides the title bar. Every show method hides it, then shows its
     * own view and stores that view here; the constructor starts it at mInfoView.
     */
    private View mLastView;

    public InfoLayout(Context context,CallbackListener listener)
    {
        // The order below matters: onPort and onLand call into mTitle and mInfoView, so both are
        // built first. No other page exists yet, so those methods only need a null check for
        // mMoreView.
        super(context);
        
        mContext = context;
        mListener = listener;
        
        mUser = Util.getUserTO(mContext);
        
        setOrientation(VERTICAL);
        // Background colour is looked up by resource name through Util.getColor.
        setBackgroundColor(Util.getColor(mContext, "dcn_info_bg"));
        
        initTitle();
        initInfo();
        
        // Starts with the layout that matches the orientation Util.isProt reports; later
        // orientation changes arrive through the public onPort and onLand.
        if (Util.isProt(mContext)) 
        {
            onPort();
        }
        else
        {
            onLand();
        }
        
        mLastView = mInfoView;
        
        // Both requests take mUser.mid and mUser.token from whichever mUser is current when each
        // is called. loadData also switches the info panel into its loading state first.
        loadData();
        loadBalance();
    }

    /*
     * 初始化标题栏
     */
    private void initTitle()
    {
        // The title bar spans the full width and takes only the height it needs, above all pages.
        mTitle = new InfoTitle(mContext);
        mTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        addView(mTitle);
        
        // Each tab handler only calls toPage with its own position. A tap on the tab already shown
        // does nothing, because toPage returns early when the position does not change.
        mTitle.setOnClickListener(POSITION_INFO, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                toPage(POSITION_INFO);
            }
        });
        
        mTitle.setOnClickListener(POSITION_MSG, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                toPage(POSITION_MSG);
            }
        });
        
        mTitle.setOnClickListener(POSITION_INDEX, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                toPage(POSITION_INDEX);
            }
        });
        
        mTitle.setOnClickListener(POSITION_MORE, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                toPage(POSITION_MORE);
            }
        });
        
    }
    
    private void initInfo()
    {
        // The info panel is built eagerly and never removed. showInfo only toggles its visibility,
        // and onUserInfoLoaded fills its table after each successful user load.
        mInfoView = new InfoView(mContext);
        mInfoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        addView(mInfoView);
        
        // Name and id come from the stored user before any server load, so they show even while
        // loading or after a failed load.
        mInfoView.setUser(mUser.userName);
        mInfoView.setUserId(Long.toString(mUser.mid));
        
        // Retry reruns the full loadData sequence, including the loading state and the network and
        // token checks.
        mInfoView.setOnRetryButtonClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                loadData();
            }
        });
        
        mInfoView.getPayButton().setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // With no connected network the tap is ignored without a message. When the user is
                // not logged in, a toast ("You are not logged in yet") is shown. Only when both
                // checks pass does the recharge dialog open.
                if (!Util.hasConnectedNetwork(mContext)) 
                {
                    return;
                }
                if (!Util.isLogined(mContext)) 
                {
                    Util.showToast(mContext, "您还没有登录...");
                    return;
                }
                
                showRechargeView();
            }
        });
        
        mLastView = mInfoView;
    }
    
    /**
     * Opens recharge in a separate SdkDialog instead of as a page of this layout, so toPage and
     * mPosition are not involved.
     */
    private void showRechargeView() 
    {
        SdkDialog dialog = new SdkDialog(mContext, Util.getStyleId(mContext, "dcn_dialog_login"));
        
        // The recharge layout gets the static SdkActivity.listener rather than this layout's
        // mListener.
        RechargeLayout rechargeLayout = new RechargeLayout(mContext, dialog, SdkActivity.listener);
        dialog.setContentView(rechargeLayout);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // onShow is called only after dialog.show has run.
        rechargeLayout.onShow();
    }
    
    /**
     * Fetches the wallet balance for mUser and writes it into the info panel. Failures show a
     * toast and are reported through the payment error or generic error callbacks.
     */
    public void loadBalance() 
    {
        Uri uri = UriHelper.getWallerMoneyUri(mUser.mid, mUser.token);
        
        ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() 
        {

            @Override
            public void onSuccess(ResTO result) 
            {
                // A response counts as success only when errorMsg is null and errorCode is not
                // positive. For example, errorCode 2 with a null message still takes the failure
                // branch and shows the default text. Every callback in this class uses this same
                // test.
                if (result.errorMsg == null && result.errorCode <= 0) 
                {
                    // The result is cast to OrderTO to read walletMoney; a result of another type
                    // would throw ClassCastException here.
                    OrderTO order = (OrderTO)result;
                    mInfoView.setBalance(order.walletMoney);
                } 
                else 
                {
                    // A non-empty server message is preferred; otherwise the fixed "balance failed
                    // to load, please retry" text is shown.
                    if (!TextUtils.isEmpty(result.errorMsg)) 
                    {
                        Util.showToast(mContext, result.errorMsg);
                    }
                    else
                    {
                        Util.showToast(mContext, "余额加载失败，请重试...");
                    }
                    if (mListener != null) 
                    {
                        // Balance errors go to onPaymentError with null as the second argument,
                        // unlike the member-centre errors raised by the other requests.
                        mListener.onPaymentError(new DorrevikError(result.errorCode, result.errorMsg), null);
                    }
                    
                }
            }

            @Override
            public void onFailure(Throwable e) 
            {
                Util.showToast(mContext, "余额加载失败，请重试...");
                if (mListener != null) 
                {
                    // Starts as an empty string so a null throwable still yields an Error; when a
                    // throwable is present its message is used as-is, which may itself be null.
                    String msg = "";
                    if (e != null) 
                    {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
            }
        });
        
        model.load();
    }
    
    private void initMoreView()
    {
        // Created on the first visit to the More tab. After this, onPort and onLand reach it
        // through their null check.
        mMoreView = new MoreView(mContext);
        mMoreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        addView(mMoreView);
        
        // The More page's button leads only to the feedback page; onBack from feedback then
        // returns to mLastPositon, normally the More tab.
        mMoreView.setOnButtonClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                toPage(POSITION_FREED_BACK);
            }
        });
    }

    private void initFreedback()
    {
        // Built on the first visit to POSITION_FREED_BACK and appended after the views already
        // added.
        mFeedbackView = new FeedbackView(mContext);
        mFeedbackView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        addView(mFeedbackView);
        
        mFeedbackView.setOnBackListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden before navigating so it does not stay open over the
                // previous page.
                mFeedbackView.hideKeyboard();
                onBack();
            }
        });
        
        mFeedbackView.setOnSendListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Checks run in this order: busy flag, network, presence of a token, then
                // non-empty text. Each failed check returns before any request is built.
                if (mIsFreedbacking) 
                {
                    return;
                }
                
                if (!Util.checkNet(mContext)) 
                {
                    return;
                }
                
                if (TextUtils.isEmpty(mUser.token)) 
                {
                    Util.showToast(mContext, "还没有登录...");
                    return;
                }
                
                String feedbackText = mFeedbackView.getFreedbackText();
                
                if (TextUtils.isEmpty(feedbackText)) 
                {
                    Util.showToast(mContext, "请输入反馈信息...");
                    return;
                }
                
                mIsFreedbacking = true;
                
                // The feedback text is passed into the request URI together with mid and token.
                Uri uri = UriHelper.getFreedbackUri(mUser.mid, mUser.token, feedbackText);
                
                Util.showToast(mContext, "正在发送反馈信息...");
                
                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>()
                {

                    @Override
                    public void onSuccess(ResTO result)
                    {
                        // On success only a thank-you toast is shown. Otherwise the server message
                        // or a default is toasted and the error is passed to onMemberCenterError.
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            Util.showToast(mContext, "反馈信息已发送成功，感谢您的建议！");
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToast(mContext, result.errorMsg);
                            }
                            else
                            {
                                Util.showToast(mContext, "很抱歉，反馈信息发送失败...");
                            }
                            
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        mIsFreedbacking = false;
                    }

                    @Override
                    public void onFailure(Throwable e)
                    {
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                    }
                    
                });
                
                model.load();
                
                toPage(POSITION_MORE);
                
                mIsFreedbacking = false;
            }
        });
    }
    
    private void initIndexView()
    {
        // The index list is a plain ListView with no fading edge, a transparent cache colour and a
        // divider drawable looked up by name.
        mIndexListView  = new ListView(mContext);
        mIndexListView.setFadingEdgeLength(0);
        mIndexListView.setCacheColorHint(Color.TRANSPARENT);
        mIndexListView.setDivider(mContext.getResources().getDrawable(Util.getDrawableId(mContext, "dcn_line_listview")));
        mIndexListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        addView(mIndexListView);
        
        // The adapter receives mListener and whichever mUser object exists on the first visit to
        // the index tab.
        IndexAdapter adapter = new IndexAdapter(mContext, mUser, mListener);
        
        mIndexListView.setAdapter(adapter);
    }

    private void initMsgView()
    {
        // The unread snapshot is created empty here and then filled by refreshReadAllButton later
        // in this method.
        mUnreadMsgList = new ArrayList<MsgTO>();
        mMsgListView = new RelativeLayout(mContext);
        
        mReadAllMsgButton = new ReadAllMsgButton(mContext);
        
        // A fixed id is given to the read-all button so the list below can be placed under it with
        // RelativeLayout.BELOW; both lines must use the same value.
        final int ID_BUTTON = 10001;
        
        mReadAllMsgButton.setId(ID_BUTTON);
        
        RelativeLayout.LayoutParams lp_button = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Util.getInt converts the value 5 for use as the button's right and bottom margins.
        lp_button.rightMargin = Util.getInt(mContext, 5);
        lp_button.bottomMargin = Util.getInt(mContext, 5);
        lp_button.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        mReadAllMsgButton.setLayoutParams(lp_button);
        
        mMsgListView.addView(mReadAllMsgButton);
        
        mListView = new ListView(mContext);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(mContext.getResources().getDrawable(Util.getDrawableId(mContext, "dcn_line_listview")));
        
        RelativeLayout.LayoutParams lp_list = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        // The list fills the rest of the container below the button.
        lp_list.addRule(RelativeLayout.BELOW, ID_BUTTON);
        
        mListView.setLayoutParams(lp_list);
        mMsgListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

        mMsgListView.addView(mListView);
        
        addView(mMsgListView);

        // 空白View
        RelativeLayout.LayoutParams lp_empty = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the "no related information" hint inside its own holder, which is itself centred
        // horizontally with a top margin.
        lp_empty.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout empty_view = new RelativeLayout(mContext);
        empty_view.setVisibility(View.VISIBLE);
        
        TextView empty_hint = new TextView(mContext);
        empty_hint.setText("暂无相关信息");
        empty_hint.setTextColor(Util.getColor(mContext, "dcn_title_button_unchoosed"));
        empty_hint.setTextSize(Util.getTextSize(getContext(), 18));
        empty_hint.setLayoutParams(lp_empty);
        empty_view.addView(empty_hint);
        RelativeLayout.LayoutParams empty_view_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        empty_view_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        empty_view_lp.topMargin = Util.getInt(getContext(), 15);
        empty_view.setLayoutParams(empty_view_lp);
        mMsgListView.addView(empty_view);
        // Registering the holder as the list's empty view makes the list show it instead of rows
        // whenever the adapter has no items.
        mListView.setEmptyView(empty_view);
 
        mMsgAdapter = new MsgAdapter(mContext);
        
        mListView.setAdapter(mMsgAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            // A tap marks the message read in memory and in the database, then opens the detail
            // page. setMsgTO comes after toPage because showMsgDetail creates mMsgDetailView on
            // its first visit. The list and the read-all button are refreshed afterwards to
            // reflect the new read state.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MsgTO to = mMsgAdapter.getTo(position);
                
                if (!to.isRead) 
                {
                    to.isRead = true;
                    DatabaseUtil.getInstance(mContext).updateMsg(to);
                }
                if (to != null)
                {
                    toPage(POSITION_MSG_DETAIL);
                    mMsgDetailView.setMsgTO(to);
                }
                
                mMsgAdapter.notifyDataSetChanged();
                
                refreshReadAllButton();
            }
        });
        
        // Sets the button's enabled state once when the view is built; item taps and read-all
        // update it after that.
        refreshReadAllButton();
        
        mReadAllMsgButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Marks every message read at once. It acts only when the snapshot from the last
                // hasUnreadMsg call is non-empty: it updates the database, then the adapter's
                // items, then disables the button.
                if (isSettingMsgRead) 
                {
                    return;
                }
                
                isSettingMsgRead = true;
                
                DatabaseUtil util = DatabaseUtil.getInstance(mContext);
                
                if (mUnreadMsgList != null && mUnreadMsgList.size() > 0) 
                {
                    util.readAllMsg();
                    
                    mMsgAdapter.setAllMsgRead();
                    
                    mReadAllMsgButton.setButtonEnable(false);
                }
                
                isSettingMsgRead = false;
            }
        });

    }
    
    /**
     * Enables the read-all button exactly when the database reports at least one unread message.
     * As a side effect of hasUnreadMsg it also refreshes mUnreadMsgList.
     */
    private void refreshReadAllButton() 
    {
        if (hasUnreadMsg()) 
        {
            mReadAllMsgButton.setButtonEnable(true);
        }
        else
        {
            mReadAllMsgButton.setButtonEnable(false);
        }
    }
    
    /**
     * Reads unread messages from the database, stores the list in mUnreadMsgList, and returns
     * false for both a null list and an empty list.
     */
    private boolean hasUnreadMsg()
    {
        ArrayList<MsgTO> list = DatabaseUtil.getInstance(mContext).getAllUnreadMsg();
        mUnreadMsgList = list;
        if (list == null || list.size() <= 0)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Decides whether the read-all button is shown. The only test is a string comparison of the
     * stored timestamp against "-1"; any other value counts as having messages.
     */
    private boolean hasMsg()
    {
        
        String time_stamp = DatabaseUtil.getInstance(mContext).getTimestamp();
        if (time_stamp.equals("-1"))
        {
            return false;
        }
        
        return true;
    }
    
    private void initMsgDetailView()
    {
        // Built on the first message tap. Its back button goes through onBack, which returns to
        // mLastPositon, the message tab in that flow.
        mMsgDetailView = new MsgDetailView(mContext);
        mMsgDetailView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mMsgDetailView);
        
        mMsgDetailView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBack();
            }
        });
        
    }
    
    private void initResetView()
    {
        // Login password change page, reached from the info table through POSITION_RESET.
        mResetView = new ResetView(mContext);
        
        mResetView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mResetView);
        
        mResetView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mResetView.hideKeyboard();
                onBack();
            }
        });
        mResetView.setOnButtonListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Checks run in this order: busy, network, old password present, old length, new
                // password present, new length, then new differs from old. The first failure shows
                // its toast and stops the handler.
                if (mIsResetViewing ) 
                {
                    return;
                }
                
                if (!Util.checkNet(mContext))
                {
                    return;
                }
                
                String oldPwd = mResetView.getOldPwd();
                final String newPwd = mResetView.getNewPwd();
                
                if (TextUtils.isEmpty(oldPwd))
                {
                    Util.showToast(mContext, "请输入旧密码...");
                    return;
                }
                
                // Both bounds are inclusive, so 6 to 16 characters pass. For example, a
                // 5-character or 17-character password is rejected. The new password is held to
                // the same range below.
                if (oldPwd.length() < 6 || oldPwd.length() > 16)
                {
                    Util.showToast(mContext, "请输入6位以上的旧密码...");
                    return; 
                }
                
                if (TextUtils.isEmpty(newPwd))
                {
                    Util.showToast(mContext, "请输入新密码...");
                    return;
                }
                
                if (newPwd.length() < 6 || newPwd.length() > 16) 
                {
                    Util.showToast(mContext, "密码应为6-16个字符，限字母、数字，区分大小写");
                    return;
                }
                
                // Rejects a new password equal to the old one before any request is made.
                if (newPwd.equals(oldPwd)) 
                {
                    Util.showToast(mContext, "请不要输入相同的密码...");
                    return;
                }
                
                // The busy flag is set and the keyboard hidden only after every check has passed,
                // so a rejected attempt leaves the form editable.
                mIsResetViewing = true;
                mResetView.hideKeyboard();
                Util.showToast(mContext, "正在修改密码，请稍候...");
                
                // Both old and new passwords go into the request URI together with mid and token.
                Uri uri = UriHelper.getResetPasswordUri(mUser.mid, mUser.token, oldPwd, newPwd);
                
                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>()
                {

                    @Override
                    public void onSuccess(ResTO result)
                    {
                        // On success the new password is also written to the local database for
                        // this mid, and the view returns to the info tab. newPwd is final so this
                        // callback can read it.
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            Util.showToast(mContext, "密码已修改成功！");
                            DatabaseUtil.getInstance(mContext).updateUserPassword(mUser.mid, newPwd);
                            mResetView.hideKeyboard();
                            toPage(POSITION_INFO);
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToastLong(mContext, " "+result.errorMsg);
                            }
                            else
                            {
                                Util.showToast(mContext, "很抱歉，修改失败,请重新尝试一次...");
                            }
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        // Cleared in both callbacks, so the form accepts a new attempt after
                        // either outcome.
                        mIsResetViewing = false;
                    }

                    @Override
                    public void onFailure(Throwable e)
                    {
                        Util.showToast(mContext, "很抱歉，修改失败，请重新尝试一次");
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                        
                        mIsResetViewing = false;
                    }
                });
                
                model.load();
            }
        });
    }
    
    private void initChargeView()
    {
        // The history view is given mUser and mListener when it is created, on the first visit.
        mChargeHistoryView = new ChargeHistoryView(mContext, mUser, mListener);
        mChargeHistoryView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mChargeHistoryView);
        
        mChargeHistoryView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBack();
            }
        });
    }
    
    private void initConsumeView()
    {
        mConsumeHistoryView = new ConsumeHistoryView(mContext, mUser, mListener);
        mConsumeHistoryView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mConsumeHistoryView);
        
        mConsumeHistoryView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBack();
            }
        });
    }
    
    private void initPayChangeView()
    {
        // Pay password change page, used for POSITION_CHANGE_PAY_PWD after a phone or question
        // proof succeeds.
        mPayPasswordChangeView = new PayPasswordResetView(mContext);
        mPayPasswordChangeView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mPayPasswordChangeView);
        
        mPayPasswordChangeView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPayPasswordChangeView.hideKeyboard();
                onBack();
            }
        });
        
        mPayPasswordChangeView.setOnButtonListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Checks run in this order: busy, network, minimum length when a value is given,
                // then the two entries must match.
                if (mIsPayChangeing) 
                {
                    return;
                }
                
                if (!Util.checkNet(mContext)) 
                {
                    return;
                }
                
                final String payPwd = mPayPasswordChangeView.getPayPwd();
                final String rePayPwd = mPayPasswordChangeView.getPayPwdReset();
                
                // An empty pay password skips the length rule. For example, "12345" is rejected,
                // while an empty value goes on to the match check and, if the repeat is also
                // empty, is sent as the new password.
                if ( !TextUtils.isEmpty(payPwd) && payPwd.length() < 6) 
                {
                    Util.showToast(mContext, "请输入6位以上的支付密码...");
                    return;
                }
                
                if (!payPwd.equals(rePayPwd)) 
                {
                    Util.showToast(mContext, "两次输入不同...");
                    return;
                }
                
                mIsPayChangeing = true;
                
                Util.showToast(mContext, "正在修改支付密码，请稍候...");
                // Uses the same set-pay-password URI as the first-time set page, with the entered
                // value.
                Uri uri = UriHelper.getSetPayPasswordUri(mUser.mid, mUser.token, payPwd);
                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() 
                {

                    @Override
                    public void onSuccess(ResTO result) 
                    {
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            // The flag becomes true for a non-empty new value and false for an
                            // empty one. The toast then says either "changed successfully" or
                            // "cancelled successfully".
                            mUser.isPayPassword = !TextUtils.isEmpty(payPwd);
                            
                            if (mUser.isPayPassword)
                            {
                                Util.showToast(mContext, "支付密码已修改成功！");
                            }
                            else
                            {
                                Util.showToast(mContext, "支付密码已注销成功！");
                            } 
                            
                            // Rebuilding the table makes item22 switch between its "high" and
                            // "poor" states and handlers to match the new flag.
                            onUserInfoLoaded(mUser);
                            mPayPasswordChangeView.hideKeyboard();
                            toPage(POSITION_INFO);
                        } 
                        else 
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToastLong(mContext, " "+result.errorMsg);
                            }
                            else 
                            {
                                Util.showToast(mContext, "很抱歉，修改失败,请重新尝试一次...");
                            }
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        // Cleared in both callbacks.
                        mIsPayChangeing = false;
                    }

                    @Override
                    public void onFailure(Throwable e) 
                    {
                        e.printStackTrace();
                        Util.showToast(mContext, "很抱歉，修改失败,请重新尝试一次...");
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                        
                        mIsPayChangeing = false;
                    }
                });
                
                model.load();
            }
        });
    }
    
    private void initPaySetView()
    {
        // First-time pay password page for POSITION_BIND_PAY_PWD, reached from item22 while no pay
        // password is set.
        mPayPasswordSetView = new PayPasswordSetView(mContext);
        mPayPasswordSetView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mPayPasswordSetView);
        
        mPayPasswordSetView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPayPasswordSetView.hideKeyboard();
                onBack();
            }
        });
        
        mPayPasswordSetView.setOnButtonListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                if (mIsPaySeting) 
                {
                    return;
                }
                
                if (!Util.checkNet(mContext))
                {
                    return;
                }
                
                // This form is stricter than the change form. The value is required and must be at
                // least 6 characters; the repeat is required and must match. For example, "123456"
                // with repeat "123457" is rejected. No upper length bound is checked here.
                final String pwd = mPayPasswordSetView.getPwd();
                final String rePwd = mPayPasswordSetView.getRePwd();
                
                if (TextUtils.isEmpty(pwd)) 
                {
                    Util.showToast(mContext, "请输入支付密码...");
                    return;
                }
                
                if (pwd.length() < 6)
                {
                    Util.showToast(mContext, "请输入6位以上的支付密码...");
                    return;
                }
                
                if (TextUtils.isEmpty(rePwd)) 
                {
                    Util.showToast(mContext, "请输入重复密码...");
                    return;
                }
                
                if (!rePwd.equals(pwd)) 
                {
                    Util.showToast(mContext, "两次输入不同...");
                    return;
                }
                
                mIsPaySeting = true;
                mPayPasswordSetView.hideKeyboard();
                Util.showToast(mContext, "正在设置支付密码，请稍候...");
                Uri uri = UriHelper.getSetPayPasswordUri(mUser.mid, mUser.token, pwd);
                
                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() 
                {
                    
                    @Override
                    public void onSuccess(ResTO result) 
                    {
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            Util.showToast(mContext, "支付密码已设置成功！");
                            
                            // Marks the user as having a pay password and rebuilds the table, so
                            // item22 now leads to the change flow.
                            mUser.isPayPassword = true;
                            onUserInfoLoaded(mUser);
                            
                            mPayPasswordSetView.hideKeyboard();
                            toPage(POSITION_INFO);
                        } 
                        else 
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToastLong(mContext, " "+result.errorMsg);
                            }
                            else 
                            {
                                Util.showToast(mContext, "很抱歉，设置失败,请重新尝试一次...");
                            }
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        mIsPaySeting = false;
                    }
                    
                    @Override
                    public void onFailure(Throwable e) 
                    {
                        Util.showToast(mContext, "很抱歉，设置失败,请重新尝试一次...");
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                        
                        mIsPaySeting = false;
                    }
                });
                
                model.load();
            }
        });
    }
    
    private void initQuestionView()
    {
        // One view serves both binding (201) and changing (205) the security question;
        // showQuestion switches its mode from mPosition.
        mBindQuestionView = new BindQuestionView(mContext);
        mBindQuestionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mBindQuestionView);
        
        mBindQuestionView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBindQuestionView.hideKeyboard();
                onBack();
            }
        });
        
        mBindQuestionView.setOnButtonListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v) 
            {
                // The dropdown list and keyboard are hidden before the busy check, so even an
                // ignored tap closes them.
                mBindQuestionView.hideListView();
                mBindQuestionView.hideKeyboard();
                if (mIsQuestioning) 
                {
                    return;
                }
                
                if (!Util.checkNet(mContext))
                {
                    return;
                }
                
                final String question = mBindQuestionView.getQuestin();
                final String answer = mBindQuestionView.getAnswer();
                
                if (TextUtils.isEmpty(question)) 
                {
                    Util.showToast(mContext, "请输入密保问题...");
                    return;
                }
                
                if (TextUtils.isEmpty(answer))
                {
                    Util.showToast(mContext, "请输入密保答案...");
                    return;
                }
                
                // The answer must be 3 to 16 characters inclusive. For example, "ab" is rejected
                // and "abc" is accepted.
                if (answer.length() < 3 || answer.length() > 16) 
                {
                    Util.showToast(mContext, "请输入3-16位密保答案...");
                    return;
                }
                
                mIsQuestioning = true;
                mBindQuestionView.hideKeyboard();
                
                // Toast texts are picked by mPosition. Positions other than 201 and 205 show no
                // progress text.
                switch (mPosition)
                {
                case POSITION_BIND_QUESTION:
                    Util.showToast(mContext, "正在绑定密保，请稍候...");
                    break;
                case POSITION_CHANGE_QUESTION:
                    Util.showToast(mContext, "正在修改密保，请稍候...");
                    break;
                }
                
                // Binding and changing use the same URI, built from the question and answer.
                Uri uri = UriHelper.getBindQuestionUri(mUser.mid, mUser.token, question, answer);
                
                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>()
                {

                    @Override
                    public void onSuccess(ResTO result)
                    {
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            switch (mPosition)
                            {
                            case POSITION_BIND_QUESTION:
                                Util.showToast(mContext, "绑定成功!");
                                break;
                            case POSITION_CHANGE_QUESTION:
                                Util.showToast(mContext, "修改成功!");
                                break;
                            }
                            
                            // Storing the question makes onUserInfoLoaded show item21 as bound. It
                            // also lets the choose and proving pages display the question later.
                            mUser.question = question;
                            
                            onUserInfoLoaded(mUser);
                            
                            mBindQuestionView.hideKeyboard();
                            toPage(POSITION_INFO);
                        }
                        else 
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToast(mContext, result.errorMsg);
                            }
                            else 
                            {
                                switch (mPosition)
                                {
                                case POSITION_BIND_QUESTION:
                                    Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
                                    break;
                                case POSITION_CHANGE_QUESTION:
                                    Util.showToast(mContext, "很抱歉，修改失败，请重试一次...");
                                    break;
                                }
                            }
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        mIsQuestioning = false;
                    }

                    @Override
                    public void onFailure(Throwable e)
                    {
                        switch (mPosition)
                        {
                        case POSITION_BIND_QUESTION:
                            Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
                            break;
                        case POSITION_CHANGE_QUESTION:
                            Util.showToast(mContext, "很抱歉，修改失败，请重试一次...");
                            break;
                        }
                        
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                        
                        mIsQuestioning = false;
                    }
                });
                
                model.load();
            }
        });
    }
    
    private void initPhoneView()
    {
        // One view serves five positions: bind (401), change (405), and the phone proofs for
        // question (203), pay password (303) and phone (403). showPhone switches its mode from
        // mPosition.
        mBindPhoneView = new BindPhoneView(mContext);
        mBindPhoneView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mBindPhoneView);
        
        mBindPhoneView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                
                mBindPhoneView.hideKeyboard();
                onBack();
            }
        });
        
        // Enables the "send code" button exactly when the phone field is non-empty; only
        // afterTextChanged does any work.
        mBindPhoneView.getPhoneEditText().addTextChangedListener(new TextWatcher() 
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) 
            {
                String phone = mBindPhoneView.getPhone();
                if (phone != null && phone.length() > 0) 
                {
                    mBindPhoneView.setProvingAble(true);
                } 
                else 
                {
                    mBindPhoneView.setProvingAble(false);
                }
            }
        });
        
        mBindPhoneView.setProvingListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Requests a verification code. Checks run in this order: busy, network, non-empty
                // number, then Util.isPhone. The number is kept in mPhone for later use.
                if (mIsPhoning) 
                {
                    return;
                }
                if (!Util.checkNet(mContext)) 
                {
                    return;
                }
                
                mPhone = mBindPhoneView.getPhone();
                
                if (TextUtils.isEmpty(mPhone)) 
                {
                    Util.showToast(mContext, "请输入手机号码...");
                    return;
                }
                
                if (!Util.isPhone(mPhone)) 
                {
                    Util.showToast(mContext, "请输入正确的手机号码...");
                    return;
                }
                
                mIsPhoning = true;
                Util.showToast(mContext, "正在发送验证码，请稍候...");
                Uri uri;
                // Bind (401) and change (405) send the entered number with the user's token. Every
                // proof position uses the bound-phone code URI, which takes only mid and the
                // number.
                if (mPosition == POSITION_BIND_PHONE ||mPosition == POSITION_CHANGE_PHONE)
                {
                    uri = UriHelper.getPhoneCodeUri(mUser.mid, mUser.token, mPhone);
                }
                else 
                {
                    uri = UriHelper.getBindedPhoneCodeUri(mUser.mid, mPhone);
                }
                
                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>()
                {
                    @Override
                    public void onSuccess(ResTO result)
                    {
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            Util.showToast(mContext, "验证码已经发送，请注意查收。");
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToast(mContext, result.errorMsg);
                            }
                            else
                            {
                                Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
                            }
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        // Cleared in both callbacks, so another code can be requested after either
                        // outcome.
                        mIsPhoning = false;
                    }

                    @Override
                    public void onFailure(Throwable e)
                    {
                        Util.showToast(mContext, "很抱歉，发送失败，请重试一次...");
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                        
                        mIsPhoning = false;
                    }
                });
                
               model.load();
            }
        });
        
        mBindPhoneView.setOnButtonListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Submits the code. It must be exactly six ASCII digits; for example, "12345a" and
                // "1234567" are both rejected before the busy flag is set.
                if (mIsBindPhoning) 
                {
                    return;
                }
                
                if (!Util.checkNet(mContext))
                {
                    return;
                }
                
                String code = mBindPhoneView.getCode();
                
                if (TextUtils.isEmpty(code)) 
                {
                    Util.showToast(mContext, "请输入验证码...");
                    return;
                }
                
                if (!code.matches("^[0-9]{6}$"))
                {
                    Util.showToastLong(mContext, "请输入六位数字...");
                    return;
                }
                
                mIsBindPhoning = true;
                mBindPhoneView.hideKeyboard();
                Uri uri;
                // Bind and change submit the code with the token. The proof positions call the
                // proving URI with a null answer and the code.
                if (mPosition == POSITION_BIND_PHONE  ||mPosition == POSITION_CHANGE_PHONE)
                {
                    uri = UriHelper.getBindPhoneUri(mUser.mid, mUser.token, code);
                }
                else 
                {
                    uri = UriHelper.getChangePhoneProvingUri(mUser.mid, null,code);
                }
                
                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>()
                {

                    @Override
                    public void onSuccess(ResTO result)
                    {
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            // Binding finishes the flow and returns to info, while each proof
                            // moves to its matching x05 page. For example, 403 leads to 405, and
                            // the same BindPhoneView is then shown again in change mode.
                            switch (mPosition)
                            {
                            case POSITION_BIND_PHONE:
                            case POSITION_CHANGE_PHONE:
                                if (mPosition == POSITION_BIND_PHONE)
                                {
                                    Util.showToast(mContext, "绑定手机号码成功！");
                                }
                                else 
                                {
                                    Util.showToast(mContext, "换绑手机号码成功！");
                                }
                                
                                mUser.isBindMobile = true;
                                // Masks the stored number as its first three characters, four
                                // asterisks and characters 7 to 10. For example, "12345678901"
                                // becomes "123****8901". The substring calls need mPhone to have
                                // at least 11 characters.
                                mUser.memberNum = mPhone.substring(0,3)+"****"+mPhone.substring(7,11);
                                
                                mBindPhoneView.hideKeyboard();
                                // The table is rebuilt so item12 shows "bound" and its handler
                                // leads to the change-phone flow.
                                onUserInfoLoaded(mUser);
                                toPage(POSITION_INFO);
                                
                                break;
                            case POSITION_CHANGE_PHONE_BY_PHONE:
                                Util.showToast(mContext, "验证成功，继续绑定新手机号码！");
                                toPage(POSITION_CHANGE_PHONE);
                                break;
                            case POSITION_CHANGE_PAY_PWD_BY_PHONE:
                                Util.showToast(mContext, "验证成功，继续修改支付密码！");
                                toPage(POSITION_CHANGE_PAY_PWD);
                                break;
                            case POSITION_CHANGE_QUESTION_BY_PHONE:
                                Util.showToast(mContext, "验证成功，继续换绑新密保问题！");
                                toPage(POSITION_CHANGE_QUESTION);
                                break;
                            }
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToast(mContext, result.errorMsg);
                            }
                            else
                            {
                                // When the server gives no message, the fallback text is chosen by
                                // mPosition: bind failed, rebind failed, or verification failed
                                // for the three proof positions.
                                switch (mPosition) 
                                {
                                case POSITION_BIND_PHONE:
                                    Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
                                    break;
                                case POSITION_CHANGE_PHONE:
                                    Util.showToast(mContext, "很抱歉，换绑失败，请重试一次...");
                                    break;
                                case POSITION_CHANGE_PAY_PWD_BY_PHONE:
                                case POSITION_CHANGE_QUESTION_BY_PHONE:
                                case POSITION_CHANGE_PHONE_BY_PHONE:
                                    Util.showToast(mContext, "很抱歉，验证失败，请重试一次...");
                                    break;
                                }
                            }
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        // Cleared in both callbacks.
                        mIsBindPhoning = false;
                    } 

                    @Override
                    public void onFailure(Throwable e)
                    {
                        switch (mPosition) 
                        {
                        case POSITION_BIND_PHONE:
                            Util.showToast(mContext, "很抱歉，绑定失败，请重试一次...");
                            break;
                        case POSITION_CHANGE_PHONE:
                            Util.showToast(mContext, "很抱歉，换绑失败，请重试一次...");
                            break;
                        case POSITION_CHANGE_PAY_PWD_BY_PHONE:
                        case POSITION_CHANGE_QUESTION_BY_PHONE:
                        case POSITION_CHANGE_PHONE_BY_PHONE:
                            Util.showToast(mContext, "很抱歉，验证失败，请重试一次...");
                            break;
                        }
                        
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                        
                        mIsBindPhoning = false;
                    }
                });
                
                model.load();
            }
        });
    }
    
    private void initProvingQuestionView()
    {
        // Proves identity with the security answer for the three x04 positions;
        // showProvingQuestion fills in the question text each time the page is shown.
        mProvingQuestionView = new ProvingQuestionView(mContext);
        mProvingQuestionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mProvingQuestionView);
        
        mProvingQuestionView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mProvingQuestionView.hideKeyboard();
                onBack();
            }
        });
        mProvingQuestionView.setOnButtonListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Only the busy flag and a non-empty answer are checked before the request is
                // sent.
                if (mIsProvingQuestioning) 
                {
                    return;
                }
                
                String answer = mProvingQuestionView.getAnswer();
                
                if (TextUtils.isEmpty(answer)) 
                {
                    Util.showToast(mContext, "请输入密保答案...");
                    return;
                }
                
                Util.showToast(mContext, "正在验证密保，请稍候...");
                
                mIsProvingQuestioning = true;
                
                Uri uri;
                
                if (mPosition == POSITION_CHANGE_PHONE_BY_QUESTION)
                {
                    uri = UriHelper.getChangePhoneProvingUri(mUser.mid, answer, null);
                }
                else
                {
                    uri = UriHelper.getChangePhoneProvingUri(mUser.mid, answer, null);
                }

                ResModel model = new ResModel(uri, false, new DataCallback<ResTO>()
                {

                    @Override
                    public void onSuccess(ResTO result)
                    {
                        // On success the user moves on to the change page of the same group,
                        // picked by mPosition: 204 leads to 205, 304 to 305 and 404 to 405.
                        if (result.errorMsg == null && result.errorCode <= 0) 
                        {
                            if (mPosition == POSITION_CHANGE_QUESTION_BY_QUESTION)
                            {
                                Util.showToast(mContext, "验证成功，继续换绑新密保问题！");
                                toPage(POSITION_CHANGE_QUESTION);
                            }
                            else if (mPosition == POSITION_CHANGE_PAY_PWD_BY_QUESTION)
                            {
                                Util.showToast(mContext, "验证成功，继续修改支付密码！");
                                toPage(POSITION_CHANGE_PAY_PWD);
                            }
                            else if (mPosition == POSITION_CHANGE_PHONE_BY_QUESTION)
                            {
                                Util.showToast(mContext, "验证成功，继续绑定新手机号码！");
                                toPage(POSITION_CHANGE_PHONE);
                            }
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(result.errorMsg)) 
                            {
                                Util.showToastLong(mContext, " "+result.errorMsg);
                            }
                            else
                            {
                                Util.showToast(mContext, "很抱歉，验证失败,请重新尝试一次...");
                            }
                            if (mListener != null) 
                            {
                                mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                            }
                        }
                        
                        // Cleared in both callbacks.
                        mIsProvingQuestioning = false;
                    }

                    @Override
                    public void onFailure(Throwable e)
                    {
                        Util.showToast(mContext, "很抱歉，验证失败,请重新尝试一次...");
                        if (mListener != null) 
                        {
                            String msg = "";
                            if (e != null) 
                            {
                                msg = e.getMessage();
                            }
                            mListener.onError(new Error(msg));
                        }
                        
                        mIsProvingQuestioning = false;
                    }
                    
                });
                
                model.load();
            }
        });
    }
    
    private void initChooseView()
    {
        // The choose page appears only when both a phone and a question are available, as decided
        // by the info table handlers.
        mChooseView = new ChooseView(mContext);
        mChooseView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        addView(mChooseView);
        
        mChooseView.setOnBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBack();
            }
        });
        mChooseView.setOnButtonListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Maps the selected method and the current choose position to a proof page. For
                // example, 302 with phone selected goes to 303, and 402 with the question selected
                // goes to 404.
                if (mChooseView.isPhone()) 
                {
                    if (mPosition == POSITION_CHANGE_PAY_PWD_CHOOSE) 
                    {
                        toPage(POSITION_CHANGE_PAY_PWD_BY_PHONE);
                    }
                    else if (mPosition == POSITION_CHANGE_PHONE_CHOOSE) 
                    {
                        toPage(POSITION_CHANGE_PHONE_BY_PHONE);
                    }
                    else if (mPosition == POSITION_CHANGE_QUESTION_CHOOSE)
                    {
                        toPage(POSITION_CHANGE_QUESTION_BY_PHONE);
                    }
                }
                else 
                {
                    if (mPosition == POSITION_CHANGE_PAY_PWD_CHOOSE) 
                    {
                        toPage(POSITION_CHANGE_PAY_PWD_BY_QUESTION);
                    }
                    else if (mPosition == POSITION_CHANGE_PHONE_CHOOSE) 
                    {
                        toPage(POSITION_CHANGE_PHONE_BY_QUESTION);
                    }
                    else if (mPosition == POSITION_CHANGE_QUESTION_CHOOSE)
                    {
                        toPage(POSITION_CHANGE_QUESTION_BY_QUESTION);
                    }
                }
            }
        });
    }
    
    /*
     * 信息显示页
     */
    private void showInfo()
    {
        mInfoView.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mInfoView;
    }

    /**
     * Builds the message tab on first use and refreshes the adapter on every visit. It also resets
     * the new-message count to 0 and shows the read-all button only when hasMsg is true.
     */
    private void showMsg()
    {

        if (mMsgListView == null) 
        {
            initMsgView();
        }
        
        mTitle.setVisibility(View.VISIBLE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mMsgListView;
        mMsgListView.setVisibility(View.VISIBLE);
        
        mMsgAdapter.notifyDataSetChanged();
        
        Dorrevik.getInstance(mContext, "", "", "", "").setNewMsgNum(0);
        
        if (hasMsg())
        {
            mReadAllMsgButton.setVisibility(View.VISIBLE);
        }
        else
        {
            mReadAllMsgButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * 获取布局当前的标题栏
     */
    public InfoTitle getInfoTitle() 
    {
    	return mTitle;
    }
    
    /**
     * The detail page hides the title bar; it reuses one view and gets its message through
     * setMsgTO after being shown.
     */
    private void showMsgDetail()
    {
        if (mMsgDetailView == null) 
        {
            initMsgDetailView();
        }
        
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mMsgDetailView;
        mMsgDetailView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the index list on first use; later visits only toggle visibility.
     */
    private void showIndex()
    {
        if (mIndexListView == null)
        {
            initIndexView();
        }
        
        mTitle.setVisibility(View.VISIBLE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mIndexListView;
        mIndexListView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the More page on first use, after which onPort and onLand also reach it.
     */
    private void showMore()
    {
        if (mMoreView == null)
        {
            initMoreView();
        }
        mTitle.setVisibility(View.VISIBLE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mMoreView;
        mMoreView.setVisibility(View.VISIBLE);
    }
    
    /**
     * onShow is called on every visit, before the page becomes visible.
     */
    private void showFreedback() 
    {
        if (mFeedbackView == null) 
        {
            initFreedback();
        }
        mFeedbackView.onShow();
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mFeedbackView;
        mFeedbackView.setVisibility(View.VISIBLE);
    }

    /**
     * onShow runs on every visit; here mLastView is replaced after the new page is shown, which
     * gives the same end state as in the other show methods.
     */
    private void showReset()
    {
        if (mResetView == null) 
        {
            initResetView();
        }
        mResetView.onShow();
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mResetView.setVisibility(View.VISIBLE);
        mLastView = mResetView;
        
    }
    
    /**
     * onShow is called on every visit, after the history page is made visible.
     */
    private void showCharge()
    {
        if (mChargeHistoryView == null) 
        {
            initChargeView();
        }
        
        mTitle.setVisibility(View.GONE);

        mLastView.setVisibility(View.GONE);
        mChargeHistoryView.setVisibility(View.VISIBLE);
        mChargeHistoryView.onShow();
        mLastView = mChargeHistoryView;
    }
    
    private void showConsume()
    {
        if (mConsumeHistoryView == null) 
        {
            initConsumeView();
        }
        
        mTitle.setVisibility(View.GONE);

        mLastView.setVisibility(View.GONE);
        mConsumeHistoryView.setVisibility(View.VISIBLE);
        mLastView = mConsumeHistoryView;
    }

    
    /**
     * onShow is called on every visit, before the page's visibility is changed.
     */
    private void showPayChange()
    {
        if (mPayPasswordChangeView == null) 
        {
            initPayChangeView();
        }
        
        mPayPasswordChangeView.onShow();
        mPayPasswordChangeView.setVisibility(View.VISIBLE);
        
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mPayPasswordChangeView;
    }
    
    private void showPaySet() 
    {
        if (mPayPasswordSetView == null) 
        {
            initPaySetView();
        }
        
        mPayPasswordSetView.onShow();
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mPayPasswordSetView;
        mPayPasswordSetView.setVisibility(View.VISIBLE);
    }
    
    /**
     * The mode is applied after the view is visible. Positions other than 201 and 205 leave the
     * mode unchanged.
     */
    private void showQuestion()
    {
        if (mBindQuestionView == null) 
        {
            initQuestionView();
        }
        
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mBindQuestionView;
        mBindQuestionView.setVisibility(View.VISIBLE);
        
        switch (mPosition)
        {
        case POSITION_BIND_QUESTION:
            mBindQuestionView.showBind();
            break;
        case POSITION_CHANGE_QUESTION:
            mBindQuestionView.showChange();
            break;
        }
    }
    
    /**
     * When consecutive positions share this view, for example 403 then 405, mLastView is the view
     * itself. Hiding and then showing it leaves it visible, and only its mode changes.
     */
    private void showPhone()
    {
        if (mBindPhoneView == null) 
        {
            initPhoneView();
        }
        
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mBindPhoneView;
        mBindPhoneView.setVisibility(View.VISIBLE);

        switch (mPosition)
        {
        case POSITION_BIND_PHONE:
            mBindPhoneView.showBind();
            break;
        case POSITION_CHANGE_PHONE:
            mBindPhoneView.showChange();
            break;
        case POSITION_CHANGE_PAY_PWD_BY_PHONE:
            mBindPhoneView.showPayPwdProving();
            break;
        case POSITION_CHANGE_PHONE_BY_PHONE:
            mBindPhoneView.showPhoneProving();
            break;
        case POSITION_CHANGE_QUESTION_BY_PHONE:
            mBindPhoneView.showQuestionProving();
            break;
        }
    }
    
    /**
     * The question text is taken from mUser each time, so a question just changed by the bind flow
     * is shown.
     */
    private void showProvingQuestion()
    {
        if (mProvingQuestionView == null) 
        {
            initProvingQuestionView();
        }
        
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mProvingQuestionView;
        mProvingQuestionView.setVisibility(View.VISIBLE);
        
        mProvingQuestionView.setQuestion(mUser.question);
        
        if (mPosition == POSITION_CHANGE_QUESTION_BY_QUESTION)
        {
            mProvingQuestionView.showChangeQuestion();
        }
        else if (mPosition == POSITION_CHANGE_PAY_PWD_BY_QUESTION)
        {
            mProvingQuestionView.showChangePayPwd();
        }
        else if (mPosition == POSITION_CHANGE_PHONE_BY_QUESTION)
        {
            mProvingQuestionView.showChangeQuestion();
        }
    }
    
    /**
     * Fills in the user's question and memberNum, the masked phone after a bind, then picks the
     * mode from the choose position.
     */
    private void showChoose() 
    {
        if (mChooseView == null)
        {
            initChooseView();
        }
        
        mTitle.setVisibility(View.GONE);
        
        mLastView.setVisibility(View.GONE);
        mLastView = mChooseView;
        mChooseView.setVisibility(View.VISIBLE);
        
        mChooseView.setQuestion(mUser.question);
        mChooseView.setPhone(mUser.memberNum);
        
        if (mPosition == POSITION_CHANGE_PAY_PWD_CHOOSE)
        {
            mChooseView.showPayPwd();
        }
        else if (mPosition == POSITION_CHANGE_PHONE_CHOOSE)
        {
            mChooseView.showPhone();
        }
        else if (mPosition == POSITION_CHANGE_QUESTION_CHOOSE) 
        {
            mChooseView.showQusetion();
        }
    }
    
    /**
     * Ignores a request for the page already shown. Otherwise it saves the old position, passes
     * the new one to the title bar and dispatches to the page. A value not in the switch still
     * updates mPosition and mLastPositon but shows nothing new.
     */
    public void toPage(int position)
    {
        if (mPosition == position) 
        {
            return;
        }
        
        mLastPositon = mPosition;
        mPosition = position;
        
        mTitle.setPosition(position);
        
        switch (mPosition)
        {
        case POSITION_INFO:
            showInfo();
            break;
        case POSITION_MSG:
            showMsg();
            break;
        case POSITION_INDEX:
            showIndex();
            break;
        case POSITION_MORE:
            showMore();
            break;
            
        case POSITION_FREED_BACK:
            showFreedback();
            break;
        case POSITION_MSG_DETAIL:
            showMsgDetail();
            break;
        case POSITION_RESET:
            showReset();
            break;
            
        case POSITION_CHARGE:
            showCharge();
            break;
        case POSITION_CONSUME:
            showConsume();
            break;
            
        case POSITION_BIND_QUESTION:
        case POSITION_CHANGE_QUESTION:
            showQuestion();
            break;
        case POSITION_CHANGE_QUESTION_CHOOSE:
        case POSITION_CHANGE_PAY_PWD_CHOOSE:
        case POSITION_CHANGE_PHONE_CHOOSE:
            showChoose();
            break;
        case POSITION_CHANGE_QUESTION_BY_PHONE:
        case POSITION_CHANGE_PAY_PWD_BY_PHONE:
        case POSITION_CHANGE_PHONE_BY_PHONE:
        case POSITION_BIND_PHONE:
        case POSITION_CHANGE_PHONE:
            showPhone();
            break;
        case POSITION_CHANGE_QUESTION_BY_QUESTION:
        case POSITION_CHANGE_PAY_PWD_BY_QUESTION:
        case POSITION_CHANGE_PHONE_BY_QUESTION:
            showProvingQuestion();
            break;
        case POSITION_BIND_PAY_PWD:
            showPaySet();
            break;
        case POSITION_CHANGE_PAY_PWD:
            showPayChange();
            break;
        }
    }
    
    /**
     * Rebuilds the info table from a user object: login time, the text and handler of each item,
     * the recent charge and consume amounts, and the avatar. It is called after loadData and after
     * each successful change to mUser so that the handlers follow the current state.
     */
    private void onUserInfoLoaded(final UserTO to)
    {
        mInfoView.setTime(to.lastLoginTimeStr);
        
        // Item11 always leads to the login password page; only the handler is replaced here.
        mInfoView.getInfoTableView().getItem11().setButtonText("> 修改密码");
        mInfoView.getInfoTableView().getItem11().setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                toPage(POSITION_RESET);
            }
        });
        
        if (to.isBindMobile)
        {
            mInfoView.getInfoTableView().getItem12().setTitle("绑定手机号码：已绑定");
            mInfoView.getInfoTableView().getItem12().setButtonText("> 更换手机");
            mInfoView.getInfoTableView().getItem12().setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // Changing the phone goes through the choose page when a question is set;
                    // otherwise it goes straight to the phone-code proof.
                    if (!TextUtils.isEmpty(to.question)) 
                    {
                        toPage(POSITION_CHANGE_PHONE_CHOOSE);
                    }
                    else
                    {
                        toPage(POSITION_CHANGE_PHONE_BY_PHONE);
                    }
                }
            });
        }
        else 
        {
            mInfoView.getInfoTableView().getItem12().setTitle("绑定手机号码：未绑定");
            mInfoView.getInfoTableView().getItem12().setButtonText("> 立即绑定");
            mInfoView.getInfoTableView().getItem12().setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    toPage(POSITION_BIND_PHONE);
                }
            });
        }
        
        if (!TextUtils.isEmpty(to.question)) 
        {
            mInfoView.getInfoTableView().getItem21().setTitle("绑定密保问题：已绑定");
            mInfoView.getInfoTableView().getItem21().setButtonText("> 更换密保");
            mInfoView.getInfoTableView().getItem21().setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // Changing the question goes through the choose page when a phone is bound;
                    // otherwise it goes straight to the question proof. This handler reads mUser
                    // instead of the to argument.
                    if (mUser.isBindMobile) 
                    {
                        toPage(POSITION_CHANGE_QUESTION_CHOOSE);
                    } 
                    else 
                    {
                    	toPage(POSITION_CHANGE_QUESTION_BY_QUESTION);
                    }
                }
            });
        } 
        else
        {
            mInfoView.getInfoTableView().getItem21().setTitle("绑定密保问题：未绑定");
            mInfoView.getInfoTableView().getItem21().setButtonText("> 立即绑定");
            mInfoView.getInfoTableView().getItem21().setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                	toPage(POSITION_BIND_QUESTION);
                }
            });
        }
        
        if (to.isPayPassword)
        {
            mInfoView.getInfoTableView().getItem22().setTitle("支付安全性：高");
            mInfoView.getInfoTableView().getItem22().setButtonText("> 修改密码");
            mInfoView.getInfoTableView().getItem22().setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    // Picks the pay password proof route: choose when both phone and question
                    // exist, phone only, question only, or a toast asking the user to bind one
                    // first when neither exists.
                    if (!TextUtils.isEmpty(to.question) && to.isBindMobile) 
                    {
                        toPage(POSITION_CHANGE_PAY_PWD_CHOOSE);
                    }
                    else if (to.isBindMobile)
                    {
                        toPage(POSITION_CHANGE_PAY_PWD_BY_PHONE);
                    }
                    else if (!TextUtils.isEmpty(to.question))
                    {
                        toPage(POSITION_CHANGE_PAY_PWD_BY_QUESTION);
                    }
                    else
                    {
                        Util.showToast(mContext, "请先绑定密保或手机号码...");
                    } 
                    
                }
            });
        }
        else
        {
            mInfoView.getInfoTableView().getItem22().setTitle("支付安全性：差");
            mInfoView.getInfoTableView().getItem22().setButtonText("> 立即设置");
            mInfoView.getInfoTableView().getItem22().setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    toPage(POSITION_BIND_PAY_PWD);
                }
            });
        }
        
        
        if (to.chargeMoney > 0) 
        {
            // Divides by 100.0 for display. For example, 1250 shows "12.5元", while zero or a
            // negative amount shows the fixed "0元" text.
            mInfoView.getInfoTableView().getItem31().setTitle("最近充值："+(to.chargeMoney/100.0)+"元");
        } 
        else 
        {
            mInfoView.getInfoTableView().getItem31().setTitle("最近充值：0元");
        }
        
        mInfoView.getInfoTableView().getItem31().setButtonText("> 充值记录");
        mInfoView.getInfoTableView().getItem31().setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                toPage(POSITION_CHARGE);
            }
        });
        
        if (to.consumeMoney > 0) 
        {
            // Multiplies by 100 and rounds to a whole number. For example, 1.234 shows "123乐豆",
            // while zero or a negative amount shows "0乐豆".
            mInfoView.getInfoTableView().getItem32().setTitle("最近消费："+Math.round(to.consumeMoney*100)+"乐豆");
        } 
        else 
        {
            mInfoView.getInfoTableView().getItem32().setTitle("最近消费：0乐豆");
        }
        
        mInfoView.getInfoTableView().getItem32().setButtonText("> 消费记录");
        mInfoView.getInfoTableView().getItem32().setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                toPage(POSITION_CONSUME);
            }
        });
        
        // The default icon is set first so the view is never blank, then loadBitmap is asked to
        // load the user's icon, with the same default as its fallback.
        mInfoView.getImageView().setImageBitmap(Util.getUserDefaultIcon(mContext));
        Util.loadBitmap(mContext, mInfoView.getImageView(), to.icon, Util.getUserDefaultIcon(mContext));
    }
    
    /**
     * 处理返回动作
     * 
     * @return 返回true表示没有其他子页面可跳转，否则返回false
     */
    public boolean onBack()
    {
        switch (mPosition)
        {
        case POSITION_INFO:
            return true;
        case POSITION_FREED_BACK:
        case POSITION_MSG_DETAIL:
        case POSITION_CHANGE_QUESTION_BY_PHONE:
        case POSITION_CHANGE_QUESTION_BY_QUESTION:
        case POSITION_CHANGE_PAY_PWD_BY_PHONE:
        case POSITION_CHANGE_PAY_PWD_BY_QUESTION:
        case POSITION_CHANGE_PHONE_BY_PHONE:
        case POSITION_CHANGE_PHONE_BY_QUESTION:
            toPage(mLastPositon);
            break;
        default:
            toPage(POSITION_INFO);
            break;
        }
        
        return false;
    }
    
    public void onPort()
    {
        // Only views that exist are notified. Besides the title and info panel, only the lazily
        // built More page gets orientation calls.
        mTitle.onPort();
        mInfoView.onPort();
        if (mMoreView != null) 
        {
        	mMoreView.onPort();
        }
    }
    
    public void onLand()
    {
        mTitle.onLand();
        mInfoView.onLand();
        if (mMoreView != null) 
        {
        	mMoreView.onLand();
        }
    }
    
    /**
     * Loads the user's profile and fills the info panel. The panel enters its loading state first,
     * and falls back to the retry state when there is no network, no token, or a failed or
     * rejected response.
     */
    public void loadData()
    {
        // 显示正在加载
        mInfoView.showLoading();
        
        // 检查网络
        if (!Util.checkNet(mContext))
        {
            // 显示重试
            mInfoView.showRetry();
            return;
        }
        
        if (TextUtils.isEmpty(mUser.token)) 
        {
            Util.showToast(mContext, "尚未登录...");
            // 显示重试
            mInfoView.showRetry();
            return;
        }
        
        Uri uri = UriHelper.getUserInfoUri(mUser.mid, mUser.token);
        
        ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() 
        {

            @Override
            public void onSuccess(ResTO result)
            {
                if (result.errorMsg == null && result.errorCode <= 0) 
                {
                    // The server result replaces mUser but keeps the previous nickName and token.
                    // mUser is swapped before onUserInfoLoaded, so handlers that read mUser see
                    // the new object.
                    UserTO to = (UserTO)result;
                    to.nickName = mUser.nickName;
                    to.token = mUser.token;
                    mUser = to;
                    onUserInfoLoaded(to);
                    // The panel switches from loading to the filled info only after the table has
                    // been rebuilt.
                    mInfoView.showInfo();
                }
                else 
                {
                    if (!TextUtils.isEmpty(result.errorMsg)) 
                    {
                        Util.showToast(mContext, result.errorMsg);
                    }
                    
                    if (mListener != null) 
                    {
                        mListener.onMemberCenterError(new DorrevikError(result.errorCode, result.errorMsg));
                    }
                    // 显示重试
                    mInfoView.showRetry();
                }
            }

            @Override
            public void onFailure(Throwable e)
            {
                if (mListener != null) 
                {
                    String msg = "";
                    if (e != null) 
                    {
                        msg = e.getMessage();
                    }
                    mListener.onError(new Error(msg));
                }
                // 显示重试
                mInfoView.showRetry();
            }
        });
        
        model.load();
    }
}
