/*
 * On any broadcast it receives, it starts MyService and then, if "enable_lock" is true, starts the
 * PIN or pattern lock service. The intent's action is not checked. The screen-off receiver reads
 * the same preference keys with the same defaults.
 */
package com.cybero.iphone.lock.screen.Broadcast_Reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cybero.iphone.lock.screen.services.MyService;
import com.cybero.iphone.lock.screen.services.Pattern_service;
import com.cybero.iphone.lock.screen.services.Pin_service;

public class Boot_reciever extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;


    @Override
    public void onReceive(Context context, Intent intent) {

        Intent my_intent = new Intent(context,MyService.class);
        context.startService(my_intent);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("enable_lock", false)){
            // An unset "PIN_LOCk" defaults to true, so the PIN lock is used until a choice has
            // been stored.
            if (sharedPreferences.getBoolean("PIN_LOCk",true)){
                Intent intent1 = new Intent(context, Pin_service.class);
                context.startService(intent1);
            }else {
                Intent intent2 = new Intent(context, Pattern_service.class);
                context.startService(intent2);
            }
        }
    }
}
