// Stand-in for the SDK's account and payment server (a sign-in and billing service), used by the tests and the start: accounts, orders and the JSON acts.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the stand-in server knows, computed from what it was sent. All methods lock this object. */
final class ServerState {

    /** A refused request: answered as {"error_code":code,"error_msg":msg}. */
    static final class Err extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // error codes the stand-in answers with (the callers show error_msg; 102 is the recovery hint)
    static final int E_PARAM = 100, E_USER = 101, E_HINT = 102, E_TOKEN = 104, E_TAKEN = 105, E_CODE = 106,
            E_ANSWER = 107, E_PASSWORD = 108, E_BALANCE = 109, E_PHONE = 110, E_ORDER = 111, E_STEP = 112;

    static final class User {
        long mid;
        String name, password, nickname, phone, question, answer, payPassword, avatar;
        int wallet;
        long created = System.currentTimeMillis(), lastLogin;
        String lastApp;
        final Set<String> tokens = new java.util.LinkedHashSet<>();
        final List<Entry> charges = new ArrayList<>(), consumes = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        String pendingPhone;       // phone waiting for bindNumber
        boolean recoveryVerified;  // quesFindPsw_2 passed, quesFindPsw_3 allowed
    }

    /** One line of a charge or consume history; beans signed (+ charged, - consumed). */
    record Entry(String orderNo, String channel, String app, int beans, int walletAfter, long time) { }

    record Msg(String from, String content, long time) { }

    record Game(String appId, String name, String description, String version, String star, String size) { }

    static final class Order {
        String no, money, product, eif, appId, channel;
        long mid;
        int beans;
        boolean recharge, paid, redirected;
    }

    /** Query parameters: empty pairs skipped, first occurrence wins, decoded as UTF-8. */
    static final class Query {
        final Map<String, String> raw = new LinkedHashMap<>();

        Query(String... rawParts) {
            for (String part : rawParts) {
                if (part == null) {
                    continue;
                }
                for (String pair : part.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq), true);
                    if (k.startsWith("amp;")) {
                        k = k.substring(4); // a link copied from HTML with &amp;
                    }
                    if (!k.isEmpty()) {
                        raw.putIfAbsent(k, eq < 0 ? "" : pair.substring(eq + 1));
                    }
                }
            }
        }

        /** Decoded value, '+' meaning space (for values the SDK URL-encodes). */
        String get(String k) {
            String v = raw.get(k);
            return v == null ? null : decode(v, true);
        }

        /** Decoded value keeping '+' (for the question, which the SDK sends without encoding). */
        String plain(String k) {
            String v = raw.get(k);
            return v == null ? null : decode(v, false);
        }

        String get(String k, String dflt) {
            String v = get(k);
            return v == null || v.isEmpty() ? dflt : v;
        }

        int num(String k, int dflt) {
            try {
                return Integer.parseInt(get(k, "").trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        static String decode(String s, boolean plusIsSpace) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '+' && plusIsSpace) {
                    out.write(' ');
                } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                    out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                    i += 2;
                } else {
                    byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                    out.write(b, 0, b.length);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static int hex(char c) {
            return Character.digit(c, 16);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> imeis = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>(), lastCodes = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> prepaid = new HashSet<>();
    private final Set<Long> rechargePaidNext = new HashSet<>();
    private final Map<String, String> transactions = new HashMap<>(); // UnionPay tn -> order number
    private final List<Object[]> bulletins = new ArrayList<>();      // {mid (0 = all), Msg}
    final List<Game> games = new ArrayList<>();
    final List<String> requests = new ArrayList<>();
    private long nextMid = 10001, lastStamp, seq;
    private final String base;

    ServerState(String base) {
        this.base = base;
        String[][] seed = {
            {"1001", "星海争霸", "太空策略对战，组建舰队征服星系。", "2.3.1", "5", "38.2M"},
            {"1002", "江湖侠客传", "武侠角色扮演，拜师学艺闯荡江湖。", "1.8.0", "4", "56.7M"},
            {"1003", "萌宠消消乐", "轻松三消，和萌宠一起闯关。", "3.0.2", "4", "21.4M"},
            {"1004", "极速狂飙", "街头赛车，改装爱车挑战车王。", "1.2.5", "4", "72.9M"},
            {"1005", "三国名将录", "卡牌策略，招募名将争霸天下。", "4.1.0", "5", "45.3M"},
            {"1006", "海岛农场", "经营模拟，在小岛上种田养殖。", "2.0.7", "3", "18.6M"},
            {"1007", "暗影猎手", "动作闯关，夜色中猎杀怪物。", "1.5.3", "4", "64.0M"},
            {"1008", "欢乐斗地主", "经典棋牌，随时随地来一局。", "5.2.1", "5", "12.8M"},
            {"1009", "魔法学院", "养成冒险，学习魔法守护学院。", "1.0.9", "3", "33.5M"},
            {"1010", "坦克大作战", "多人对战，驾驶坦克攻占基地。", "2.6.4", "4", "27.1M"},
            {"1011", "仙剑奇缘", "仙侠角色扮演，御剑飞行寻仙缘。", "3.3.0", "5", "88.4M"},
            {"1012", "方块物语", "益智解谜，移动方块打开出口。", "1.1.2", "3", "9.7M"},
        };
        Arrays.stream(seed).forEach(g -> games.add(new Game(g[0], g[1], g[2], g[3], g[4], g[5])));
    }

    // ------------------------------------------------------------------ helpers

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Yuan as the SDK sends it ("12.5") to beans (1 yuan = 100 乐豆); -1 when not a positive amount. */
    static int beans(String money) {
        try {
            double d = Double.parseDouble(money.trim());
            return d > 0 && d < 1e7 ? (int) Math.round(d * 100) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String yuan(int beans) {
        return String.format("%.2f", beans / 100.0);
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1[0-9]{10}");
    }

    static String masked(String phone) {
        return phone == null ? null : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The password parameter checked as the SDK's screens check it. */
    private static String newPassword(Query q, String reKey) throws Err {
        String password = q.get("password");
        String repeat = q.get(reKey);
        failIf(password == null || password.length() < 6 || password.length() > 16, E_PARAM, "密码应为6-16个字符");
        failIf(repeat != null && !repeat.isEmpty() && !repeat.equals(password), E_PARAM, "两次输入的密码不一致");
        return password;
    }

    String issueToken(User u) {
        String token = hexToken();
        u.tokens.add(token);
        return token;
    }

    private String hexToken() {
        return new java.math.BigInteger(128, random).toString(16);
    }

    private long stamp() {
        long now = System.currentTimeMillis();
        lastStamp = Math.max(now, lastStamp + 1);
        return lastStamp;
    }

    static void failIf(boolean refused, int code, String msg) throws Err {
        if (refused) {
            throw new Err(code, msg);
        }
    }

    private static String need(Query q, String key) throws Err {
        String v = q.get(key);
        failIf(v == null || v.isEmpty(), E_PARAM, "缺少参数：" + key);
        return v;
    }

    User user(long mid) throws Err {
        User u = users.get(mid);
        failIf(u == null, E_USER, "该用户不存在");
        return u;
    }

    private User user(Query q, String key) throws Err {
        try {
            return user(Long.parseLong(need(q, key).trim()));
        } catch (NumberFormatException e) {
            throw new Err(E_PARAM, "参数错误：" + key);
        }
    }

    /** mid and token must name a signed-in user. */
    private User auth(Query q) throws Err {
        User u = user(q, "mid");
        String token = q.get("token");
        if (token == null || !u.tokens.contains(token)) {
            // getPhoneCodeUri may have been called with phone and token swapped
            String number = q.get("number");
            boolean swapped = number != null && u.tokens.contains(number) && "sendVerifyCode".equals(q.get("act"));
            failIf(!swapped, E_TOKEN, "登录已失效，请重新登录");
        }
        return u;
    }

    private User byName(String name) {
        return users.values().stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    private String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[stand-in server] verification code for " + phone + ": " + code);
        return code;
    }

    private boolean takeCode(String phone, String code) {
        if (phone != null && code != null && code.equals(pendingCodes.get(phone))) {
            pendingCodes.remove(phone);
            return true;
        }
        return false;
    }

    private static boolean answerMatches(User u, String answer) {
        return u.answer != null && answer != null && u.answer.trim().equals(answer.trim());
    }

    String forumUrl(User u) {
        return base + "forum.html?mid=" + u.mid;
    }

    String zoneUrl(User u, String appId) {
        return base + "zone.html?mid=" + u.mid + (appId == null ? "" : "&app_id=" + enc(appId));
    }

    String appName(String appId) {
        return games.stream().filter(g -> g.appId().equals(appId)).map(Game::name).findFirst()
                .orElse(appId == null || appId.isEmpty() ? "乐豆中心" : "应用" + appId);
    }

    private Json userJson(User u, String appId) {
        Json j = Json.obj().put("memberId", u.mid).put("mid", u.mid)
                .put("username", enc(u.name)).put("nickname", enc(u.nickname))
                .put("is_bind_num", u.phone != null ? 1 : 0)
                .put("pay_password", u.payPassword != null ? 1 : 0)
                .put("avatar_url", u.avatar != null ? u.avatar : base + "img/avatar_" + u.mid + ".png")
                .put("created_date", u.created)
                .put("forum_url", forumUrl(u)).put("channel_url", zoneUrl(u, appId));
        recoveryFields(j, u);
        if (u.lastLogin > 0) {
            j.put("last_login_time", time(u.lastLogin));
        }
        return j;
    }

    /** member_num (masked phone) and member_pwd_question, only when set: the recovery screens test for null. */
    private static Json recoveryFields(Json j, User u) {
        if (u.phone != null) {
            j.put("member_num", masked(u.phone));
        }
        return u.question == null ? j : j.put("member_pwd_question", enc(u.question));
    }

    private static String appId(Query q) {
        return q.get("app_id", q.get("appId"));
    }

    private static Json ok() {
        return Json.obj().put("result", 1);
    }

    // ------------------------------------------------------------------ the JSON acts

    /** Answers one act of open/member/, open/pay-async/ or open/common/ (info and logout come by path). */
    synchronized String act(String act, Query q) {
        requests.add(act);
        try {
            return answer(act, q).toString();
        } catch (Err e) {
            return Json.error(e.code, e.getMessage()).toString();
        }
    }

    private Json answer(String act, Query q) throws Err {
        String appId = appId(q);
        User u;
        switch (act) {
            case "loginv20": {
                String name = need(q, "userId");
                String password = q.get("password", "");
                u = byName(name);
                if (u == null && isPhone(name)) { // a bound phone signs in too
                    u = users.values().stream().filter(x -> name.equals(x.phone)).findFirst().orElse(null);
                }
                failIf(u == null, E_USER, "该用户不存在，请先注册");
                failIf(!u.password.equals(password), E_PASSWORD, "用户名或密码错误");
                u.lastLogin = System.currentTimeMillis();
                return userJson(u, appId).put("token", issueToken(u));
            }
            case "register": {
                String name = need(q, "userId");
                failIf(!name.matches("[A-Za-z][A-Za-z0-9_]{1,15}"), E_PARAM, "用户名须以字母开头，只能包含数字、字母和“_”");
                String password = newPassword(q, "repass");
                failIf(byName(name) != null, E_TAKEN, "该用户名已被注册");
                String mobile = q.get("mobile");
                failIf(mobile != null && !mobile.isEmpty() && !isPhone(mobile), E_PARAM, "请输入正确的手机号码");
                u = newUser(name, password);
                return userJson(u, appId).put("token", issueToken(u));
            }
            case "getimeimember": {
                String imei = need(q, "imei");
                Long mid = imeis.get(imei);
                if (mid == null || !users.containsKey(mid)) {
                    // no error keys: the caller casts the answer to a user and finds no name
                    return Json.obj().put("imei", imei).put("found", 0);
                }
                u = users.get(mid);
                return Json.obj().put("memberId", u.mid).put("username", enc(u.name)).put("password", u.password);
            }
            case "addimeimember": {
                u = auth(q);
                String imei = need(q, "imei");
                String password = q.get("password", "");
                failIf(!u.password.equals(password), E_PASSWORD, "密码错误");
                imeis.put(imei, u.mid);
                return ok().put("memberId", u.mid);
            }
            case "quesFindPsw_1": {
                String name = need(q, "username");
                u = byName(name);
                failIf(u == null, E_USER, "该账号不存在，请重新输入");
                failIf(u.phone == null && u.question == null, E_HINT,
                        "该账号未绑定手机和密保问题，无法找回密码，请联系客服");
                u.recoveryVerified = false;
                return recoveryFields(Json.obj().put("memberId", u.mid).put("username", enc(u.name)), u);
            }
            case "sendfindpwdsms":
            case "getverfifyaccountprotectcode": {
                u = user(q, "mid");
                String number = need(q, "number");
                failIf(u.phone == null, E_PHONE, "该账号未绑定手机");
                failIf(!u.phone.equals(number), E_PHONE, "手机号码与绑定的号码不一致");
                newCode(number);
                return ok();
            }
            case "quesFindPsw_2":
            case "verifyaccoountprotect": {
                u = user(q, "mid");
                String answer = q.get("answer");
                String code = q.get("verifycode");
                if (answer != null && !answer.isEmpty()) {
                    failIf(!answerMatches(u, answer), E_ANSWER, "密保答案错误，请重新输入");
                } else if (code != null && !code.isEmpty()) {
                    failIf(!takeCode(u.phone, code), E_CODE, "验证码错误，请重新输入");
                } else {
                    throw new Err(E_PARAM, "请输入密保答案或验证码");
                }
                if (act.equals("quesFindPsw_2")) {
                    u.recoveryVerified = true;
                }
                return ok();
            }
            case "quesFindPsw_3": {
                u = user(q, "mid");
                failIf(!u.recoveryVerified, E_STEP, "请先验证手机或密保问题");
                u.password = newPassword(q, "rePass");
                u.recoveryVerified = false;
                return ok();
            }
            case "sendVerifyCode": {
                u = auth(q);
                String number = q.get("number");
                if (!u.tokens.contains(q.get("token")) && u.tokens.contains(number)) {
                    number = q.get("token"); // phone and token came swapped
                }
                failIf(!isPhone(number), E_PARAM, "请输入正确的手机号码");
                for (User x : users.values()) {
                    failIf(x != u && number.equals(x.phone), E_PHONE, "该手机号码已被其他账号绑定");
                }
                u.pendingPhone = number;
                newCode(number);
                return ok();
            }
            case "bindNumber": {
                u = auth(q);
                failIf(u.pendingPhone == null, E_STEP, "请先获取验证码");
                failIf(!takeCode(u.pendingPhone, q.get("code")), E_CODE, "验证码错误，请重新输入");
                u.phone = u.pendingPhone;
                u.pendingPhone = null;
                return ok().put("member_num", masked(u.phone)).put("is_bind_num", 1);
            }
            case "accountinfo":
            case "info": {
                u = auth(q);
                Json j = userJson(u, appId);
                // the member centre reads consume_money in yuan and charge_money in fen (= 乐豆)
                summary(j, u.consumes, "consume_money", "consume_time", 100.0);
                summary(j, u.charges, "charge_money", "charge_time", 1);
                return j;
            }
            case "logout": {
                u = auth(q);
                u.tokens.remove(q.get("token"));
                return ok();
            }
            case "addfeedback": {
                u = auth(q);
                String content = q.get("content", "").trim();
                failIf(content.isEmpty(), E_PARAM, "请输入反馈信息");
                u.feedback.add(content);
                return ok();
            }
            case "listgoodgames": {
                String token = q.get("token");
                failIf(users.values().stream().noneMatch(x -> x.tokens.contains(token)), E_TOKEN,
                        "登录已失效，请重新登录");
                List<Json> list = new ArrayList<>();
                for (Game g : slice(games, q, false, false)) {
                    list.add(Json.obj().put("gameName", g.name()).put("logo", base + "img/logo_" + g.appId() + ".png")
                            .put("description", g.description()).put("version", g.version()).put("star", g.star())
                            .put("size", g.size()).put("url", base + "game.html?app_id=" + g.appId()));
                }
                return Json.obj().put("goodgames", list).put("total", games.size());
            }
            case "modifyPassword": {
                u = auth(q);
                failIf(!u.password.equals(q.get("oldPassword")), E_PASSWORD, "原密码错误，请重新输入");
                u.password = newPassword(q, "rePass");
                return ok();
            }
            case "verifypwdprotect": {
                u = auth(q);
                failIf(u.question == null, E_STEP, "尚未设置密保问题");
                failIf(!answerMatches(u, q.get("answer")), E_ANSWER, "密保答案错误，请重新输入");
                return ok();
            }
            case "changepwdprotect": {
                u = auth(q);
                String question = q.plain("question");
                String answer = q.get("answer", "").trim();
                failIf(question == null || question.trim().isEmpty(), E_PARAM, "请选择密保问题");
                failIf(answer.length() < 3 || answer.length() > 16, E_PARAM, "请输入3-16位密保答案");
                u.question = question.trim();
                u.answer = answer;
                return ok();
            }
            case "set_psw": {
                u = auth(q);
                String password = q.get("password", "");
                String repeat = q.get("rePass", password);
                failIf(!password.equals(repeat), E_PARAM, "两次输入的支付密码不一致");
                if (password.isEmpty()) {
                    u.payPassword = null;
                    return ok().put("pay_password", 0);
                }
                failIf(password.length() < 6, E_PARAM, "支付密码至少6位");
                u.payPassword = password;
                return ok().put("pay_password", 1);
            }
            case "checkoldpaypsw": {
                u = auth(q);
                String pay = q.get("paypassword", "");
                String answer = q.get("pwdprotectanswer");
                boolean byPay = !pay.isEmpty() && pay.equals(u.payPassword);
                boolean byAnswer = answer != null && !answer.isEmpty() && answerMatches(u, answer);
                failIf(!byPay && !byAnswer, E_PASSWORD, pay.isEmpty() ? "密保答案错误，请重新输入"
                        : "支付密码错误，请重新输入");
                return ok();
            }
            case "listmsg": {
                u = auth(q);
                List<Json> list = new ArrayList<>();
                for (Msg m : slice(u.messages, q, false, true)) {
                    list.add(Json.obj().put("createdByInfo", m.from()).put("createdDate", time(m.time()))
                            .put("content", m.content()).put("createdAvatar", base + "img/system.png"));
                }
                return Json.obj().put("messages", list);
            }
            case "lsbulletin": {
                u = auth(q);
                long since;
                try {
                    since = Long.parseLong(q.get("datetimestamp", "0").trim());
                } catch (NumberFormatException e) {
                    since = 0;
                }
                List<Json> list = new ArrayList<>();
                for (Object[] b : bulletins) {
                    Msg m = (Msg) b[1];
                    if (((Long) b[0] == 0 || (Long) b[0] == u.mid) && m.time() > since) {
                        list.add(Json.obj().put("sendBy", m.from()).put("createdDate", time(m.time()))
                                .put("content", m.content()).put("sendByAvater", base + "img/system.png")
                                .put("datetimestamp", m.time()));
                    }
                }
                return Json.obj().put("bulletins", list);
            }
            case "ingame": {
                u = user(q, "userId");
                u.lastApp = appId;
                return ok().put("memberId", u.mid);
            }
            case "payaccountinfo": {
                u = auth(q);
                long mid = u.mid;
                boolean unpaid = orders.values().stream().anyMatch(o -> o.mid == mid && !o.recharge && !o.paid);
                return Json.obj().put("walletMoney", u.wallet).put("HAVE_UNPAY_ORDER", unpaid ? 1 : 0)
                        .put("NEED_PAY_PASSWORD", u.payPassword != null ? 1 : 0);
            }
            case "consume": {
                u = auth(q);
                checkPayPassword(u, q.get("pay_pwd"));
                int cost = beans(q.get("money", ""));
                failIf(cost <= 0, E_PARAM, "支付金额不正确");
                String no = q.get("order_no", "C" + u.mid + "_" + stamp());
                Order o = orders.get(no);
                failIf(o != null && (o.paid || o.mid != u.mid), E_ORDER, "该订单已支付，请勿重复提交");
                failIf(cost > u.wallet, E_BALANCE, "乐豆余额不足，请先充值");
                if (o == null) {
                    o = newOrder(no, u.mid, false, q.get("money"), cost, q.get("product_name"), q.get("eif"), appId);
                }
                o.channel = "乐豆钱包";
                o.paid = true;
                u.wallet -= cost;
                entry(u.consumes, o, -cost, u.wallet);
                return Json.obj().put("order_no", no).put("walletMoney", u.wallet).put("pay_reuslt", "success");
            }
            case "newconsumehistory":
            case "newchargehistory": {
                u = auth(q);
                List<Entry> all = act.equals("newchargehistory") ? u.charges : u.consumes;
                List<Json> list = new ArrayList<>();
                for (Entry e : slice(all, q, true, true)) {
                    String signed = (e.beans() > 0 ? "+" : "") + e.beans();
                    list.add(Json.obj().put("orderNo", e.orderNo()).put("moneyAct", signed)
                            .put("time", time(e.time())).put("appName", e.app()).put("payChannelName", e.channel())
                            .put("walletMoney", e.walletAfter()));
                }
                return Json.obj().put("histories", list).put("total", all.size());
            }
            default:
                throw new Err(E_PARAM, "未知的请求：" + act);
        }
    }

    /** One page: startpos/limit (from 0) when byPosition, else pageNo/pageSize (from 1). */
    private static <T> List<T> slice(List<T> list, Query q, boolean byPosition, boolean newestFirst) {
        List<T> all = new ArrayList<>(list);
        if (newestFirst) {
            Collections.reverse(all);
        }
        int size = Math.max(1, q.num(byPosition ? "limit" : "pageSize", 10));
        int from = byPosition ? Math.max(0, q.num("startpos", 0)) : (Math.max(1, q.num("pageNo", 1)) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static void summary(Json j, List<Entry> entries, String moneyKey, String timeKey, double per) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        int month = 0;
        for (Entry e : entries) {
            c.setTimeInMillis(e.time());
            if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                month += Math.abs(e.beans());
            }
        }
        j.put(moneyKey, month / per);
        if (!entries.isEmpty()) {
            j.put(timeKey, time(entries.get(entries.size() - 1).time));
        }
    }

    void checkPayPassword(User u, String given) throws Err {
        boolean none = given == null || given.isEmpty();
        failIf(u.payPassword != null && !u.payPassword.equals(given), E_PASSWORD, none ? "请输入支付密码"
                : "支付密码错误，请重新输入");
    }

    private void entry(List<Entry> list, Order o, int beans, int walletAfter) {
        list.add(new Entry(o.no, o.channel == null ? "支付宝" : o.channel, o.recharge ? "乐豆充值" : appName(o.appId),
                beans, walletAfter, stamp()));
    }

    // ------------------------------------------------------------------ billing pages and channels

    User newUser(String name, String password) {
        User u = new User();
        u.mid = nextMid++;
        u.name = name;
        u.nickname = name;
        u.password = password;
        users.put(u.mid, u);
        u.messages.add(new Msg("系统消息", "欢迎加入，" + name + "！您的账号已注册成功。", stamp()));
        return u;
    }

    Order newOrder(String no, long mid, boolean recharge, String money, int beans, String product, String eif,
            String appId) {
        Order o = new Order();
        o.no = no;
        o.mid = mid;
        o.recharge = recharge;
        o.money = money;
        o.beans = beans;
        o.product = product;
        o.eif = eif;
        o.appId = appId;
        orders.put(no, o);
        return o;
    }

    /** A paid charge tops the wallet up by the shortfall and consumes the price; a paid recharge adds to the wallet. */
    void settle(Order o) {
        User u = users.get(o.mid);
        o.paid = true;
        if (u == null) {
            return;
        }
        if (o.recharge) {
            u.wallet += o.beans;
            entry(u.charges, o, o.beans, u.wallet);
        } else {
            int shortfall = Math.max(0, o.beans - u.wallet);
            if (shortfall > 0) {
                u.wallet += shortfall;
                entry(u.charges, o, shortfall, u.wallet);
            }
            u.wallet -= o.beans;
            entry(u.consumes, o, -o.beans, u.wallet);
        }
    }

    /** go_charge.html: the order to show, settled first when a test marked it paid before it was seen. */
    synchronized Order chargeOrder(Query q) throws Err {
        requests.add("go_charge.html");
        User u = auth(q);
        checkPayPassword(u, q.get("pay_pwd"));
        String no = need(q, "order_no");
        int cost = beans(q.get("money", ""));
        Order o = orders.get(no);
        if (o == null) {
            failIf(cost <= 0, E_PARAM, "支付金额不正确");
            o = newOrder(no, u.mid, false, q.get("money"), cost, q.get("product_name"), q.get("eif"),
                    appId(q));
            if (prepaid.remove(no)) {
                settle(o);
            }
        } else if (o.mid != u.mid) {
            throw new Err(E_ORDER, "订单不属于当前账号");
        }
        return o;
    }

    /** choose_channel.html: a paid recharge to redirect with, or the (new or reused) unpaid one to show. */
    synchronized Order rechargeOrder(Query q) throws Err {
        requests.add("choose_channel.html");
        User u = auth(q);
        int amount = beans(q.get("money", ""));
        failIf(amount <= 0, E_PARAM, "充值金额不正确");
        Order unpaid = null;
        for (Order o : orders.values()) {
            if (o.recharge && o.mid == u.mid && o.beans == amount) {
                if (o.paid && !o.redirected) {
                    o.redirected = true;
                    return o;
                }
                if (!o.paid) {
                    unpaid = o;
                }
            }
        }
        Order o = unpaid != null ? unpaid
                : newOrder("R" + u.mid + "_" + stamp(), u.mid, true, q.get("money"), amount, "乐豆充值", null, appId(q));
        if (rechargePaidNext.remove(u.mid)) {
            settle(o);
            o.redirected = true;
        }
        return o;
    }

    /** Plain-text answer of getquickpay_alipay / getquickpay_udpay; null when the order is unknown. */
    synchronized String quickPay(String act, Query q) {
        requests.add(act);
        Order o = orders.get(q.get("order_no", ""));
        String mid = q.get("mid");
        if (o == null || (mid != null && !mid.equals(String.valueOf(o.mid)))) {
            return null;
        }
        if (act.endsWith("udpay")) {
            o.channel = "银联";
            String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", ++seq);
            transactions.put(tn, o.no);
            return tn;
        }
        o.channel = "支付宝";
        String subject = o.product == null ? (o.recharge ? "乐豆充值" : "商品") : o.product;
        String info = "partner=\"standin\"&seller=\"standin\"&out_trade_no=\"" + o.no + "\"&subject=\"" + subject
                + "\"&body=\"" + subject + "\"&total_fee=\"" + yuan(o.beans) + "\"&notify_url=\"" + enc(base
                + "open/pay-async/?act=alipay_notify") + "\"";
        return info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"";
    }

    private static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ calls made by tests

    synchronized long addUser(String name, String password) {
        User u = byName(name);
        if (u != null) {
            u.password = password;
            return u.mid;
        }
        return newUser(name, password).mid;
    }

    synchronized void markPaid(String orderNo) {
        orderNo = transactions.getOrDefault(orderNo, orderNo); // a UnionPay transaction number names its order
        Order o = orders.get(orderNo);
        if (o == null) {
            prepaid.add(orderNo);
        } else if (!o.paid) {
            settle(o);
        }
    }

    synchronized void markRechargePaid(long mid) {
        Order latest = null;
        for (Order o : orders.values()) {
            if (o.recharge && o.mid == mid && !o.paid) {
                latest = o;
            }
        }
        if (latest != null) {
            settle(latest);
        } else {
            rechargePaidNext.add(mid);
        }
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized void addBulletin(long mid, String content, String from) {
        bulletins.add(new Object[] {mid, new Msg(from, content, stamp())});
    }

    synchronized void addMessage(long mid, String content, String from) throws Err {
        user(mid).messages.add(new Msg(from, content, stamp()));
    }

    synchronized long midOf(String name) {
        User u = byName(name);
        return u == null ? -1 : u.mid;
    }

    synchronized void bindDevice(String imei, long mid) {
        imeis.put(imei, mid);
    }
}
