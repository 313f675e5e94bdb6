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

/**
 * Chooses the ResTO subtype from which keys the response contains. The first matching check wins,
 * so the order of the checks in parseObject decides the type.
 */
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
    public ResTO parseObject(JSONObject json) throws ParserException {
        // only the field names are logged, values may hold tokens or passwords
        LogUtil.d("ResParser --- ", String.valueOf(json.names()));
        // errorCode is -1 when error_code is absent. A positive code, or any error_msg at all,
        // short-circuits into a bare error ResTO before any other key is examined.
        int errorCode = json.optInt(error_code, -1);
        String errorMsg = json.optString(error_msg, null);
        if (errorCode > 0 || errorMsg != null) {
            ResTO to = new ResTO();
            to.errorCode = errorCode;
            to.errorMsg = errorMsg;
            return to;
        }
        // Single-order responses are detected before the list keys. A response that has order_no
        // and also a histories array is therefore parsed as one order.
        if (json.has("order_no") || json.has("walletMoney")) {
            return parseOrderTO(json);
        }
        // optJSONArray returns null when the key is missing or its value is not an array, so only
        // a real array selects this branch.
        JSONArray msgArray = json.optJSONArray(messages);
        if (msgArray != null) {
            return parseMsgTO(msgArray);
        }
        JSONArray gameArray = json.optJSONArray(goodgames);
        if (gameArray != null) {
            return parseGameTO(gameArray);
        }
        JSONArray orderArray = json.optJSONArray(histories);
        if (orderArray != null) {
            return parseOrdersTO(orderArray);
        }
        // 解析公告
        JSONArray bulletinsArray = json.optJSONArray("bulletins");
        if (bulletinsArray != null) {
            return parseBulletinsTO(bulletinsArray);
        }
        // Anything unmatched becomes a UserTO, including an empty object.
        return parseUserTO(json);

    }

    /**
     * Bulletins reuse MsgTO but read the sendBy and sendByAvater keys. They also read
     * datetimestamp, which defaults to 0.
     */
    private ResTO parseBulletinsTO(JSONArray bulletinsArray) {
        List<MsgTO> msgs = new ArrayList<MsgTO>();
        for (int i = 0; i < bulletinsArray.length(); i++) {
            JSONObject json;
            try {
                // An element that is not an object fails this cast with ClassCastException, which
                // is not caught and propagates out of parseObject.
                json = (JSONObject) bulletinsArray.get(i);
                MsgTO to = new MsgTO();
                to.createdByInfo = json.optString("sendBy", "");
                to.createdDate = json.optString("createdDate", "");
                to.content = json.optString("content", "");
                to.createdAvatar = json.optString("sendByAvater", "");
                to.datetimestamp = json.optLong("datetimestamp", 0L);
                msgs.add(to);
            } catch (JSONException e) {
                // A failed element is skipped, and the remaining entries keep their order.
                e.printStackTrace();
            }
        }
        MsgsTO tos = new MsgsTO();
        tos.msgs = msgs;
        return tos;
    }

    private ResTO parseOrderTO(JSONObject json) {
        OrderTO to = new OrderTO();
        // optInt gives 0 for a missing key, so each flag is true only when the value is exactly 1.
        to.walletMoney = json.optInt(walletMoney);
        to.havaUnpayOrder = json.optInt(HAVE_UNPAY_ORDER) == 1;
        to.havaPayPassword = json.optInt(NEED_PAY_PASSWORD) == 1;
        // These default to null when absent, whereas the list parsers default to empty strings.
        to.orderNo = json.optString(order_no, null);
        to.payReuslt = json.optString(pay_reuslt, null);
        return to;
    }

    private ResTO parseOrdersTO(JSONArray arr) {
        OrdersTO tos = new OrdersTO();
        tos.orderTOs = new ArrayList<OrderTO>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject json;
            try {
                json = (JSONObject) arr.get(i);
                OrderTO to = new OrderTO();
                to.walletMoney = json.optInt(walletMoney);
                to.payChannelName = json.optString(payChannelName, "");
                to.moneyAct = json.optString(moneyAct, "");
                to.time = json.optString(time, "");
                to.appName = json.optString(appName, "");
                // List entries read orderNo, whereas the single-order form reads order_no.
                to.orderNo = json.optString(orderNo, "");
                tos.orderTOs.add(to);
            } catch (JSONException e) {
                continue;
            }
        }
        return tos;
    }

    private ResTO parseMsgTO(JSONArray arr) {
        List<MsgTO> msgs = new ArrayList<MsgTO>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject json;
            try {
                json = (JSONObject) arr.get(i);
                MsgTO to = new MsgTO();
                to.createdByInfo = json.optString(createdByInfo, "");
                to.createdDate = json.optString(createdDate, "");
                to.content = json.optString(content, "");
                to.createdAvatar = json.optString(createdAvatar, "");
                msgs.add(to);
            } catch (JSONException e) {
                continue;
            }
        }
        MsgsTO tos = new MsgsTO();
        tos.msgs = msgs;
        return tos;
    }

    private ResTO parseGameTO(JSONArray arr) {
        List<GameTO> tos = new ArrayList<GameTO>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject json;
            try {
                json = (JSONObject) arr.get(i);
                GameTO to = new GameTO();
                to.logo = json.optString(logo, "");
                to.gameName = json.optString(gameName, "");
                to.description = json.optString(description, "");
                to.version = json.optString(version, "");
                to.url = json.optString(url, "");
                to.star = json.optString(star, "");
                to.size = json.optString(size, "");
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
     * memberId takes precedence over mid. The same precedence applies to member_pwd_question over
     * pwd_question, and to is_bind_num over bind_mobile.
     */
    private ResTO parseUserTO(JSONObject json) {
        UserTO to = new UserTO();
        if (json.has(memberId)) {
            to.mid = json.optLong(memberId);
        } else if (json.has(mid)) {
            to.mid = json.optLong(mid);
        }
        if (json.has(member_pwd_question)) {
            to.question = json.optString(member_pwd_question, null);
        } else if (json.has(pwd_question)) {
            to.question = json.optString(pwd_question, null);
        }
        // Only a non-empty question is decoded. If decoding fails, the raw value is kept.
        if (!TextUtils.isEmpty(to.question)) {
            try {
                to.question = URLDecoder.decode(to.question, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            }
        }
        if (json.has(username)) {
            try {
                // Decodes percent-escapes and '+' as UTF-8, for example "a%20b+c" becomes "a b c".
                // The name falls back to empty when the value cannot be read.
                to.userName = URLDecoder.decode(json.getString(username), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                to.userName = "";
            } catch (JSONException e) {
                to.userName = "";
            }
        }
        if (json.has(nickname)) {
            try {
                to.nickName = URLDecoder.decode(json.getString(nickname), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                to.nickName = "";
            } catch (JSONException e) {
                to.nickName = "";
            }
        }
        if (json.has(is_bind_num)) {
            to.isBindMobile = json.optInt(is_bind_num, 0) == 1;
        } else if (json.has(bind_mobile)) {
            to.isBindMobile = json.optInt(bind_mobile, 0) == 1;
        }
        // Absent fields stay null for strings, 0 for money and dates, and -1 for level.
        to.token = json.optString(token, null);
        to.memberNum = json.optString(member_num, null);
        to.icon = json.optString(avatar_url, null);
        to.consumeMoney = json.optDouble(consume_money, 0D);
        to.chargeTime = json.optString(charge_time, null);
        to.lastLoginTimeStr = json.optString(last_login_time, null);
        to.consumeTime = json.optString(consume_time, null);
        to.isPayPassword = json.optInt(pay_password, 0) == 1;
        to.chargeMoney = json.optDouble(charge_money, 0D);
        to.gender = json.optString(gender, null);
        to.level = json.optInt(level, -1);
        to.createdDate = json.optLong(created_date, 0L);
        // 客服和论坛的url
        to.channel_url = json.optString("channel_url", "");
        to.forum_url = json.optString("forum_url", "");

        if (json.has(memberId)) {

            to.mid = json.optLong(memberId);
        }
        if (json.has("password")) {
            to.password = json.optString("password", "");

        }
        // When msn is present, it overrides the decoded username set above, so this must stay
        // after the username step.
        if (json.has("msn")) {
            to.userName = json.optString("msn", "");
        }
        return to;
    }
}
