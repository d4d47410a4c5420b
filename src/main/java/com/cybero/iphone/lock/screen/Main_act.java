package com.cybero.iphone.lock.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cybero.iphone.lock.screen.services.Main_act_service;
import com.cybero.iphone.lock.screen.services.MyService;

/**
 * The launcher screen. It shows the main settings screen and starts MyService, so that the lock
 * comes on at screen off before the first reboot too.
 */
public class Main_act extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Main_act_service())
                    .commit();
        }
        startService(new Intent(this, MyService.class));
    }
}
