/*
 * Builds the request addresses the SDK sends to its account, payment and common endpoints, each
 * one a query string added to a single base address. init stores the merchant, app, server and key
 * values in static fields and caches the common parameter tail, so it must run before any builder,
 * and every builder reads that shared state. Each builder adds an act name or a path segment, the
 * caller's arguments, usually a sig made by Util.md5 over the token, a '|' and appKey, and then
 * the common tail from getParameters. The payment builders also stamp the current time and sign it
 * together with the amount. getOrderNo produces the order numbers those payment calls carry.
 */
package com.dorrevik.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.util.KeyUtil;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UriHelper {

    /**
     * Written only by init, and used as the first segment of every order number from getOrderNo.
     */
    public static String merchantId;
    /**
     * Set by init from serverSquNum. It is sent as serverId in the common tail and is the third
     * segment of order numbers.
     */
    private static String serverId;
    /**
     * Written by init. It is sent as app_id, or as appId in the login and register addresses, and
     * is the second order-number segment.
     */
    public static String appId;
    /**
     * Default until init replaces it with the value from Util.getPackageChannel.
     */
    private static String channel = "dj";
    private static String platform = "android";
    /**
     * Device key from KeyUtil.getKey. It is sent as key in the common tail and, in
     * getAddImeiMemberUri, as the imei value.
     */
    private static String key;
    /**
     * Hashed into every sig and pay_sig value. No builder here appends it to an address by itself.
     */
    private static String appKey;
    /**
     * Base address ending in a slash. Builders append relative paths such as open/member/ straight
     * after it, so a base set through init needs that trailing slash too.
     */
    private static String api = "https://connect.sdk.example/";
    /**
     * Path prefixes for member, payment and common endpoints. Most builders then name the action
     * in act= after one of them.
     */
    private static final String OPEN_MEMBER = "open/member/";
    private static final String OPEN_PAY = "open/pay-async/";
    private static final String OPEN_COMMON = "open/common/";

    private static final String REGISTER = "register";
    private static final String LOGIN = "loginv20";
    /**
     * Sent as redirect_uri by getChargeUri. RECHARGE_REDIRECT_URI does the same for
     * getRechargeUri.
     */
    public static final String PAYMENT_REDIRECT_URI = "djconnect://payment_finish";
    public static final String RECHARGE_REDIRECT_URI = "djmembercenter://result";
    private static final String QIESTFINDPSW_1 = "quesFindPsw_1";
    private static final String QIESTFINDPSW_2 = "quesFindPsw_2";
    private static final String QIESTFINDPSW_3 = "quesFindPsw_3";
    private static final String SENDVERIFYCODE = "sendVerifyCode";
    private static final String BINDNUMBER = "bindNumber";
    private static final String SENDFINDPWDSMS = "sendfindpwdsms";
    private static final String ACCOUNTINFO = "accountinfo";
    private static final String INFO = "info";
    private static final String ADDFREEDBACK = "addfeedback";
    private static final String LISTGOODGAMES = "listgoodgames";
    private static final String LISTMSG = "listmsg";
    private static final String NEWCONSUMEHISTORY = "newconsumehistory";
    private static final String NEWCHARGEHISTORY = "newchargehistory";
    private static final String MODIFYPASSWORD = "modifyPassword";
    private static final String VERIFYPWDPROTECT = "verifypwdprotect";
    private static final String CHANGEPWDPROTECT = "changepwdprotect";
    private static final String SET_PSW = "set_psw";
    private static final String CHECKOLDPAYPSW = "checkoldpaypsw";
    private static final String PAYACCOUNTINFO = "payaccountinfo";
    private static final String CONSUME = "consume";
    public static final String LOGOUT = "logout";
    public static final String ADDIMEIMEMBER = "addimeimember";
    public static final String GETIMEIMEMBER = "getimeimember";
    public static final String LSBULLETIN = "lsbulletin";

    /**
     * Common tail cached by init. While it is null, getParameters rebuilds the string from the
     * current fields on every call.
     */
    private static String parameters = null;

    /**
     * Must run before any builder, because it fills the static state they all read. The default
     * passed to getProperty is the current api value, so calling init again without the property
     * set keeps the previous base address.
     */
    public static void init(Context context, String merchantId, String appId, String serverSquNum, String appKey) {
        // The setting dorrevik.api points the SDK at another server, e.g. http://127.0.0.1:PORT/
        api = System.getProperty("dorrevik.api", api);
        // Clears the cache first so the getParameters call at the end builds a fresh tail from the
        // new values instead of returning the old one.
        parameters = null;
        UriHelper.merchantId = merchantId;
        UriHelper.appId = appId;
        UriHelper.serverId = serverSquNum;
        UriHelper.appKey = appKey;
        // Channel and key come from the Context and are set before the tail is built, since the
        // tail embeds both.
        channel = Util.getPackageChannel(context);
        key = KeyUtil.getKey(context);
        // From here on getParameters returns this string unchanged until init runs again.
        parameters = getParameters();
    }

    /**
     * 登录uri
     * @param account
     * @param password
     * @return
     */
    public static Uri getLoginUri(String account, String password){
        try {
            // URLEncoder turns spaces into '+' and reserved characters into %XX, so an account 'a
            // b&c' becomes 'a+b%26c' and cannot split the query. A null argument makes encode
            // throw NullPointerException.
            account = URLEncoder.encode(account, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            // If it were, the unencoded values would be used.
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(LOGIN);
        // The login action uses the names appId and userId, where most other actions use app_id
        // and mid.
        sb.append("&").append("appId=").append(appId);
        sb.append("&").append("userId=").append(account);
        sb.append("&").append("password=").append(password);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 注册uri
     * @param account
     * @param password
     * @return
     */
    public static Uri getRegisterUri(String account, String password,String mobile){
        try {
            account = URLEncoder.encode(account, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(REGISTER);
        sb.append("&").append("appId=").append(appId);
        sb.append("&").append("userId=").append(account);
        sb.append("&").append("password=").append(password);
        // repass repeats the already encoded password, so the confirmation sent always equals the
        // password sent.
        sb.append("&").append("repass=").append(password);
        sb.append("&").append(getParameters());
        // mobile is optional. It is added only when non-null and non-empty, after the common tail,
        // and it is not encoded.
        if(!TextUtils.isEmpty(mobile)){
            sb.append("&").append("mobile=").append(mobile);
        }
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 验证用户名uri
     * @param account
     * @return
     */
    public static Uri getProvingUserUri(String account){
        try {
            account = URLEncoder.encode(account, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        // First of three password-recovery steps. It names the user by username, while steps two
        // and three, getGetbackProvingCodeUri and getResetPasswordUri, identify the account by
        // mid.
        sb.append("?act=").append(QIESTFINDPSW_1);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("username=").append(account);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 用手机绑定找回密码 获取手机验证码
     * @param mid
     * @param phoneNumber
     * @return
     */
    public static Uri getGetbackPhoneCodeUri(long mid,String phoneNumber){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        // Carries only mid and number, with no token or sig.
        sb.append("?act=").append(SENDFINDPWDSMS);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("number=").append(phoneNumber);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 找回密码确认密保答案
     * @param mid
     * @param answer
     * @return
     */
    public static Uri getGetbackProvingCodeUri(long mid,String answer,String verifyCode){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(QIESTFINDPSW_2);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append(getParameters());
        // Sends either an answer or a verification code, never both. A non-empty answer wins,
        // verifyCode is used only when answer is null or empty, and if both are empty neither is
        // sent.
        if(!TextUtils.isEmpty(answer)){
            try {
                answer = URLEncoder.encode(answer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            sb.append("&").append("answer=").append(answer);
        }else if(!TextUtils.isEmpty(verifyCode)){
            // The verification code is appended exactly as passed. Only the answer branch is
            // encoded.
            sb.append("&").append("verifycode=").append(verifyCode);
        }
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 验证码修改uri
     * @param mid
     * @param token
     * @param phoneNumber
     * @return
     */
    public static Uri getPhoneCodeUri(long mid,String token,String phoneNumber){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(SENDVERIFYCODE);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("number=").append(phoneNumber);
        // sig is Util.md5 of the token, a '|' and appKey. For token 'abc' the hashed text is
        // 'abc|' followed by appKey, and every token-bearing request here is signed the same way.
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 获得手机绑定接口的url
     * @param mid
     * @param token
     * @param verifyCode
     * @return
     */
    public static Uri getBindPhoneUri(long mid,String token,String verifyCode){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(BINDNUMBER);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        // code carries verifyCode exactly as passed, next to the same token-based sig used by
        // getPhoneCodeUri.
        sb.append("&").append("code=").append(verifyCode);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * Requests a code for the given number under an act name written inline instead of a constant.
     * No token or sig is sent.
     */
    public static Uri getBindedPhoneCodeUri(long mid,String phoneNumber){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append("getverfifyaccountprotectcode");
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("number=").append(phoneNumber);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * Same answer-or-code choice as getGetbackProvingCodeUri, under a different act name. Neither
     * builder sends a token.
     */
    public static Uri getChangePhoneProvingUri(long mid,String answer,String verifyCode){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append("verifyaccoountprotect");
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append(getParameters());
        if(!TextUtils.isEmpty(answer)){
            try {
                answer = URLEncoder.encode(answer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            sb.append("&").append("answer=").append(answer);
        }else if(!TextUtils.isEmpty(verifyCode)){
            sb.append("&").append("verifycode=").append(verifyCode);
        }
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * Third recovery step. It sends the new password as both password and rePass, keyed only by
     * mid with no token or sig.
     */
    public static Uri getResetPasswordUri(long mid,String password){
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(QIESTFINDPSW_3);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("password=").append(password);
        sb.append("&").append("rePass=").append(password);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 得到账户信息uri
     * @param mid
     * @param token
     * @return
     */
    public static Uri getUserInfoUri(long mid,String token){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        // Account info is chosen through act=, whereas getInfoUri puts INFO in the path.
        sb.append("?act=").append(ACCOUNTINFO);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 得到个人信息uri
     * @param mid
     * @param token
     * @return
     */
    public static Uri getInfoUri(long mid,String token){
        StringBuffer sb = new StringBuffer();
        // The action is a path segment here, so the query opens at '?' with app_id and no act
        // parameter is sent.
        sb.append(api).append(OPEN_MEMBER).append(INFO);
        sb.append("?").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append(getParameters());
        final String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 登出uri
     * @param mid
     * @param token
     * @return
     */
    public static Uri getLoginOutUrl(long mid,String token){
        StringBuffer sb = new StringBuffer();
        // Logout uses the same path-segment form as getInfoUri.
        sb.append(api).append(OPEN_MEMBER).append(LOGOUT);
        sb.append("?").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 添加意见反馈uri
     * @param mid
     * @param token
     * @param feedback
     * @return
     */
    public static Uri getFreedbackUri(long mid,String token,String feedback){
        try {
            // Feedback is free text, so it is encoded before being sent as content. A null
            // feedback makes encode throw.
            feedback = URLEncoder.encode(feedback, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(ADDFREEDBACK);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("content=").append(feedback);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append(getParameters());
        final String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 商品列表uri
     * @param token
     * @param pn
     * @param ps
     * @return
     */
    public static Uri getIndexUri(String token,int pn,int ps){
        // Takes no mid. The listing is keyed by token and sig alone, and pn and ps go out
        // unchanged as pageNo and pageSize.
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(LISTGOODGAMES);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("pageNo=").append(pn);
        sb.append("&").append("pageSize=").append(ps);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 消费历史记录uri
     * @param mid
     * @param token
     * @param pn
     * @param ps
     * @return
     */
    public static Uri getConsumeHistoryUri(long mid,String token,int pn,int ps){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_PAY);
        sb.append("?act=").append(NEWCONSUMEHISTORY);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        // This endpoint takes an offset, not a page number. pn is 1-based, so pn=3 with ps=20
        // gives startpos=40 and limit=20, and pn=1 starts at 0.
        sb.append("&").append("startpos=").append((pn-1)*ps);
        sb.append("&").append("limit=").append(ps);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 充值历史记录
     * @param mid
     * @param token
     * @return
     */
    public static Uri getChargeHistoryUri(long mid,String token,int pn,int ps){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_PAY);
        sb.append("?act=").append(NEWCHARGEHISTORY);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        // Same offset arithmetic as the consume history, for example pn=2 with ps=10 gives
        // startpos=10.
        sb.append("&").append("startpos=").append((pn-1)*ps);
        sb.append("&").append("limit=").append(ps);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 修改密码uri
     * @param mid
     * @param token
     * @param oldPassword
     * @param password
     * @return
     */
    public static Uri getResetPasswordUri(long mid,String token,String oldPassword,String password){
        // Overload for a logged-in password change. Unlike the recovery version it needs token,
        // sig and the old password, and both passwords are encoded before use.
        try {
            oldPassword = URLEncoder.encode(oldPassword, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(MODIFYPASSWORD);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("oldPassword=").append(oldPassword);
        sb.append("&").append("password=").append(password);
        // rePass repeats the encoded new password, as in the recovery overload.
        sb.append("&").append("rePass=").append(password);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 验证密保问题答案uri
     * @param mid
     * @param token
     * @param answer
     * @return
     */
    public static Uri getVerifyQuestionUri(long mid,String token,String answer){
        try {
            // answer is always encoded and sent, so it must be non-null.
            answer = URLEncoder.encode(answer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(VERIFYPWDPROTECT);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("answer=").append(answer);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 绑定密保问题答案uri
     * @param mid
     * @param token
     * @param question
     * @param answer
     * @return
     */
    public static Uri getBindQuestionUri(long mid,String token,String question,String answer){
        try {
            answer = URLEncoder.encode(answer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(CHANGEPWDPROTECT);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        // Only the answer is encoded. question is appended exactly as passed.
        sb.append("&").append("question=").append(question);
        sb.append("&").append("answer=").append(answer);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 设置支付密码uri
     * @param mid
     * @param token
     * @param password
     * @return
     */
    public static Uri getSetPayPasswordUri(long mid,String token,String password){
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        // The pay-password action sits under the payment prefix, not the member one.
        sb.append(api).append(OPEN_PAY);
        sb.append("?act=").append(SET_PSW);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("password=").append(password);
        sb.append("&").append("rePass=").append(password);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    public static Uri getVerifyPayPasswordUri(long mid,String token,String answer,String payPassword){
        try {
            payPassword = URLEncoder.encode(payPassword, "UTF-8");
            // answer is encoded only when non-empty, yet pwdprotectanswer is appended in every
            // case, so an empty answer goes out as an empty value.
            if(!TextUtils.isEmpty(answer)){
                answer = URLEncoder.encode(answer, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_PAY);
        sb.append("?act=").append(CHECKOLDPAYPSW);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("pwdprotectanswer=").append(answer);
        sb.append("&").append("paypassword=").append(payPassword);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 获取消息列表的uri
     * @param mid
     * @param token
     * @param pn
     * @param ps
     * @return
     */
    public static Uri getMsgUri(long mid,String token,int pn,int ps){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(LISTMSG);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        // Pages by pageNo and pageSize directly, unlike the history calls, which send an offset.
        sb.append("&").append("pageNo=").append(pn);
        sb.append("&").append("pageSize=").append(ps);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * Requests act=payaccountinfo under the payment prefix with the usual token and sig.
     */
    public static Uri getWallerMoneyUri(long mid,String token){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_PAY);
        sb.append("?act=").append(PAYACCOUNTINFO);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * Returns the recharge page address as a String, not a Uri. pay_sig covers only money and
     * time, while sig covers the token.
     */
    public static String getRechargeUri(long mid,String token,float money){
        // The pattern has one-second resolution and uses the device's default time zone. A new
        // formatter is created on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String time = sdf.format(new Date());
        // The time string is formatted once and used both here and in the time parameter, so the
        // hashed and sent values are the same. money is joined with Java's float-to-string rule in
        // both places, for example 10f becomes '10.0'.
        String sig = Util.md5("money="+money+"&time="+time+"&key="+appKey);
        StringBuffer sb = new StringBuffer();
        sb.append(api).append("open/payment/choose_channel.html");
        sb.append("?").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("money=").append(money);
        sb.append("&").append("time=").append(time);
        sb.append("&").append("pay_sig=").append(sig);
        // The redirect target and the two flags are fixed values, appended without encoding.
        sb.append("&").append("redirect_uri=").append(RECHARGE_REDIRECT_URI);
        sb.append("&").append("isredirectback=").append(1);
        sb.append("&").append("showudpay=").append(1);
        // No '&' is added here because the common tail already starts with one.
        sb.append(getParameters());
        String url = sb.toString();
        // 只记录地址，不记录 token 与签名
        LogUtil.e("UriHelper", "uri = "+api+"open/payment/choose_channel.html");
        return url;
    }

    /**
     * Returns the charge page address as a String. Unlike getRechargeUri, its pay_sig also covers
     * order_no, hashed in the fixed order order_no, money, time, key.
     */
    public static String getChargeUri(long mid,String token,float money,String eif,String productName,String payPassword,String orderNo){
        try {
            productName = URLEncoder.encode(productName, "UTF-8");
            eif = URLEncoder.encode(eif, "UTF-8");
            // The pay password is optional: it is encoded and sent as pay_pwd only when non-empty.
            // productName and eif are always encoded, so they must be non-null.
            if(!TextUtils.isEmpty(payPassword)){
                payPassword = URLEncoder.encode(payPassword, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String time = sdf.format(new Date());
        // orderNo goes into both the hash and the address unencoded, so the server sees the same
        // text in both.
        String sig = Util.md5("order_no="+orderNo+"&money="+money+"&time="+time+"&key="+appKey);
        StringBuffer sb = new StringBuffer();
        sb.append(api).append("open/payment/go_charge.html");
        sb.append("?").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("money=").append(money);
        sb.append("&").append("time=").append(time);
        sb.append("&").append("order_no=").append(orderNo);
        sb.append("&").append("eif=").append(eif);
        sb.append("&").append("product_name=").append(productName);
        if(!TextUtils.isEmpty(payPassword)){
            sb.append("&").append("pay_pwd=").append(payPassword);
        }
        sb.append("&").append("pay_sig=").append(sig);
        sb.append("&").append("redirect_uri=").append(PAYMENT_REDIRECT_URI);
        sb.append("&").append("showudpay=").append(1);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return url;
    }

    /**
     * 在线支付uri
     * <pre>
     * <li>--params:
     * <li>        string       product_name           商品名称
     * <li>        float        money                  金额
     * <li>        string       eif                    玩家eif值
     * <li>        string       order_no               订单号
     * <li>        string       time                   时间
     * <li>        string       pay_pwd                支付密码(为空时不传)
     * <li>        string       sig                    签名
     * <li>        string       pay_sig                支付签名
     * </pre>
     */
    public static Uri getPayUri(long mid,String token,float money,String eif,String productName,String payPassword,String orderNo){
        // Same encoding and signing as getChargeUri, but aimed at the consume action under the
        // payment prefix and returned as a Uri with no redirect_uri.
        try {
            productName = URLEncoder.encode(productName, "UTF-8");
            eif = URLEncoder.encode(eif, "UTF-8");
            if(!TextUtils.isEmpty(payPassword)){
                payPassword = URLEncoder.encode(payPassword, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String time = sdf.format(new Date());
        // The time string used here is the same one sent as the time parameter below, so the
        // signed and sent values match.
        String sig = Util.md5("order_no="+orderNo+"&money="+money+"&time="+time+"&key="+appKey);
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_PAY);
        sb.append("?act=").append(CONSUME);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("money=").append(money);
        sb.append("&").append("eif=").append(eif);
        sb.append("&").append("product_name=").append(productName);
        sb.append("&").append("time=").append(time);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("order_no=").append(orderNo);
        if(!TextUtils.isEmpty(payPassword)){
            sb.append("&").append("pay_pwd=").append(payPassword);
        }
        sb.append("&").append("pay_sig=").append(sig);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    public static Uri getIngameUri(long mid){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_COMMON);
        // The act name is inline. The user is identified by userId holding mid, and no token or
        // sig is sent.
        sb.append("?act=").append("ingame");
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("userId=").append(mid);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * 公共参数：服务器id、平台、版本、渠道和key
     * @return
     */
    public static String getParameters(){
        // Returns the tail cached by init when there is one.
        if(parameters != null){
            return parameters;
        }
        StringBuffer sb = new StringBuffer();
        // The tail starts with '&' and has no trailing one. For serverId S, channel C and key K it
        // reads '&serverId=S&platform=android&version=22&channel=C&key=K'.
        sb.append("&").append("serverId=").append(serverId).append("&");
        sb.append("platform=").append(platform).append("&");
        // version is a fixed literal, not read from a field.
        sb.append("version=").append("22").append("&");
        sb.append("channel=").append(channel).append("&");
        sb.append("key=").append(key);
        return sb.toString();
    }

    /**
     * 根据时间戳以一定的规则生成订单号：
     * 商户号+游戏id+服务器+用户id＋时间戳
     *
     * @return
     */
    public static String getOrderNo(long mid) {
        // Segments are joined with '_' in the order merchantId, appId, serverId, mid, time, so for
        // mid 42 the number ends with '_42_' and a 14-digit time. Because time has one-second
        // resolution, two calls for the same mid within one second return the same order number.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        String time = sdf.format(new Date());
        StringBuilder builer = new StringBuilder();
        builer.append(merchantId).append("_").append(appId).append("_").append(serverId).append("_").append(mid).append("_")
                .append(time);
        return builer.toString();
    }

    public static Uri getAddImeiMemberUri(long mid,String token,String password){
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(ADDIMEIMEMBER);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        // The imei parameter is filled from key, the value KeyUtil.getKey returned during init,
        // not from an argument.
        sb.append("&").append("imei=").append(key);
        sb.append("&").append("password=").append(password);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }

    /**
     * Looks up by the imei passed in, with no mid, token or sig.
     */
    public static Uri getImeiMemberUri(String imei){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(GETIMEIMEMBER);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("imei=").append(imei);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }
    /**
     * timestamp is appended unencoded as datetimestamp, in whatever form the caller supplies.
     */
    public static Uri getLsBulletInUri(long mid,String token,String timestamp){
        StringBuffer sb = new StringBuffer();
        sb.append(api).append(OPEN_MEMBER);
        sb.append("?act=").append(LSBULLETIN);
        sb.append("&").append("app_id=").append(appId);
        sb.append("&").append("mid=").append(mid);
        sb.append("&").append("token=").append(token);
        sb.append("&").append("sig=").append(Util.md5(token+"|"+appKey));
        sb.append("&").append("datetimestamp=").append(timestamp);
        sb.append("&").append(getParameters());
        String url = sb.toString();
        return Uri.parse(url);
    }
}
