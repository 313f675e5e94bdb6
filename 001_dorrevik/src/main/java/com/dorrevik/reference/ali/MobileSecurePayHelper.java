/*
 * Checks through PackageManager whether the Alipay secure-pay plugin package is installed. When
 * the package is missing, detectMobile_sp shows a prompt and returns false at once. Confirming the
 * prompt runs install, which copies the bundled APK from the assets into the cache directory and
 * starts the system installer on it. Failures of the copy or the launch end in a toast rather than
 * an exception.
 */
package com.dorrevik.reference.ali;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dorrevik.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 检测支付宝安全支付服务是否安装, and offers to install it from the SDK's assets when it is not.
 */
public class MobileSecurePayHelper {
    /** The package of the secure-pay plugin app. */
    public static final String PLUGIN_PACKAGE = "com.alipay.android.app";

    /**
     * Used for the package lookup, the dialogs, the assets and starting the installer; building an
     * AlertDialog requires a context that can show windows, such as an Activity.
     */
    private Context mContext;

    public MobileSecurePayHelper(Context context) {
        mContext = context;
    }

    /**
     * @return true when the plugin is installed; otherwise the install prompt shows.
     */
    public boolean detectMobile_sp() {
        try {
            // Throws NameNotFoundException when the package is absent, which leads to the prompt
            // below.
            mContext.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(mContext).setTitle("安装提示")
                    .setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            install();
                        }
                    }).setNegativeButton("取消", null).show();
            // Returns before the user answers, because the prompt is handled asynchronously.
            return false;
        }
    }

    /**
     * Copies the plugin's APK (PartnerConfig.ALIPAY_PLUGIN_NAME in the assets) to the cache and
     * hands it to the package installer. The charge dialogs pay once the package is added.
     */
    private void install() {
        try {
            // The copy goes into getCacheDir under the asset's name and overwrites any earlier
            // copy.
            File apk = new File(mContext.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
            InputStream in = mContext.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
            OutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            // Makes the cached file readable by everyone, so the installer, which runs as another
            // app, can open it.
            apk.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK allows starting the activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } catch (Exception e) {
            Util.showToast(mContext, "支付宝安全支付服务安装失败...");
        }
    }
}
