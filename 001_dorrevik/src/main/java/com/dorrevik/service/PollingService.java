/*
 * A started service that polls once per start. It reads the saved user, requests the bulletins
 * newer than the stored newest datetimestamp, saves any returned MsgsTO entries as unread and
 * pushes the new unread count to Dorrevik. Every path ends with stopSelf for its own startId, and
 * START_NOT_STICKY stops the system from restarting the service after it is killed.
 */
package com.dorrevik.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrevik.Dorrevik;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.data.ResModel;
import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.to.MsgsTO;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;

/**
 * 轮询公告: asks the server for the logged-in user's bulletins newer than the newest stored
 * message, stores them as unread and hands the unread count to Dorrevik.
 */
public class PollingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it works only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        UserTO user = Util.getUserTO(this);
        // Without a running SDK the request would be dropped and never answer.
        if (user == null || Dorrevik.getDorrevikData() == null) {
            // stopSelf(startId) stops the service only when no later start has arrived, so
            // overlapping polls do not end each other.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final DatabaseUtil db = DatabaseUtil.getInstance(this);
        // getTimestamp gives "-1" when no messages are stored, so the first poll asks from -1.
        new ResModel(UriHelper.getLsBulletInUri(user.mid, user.token, db.getTimestamp()), false,
                new DataCallback<ResTO>() {

                    @Override
                    public void onSuccess(ResTO result) {
                        // Any other ResTO, such as an error answer, and an empty list both leave
                        // the store unchanged.
                        if (result instanceof MsgsTO && !((MsgsTO) result).msgs.isEmpty()) {
                            db.saveMsgs(((MsgsTO) result).msgs);
                            // saveMsgs has just added rows, so the table is not empty and
                            // getUnreadMsgNum returns a count rather than "-1".
                            Dorrevik.getInstance(PollingService.this, "", "", "", "")
                                    .setNewMsgNum(Integer.parseInt(db.getUnreadMsgNum()));
                        }
                        stopSelf(startId);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        stopSelf(startId);
                    }
                }).load();
        return START_NOT_STICKY;
    }
}
