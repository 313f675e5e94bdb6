/*
 * Static helpers used across the SDK: sizing relative to a 460-unit design width, resource lookup
 * by name, toasts, network checks, MD5 hex, channel meta-data, and the logged-in user. The user is
 * kept in one private preferences file that saveUser, getUserTO, showChargeDialog and
 * getFromSharedPreferences share. Images load through the SDK data object when one exists.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dorrevik.to.UserTO;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    /** The width that the SDK's sizes are designed for. */
    private static final float DESIGN_WIDTH = 460F;
    /**
     * One preferences file holds both the user fields and the orderNo entry.
     */
    private static final String USER_PREFS = "dcn_user";

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Scales a size of the 460-wide design to the shorter side of this screen, in pixels.
     */
    public static int getInt(Context context, int size) {
        DisplayMetrics dm = getMetrics(context);
        // Using the shorter side keeps sizes the same in portrait and landscape.
        int side = Math.min(dm.widthPixels, dm.heightPixels);
        // size * side is computed as an int before the float division; for example, size 44 on a
        // 1080 by 1920 screen gives round(47520 / 460) = round(103.3) = 103 px.
        return Math.round(size * side / DESIGN_WIDTH);
    }

    /**
     * A text size of the design, scaled like getInt and given in sp for setTextSize.
     */
    public static int getTextSize(Context context, int size) {
        // Divides the scaled pixel size by scaledDensity, so setTextSize in sp lands on that size
        // again; for example, 103 px at scaledDensity 3 gives round(34.33) = 34 sp.
        return Math.round(getInt(context, size) / getMetrics(context).scaledDensity);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /**
     * Returns true only for portrait; landscape and an undefined orientation both count as not
     * portrait.
     */
    public static boolean isProt(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        // A name with no color resource gives id 0, and getColor then throws
        // Resources.NotFoundException.
        return context.getResources().getColor(
                context.getResources().getIdentifier(name, "color", context.getPackageName()));
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static boolean hasConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null from either the service or getActiveNetworkInfo counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Like hasConnectedNetwork, and tells the user when there is no network.
     */
    public static boolean checkNet(Context context) {
        if (hasConnectedNetwork(context)) {
            return true;
        }
        showToast(context, "网络连接失败，请检查网络设置...");
        return false;
    }

    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes of the text.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte prints
                // as two lowercase hex digits and the digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these branches turn the
            // checked exceptions into unchecked ones.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The channel named by the application's meta-data "channel", or "dj" without one.
     */
    public static String getPackageChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // String.valueOf also covers meta-data that is not a string; a numeric channel comes
            // back as the text of its number.
            if (meta != null && meta.get("channel") != null) {
                return String.valueOf(meta.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "dj";
    }

    /**
     * 中国大陆手机号: 11 digits starting with 1.
     */
    public static boolean isPhone(String phone) {
        // The whole string must match: exactly 11 digits with a leading 1, so a 10-digit string or
        // one with a country prefix fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Keeps the logged-in user, so the member centre and payment read it back.
     */
    public static void saveUser(Context context, UserTO to) {
        // Writes every field in one commit and replaces the earlier user; the presence of mid is
        // what getUserTO treats as logged in.
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit()
                .putLong("mid", to.mid)
                .putString("userName", to.userName)
                .putString("nickName", to.nickName)
                .putString("password", to.password)
                .putString("token", to.token)
                .putString("memberNum", to.memberNum)
                .putString("question", to.question)
                .putString("icon", to.icon)
                .putString("forum_url", to.forum_url)
                .putString("channel_url", to.channel_url)
                .putString("loginStr", to.loginStr)
                .putBoolean("isBindMobile", to.isBindMobile)
                .putBoolean("isPayPassword", to.isPayPassword)
                .putBoolean("isFast", to.isFast)
                .putLong("lastLoginTime", to.lastLoginTime)
                .commit();
    }

    /**
     * The user that saveUser kept, or null when nobody has logged in.
     */
    public static UserTO getUserTO(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // The presence of mid alone decides login; a stored user whose other fields are all null
        // still counts.
        if (!sp.contains("mid")) {
            return null;
        }
        UserTO to = new UserTO();
        to.mid = sp.getLong("mid", 0);
        to.userName = sp.getString("userName", null);
        to.nickName = sp.getString("nickName", null);
        to.password = sp.getString("password", null);
        to.token = sp.getString("token", null);
        to.memberNum = sp.getString("memberNum", null);
        to.question = sp.getString("question", null);
        to.icon = sp.getString("icon", null);
        to.forum_url = sp.getString("forum_url", null);
        to.channel_url = sp.getString("channel_url", null);
        to.loginStr = sp.getString("loginStr", null);
        to.isBindMobile = sp.getBoolean("isBindMobile", false);
        to.isPayPassword = sp.getBoolean("isPayPassword", false);
        to.isFast = sp.getBoolean("isFast", false);
        // lastLoginTime reads back as -1 when it was never stored.
        to.lastLoginTime = sp.getLong("lastLoginTime", -1);
        return to;
    }

    public static boolean isLogined(Context context) {
        return getUserTO(context) != null;
    }

    /**
     * Shows defaultBitmap in view, then the image at url once the SDK's bitmap loader has it.
     * Before the SDK is set up only the default shows.
     */
    public static void loadBitmap(Context context, android.widget.ImageView view, String url,
            android.graphics.Bitmap defaultBitmap) {
        com.dorrevik.data.DorrevikData data = com.dorrevik.Dorrevik.getDorrevikData();
        if (data == null) {
            view.setImageBitmap(defaultBitmap);
            return;
        }
        data.getBitmapLoader().load(view, url, defaultBitmap);
    }

    /** The avatar shown for a user without one: the drawable "infoicon". */
    public static android.graphics.Bitmap getUserDefaultIcon(Context context) {
        return android.graphics.BitmapFactory.decodeResource(context.getResources(),
                getDrawableId(context, "infoicon"));
    }

    /**
     * Opens the charge dialog of a payment; the order number is kept under "orderNo", where the
     * dialog's close callback reads it.
     */
    public static com.dorrevik.widget.pay.ChargeDialog showChargeDialog(Context context, String url, String orderNo, float money,
            int walletMoney, String productName, com.dorrevik.CallbackListener listener) {
        // commit writes the order number before the dialog opens, so the dialog's close callback
        // can read it through getFromSharedPreferences.
        context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit().putString("orderNo", orderNo).commit();
        com.dorrevik.widget.pay.ChargeDialog dialog = new com.dorrevik.widget.pay.ChargeDialog(context, url,
                com.dorrevik.widget.pay.ChargeDialog.PAYMENT_MODULE_NAME, orderNo, money, walletMoney, productName, listener);
        dialog.show();
        return dialog;
    }

    public static String getFromSharedPreferences(String key, Context context) {
        // Reads a string from the same user preferences file and returns null when the key is
        // absent; a key stored with another type, such as mid, throws ClassCastException.
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getString(key, null);
    }
}
