/*
 * Carries the SDK's outcomes back to the game. Dorrevik hands one instance to the login, payment
 * and recharge layouts, and SdkActivity passes the same static one to the member centre.
 */
package com.dorrevik;

import android.os.Bundle;

/**
 * What the game hears back from the SDK. Every method is empty, so a caller overrides only those
 * it needs.
 */
public class CallbackListener {

    public void onLoginSuccess(Bundle bundle) {
    }

    public void onLoginError(DorrevikError error) {
    }

    public void onLogoutSuccess() {
    }

    public void onPaymentSuccess(String orderNo) {
    }

    public void onPaymentError(DorrevikError error, String orderNo) {
    }

    public void onMemberCenterError(DorrevikError error) {
    }

    /**
     * This one takes java.lang.Error, while the other error callbacks take DorrevikError.
     */
    public void onError(Error error) {
    }
}
