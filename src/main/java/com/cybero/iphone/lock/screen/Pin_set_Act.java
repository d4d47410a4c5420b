/*
 * Runs a four-digit keypad for creating or changing the lock PIN kept in the default preferences
 * under "pin". Each digit press goes through onClick to verifyPINEnter, which appends the digit to
 * enterPIN and fills the matching indicator dots. At four digits it acts according to the PIN_set
 * flag: without the flag the user enters and confirms a first PIN, and with it the stored PIN must
 * be matched before a new one is entered and confirmed. After each complete entry, a delayed
 * message to MyCallBack resets the dots and the text color. The delete key trims the last digit
 * and redraws the dots, and back shows an interstitial before finishing.
 */
package com.cybero.iphone.lock.screen;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Pin_set_Act extends AppCompatActivity implements
        View.OnClickListener {



    private TextView textViewEnterPIN;
    /**
     * Which stage of a new PIN the next four digits fill: 1 for the first entry, 2 for the
     * confirmation that is compared against tempPIN.
     */
    private int numberSet = 1;
    /**
     * correctPIN is the stored PIN checked in verify mode, tempPIN holds the first entry of a new
     * PIN until it is confirmed, and enterPIN collects the digits typed so far.
     */
    private String correctPIN, enterPIN, tempPIN;
    /**
     * Becomes true once the stored PIN has been matched, which switches the keypad to the
     * create-and-confirm flow; nothing in this class sets it back to false.
     */
    Boolean pin_correct = false;
    /**
     * Set after a wrong PIN so that the delayed reset also restores the Enter PIN prompt; cleared
     * when the next first entry is accepted.
     */
    Boolean wrongpin = false;
    Boolean wrongnewpin = false;



    Boolean live_ad_show = false;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor prefEditor;


    ImageView imagePass1, imagePass2, imagePass3, imagePass4;
    RelativeLayout cross;


    private InterstitialAd interstitialAd;
    private static String AD_UNIT_ID = "";
    /**
     * Delivers the delayed reset message to MyCallBack on the thread that created it, which is the
     * main thread in onCreate.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_set_);
        initilize_ads();
        initilize_componenets();
        // The stored PIN is loaded after the views, and the handler is created last; both are in
        // place before any key press can reach verifyPINEnter.
        gettting_prefrence();

        enterPIN = "";

        handler = new Handler(new MyCallBack());
    }

    private void gettting_prefrence() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Pin_set_Act.this);
        // Falls back to 0000 when no PIN is stored; this value is only compared once PIN_set is
        // true.
        correctPIN = mSharedPreferences.getString("pin", "0000");
    }


    private void initilize_ads(){

        final AdRequest adRequest = new AdRequest.Builder().build();
        final AdView mAdView = (AdView) findViewById(R.id.myadView);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            public void onAdLoaded(){
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);

            }

            public void onAdFailedToLoad(int errorcode){
                super.onAdFailedToLoad(errorcode);
                mAdView.setVisibility(View.GONE);
            }

        });

        AD_UNIT_ID = getResources().getString(R.string.interstitial);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        requestNewInterstitial();


    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

    }

    private void initilize_componenets() {

        imagePass1 = (ImageView) findViewById(R.id.imagePass1);
        imagePass2 = (ImageView) findViewById(R.id.imagePass2);
        imagePass3 = (ImageView) findViewById(R.id.imagePass3);
        imagePass4 = (ImageView) findViewById(R.id.imagePass4);

        RelativeLayout number1 = (RelativeLayout) findViewById(R.id.number1);
        RelativeLayout number2 = (RelativeLayout) findViewById(R.id.number2);
        RelativeLayout number3 = (RelativeLayout) findViewById(R.id.number3);
        RelativeLayout number4 = (RelativeLayout) findViewById(R.id.number4);
        RelativeLayout number5 = (RelativeLayout) findViewById(R.id.number5);
        RelativeLayout number6 = (RelativeLayout) findViewById(R.id.number6);
        RelativeLayout number7 = (RelativeLayout) findViewById(R.id.number7);
        RelativeLayout number8 = (RelativeLayout) findViewById(R.id.number8);
        RelativeLayout number9 = (RelativeLayout) findViewById(R.id.number9);
        RelativeLayout number0 = (RelativeLayout) findViewById(R.id.number0);
        cross = (RelativeLayout) findViewById(R.id.cross);

        textViewEnterPIN = (TextView) findViewById(R.id.textViewEnterPin);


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
        cross.setOnClickListener(this);
    }

    /**
     * Appends one digit and reacts when the entry reaches four digits. A null digit or a null
     * entry is ignored.
     */
    private void verifyPINEnter(String number) {
        if (number != null && enterPIN != null) {

            enterPIN = enterPIN + number;
            int enterPINLenght = enterPIN.length();


            // Only lengths 1 to 4 draw dots, and length 1 also shows the delete key. Longer
            // entries leave the dots unchanged.
            switch (enterPINLenght) {
                case 1:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    cross.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    break;

                case 3:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                    break;

                case 4:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass4.setBackgroundResource(R.mipmap.feel_pass);
                    break;

            }

            // Read on each digit rather than once, so the mode follows the flag as soon as it
            // changes.
            Boolean Pin_set = mSharedPreferences.getBoolean("PIN_set", false);
            if(!Pin_set) {
                // First-time flow, for example: typing 1234 stores it in tempPIN, moves to stage 2
                // and shows Confirm Pin Code. Typing 1234 again saves it. Typing 1243 instead
                // clears the entry, shows a mismatch toast and keeps stage 2, so the next four
                // digits are again compared with 1234.
                if (enterPINLenght == 4) {
                    if (numberSet == 1) {
                        tempPIN = enterPIN;
                        numberSet += 1;
                        wrongpin = false;
                        enterPIN = "";
                        // enterPIN is already empty; the message clears the dots 500 ms later, so
                        // the fourth dot is briefly seen filled.
                        handler.sendEmptyMessageDelayed(0, 500);
                        numberSet = 2;
                        textViewEnterPIN.setText("Confirm Pin Code");
                        cross.setVisibility(View.INVISIBLE);
                    } else if (numberSet == 2) {
                        // The entries contain only digits, so the case-insensitive compare acts
                        // like an exact one.
                        if (tempPIN.equalsIgnoreCase(enterPIN)) {
                            Toast.makeText(Pin_set_Act.this, "PIN saved : " + enterPIN, Toast.LENGTH_SHORT).show();
                            prefEditor = mSharedPreferences.edit();
                            prefEditor.putString("pin", enterPIN);
                            // Setting "PIN_set" true in the same commit means later visits go
                            // through the verify-current-PIN flow. The entry is cleared and the
                            // saved PIN becomes the one to verify, so staying here does the same.
                            prefEditor.putBoolean("PIN_set", true);

                            prefEditor.commit();
                            correctPIN = enterPIN;
                            enterPIN = "";
                            numberSet = 1;
                            handler.sendEmptyMessageDelayed(0, 500);
                        } else {
                            enterPIN = "";
                            Toast.makeText(Pin_set_Act.this, "PIN didnot match", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessageDelayed(0, 500);
                        }
                        // Hidden after both the saved and the mismatch outcome, since the entry
                        // was just cleared.
                        cross.setVisibility(View.INVISIBLE);
                    }
                }
            }



            else
            {
                // The stored PIN was matched earlier in this visit, so the next entries set a new
                // PIN.
                if (pin_correct) {


                    // enter new pin for the first time, then enter for reconfirmation
                    if (enterPINLenght == 4) {
                        if (numberSet == 1) {
                            tempPIN = enterPIN;
                            numberSet += 1;
                            wrongpin = false;
                            enterPIN = "";
                            handler.sendEmptyMessageDelayed(0, 500);
                            numberSet = 2;
                            textViewEnterPIN.setText("Confirm Pin Code");
                        } else if (numberSet == 2) {

                            // On a match only pin is written, because PIN_set is already true.
                            // numberSet stays 2 and correctPIN is not updated here, so another
                            // four digits are again compared with tempPIN.
                            if (tempPIN.equalsIgnoreCase(enterPIN)) {
                                Toast.makeText(Pin_set_Act.this, "PIN saved : " + enterPIN, Toast.LENGTH_SHORT).show();
                                prefEditor = mSharedPreferences.edit();

                                prefEditor.putString("pin", enterPIN);
                                prefEditor.commit();
                                enterPIN = "";
                                handler.sendEmptyMessageDelayed(0, 500);

                            } else {
                                enterPIN = "";
                                Toast.makeText(Pin_set_Act.this, "PIN didnot match", Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessageDelayed(0, 500);
                            }

                        }


                    }


                } else {
                    // Verify mode: the four digits must equal correctPIN exactly.
                    if (enterPINLenght == 4 && enterPIN.equals(correctPIN)) {



                        textViewEnterPIN.setText("Create New Pin Code");
                        // Trace for a match: stage 1 is taken, the entry is cleared and the reset
                        // is queued. Afterwards pin_correct is true, numberSet ends at 1, and
                        // correctPIN holds the now empty enterPIN. The next four digits are
                        // therefore the first entry of the new PIN.
                        if (numberSet == 1) {
                            numberSet = 2;
                            tempPIN = enterPIN;
                            correctPIN = enterPIN;
                            enterPIN = "";
                            wrongpin = false;
                            handler.sendEmptyMessageDelayed(0, 500);

                        }
                        pin_correct = true;
                        correctPIN = enterPIN;


                        numberSet = 1;

                    } else if (enterPINLenght >= 4) {
                        enterPIN = "";
                        wrongpin = true;
                        handler.sendEmptyMessageDelayed(0, 500);
                        textViewEnterPIN.setText(R.string.wrong_pin);
                        // Resources.getColor with a theme exists from API 23; older versions use
                        // the single-argument form.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                            textViewEnterPIN.setTextColor(getResources().getColor(R.color.pattern_wrong, getTheme()));
                        }
                        else
                        {
                            textViewEnterPIN.setTextColor(getResources().getColor(R.color.pattern_wrong));
                        }


                        cross.setVisibility(View.INVISIBLE);

                    }
                }
            }
        }
    }


    /**
     * Handles message 0 as the reset after a complete entry: it empties enterPIN, opens all four
     * dots and turns the label white. Digits typed during the 500 ms delay are discarded by this
     * reset. Returning false lets the Handler also run its own handleMessage.
     */
    class MyCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        enterPIN = "";
                        imagePass1.setBackgroundResource(R.mipmap.open_pass);
                        imagePass2.setBackgroundResource(R.mipmap.open_pass);
                        imagePass3.setBackgroundResource(R.mipmap.open_pass);
                        imagePass4.setBackgroundResource(R.mipmap.open_pass);
                        // Uses the single-argument getColor on every API level.
                        textViewEnterPIN.setTextColor(getResources().getColor(R.color.whiteColor));
                        if (wrongpin) {
                            // Only after a wrong PIN; otherwise the Confirm or Create label set
                            // earlier stays.
                            textViewEnterPIN.setText("Enter PIN");
                        }
                        break;

                    default:
                        break;
                }
            }
            return false;
        }
    }

    /**
     * Maps each digit key to its character. The cross key removes the last digit and redraws the
     * dots from the new length.
     */
    @Override
    public void onClick(View v) {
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
                enterPIN = deleteLastDigit(enterPIN);
                number_deleted();
                break;
        }
    }

    /**
     * Remove the last digit of number
     *
     * @param number ; the input number
     * @return String ; the new Number
     */
    public String deleteLastDigit(String number) {

        try {
            // On an empty string, substring(0, -1) throws; the exception is caught and the empty
            // string is returned unchanged, so delete on an empty entry does nothing.
            number = number.substring(0, number.length() - 1);
        } catch (Exception e) {
        }
        return number;
    }

    /**
     * Redraws all four dots from the length of enterPIN, filling one per digit, and hides the
     * delete key when the entry is empty; other lengths change nothing.
     */
    public void number_deleted(){
        switch (enterPIN.length()) {
            case 0:
                imagePass1.setBackgroundResource(R.mipmap.open_pass);
                imagePass2.setBackgroundResource(R.mipmap.open_pass);
                imagePass3.setBackgroundResource(R.mipmap.open_pass);
                imagePass4.setBackgroundResource(R.mipmap.open_pass);
                cross.setVisibility(View.INVISIBLE);

                break;
            case 1:
                imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                imagePass2.setBackgroundResource(R.mipmap.open_pass);
                imagePass3.setBackgroundResource(R.mipmap.open_pass);
                imagePass4.setBackgroundResource(R.mipmap.open_pass);
                break;
            case 2:
                imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                imagePass3.setBackgroundResource(R.mipmap.open_pass);
                imagePass4.setBackgroundResource(R.mipmap.open_pass);
                break;
            case 3:
                imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                imagePass4.setBackgroundResource(R.mipmap.open_pass);
                break;
            case 4:
                imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                imagePass4.setBackgroundResource(R.mipmap.feel_pass);
                break;
        }
    }


    /**
     * Same flow as in the other screens: show a ready interstitial and finish when it closes,
     * otherwise finish at once.
     */
    @Override
    public void onBackPressed() {

        if(interstitialAd.isLoaded()){
            interstitialAd.show();

        }else{
            finish();
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                finish();

            }
        });

    }
}
