// Stand-in for the UnionPay SDK's entry class (the SDK can't be had here): only the members the SDK
// calls. Both start calls open the stand-in payment activity, which answers "cancel" (unpaid).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    /** The request code of the payment activity; its result carries the extra pay_result. */
    public static final int REQUEST_CODE = 10;

    /** Starts the payment of the transaction number tn; 0 = the payment plugin is there. */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        startPayByJAR(activity, PayActivity.class, spId, sysProvider, tn, mode);
        return 0;
    }

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
            String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode),
                REQUEST_CODE);
    }

    /** The stand-in's plugin is always there, so there is nothing to install. */
    public static void installUPPayPlugin(Context context) {
    }
}
