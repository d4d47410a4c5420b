/*
 * Shows a full-screen lock overlay through WindowManager when the service is created, and removes
 * it when the service is destroyed. The overlay holds a pattern view, the day and date, and either
 * a picked gallery image or one of eighteen built-in wallpapers. A drawn pattern is compared as a
 * string with the stored "correctPattern". A match plays the unlock sound and stops the service. A
 * miss vibrates, shows a warning and posts message 2, which resets the prompt 500 ms later.
 * Myholder carries the window manager, views, sound pool and expected pattern between setup, the
 * pattern listener, the handler and teardown.
 */
package com.cybero.iphone.lock.screen.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cybero.iphone.lock.screen.PatternLock;
import com.cybero.iphone.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Pattern_service extends Service {
    /**
     * MyCallBack handles this message id by stopping the service, and teardown removes any pending
     * ones.
     */
    private static final int MESSAGE_DESTROY_SERVICE = 1;
    Myholder myholder;
    private PatternLock materialPatternView;
    private SharedPreferences mSharedPreferences;
    private Handler handler;

    /**
     * The overlay is built only here, and onCreate runs once per service instance, so repeated
     * startService calls from the receivers add no second overlay.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        myholder = new Myholder();
        myholder.correctPattern = "";
        // The handler is created in onCreate on the main thread, so its callbacks run where the
        // overlay's views may be changed.
        handler = new Handler(new MyCallBack());

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing or non-string value gives an empty string, so with no stored pattern the
        // expected value is "".
        myholder.correctPattern = getStringPreferences("correctPattern");

        enableSecureService();
    }

    /**
     * The service is only started, never bound, so no binder is offered.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds and attaches the overlay. Any Throwable ends setup, is logged and stops the service,
     * so no lock without its listener, wallpaper or date stays running.
     */
    private void enableSecureService(){
        try{
            myholder.windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

            // Hides the navigation bar. JELLY_BEAN and later also get a stable layout and
            // immersive mode, and KITKAT and later get the sticky variant, which hides the bars
            // again after a swipe.
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // TYPE_SYSTEM_ERROR (TYPE_APPLICATION_OVERLAY from SDK 26, which refuses the older
            // type to apps) with FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD places the
            // overlay above the keyguard and other windows.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSPARENT
            );
            params.gravity = Gravity.TOP| Gravity.CENTER_HORIZONTAL;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // Between JELLY_BEAN and LOLLIPOP the flags are not set on the window params and reach
            // the overlay only through the root view below.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                params.systemUiVisibility = flags;
            }

            // The parent is null because the overlay's parent is the window added through
            // WindowManager, not a view group.
            myholder.rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.service_pattern,null);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { myholder.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | flags); }
            // The view is attached before its children are looked up. If a later step throws, the
            // catch stops the service and onDestroy removes the attached view.
            myholder.windowManager.addView(myholder.rootView,params);
            myholder.textViewpattern = (TextView)myholder.rootView.findViewById(R.id.pattern_editText);
            myholder.date = (TextView)myholder.rootView.findViewById(R.id.date);
            myholder.mainlayout = (RelativeLayout)myholder.rootView.findViewById(R.id.mainlayout);
            myholder.main_imageview = (ImageView)myholder.rootView.findViewById(R.id.main_imageview);


            // If the layout lacks this view, no pattern listener is attached.
            materialPatternView = (PatternLock)myholder.rootView.findViewById(R.id.patternService);
            // Up to 10 simultaneous streams on the music stream. The id returned by load replaces
            // the holder's initial soundID.
            myholder.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
            myholder.soundID = myholder.soundPool.load(this,R.raw.unlock,1);

            if(materialPatternView != null){
                // Stealth mode comes from "stealthMode" and is off when the key is unset or
                // unreadable.
                materialPatternView.setInStealthMode(getBoolPreferences("stealthMode"));
                materialPatternView.setOnPatternListener(new PatternLock.OnPatternListener() {
                    @Override
                    public void onPatternDetected(List<PatternLock.Cell> pattern, String SimplePattern) {
                        // Unlocking requires exact string equality between the drawn pattern's
                        // string form and the stored one.
                        if(myholder.correctPattern.equals(SimplePattern)){
                            materialPatternView.setDisplayMode(PatternLock.DisplayMode.Correct);
                            start_sound();
                            // stopSelf leads to onDestroy, which removes the overlay; the sound is
                            // started before that.
                            stopSelf();
                        }
                        else{
                            // Vibrates for 300 ms when a vibrator service is present.
                            try {Vibrator vb = (Vibrator)getSystemService(VIBRATOR_SERVICE); if( vb != null ){ vb.vibrate( 300 );}}catch (NullPointerException e){}
                            myholder.textViewpattern.setText("Wrong Pattern");
                            myholder.textViewpattern.setTextColor(getResources().getColor(R.color.pattern_wrong));
                            materialPatternView.setDisplayMode(PatternLock.DisplayMode.Wrong);
                            // Each wrong attempt posts its own reset. A second miss 400 ms after
                            // the first is reset by the first message only 100 ms later.
                            handler.sendEmptyMessageDelayed(2,500);
                        }
                        // Runs the base listener's own handling after the check.
                        super.onPatternDetected(pattern, SimplePattern);
                    }
                });
            }

            // "imagepath" holds the picked image's URI string. Glide draws a 10% thumbnail first
            // and shows simplebg until the image loads, both centre-cropped into main_imageview.
            if (mSharedPreferences.getBoolean("gallery_image",false)){
                Glide.with(getApplicationContext())
                        .load(mSharedPreferences.getString("imagepath",""))
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(R.mipmap.simplebg)
                            .thumbnail(0.1f)
                        .into(myholder.main_imageview);
            }
            else {
                // Without a gallery image, the background comes from the stored wallpaper index.
                select_wallpaper();
            }

            get_currrent_date();
        }catch (Throwable e){
            Log.e("Pattern_service", "lock overlay failed", e);
            stopSelf();
        }
    }
    private void get_currrent_date(){
        // "EEEE" gives the full weekday name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        Date date = new Date();
        String day  = format.format(date);

        SimpleDateFormat format_date = new SimpleDateFormat("dd - MM - yyyy");
        String dmy = format_date.format(date);

        // Shows the weekday name, a comma, then day, month and four-digit year, separated by " -
        // ".
        myholder.date.setText(day + ", "+ dmy);
    }
    private void select_wallpaper(){
        // Index 0 selects simplebg and index n from 1 to 17 selects wall(n+1); for example, 4
        // selects wall5. Any other value leaves the layout's own background unchanged.
        int wallp =  mSharedPreferences.getInt("wallpaper_positions", 0);
        switch (wallp){
            case 0:
                // setBackground exists only from JELLY_BEAN; earlier versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.simplebg));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.simplebg));
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall2));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall2));
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall3));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall3));
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall4));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall4));
                }
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall5));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall5));
                }
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall6));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall6));
                }
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall7));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall7));
                }
                break;
            case 7:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall8));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall8));
                }
                break;
            case 8:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall9));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall9));
                }
                break;
            case 9:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall10));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall10));
                }
                break;
            case 10:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall11));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall11));
                }
                break;
            case 11:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall12));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall12));
                }
                break;
            case 12:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall13));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall13));
                }
                break;
            case 13:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall14));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall14));
                }
                break;
            case 14:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall15));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall15));
                }
                break;
            case 15:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall16));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall16));
                }
                break;
            case 16:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall17));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall17));
                }
                break;
            case 17:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall18));
                }else {
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall18));
                }
                break;
        }
    }
    /**
     * Returns "" when the key is missing or reading it throws, for example when the stored value
     * is not a String.
     */
    private String getStringPreferences(String key){
        try{
            return mSharedPreferences.getString(key,"");
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Returns false when the key is missing or reading it throws.
     */
    private boolean getBoolPreferences(String key){
        try{
            return mSharedPreferences.getBoolean(key,false);
        }catch (Exception e){
            return false;
        }
    }

    private void start_sound() {
        try {
            // Stops any earlier unlock stream first. A null sound pool throws here, and that
            // exception is swallowed.
            myholder.soundPool.stop(myholder.streamID);
        }catch (NullPointerException e){}
        // Sound defaults to on, matching the default the settings screen shows.
        if(mSharedPreferences.getBoolean("sound_pref",true)){
            // Plays at full volume on both channels, priority 1, with no loop and at normal rate.
            myholder.streamID = myholder.soundPool.play(myholder.soundID, 1, 1, 1, 0, 1f);
        }
    }

    private void disableSecureService(){
        try{
            if (myholder.windowManager !=null && myholder.rootView != null){
                // The view is removed synchronously, so the overlay is gone before onDestroy
                // returns.
                myholder.windowManager.removeViewImmediate(myholder.rootView);
                // notify may only be called while holding the object's monitor, hence the
                // synchronized block. It wakes at most one thread waiting on the window manager.
                synchronized (myholder.windowManager) {
                    myholder.windowManager.notify();
                }
            }
            if (handler != null){
                // Pending destroy messages are dropped and the handler field is cleared, so this
                // teardown runs only once on it.
                handler.removeMessages(MESSAGE_DESTROY_SERVICE);
                handler = null;
            }
        }catch (Throwable e){}
    }

    /**
     * Every path that ends the service, whether a correct pattern, a failed setup or a stopService
     * from a receiver, removes the overlay here.
     */
    @Override
    public void onDestroy() {
        disableSecureService();
        super.onDestroy();
    }

    /**
     * Message 1 stops the service and message 2 restores the white default prompt after a wrong
     * pattern. Any other id is ignored.
     */
    class MyCallBack implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null){
                switch (msg.what){
                    case MESSAGE_DESTROY_SERVICE:
                        stopSelf();
                        break;
                    case  2:
                        myholder.textViewpattern.setTextColor(getResources().getColor(R.color.whiteColor));
                        myholder.textViewpattern.setText(getResources().getString(R.string.pattern_text));
                        break;
                    default:
                        break;
                }
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }
    /**
     * Shared state for one overlay, filled during setup and read by the listener, the handler,
     * sound playback and teardown.
     */
    public class Myholder{
        private WindowManager windowManager;
        private View rootView;
        private TextView textViewpattern;
        ImageView main_imageview;
        private TextView date;
        RelativeLayout mainlayout;
        private String correctPattern;
        SoundPool soundPool;
        /**
         * This initial value is replaced by the id that SoundPool.load returns during setup.
         */
        private int soundID = 420;
        private int streamID;
    }
}
