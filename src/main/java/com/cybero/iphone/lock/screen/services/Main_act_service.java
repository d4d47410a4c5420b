package com.cybero.iphone.lock.screen.services;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cybero.iphone.lock.screen.Pattern_set_act;
import com.cybero.iphone.lock.screen.Pin_set_Act;
import com.cybero.iphone.lock.screen.R;
import com.cybero.iphone.lock.screen.Select_Wallpapers;

/**
 * The main settings screen, wired where its view is inflated.
 * The root view is inflated once per fragment instance, and the same view is returned on later
 * onCreateView calls.
 */
public class Main_act_service extends Fragment implements CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final int PICK_IMAGE = 1;
    View rootview;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootview == null){
            rootview = inflater.inflate(R.layout.main_act_service,container,false);
            initilize();
        }
        return rootview;
    }

    /**
     * Shows each setting as stored, then listens for changes. "PIN_LOCk" and "sound_pref" default
     * to true, as the lock services read them.
     */
    private void initilize() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SwitchCompat enableLock = (SwitchCompat) rootview.findViewById(R.id.enable_lock);
        enableLock.setChecked(sharedPreferences.getBoolean("enable_lock", false));
        enableLock.setOnCheckedChangeListener(this);
        SwitchCompat sound = (SwitchCompat) rootview.findViewById(R.id.sound);
        sound.setChecked(sharedPreferences.getBoolean("sound_pref", true));
        sound.setOnCheckedChangeListener(this);
        RadioGroup lockType = (RadioGroup) rootview.findViewById(R.id.lock_type);
        lockType.check(sharedPreferences.getBoolean("PIN_LOCk", true) ? R.id.pin_lock : R.id.pattern_lock);
        lockType.setOnCheckedChangeListener(this);

        rootview.findViewById(R.id.set_pin).setOnClickListener(this);
        rootview.findViewById(R.id.set_pattern).setOnClickListener(this);
        rootview.findViewById(R.id.wallpapers).setOnClickListener(this);
        rootview.findViewById(R.id.gallery).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = buttonView.getId() == R.id.enable_lock ? "enable_lock" : "sound_pref";
        sharedPreferences.edit().putBoolean(key, isChecked).commit();
    }

    /**
     * The pattern lock is taken only once a pattern has been set; otherwise the choice goes back
     * to PIN, so that nobody is locked behind a pattern that does not exist.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.pattern_lock && !sharedPreferences.getBoolean("Pattern_set", false)) {
            Toast.makeText(getActivity(), R.string.pattern_text, Toast.LENGTH_LONG).show();
            group.check(R.id.pin_lock);
            return;
        }
        sharedPreferences.edit().putBoolean("PIN_LOCk", checkedId == R.id.pin_lock).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_pin:
                startActivity(new Intent(getActivity(), Pin_set_Act.class));
                break;
            case R.id.set_pattern:
                startActivity(new Intent(getActivity(), Pattern_set_act.class));
                break;
            case R.id.wallpapers:
                startActivity(new Intent(getActivity(), Select_Wallpapers.class));
                break;
            case R.id.gallery:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                break;
        }
    }

    /**
     * A picked image replaces the wallpaper: the lock services load "imagepath" while
     * "gallery_image" is true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            sharedPreferences.edit()
                    .putString("imagepath", data.getData().toString())
                    .putBoolean("gallery_image", true)
                    .commit();
        }
    }
}
