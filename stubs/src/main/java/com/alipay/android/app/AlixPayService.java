// Stand-in for the service of the Alipay secure-pay plugin app (package com.alipay.android.app; the
// plugin can't be had here): it answers every order unpaid, resultStatus={6001}.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlixPayService extends Service {

    private final IAlixPay.Stub mBinder = new IAlixPay.Stub() {
        @Override
        public String Pay(String orderInfo) {
            return "resultStatus={6001};memo={操作已经取消。};result={}";
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
