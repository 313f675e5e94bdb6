/*
 * Converts one JSON response object into a ResTO subtype, choosing the branch by which keys are
 * present, checked in a fixed order: error fields, then order fields, then the messages,
 * goodgames, histories and bulletins arrays, and finally a user profile as the fallback. Each
 * array branch turns its elements into transfer objects and wraps the list in one container ResTO.
 * An element whose lookup throws JSONException is left out instead of failing the response. The
 * key constants at the top are shared by the helpers, while a few keys are written inline.
 */
package com.dorrevik.data;

import android.text.TextUtils;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.dorrevik.to.GameTO;
import com.dorrevik.to.GamesTO;
import com.dorrevik.to.MsgTO;
import com.dorrevik.to.MsgsTO;
import com.dorrevik.to.OrderTO;
import com.dorrevik.to.OrdersTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResParser implements JsonParser<ResTO> {
    private static final String token = "token";
    private static final String mid = "mid";
    private static final String username = "username";
    private static final String nickname = "nickname";
    private static final String error_code = "error_code";
    private static final String error_msg = "error_msg";
    private static final String memberId = "memberId";
    private static final String member_num = "member_num";
    private static final String member_pwd_question = "member_pwd_question";
    private static final String avatar_url = "avatar_url";
    private static final String consume_money = "consume_money";
    private static final String pwd_question = "pwd_question";
    private static final String charge_time = "charge_time";
    private static final String last_login_time = "last_login_time";
    private static final String bind_mobile = "bind_mobile";
    private static final String is_bind_num = "is_bind_num";
    private static final String consume_time = "consume_time";
    private static final String pay_password = "pay_password";
    private static final String charge_money = "charge_money";
    private static final String gameName = "gameName";
    private static final String createdByInfo = "createdByInfo";
    private static final String createdDate = "createdDate";
    private static final String content = "content";
    private static final String createdAvatar = "createdAvatar";
    private static final String messages = "messages";
    private static final String goodgames = "goodgames";
    private static final String logo = "logo";
    private static final String description = "description";
    private static final String version = "version";
    private static final String star = "star";
    private static final String size = "size";
    private static final String url = "url";
    private static final String histories = "histories";
    private static final String order_no = "order_no";
    private static final String orderNo = "orderNo";
    private static final String pay_reuslt = "pay_reuslt";
    private static final String payChannelName = "payChannelName";
    private static final String walletMoney = "walletMoney";
    private static final String moneyAct = "moneyAct";
    private static final String time = "time";
    private static final String appName = "appName";
    private static final String gender = "gender";
    private static final String level = "level";
    private static final String created_date = "created_date";
    private static final String HAVE_UNPAY_ORDER = "HAVE_UNPAY_ORDER";
    private static final String NEED_PAY_PASSWORD = "NEED_PAY_PASSWORD";

    @Override
    public String getDataType() {
        return "NO_CLZ";
    }

    @Override
    public ResTO parseObject(JSONObject o) throws ParserException {
        // only the field names are logged, values may hold tokens or passwords
        LogUtil.d("ResParser --- ", String.valueOf(o.names()));
        // A missing error_code reads as -1 and a missing error_msg as null, so an error ResTO is
        // returned only when the code is positive or a message exists; e.g. {"error_code":0}
        // passes on to the next checks, while {"error_code":1001} returns a ResTO with errorCode
        // 1001 and errorMsg null.
        int errorCode = o.optInt(error_code, -1);
        String errorMsg = o.optString(error_msg, null);
        if (errorCode > 0 || errorMsg != null) {
            ResTO to = new ResTO();
            to.errorCode = errorCode;
            to.errorMsg = errorMsg;
            return to;
        }
        // Either order key alone is enough, and this check runs before the array checks, so an
        // object holding both order_no and a messages array becomes an OrderTO and the messages
        // are ignored.
        if (o.has("order_no") || o.has("walletMoney")) {
            return parseOrderTO(o);
        }
        // optJSONArray gives null when the key is absent or holds something other than an array,
        // so e.g. "messages":"x" falls through to the next check.
        JSONArray msgArray = o.optJSONArray(messages);
        if (msgArray != null) {
            return parseMsgTO(msgArray);
        }
        JSONArray gameArray = o.optJSONArray(goodgames);
        if (gameArray != null) {
            return parseGameTO(gameArray);
        }
        JSONArray orderArray = o.optJSONArray(histories);
        if (orderArray != null) {
            return parseOrdersTO(orderArray);
        }
        // 解析公告
        JSONArray bulletinsArray = o.optJSONArray("bulletins");
        if (bulletinsArray != null) {
            return parseBulletinsTO(bulletinsArray);
        }
        // Any object that matched none of the checks above, including an empty {}, becomes a
        // UserTO filled with the defaults from parseUserTO.
        return parseUserTO(o);

    }

    /**
     * Fills the same MsgsTO and MsgTO types as parseMsgTO, but reads sendBy and sendByAvater into
     * createdByInfo and createdAvatar and also sets datetimestamp, defaulting to 0. A
     * JSONException on an element prints its stack trace and the loop moves on.
     */
    private ResTO parseBulletinsTO(JSONArray bulletinsArray) {
        List<MsgTO> msgs = new ArrayList<MsgTO>();
        for (int i = 0; i < bulletinsArray.length(); i++) {
            JSONObject o;
            try {
                o = (JSONObject) bulletinsArray.get(i);
                MsgTO to = new MsgTO();
                to.createdByInfo = o.optString("sendBy", "");
                to.createdDate = o.optString("createdDate", "");
                to.content = o.optString("content", "");
                to.createdAvatar = o.optString("sendByAvater", "");
                to.datetimestamp = o.optLong("datetimestamp", 0L);
                msgs.add(to);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MsgsTO tos = new MsgsTO();
        tos.msgs = msgs;
        return tos;
    }

    /**
     * optInt defaults to 0, so each flag is true only when its key holds exactly 1; a value of 2
     * or a missing key both give false. A walletMoney of 12.5 is cut to 12, and an absent order_no
     * or pay_reuslt stays null.
     */
    private ResTO parseOrderTO(JSONObject o) {
        OrderTO to = new OrderTO();
        to.walletMoney = o.optInt(walletMoney);
        to.havaUnpayOrder = o.optInt(HAVE_UNPAY_ORDER) == 1;
        to.havaPayPassword = o.optInt(NEED_PAY_PASSWORD) == 1;
        to.orderNo = o.optString(order_no, null);
        to.payReuslt = o.optString(pay_reuslt, null);
        return to;
    }

    /**
     * Unlike parseOrderTO, each history entry reads the camelCase orderNo key and defaults missing
     * strings to an empty string rather than null; the two flag fields are not set here.
     */
    private ResTO parseOrdersTO(JSONArray arr) {
        OrdersTO tos = new OrdersTO();
        tos.orderTOs = new ArrayList<OrderTO>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o;
            try {
                o = (JSONObject) arr.get(i);
                OrderTO to = new OrderTO();
                to.walletMoney = o.optInt(walletMoney);
                to.payChannelName = o.optString(payChannelName, "");
                to.moneyAct = o.optString(moneyAct, "");
                to.time = o.optString(time, "");
                to.appName = o.optString(appName, "");
                to.orderNo = o.optString(orderNo, "");
                tos.orderTOs.add(to);
            } catch (JSONException e) {
                continue;
            }
        }
        return tos;
    }

    /**
     * Missing text fields become empty strings, so consumers get non-null values; datetimestamp is
     * not read here, unlike the bulletins branch.
     */
    private ResTO parseMsgTO(JSONArray arr) {
        List<MsgTO> msgs = new ArrayList<MsgTO>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o;
            try {
                o = (JSONObject) arr.get(i);
                MsgTO to = new MsgTO();
                to.createdByInfo = o.optString(createdByInfo, "");
                to.createdDate = o.optString(createdDate, "");
                to.content = o.optString(content, "");
                to.createdAvatar = o.optString(createdAvatar, "");
                msgs.add(to);
            } catch (JSONException e) {
                continue;
            }
        }
        MsgsTO tos = new MsgsTO();
        tos.msgs = msgs;
        return tos;
    }

    /**
     * star and size are stored as the strings sent, with an empty string for any missing field.
     */
    private ResTO parseGameTO(JSONArray arr) {
        List<GameTO> tos = new ArrayList<GameTO>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o;
            try {
                o = (JSONObject) arr.get(i);
                GameTO to = new GameTO();
                to.logo = o.optString(logo, "");
                to.gameName = o.optString(gameName, "");
                to.description = o.optString(description, "");
                to.version = o.optString(version, "");
                to.url = o.optString(url, "");
                to.star = o.optString(star, "");
                to.size = o.optString(size, "");
                tos.add(to);
            } catch (JSONException e) {
                continue;
            }
        }
        GamesTO to = new GamesTO();
        to.games = tos;
        return to;
    }

    /**
     * Where two keys can carry the same field, the first one wins: memberId over mid,
     * member_pwd_question over pwd_question, and is_bind_num over bind_mobile.
     */
    private ResTO parseUserTO(JSONObject o) {
        UserTO to = new UserTO();
        if (o.has(memberId)) {
            to.mid = o.optLong(memberId);
        } else if (o.has(mid)) {
            to.mid = o.optLong(mid);
        }
        if (o.has(member_pwd_question)) {
            to.question = o.optString(member_pwd_question, null);
        } else if (o.has(pwd_question)) {
            to.question = o.optString(pwd_question, null);
        }
        // The question is URL-decoded as UTF-8. If decoding throws, the still-encoded text is
        // kept, whereas username and nickname below fall back to an empty string on the same
        // failure.
        if (!TextUtils.isEmpty(to.question)) {
            try {
                to.question = URLDecoder.decode(to.question, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
        }
        if (o.has(username)) {
            try {
                // URLDecoder turns + into a space and %XX escapes into bytes, so "a+b%21" becomes
                // "a b!". A malformed escape such as "%zz" throws IllegalArgumentException and
                // leaves userName empty.
                to.userName = URLDecoder.decode(o.getString(username), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                to.userName = "";
            } catch (JSONException e) {
                to.userName = "";
            }
        }
        if (o.has(nickname)) {
            try {
                to.nickName = URLDecoder.decode(o.getString(nickname), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                to.nickName = "";
            } catch (JSONException e) {
                to.nickName = "";
            }
        }
        if (o.has(is_bind_num)) {
            to.isBindMobile = o.optInt(is_bind_num, 0) == 1;
        } else if (o.has(bind_mobile)) {
            to.isBindMobile = o.optInt(bind_mobile, 0) == 1;
        }
        // These fields are read every time. Absent strings become null, absent money becomes 0,
        // level becomes -1 and createdDate 0. pay_password counts as set only for the value 1.
        to.token = o.optString(token, null);
        to.memberNum = o.optString(member_num, null);
        to.icon = o.optString(avatar_url, null);
        to.consumeMoney = o.optDouble(consume_money, 0D);
        to.chargeTime = o.optString(charge_time, null);
        to.lastLoginTimeStr = o.optString(last_login_time, null);
        to.consumeTime = o.optString(consume_time, null);
        to.isPayPassword = o.optInt(pay_password, 0) == 1;
        to.chargeMoney = o.optDouble(charge_money, 0D);
        to.gender = o.optString(gender, null);
        to.level = o.optInt(level, -1);
        to.createdDate = o.optLong(created_date, 0L);
        // 客服和论坛的url
        to.channel_url = o.optString("channel_url", "");
        to.forum_url = o.optString("forum_url", "");

        if (o.has(memberId)) {

            to.mid = o.optLong(memberId);
        }
        // password is assigned only when the key exists; otherwise the field keeps whatever value
        // UserTO starts with.
        if (o.has("password")) {
            to.password = o.optString("password", "");

        }
        // Runs after the username decoding, so a present msn value replaces userName and is taken
        // as-is, without URL decoding.
        if (o.has("msn")) {
            to.userName = o.optString("msn", "");
        }
        return to;
    }
}
