/*
 * Shows a full-screen PIN keypad as a system overlay window above other apps, built once when the
 * service is created and removed when it is destroyed. The expected PIN is read from default
 * shared preferences under "pin", and taps on the ten digit views and the delete view reach
 * onClick, which calls verifyPINEnter or deleteLastDigit and number_deleted to grow or shrink
 * enterPIN and repaint the four indicator images to match. A correct four-digit entry plays the
 * unlock sound when enabled, slides and fades the overlay away, then stops the service. A wrong
 * fourth digit shows the error text, vibrates and posts a message so MyCallBack resets the
 * indicators half a second later. Myholder holds the window, view and sound references that these
 * steps share.
 */
package com.cybero.iphone.lock.screen.services;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import com.cybero.iphone.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Pin_service extends Service implements View.OnClickListener{

    /**
     * Message code that MyCallBack answers by stopping the service; code 0, used for the wrong-PIN
     * reset, must stay different from it.
     */
    private static final int MESSAGE_DESTROY_SERVICE = 1;
    private SharedPreferences mSharedPreferences;
    private  Context context;
    Bitmap bitmap;
    Myholder myholder;
    /**
     * Digits typed so far. verifyPINEnter appends and checks at length four, the delete key trims
     * one, and the wrong-PIN path and MyCallBack empty it.
     */
    private String enterPIN;
    /**
     * Read once in onCreate, so a PIN changed in preferences takes effect only for the next
     * service instance.
     */
    private String correctPIN;
    /**
     * Handler for the delayed wrong-PIN reset, dispatched through MyCallBack.
     */
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        correctPIN = "";
        enterPIN = "";
        context = this;
        myholder = new Myholder();
        // Built without an explicit looper, so it uses the looper of the thread running onCreate,
        // the main thread, where the callback may touch views.
        handler = new Handler(new MyCallBack());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Without a stored value the expected PIN is "0000".
        correctPIN = mSharedPreferences.getString("pin", "0000");
        // Must run after myholder and mSharedPreferences are set, because building the overlay
        // reads both.
        enablePINViewService();
    }
    @SuppressLint("NewApi")
    private void enablePINViewService() {
        // Any failure while building the overlay is logged and stops the service, so no lock
        // without a working overlay stays running; onDestroy removes whatever view was attached.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            myholder.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Hiding the navigation bar is the base; on Jelly Bean and later the immersive flag is
            // added, and on KitKat and later the sticky variant too, so bars swiped into view hide
            // again by themselves.
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            // A full-screen system window drawn above other app windows: TYPE_SYSTEM_ERROR, or
            // TYPE_APPLICATION_OVERLAY from API 26, which refuses the older type to apps. The
            // pixel format is transparent so the layout's own background shows.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSPARENT
            );

            // Anchored at the top, centred, and held in portrait whatever the device rotation.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // the layout params carry the system UI flags only before Jelly Bean and from Lollipop on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                params.systemUiVisibility = flags;
            // With no inflater, rootView stays null and the following calls throw into the catch
            // below, which stops the service.
            if (layoutInflater != null) {
                myholder.rootView = layoutInflater.inflate(R.layout.service_pin, null);             }

            // From API 16 the root view also asks to lay out behind the status bar with navigation
            // hidden, and carries the flags above, which the layout params lack from 16 to 20.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myholder.rootView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | flags);
            }


            // Adding the window throws when the app may not draw over other apps; the catch then
            // stops the service. The views are looked up inside the attached root afterwards.
            myholder.windowManager.addView(myholder.rootView, params);
            myholder.textViewEnterPIN = (TextView) myholder.rootView.findViewById(R.id.textViewEnterPin);
            myholder.date = (TextView) myholder.rootView.findViewById(R.id.date);
            myholder.imagePass1=(ImageView)myholder.rootView.findViewById(R.id.imagePass1);
            myholder.imagePass2=(ImageView)myholder.rootView.findViewById(R.id.imagePass2);
            myholder.imagePass3=(ImageView)myholder.rootView.findViewById(R.id.imagePass3);
            myholder.imagePass4=(ImageView)myholder.rootView.findViewById(R.id.imagePass4);
            myholder.main_imageview=(ImageView)myholder.rootView.findViewById(R.id.main_imageview);


            // The ten digit keys are only needed here to attach listeners; onClick tells them
            // apart by id.
            RelativeLayout number1=(RelativeLayout)myholder.rootView.findViewById(R.id.number1);
            RelativeLayout number2=(RelativeLayout)myholder.rootView.findViewById(R.id.number2);
            RelativeLayout number3=(RelativeLayout)myholder.rootView.findViewById(R.id.number3);
            RelativeLayout number4=(RelativeLayout)myholder.rootView.findViewById(R.id.number4);
            RelativeLayout number5=(RelativeLayout)myholder.rootView.findViewById(R.id.number5);
            RelativeLayout number6=(RelativeLayout)myholder.rootView.findViewById(R.id.number6);
            RelativeLayout number7=(RelativeLayout)myholder.rootView.findViewById(R.id.number7);
            RelativeLayout number8=(RelativeLayout)myholder.rootView.findViewById(R.id.number8);
            RelativeLayout number9=(RelativeLayout)myholder.rootView.findViewById(R.id.number9);
            RelativeLayout number0=(RelativeLayout)myholder.rootView.findViewById(R.id.number0);

            // The delete key is kept in the holder because its visibility follows the entry
            // length: shown at one digit, hidden at zero and after a wrong PIN.
            myholder.cross=(RelativeLayout)myholder.rootView.findViewById(R.id.cross);
            myholder.mainlayout=(RelativeLayout)myholder.rootView.findViewById(R.id.mainlayout);
             myholder.dots=(RelativeLayout)myholder.rootView.findViewById(R.id.dots);


            // Up to ten sounds may play at once on the music stream.
            int MAX_STREAMS = 10;
            myholder.soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            // The returned id replaces the holder's starting value. Loading is asynchronous, so a
            // play call made before it finishes produces no sound.
            myholder.soundID = myholder.soundPool.load(this, R.raw.unlock, 1);


            number1.setOnClickListener(this);
            number2.setOnClickListener(this);
            number3.setOnClickListener(this);
            number4.setOnClickListener(this);
            number5.setOnClickListener(this);
            number6.setOnClickListener(this);
            number7.setOnClickListener(this);
            number8.setOnClickListener(this);
            number9.setOnClickListener(this);
            number0.setOnClickListener(this);
            myholder.cross.setOnClickListener(this);

            // A picture chosen from the gallery is loaded into main_imageview; otherwise a
            // built-in wallpaper becomes the layout background.
            boolean gallery=mSharedPreferences.getBoolean("gallery_image",false);
            if(gallery)
            {
                // The path falls back to "" when none is stored. Glide shows the simple background
                // while loading, first a thumbnail at a tenth of the size, and centre-crops to
                // fill the view.
                String imagepath=mSharedPreferences.getString("imagepath","");
                Glide
                        .with(context)
                        .load(imagepath)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .placeholder(R.mipmap.simplebg)
                        .thumbnail(0.1f)
                        .into(myholder.main_imageview);

            }
            else {
                selectwallpaper();
            }


            // The date is set only here, so it stays unchanged for as long as the overlay remains
            // on screen.
            get_currrent_date();

            }

        catch (Throwable e) {
            // Catching Throwable also covers errors, not just exceptions.
            Log.e("Pin_service", "lock overlay failed", e);
            stopSelf();
        }

    }

    /**
     * Maps the stored index 0 to the simple background and each index n from 1 to 17 to the
     * built-in wallpaper numbered n+1, so 4 gives wall5. Every case uses setBackground from Jelly
     * Bean on and the older setBackgroundDrawable before it.
     */
    private void selectwallpaper() {
        switch (mSharedPreferences.getInt("wallpaper_positions", 0)) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.simplebg));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.simplebg));
                }


                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall2));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall2));
                }


                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall3));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall3));
                }

                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall4));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall4));
                }


                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall5));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall5));
                }
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall6));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall6));
                }
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall7));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall7));
                }
                break;
            case 7:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall8));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall8));
                }
                break;
            case 8:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall9));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall9));
                }
                break;
            case 9:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall10));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall10));
                }
                break;
            case 10:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall11));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall11));
                }
                break;
            case 11:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall12));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall12));
                }
                break;
            case 12:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall13));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall13));
                }
                break;
            case 13:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall14));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall14));
                }
                break;
            case 14:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall15));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall15));
                }
                break;
            case 15:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall16));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall16));
                }
                break;
            case 16:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall17));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall17));
                }
                break;
            case 17:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    myholder.mainlayout.setBackground(getResources().getDrawable(R.mipmap.wall18));
                } else {
                    //noinspection deprecation
                    myholder.mainlayout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.wall18));
                }
                break;

            // An index outside 0 to 17 leaves the layout's own background unchanged.
            default:
                break;

        }
    }

    /**
     * Builds text such as a full weekday name in the default locale, a comma, then day, month and
     * year separated by " - ", so day 5 of month 3 shows as "05 - 03 - " followed by the
     * four-digit year.
     */
    private void get_currrent_date() {

        SimpleDateFormat dayformat = new SimpleDateFormat("EEEE");
        Date date=new Date();
        String daynamme=dayformat.format(date);
        SimpleDateFormat dateformat = new SimpleDateFormat("dd - MM - yyyy");
        String dmy=dateformat.format(date);
        myholder.date.setText(daynamme+", "+dmy);

    }

    /**
     * Stops the previous unlock stream first so sounds do not overlap; a NullPointerException from
     * a missing pool is swallowed at this step.
     */
    private void start_sound() {

        try {
            myholder.soundPool.stop(myholder.streamID);
        }
        catch (NullPointerException e)
        {

        }
        // Sound plays unless "sound_pref" is explicitly false: full left and right volume,
        // priority 1, no loop, normal rate.
        if(mSharedPreferences.getBoolean("sound_pref",true)){
            myholder.streamID = myholder.soundPool.play(myholder.soundID, 1, 1, 1, 0, 1f);
        }

    }

    /**
     * Appends one digit, fills that many indicator images, then checks the entry once it reaches
     * four characters. For example, with "12" entered, pressing 3 gives "123" and fills three
     * indicators; the first digit also reveals the delete key.
     */
    private void verifyPINEnter(String number) {
        if (number != null) {
            if (enterPIN != null) {
                enterPIN += number;
                int enterPINlength = enterPIN.length();
                switch (enterPINlength) {
                    case 1:
                        myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                        myholder.cross.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                        myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                        break;
                    case 3:
                        myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                        myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                        myholder.imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                        break;
                        case 4:
                        myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                        myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                        myholder.imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                        myholder.imagePass4.setBackgroundResource(R.mipmap.feel_pass);

                    default:
                        break;
                }


                // Only an entry of exactly four characters equal to the stored PIN unlocks, so a
                // stored PIN of another length can never match.
                if ((enterPINlength == 4) && enterPIN.equals(correctPIN)) {

                    // The sound starts before the exit animation, so it plays while the overlay
                    // moves away.
                    start_sound();

                    try {
                        // Slides the overlay down by its own height while fading it out over 300
                        // ms; at the end it is hidden and the service stopped, and onDestroy then
                        // removes the window.
                        myholder.rootView.animate()
                                .translationY(myholder.rootView.getHeight())
                                .alpha(0.0f)
                                .setDuration(300)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        myholder.rootView.setVisibility(View.GONE);
                                        stopSelf();
                                    }
                                });
                    }catch (Exception e) {
                        // If the animation cannot start, the service stops at once without it.
                        stopSelf();
                    }


                } else if (enterPINlength >= 4) {
                    // Entering 1, 2, 3, 5 against 1234 lands here. The entry is emptied at once so
                    // the next digits start a fresh attempt, while the filled indicators stay
                    // visible until message 0 resets them 500 ms later.
                    enterPIN = "";
                    handler.sendEmptyMessageDelayed(0, 500); // clears the wrong PIN after a delay
                    myholder.textViewEnterPIN.setText(R.string.wrong_pin);
                    // getColor with a theme argument is used from Marshmallow on; earlier releases
                    // use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myholder.textViewEnterPIN.setTextColor(getResources().getColor(
                                R.color.pattern_wrong, getTheme()));
                    } else {
                        myholder.textViewEnterPIN.setTextColor(getResources()
                                .getColor(R.color.pattern_wrong));
                    }
                    // Hidden because the entry has just been emptied and there is nothing to
                    // delete.
                    myholder.cross.setVisibility(View.GONE);
                    try {
                        // Vibrates for 300 ms when a vibrator service is returned.
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                            v.vibrate(300);
                        }
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Runs on the handler's thread and reads the outer service's enterPIN and myholder directly.
     */
    class MyCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what)
                {
                    case MESSAGE_DESTROY_SERVICE:
                        Pin_service.this.stopSelf();
                        break;
                    case 0:
                        // Empties the entry again, discarding any digits typed during the 500 ms
                        // delay, and puts all four indicators back to empty along with the normal
                        // prompt.
                        enterPIN = "";
                        myholder.imagePass1.setBackgroundResource(R.mipmap.open_pass);
                        myholder.imagePass2.setBackgroundResource(R.mipmap.open_pass);
                        myholder.imagePass3.setBackgroundResource(R.mipmap.open_pass);
                        myholder.imagePass4.setBackgroundResource(R.mipmap.open_pass);
                        myholder.textViewEnterPIN.setText(R.string.enter_pin);
                        // Uses the single-argument getColor on every release, unlike the error
                        // colour path.
                        myholder.textViewEnterPIN.setTextColor(getResources().getColor(R.color.whiteColor));
                        break;

                }
            }
            // Returning false lets the Handler fall back to its own handleMessage after this
            // callback.
            return false;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so this service can only be started, never bound.
        return null;
    }

    /**
     * Dispatches a tap by view id: each digit key appends its digit, and the delete key trims the
     * entry and repaints the indicators.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {

                case R.id.number1:
                    verifyPINEnter("1");
                    break;

                case R.id.number2:
                    verifyPINEnter("2");
                    break;

                case R.id.number3:
                    verifyPINEnter("3");
                    break;
                case R.id.number4:
                    verifyPINEnter("4");
                    break;

                case R.id.number5:
                    verifyPINEnter("5");
                    break;

                case R.id.number6:
                    verifyPINEnter("6");
                    break;

                case R.id.number7:
                    verifyPINEnter("7");
                    break;

                case R.id.number8:
                    verifyPINEnter("8");
                    break;
                case R.id.number9:
                    verifyPINEnter("9");
                    break;
                case R.id.number0:
                    verifyPINEnter("0");
                    break;
                case R.id.cross:
                    // Trimming first means number_deleted repaints for the new, shorter length.
                    enterPIN=deleteLastDigit(enterPIN);
                    number_deleted();

                default:
                    break;
            }
        }
    }





    // removes the last digit; returns the input unchanged if it is null or empty
    public String deleteLastDigit(String enterPIN) {
        String number;
        try
        {
            // For "123" this returns "12"; an empty entry makes substring throw, as does a null
            // one, and the catch hands back the input.
            number=enterPIN.substring(0,enterPIN.length()-1);


        }
        catch (Exception e )
        {
            number=enterPIN;
        }

        return number;
    }


    /**
     * Repaints all four indicators from the current entry length, also clearing any beyond it,
     * which verifyPINEnter never does. At length 0 it also hides the delete key; for example,
     * deleting from "12" leaves "1", so only the first indicator stays filled.
     */
    public  void  number_deleted()
    {
        int  enterPINlength = enterPIN.length();
        switch (enterPINlength) {

            case 0:
                myholder.imagePass1.setBackgroundResource(R.mipmap.open_pass);
                myholder.imagePass2.setBackgroundResource(R.mipmap.open_pass);
                myholder.imagePass3.setBackgroundResource(R.mipmap.open_pass);
                myholder.imagePass4.setBackgroundResource(R.mipmap.open_pass);
                myholder.cross.setVisibility(View.GONE);
                break;

            case 1:
                myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass2.setBackgroundResource(R.mipmap.open_pass);
                myholder.imagePass3.setBackgroundResource(R.mipmap.open_pass);
                myholder.imagePass4.setBackgroundResource(R.mipmap.open_pass);

                break;

            case 2:
                myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass3.setBackgroundResource(R.mipmap.open_pass);
                myholder.imagePass4.setBackgroundResource(R.mipmap.open_pass);
                break;

            case 3:
                myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass4.setBackgroundResource(R.mipmap.open_pass);
                break;
            case 4:
                myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                myholder.imagePass4.setBackgroundResource(R.mipmap.feel_pass);


            default:
                break;
        }


    }

    /**
     * Created in onCreate before any view exists; its fields stay null until enablePINViewService
     * fills them, and onDestroy reads them to tear the window down.
     */
    public class Myholder {
        private WindowManager windowManager;
        private View rootView;
        private TextView textViewEnterPIN;
        private  TextView date;
        ImageView imagePass1,imagePass2,imagePass3,imagePass4,main_imageview;
        RelativeLayout cross,mainlayout,dots;
        SoundPool soundPool;
        private int soundID=420;
        /**
         * Id returned by the last play call, stopped by start_sound before playing again; 0 until
         * the first play.
         */
        private int streamID;
    }
    /**
     * Removes the overlay and pending messages before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        disablePINViewService();
        super.onDestroy();
    }

    private void disablePINViewService() {
        try {
            // The null checks cover a service whose overlay was never built or never attached;
            // removeViewImmediate detaches the window synchronously.
            if ((myholder.windowManager != null) && (myholder.rootView != null)) {
                myholder.windowManager.removeViewImmediate(myholder.rootView);
                // notify may only be called while holding the object's monitor, which this block
                // acquires; otherwise it throws IllegalMonitorStateException.
                synchronized (myholder.windowManager)
                {
                    myholder.windowManager.notify();
                }
            }

            if (handler != null) {
                // Cancelling pending messages stops a queued reset from touching views after the
                // window has been removed.
                handler.removeMessages(0); // callback pin clear
                handler.removeMessages(MESSAGE_DESTROY_SERVICE); // callback to stop the service.
                handler = null;
            }
        } catch (Throwable ignored) {
        }
    }
}
