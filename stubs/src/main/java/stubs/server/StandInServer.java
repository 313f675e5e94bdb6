// Stand-in for the SDK's account and payment server (a sign-in and billing service), used by the tests and the start.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import stubs.server.ServerState.Err;
import stubs.server.ServerState.Order;
import stubs.server.ServerState.Query;
import stubs.server.ServerState.User;

/**
 * A small HTTP server on a free loopback port that answers what the SDK sends: open/member/?act=…,
 * open/pay-async/?act=…, open/common/?act=ingame, open/member/info and /logout, the billing pages
 * open/payment/go_charge.html and choose_channel.html, and its own forum, zone, game and image pages.
 *
 * <p>Billing answers unpaid: wallets start at 0 and no page redirects to its redirect_uri until a test
 * calls {@link #setWallet}, {@link #markPaid} or {@link #markRechargePaid}. Amounts in wallets and
 * histories are 乐豆 (1 yuan = 100), as the SDK's walletMoney is.
 *
 * <p>The port the SDK talks to is a byte relay in front of com.sun.net.httpserver: it percent-encodes
 * the bytes of the request line that java.net.URI refuses (raw UTF-8, '|', spaces, …), because some
 * callers put values into URLs without encoding them.
 */
public final class StandInServer {

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;
    private final ServerState state;
    private final String base;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        front = new ServerSocket(0, 50, loopback);
        base = "http://127.0.0.1:" + front.getLocalPort() + "/";
        state = new ServerState(base);
    }

    // ------------------------------------------------------------------ calls made by tests

    /** Starts a fresh server (no users, 12 seeded games) on a free port of 127.0.0.1. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer();
            s.http.start();
            s.pool.execute(s::acceptLoop);
            System.out.println("[stand-in server] listening on " + s.base);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for the dorrevik.api property. */
    public String base() {
        return base;
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers name with password (or resets the password of an existing name); returns its mid. */
    public long addUser(String name, String password) {
        return state.addUser(name, password);
    }

    /** The mid registered for name, or -1. */
    public long mid(String name) {
        return state.midOf(name);
    }

    /** Binds phone (11 digits starting with 1) to the account, or unbinds it with null. */
    public void setPhone(long mid, String phone) {
        edit(mid, u -> u.phone = phone);
    }

    public void setQuestion(long mid, String question, String answer) {
        edit(mid, u -> {
            u.question = question;
            u.answer = answer;
        });
    }

    /** Sets the pay password, or clears it with null. */
    public void setPayPassword(long mid, String payPassword) {
        edit(mid, u -> u.payPassword = payPassword == null || payPassword.isEmpty() ? null : payPassword);
    }

    public void setAvatar(long mid, String url) {
        edit(mid, u -> u.avatar = url);
    }

    public void setNickname(long mid, String nickname) {
        edit(mid, u -> u.nickname = nickname);
    }

    /** Sets the wallet balance in 乐豆 (what payaccountinfo answers as walletMoney). */
    public void setWallet(long mid, int money) {
        edit(mid, u -> u.wallet = money);
    }

    public int wallet(long mid) {
        synchronized (state) {
            return read(mid).wallet;
        }
    }

    public String password(long mid) {
        synchronized (state) {
            return read(mid).password;
        }
    }

    /** A token valid for mid: the last one issued (login or register), or a newly issued one. */
    public String token(long mid) {
        synchronized (state) {
            User u = read(mid);
            String last = null;
            for (String t : u.tokens) {
                last = t;
            }
            if (last == null) {
                last = state.issueToken(u);
            }
            return last;
        }
    }

    /** Makes getimeimember with this device key answer mid's name and password. */
    public void bindDevice(String imei, long mid) {
        state.bindDevice(imei, mid);
    }

    /**
     * Marks an order paid. A charge order (go_charge.html's order_no) that the server has seen is
     * settled at once: the shortfall goes to the charge history, the price to the consume history, and
     * the next load of its page redirects to redirect_uri; an order number not seen yet is settled when
     * its page is first loaded. Recharge order numbers (shown in choose_channel.html's links, and by
     * {@link #lastOrder}) work the same way.
     */
    public void markPaid(String orderNo) {
        state.markPaid(orderNo);
    }

    /**
     * Recharges have no order number in their URL, so this is keyed by mid: the mid's latest unpaid
     * recharge is paid now (its next page load redirects), or, when none is pending, the next
     * choose_channel.html load for mid is paid and redirects. Either way the wallet gets the amount and
     * the charge history a line.
     */
    public void markRechargePaid(long mid) {
        state.markRechargePaid(mid);
    }

    public boolean isPaid(String orderNo) {
        synchronized (state) {
            Order o = state.orders.get(orderNo);
            return o != null && o.paid;
        }
    }

    /** The order number most recently created for mid (charge page, recharge page or consume), or null. */
    public String lastOrder(long mid) {
        synchronized (state) {
            String last = null;
            for (Order o : state.orders.values()) {
                if (o.mid == mid) {
                    last = o.no;
                }
            }
            return last;
        }
    }

    /** The last verification code the server made up for phone (also printed), or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** A bulletin for mid, or for every user with mid 0; lsbulletin answers those newer than datetimestamp. */
    public void addBulletin(long mid, String content) {
        state.addBulletin(mid, content, "运营团队");
    }

    /** A message in mid's listmsg (every new account also gets a welcome message). */
    public void addMessage(long mid, String content) {
        try {
            state.addMessage(mid, content, "系统消息");
        } catch (Err e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** The feedback texts mid sent with addfeedback. */
    public List<String> feedback(long mid) {
        synchronized (state) {
            return new ArrayList<>(read(mid).feedback);
        }
    }

    /** The acts and pages received so far, in order ("loginv20", "go_charge.html", …). */
    public List<String> requests() {
        synchronized (state) {
            return new ArrayList<>(state.requests);
        }
    }

    private User read(long mid) {
        try {
            return state.user(mid);
        } catch (Err e) {
            throw new IllegalArgumentException("no user " + mid);
        }
    }

    private void edit(long mid, java.util.function.Consumer<User> change) {
        synchronized (state) {
            change.accept(read(mid));
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Query q = new Query(ex.getRequestURI().getRawQuery(), body.contains("=") ? body.trim() : null);
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (path.equals("/open/member/info") || path.equals("/open/member/logout")) {
                send(ex, 200, "application/json", state.act(path.substring(path.lastIndexOf('/') + 1), q));
            } else if (path.equals("/open/member") || path.equals("/open/pay-async") || path.equals("/open/common")) {
                String act = q.get("act", "");
                if (act.startsWith("getquickpay_")) {
                    String text = state.quickPay(act, q);
                    send(ex, text == null ? 404 : 200, "text/plain", text == null ? "" : text);
                } else {
                    send(ex, 200, "application/json", state.act(act, q));
                }
            } else if (path.equals("/open/payment/go_charge.html")) {
                billingPage(ex, q, false);
            } else if (path.equals("/open/payment/choose_channel.html")) {
                billingPage(ex, q, true);
            } else if (path.equals("/forum.html") || path.equals("/zone.html") || path.equals("/game.html")
                    || path.equals("/")) {
                sitePage(ex, path, q);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] png = images.computeIfAbsent(path, StandInServer::png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.getResponseHeaders().set("Connection", "close");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else {
                send(ex, 404, "text/html", page("找不到页面", "<p>" + esc(path) + "</p>"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close"); // the relay serves one request per connection
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
    }

    /** go_charge.html (pay an order) and choose_channel.html (recharge the wallet). */
    private void billingPage(HttpExchange ex, Query q, boolean recharge) throws IOException {
        String html;
        String location = null;
        int errorCode = 0;
        String errorMsg = null;
        synchronized (state) {
            Order o = null;
            User u = null;
            try {
                o = recharge ? state.rechargeOrder(q) : state.chargeOrder(q);
                u = state.user(o.mid);
            } catch (Err e) {
                errorCode = e.code;
                errorMsg = e.getMessage();
            }
            if (u == null) {
                html = page(recharge ? "乐豆充值" : "支付", "<p class=\"error\" data-error-code=\"" + errorCode + "\">"
                        + esc(errorMsg) + "</p>");
            } else if (o.paid) {
                String back = q.get("redirect_uri", recharge ? "djmembercenter://result" : "djconnect://payment_finish");
                location = back + (back.contains("?") ? "&" : "?") + "order_no=" + ServerState.enc(o.no)
                        + "&money=" + ServerState.enc(o.money) + "&result=success";
                html = page("支付成功", "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(location) + "\">"
                        + "<p>支付成功，正在返回……</p><p><a id=\"result\" href=\"" + esc(location) + "\">返回</a></p>");
            } else {
                String params = "order_no=" + ServerState.enc(o.no) + "&mid=" + o.mid + "&money="
                        + ServerState.enc(o.money);
                StringBuilder b = new StringBuilder();
                b.append("<p>当前账户：").append(esc(u.nickname)).append("（").append(u.mid).append("）</p>");
                b.append("<p>订单号：<span id=\"order_no\">").append(esc(o.no)).append("</span></p>");
                if (recharge) {
                    b.append("<p>充值金额：").append(ServerState.yuan(o.beans)).append("元（").append(o.beans)
                            .append("乐豆）</p>");
                } else {
                    b.append("<p>购买商品：").append(esc(o.product == null ? "" : o.product)).append("</p>");
                    b.append("<p>应付金额：").append(ServerState.yuan(o.beans)).append("元（").append(o.beans)
                            .append("乐豆）</p><p>账户余额：").append(u.wallet).append("乐豆，还需：")
                            .append(Math.max(0, o.beans - u.wallet)).append("乐豆</p>");
                }
                b.append("<p>请选择支付方式：</p><ul>");
                // the dialogs cut the prefix off and send the rest to ?act=getquickpay_…& as it is
                b.append("<li><a id=\"quickpay_alipay\" href=\"http://quickpay_alipay:").append(params)
                        .append("\">支付宝快捷支付</a></li>");
                if (!"0".equals(q.get("showudpay"))) {
                    b.append("<li><a id=\"quickpay_udpay\" href=\"http://quickpay_udpay:").append(params)
                            .append("\">银联在线支付</a></li>");
                }
                b.append("</ul><p><a href=\"javascript:android.closeDialog()\">取消</a></p>");
                html = page("乐豆充值", b.toString());
            }
        }
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        send(ex, location != null ? 302 : errorCode != 0 ? 403 : 200, "text/html", html);
    }

    /** forum_url, channel_url (zone), the games' url, and an index. */
    private void sitePage(HttpExchange ex, String path, Query q) throws IOException {
        StringBuilder b = new StringBuilder();
        String title;
        synchronized (state) {
            User u = null;
            try {
                u = state.user(Long.parseLong(q.get("mid", "0")));
            } catch (Err | NumberFormatException ignored) {
                // a visitor
            }
            String who = u == null ? "游客" : u.nickname;
            String appId = q.get("app_id", "");
            if (path.equals("/forum.html")) {
                title = "玩家论坛";
                b.append("<p>欢迎，").append(esc(who)).append("</p><ul>");
                for (ServerState.Game g : state.games) {
                    b.append("<li>【").append(esc(g.name())).append("】新手攻略与交流</li>");
                }
                b.append("</ul>");
            } else if (path.equals("/zone.html")) {
                title = "游戏专区";
                b.append("<p>").append(esc(who)).append("，正在玩：").append(esc(state.appName(appId))).append("</p><ul>");
                for (ServerState.Game g : state.games) {
                    b.append("<li><a href=\"").append(base).append("game.html?app_id=").append(g.appId()).append("\">")
                            .append(esc(g.name())).append("</a></li>");
                }
                b.append("</ul>");
            } else if (path.equals("/game.html")) {
                title = state.appName(appId);
                for (ServerState.Game g : state.games) {
                    if (g.appId().equals(appId)) {
                        b.append("<p>").append(esc(g.description())).append("</p><p>版本 ").append(esc(g.version()))
                                .append("，大小 ").append(esc(g.size())).append("，").append(esc(g.star())).append("星</p>");
                    }
                }
            } else {
                title = "账号与支付服务（测试替身）";
                b.append("<p>open/member/, open/pay-async/, open/common/, open/payment/</p>");
            }
        }
        send(ex, 200, "text/html", page(title, b.toString()));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** A 64x64 single-colour PNG, the colour taken from the path (avatars, logos). */
    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ the relay in front

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                pool.execute(() -> relay(c));
            } catch (IOException e) {
                if (front.isClosed()) {
                    return;
                }
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    /** One request per connection: fixes the request line, asks the server to close, pipes both ways. */
    private void relay(Socket client) {
        try (Socket c = client; Socket b = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            c.setSoTimeout(120_000);
            b.setSoTimeout(120_000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            for (int x; (x = in.read()) >= 0 && head.size() < 65536; ) {
                head.write(x);
                last = last << 8 | x;
                if ((last & 0xffff) == 0x0a0a || last == 0x0d0a0d0a) {
                    break;
                }
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r?\n");
            if (lines.length == 0 || lines[0].isEmpty()) {
                return;
            }
            StringBuilder out = new StringBuilder(fixRequestLine(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                String l = lines[i].toLowerCase();
                if (!lines[i].isEmpty() && !l.startsWith("connection:") && !l.startsWith("keep-alive:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            OutputStream up = b.getOutputStream();
            up.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            up.flush();
            pool.execute(() -> pipe(in, up));
            pipe(b.getInputStream(), c.getOutputStream());
        } catch (IOException | java.util.concurrent.RejectedExecutionException ignored) {
            // the client went away
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // closed
        }
    }

    /** "GET target HTTP/1.1" with every byte of target that java.net.URI refuses written as %XX. */
    static String fixRequestLine(String line) {
        int s1 = line.indexOf(' ');
        int s2 = line.lastIndexOf(' ');
        if (s1 < 0 || s2 <= s1) {
            return line;
        }
        String target = line.substring(s1 + 1, s2);
        StringBuilder sb = new StringBuilder(line.substring(0, s1 + 1));
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i); // one byte each (read as ISO-8859-1)
            boolean escape = c == '%' ? !(i + 2 < target.length() && Character.digit(target.charAt(i + 1), 16) >= 0
                    && Character.digit(target.charAt(i + 2), 16) >= 0)
                    : c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}[]".indexOf(c) >= 0;
            if (escape) {
                sb.append('%').append(String.format("%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append(line.substring(s2)).toString();
    }
}
