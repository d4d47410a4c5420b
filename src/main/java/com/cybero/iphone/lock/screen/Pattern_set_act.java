/*
 * Lets the user draw an unlock pattern and save it, and toggles a stealth-mode switch, with a
 * banner ad and an interstitial ad around both. A detected pattern is held in correctPattern and
 * enables the OK button. OK writes the pattern to the default preferences together with the
 * Pattern_set flag and closes the screen, while Retry clears it. The stealth switch state lives in
 * the private S_MODE file and is copied into the default preferences on every start and every
 * change. Back shows the interstitial if one has loaded and finishes once it is closed, otherwise
 * it finishes at once.
 */
package com.cybero.iphone.lock.screen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class Pattern_set_act extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private PatternLock materialPatternView;

    private SwitchCompat stealthMode;

    private Button retryBtn;
    private Button patternOkBtn;

    private SharedPreferences sharedPreferences;
    /**
     * Last pattern string from the pattern view: null until the first detection and empty after
     * Retry; OK saves only when it is neither.
     */
    private String correctPattern;

   Boolean live_ad_show = false;


    private InterstitialAd interstitialAd;
    /**
     * Static, so every instance shares it; it is reassigned from the interstitial string resource
     * each time initilize_ads runs.
     */
    private static String AD_UNIT_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_set_act);
        // initializeViews must run after setContentView, and it assigns sharedPreferences before
        // the stealth switch code that writes through it.
        initilize_ads();
        initializeViews();

    }

    private void initializeViews() {
        materialPatternView = (PatternLock) findViewById(R.id.pattern);
        stealthMode = (SwitchCompat) findViewById(R.id.stealthMode);
        retryBtn = (Button) findViewById(R.id.patternRetry);
        patternOkBtn = (Button) findViewById(R.id.patternOk);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (materialPatternView != null) {
            // Each finished pattern replaces the previous one, so OK saves the most recent
            // drawing.
            materialPatternView.setOnPatternListener(new PatternLock.OnPatternListener() {
                @Override
                public void onPatternDetected(List<PatternLock.Cell> pattern, String simplePattern) {


                    patternOkBtn.setEnabled(true);
                    correctPattern = simplePattern;

                    materialPatternView.setDisplayMode(PatternLock.DisplayMode.Correct);
                    super.onPatternDetected(pattern, simplePattern);
                }
            });
        }

        // Stealth mode is read from the "S_MODE" file. The restored switch is then mirrored under
        // "stealthMode" in the default preferences, which Pattern_service reads.
        boolean stealthModeCheckerValue = getSharedPreferences("S_MODE", MODE_PRIVATE).getBoolean("StealthM", false);

        // Both branches set the switch from the S_MODE value and then write that same value into
        // the default preferences, so the two stores agree after every start. The listener is
        // attached only afterwards, so these setChecked calls do not run onCheckedChanged and
        // rewrite S_MODE.
        if (stealthMode != null) {
            if (stealthModeCheckerValue) {
                stealthMode.setChecked(true);
                setBooleanPreferences("stealthMode", stealthMode.isChecked());
            } else {
                stealthMode.setChecked(false);
                setBooleanPreferences("stealthMode", stealthMode.isChecked());
            }

            stealthMode.setOnCheckedChangeListener(this);
        }

        retryBtn.setOnClickListener(this);
        patternOkBtn.setOnClickListener(this);
    }

    /**
     * Writes asynchronously with apply. A null key writes nothing, and any exception is swallowed,
     * so a failed write is silent.
     */
    private void setBooleanPreferences(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (key != null) {

                editor.putBoolean(key, value);
                editor.apply();

            }

        } catch (Exception e) {
        }
    }

    /**
     * The banner becomes visible when an ad loads and is removed from the layout when loading
     * fails. The interstitial is created and loaded once here; nothing in this class requests
     * another after it has been shown.
     */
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


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.stealthMode) {
            // S_MODE is written with commit, which blocks until the value is stored, while the
            // default-preferences copy goes through setBooleanPreferences and apply.
            SharedPreferences.Editor editor = getSharedPreferences("S_MODE", MODE_PRIVATE).edit();
            editor.putBoolean("StealthM", stealthMode.isChecked());
            editor.commit();

            setBooleanPreferences("stealthMode", isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patternRetry:
                // The OK button stays enabled, so pressing it after Retry reaches the
                // empty-pattern branch and shows the prompt toast instead of saving.
                correctPattern = "";
                materialPatternView.clearPattern();
                break;
            case R.id.patternOk:
                if (correctPattern != null && !correctPattern.isEmpty()) {
                    setStringPreferences("correctPattern", correctPattern);
                    Toast.makeText(getApplicationContext(), R.string.saving, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(Pattern_set_act.this, getString(R.string.pattern_text), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;


        }
    }

    /**
     * Stores the value and sets Pattern_set true in one apply, so both are written together; a
     * null key writes neither.
     */
    private void setStringPreferences(String key, String value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (key != null) {
                editor.putString(key, value);
                editor.putBoolean("Pattern_set", true);
                editor.apply();

            }

        } catch (Exception e) {
        }
    }

    /**
     * When an interstitial is ready it is shown and the activity finishes from onAdClosed;
     * otherwise it finishes at once. super.onBackPressed is never called, so every exit goes
     * through finish.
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
