package com.cybero.iphone.lock.screen.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.cybero.iphone.lock.screen.Broadcast_Reciever.Broadcast_Reciever_for_Screen_off;

/**
 * Keeps Broadcast_Reciever_for_Screen_off registered while it runs. Screen off reaches only a
 * receiver registered at run time, so the lock services start only while this service lives.
 */
public class MyService extends Service {
    private Broadcast_Reciever_for_Screen_off receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        receiver = new Broadcast_Reciever_for_Screen_off();
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
