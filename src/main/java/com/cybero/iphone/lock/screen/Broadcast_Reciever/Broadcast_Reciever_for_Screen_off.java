/*
 * Reacts to outgoing calls, screen-off and phone-state broadcasts, and keeps the lock overlay out
 * of the way of calls. It passes state from one broadcast to the next through flags in the default
 * SharedPreferences. "call_is_active" blocks locking on screen-off. A ring stops whichever lock
 * service is running and records that in "closed_by_call_pin" or "closed_by_call_pattern". When
 * the phone goes idle, the lock that was stopped is restarted and the flags are cleared.
 */
package com.cybero.iphone.lock.screen.Broadcast_Reciever;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.cybero.iphone.lock.screen.services.Pattern_service;
import com.cybero.iphone.lock.screen.services.Pin_service;

import java.util.List;

public class Broadcast_Reciever_for_Screen_off extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;
    /**
     * Holds the most recent running-services list; both service checks overwrite it.
     */
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Each action check sits in its own try block. A null action or missing extras throws
        // inside one block, that exception is swallowed, and the later checks still run.
        try {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("call_is_active", true);
                prefEditor.commit();
            }
        }catch (Exception e){}

        try {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // While a call is marked active, turning the screen off does not lock. Only the
                // phone-state IDLE branch below clears this flag.
                if (!sharedPreferences.getBoolean("call_is_active", false)) {
                    if (sharedPreferences.getBoolean("enable_lock", false)) {
                        if (sharedPreferences.getBoolean("PIN_LOCk", true)) {
                            Intent service_intent = new Intent(context, Pin_service.class);
                            context.startService(service_intent);
                        } else {
                            Intent pattern_intent = new Intent(context, Pattern_service.class);
                            context.startService(pattern_intent);
                        }
                    }
                }
            }
        }catch (Exception e){}

        try {
            // This return ends the method for every action other than a phone-state change, so
            // this block must stay after the other two.
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            // A missing extras bundle or state string throws here, and the catch below ends
            // handling for that broadcast.
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            // On ringing, the running lock service for the current lock type is stopped so the
            // call can be handled. The closed_by_call flag records that it should come back once
            // the call ends.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (sharedPreferences.getBoolean("PIN_LOCk", true)) {
                    // Which service is looked for depends on "PIN_LOCk" at the moment the phone
                    // rings.
                    if (chech_if_service_is_running(context)) {
                        Intent intent1 = new Intent(context, Pin_service.class);
                        context.stopService(intent1);
                        prefEditor = sharedPreferences.edit();
                        prefEditor.putBoolean("closed_by_call_pin", true);
                        prefEditor.putBoolean("call_is_active",true);
                        prefEditor.commit();
                    } else
                    {
                        prefEditor = sharedPreferences.edit();
                        prefEditor.putBoolean("call_is_active", true);
                        prefEditor.commit();
                    }
                } else {
                    if (chech_if_service_is_running_pattern(context)) {
                        Intent intent1 = new Intent(context, Pattern_service.class);
                        context.stopService(intent1);
                        prefEditor = sharedPreferences.edit();
                        prefEditor.putBoolean("closed_by_call_pattern", true);
                        prefEditor.putBoolean("call_is_active",true);
                        prefEditor.commit();
                    } else
                    {
                        prefEditor = sharedPreferences.edit();
                        prefEditor.putBoolean("call_is_active", true);
                        prefEditor.commit();
                    }
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            }
                else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // The PIN flag is checked first, so if both flags are set only the PIN lock
                // restarts. In that case the pattern flag stays set until a later IDLE broadcast.
                if (sharedPreferences.getBoolean("closed_by_call_pin", false)){
                    Intent intent2 = new Intent(context, Pin_service.class);
                    context.startService(intent2);
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("closed_by_call_pin",false);
                    prefEditor.putBoolean("call_is_active",false);
                    prefEditor.commit();
                }else if (sharedPreferences.getBoolean("closed_by_call_pattern", false)){
                    Intent intent3 = new Intent(context,Pattern_service.class);
                    context.startService(intent3);
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("closed_by_call_pattern", false);
                    prefEditor.putBoolean("call_is_active",false);
                    prefEditor.commit();
                }else {
                    // No lock was closed for this call, so only the call marker is cleared.
                    prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("call_is_active", false);
                    prefEditor.commit();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Scans the running services for Pin_service by fully qualified class name. Any exception,
     * including a failed cast or a null list, makes it return false.
     */
    public boolean chech_if_service_is_running(Context context) {
        try {
             serviceInfos = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if ("com.cybero.iphone.lock.screen.services.Pin_service".equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same scan as the PIN check above, but it looks for Pattern_service.
     */
    public boolean chech_if_service_is_running_pattern(Context context) {
        try {
            serviceInfos = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if ("com.cybero.iphone.lock.screen.services.Pattern_service".equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
