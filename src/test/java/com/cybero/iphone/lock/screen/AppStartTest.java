/*
 * Robolectric tests of app start. Launching the package's launch intent should show Main_act with
 * Main_act_service as its content fragment and start MyService. Each setting on the main screen
 * should reach the default shared preferences under its key, and the gallery button should store
 * the picked image's Uri. Choosing pattern lock should only take effect once a pattern has been
 * saved.
 */
package com.cybero.iphone.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.cybero.iphone.lock.screen.services.Main_act_service;
import com.cybero.iphone.lock.screen.services.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void launcherOpensMainScreenAndStartsMyService() {
        // Resolved from the manifest, as the phone's launcher would do it, rather than naming
        // Main_act directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the lifecycle through resume, so the fragment added in onCreate is in place
        // before the asserts.
        Main_act act = Robolectric.buildActivity(Main_act.class, launch).setup().get();

        assertTrue(act.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof Main_act_service);
        assertTrue(act.findViewById(R.id.enable_lock).isShown());
        // getNextStartedService returns the start recorded from Main_act.onCreate.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainScreenStoresEachSetting() {
        Main_act act = Robolectric.buildActivity(Main_act.class).setup().get();
        RadioButton pin = act.findViewById(R.id.pin_lock);
        RadioButton pattern = act.findViewById(R.id.pattern_lock);
        // PIN is the choice selected before any click.
        assertTrue(pin.isChecked());

        act.findViewById(R.id.enable_lock).performClick();
        act.findViewById(R.id.sound).performClick();
        assertTrue(prefs.getBoolean("enable_lock", false));
        // A single click turns sound off, so the test expects sound to be on by default.
        assertFalse(prefs.getBoolean("sound_pref", true));

        // No pattern set yet: the choice stays PIN.
        pattern.performClick();
        assertTrue(pin.isChecked());
        assertTrue(prefs.getBoolean("PIN_LOCk", true));
        assertEquals(app.getString(R.string.pattern_text), ShadowToast.getTextOfLatestToast());

        // commit() writes synchronously, so the next click reads Pattern_set as true.
        prefs.edit().putBoolean("Pattern_set", true).commit();
        pattern.performClick();
        assertFalse(prefs.getBoolean("PIN_LOCk", true));

        act.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picker's result back to the activity as if a picture with this content Uri had
        // been chosen.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("content://media/7", prefs.getString("imagepath", ""));
        assertTrue(prefs.getBoolean("gallery_image", false));

        act.findViewById(R.id.set_pin).performClick();
        assertEquals(Pin_set_Act.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
