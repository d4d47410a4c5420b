/*
 * Robolectric tests of the lock overlays from Pin_service and Pattern_service, and of MyService's
 * runtime receiver. Overlays are read from the shadow window manager's list of added views,
 * broadcasts are sent and the main looper is idled, and service starts and stops are popped from
 * the application shadow's queues. Every behaviour is driven by default shared preference keys:
 * pin, correctPattern, enable_lock, PIN_LOCk, call_is_active, closed_by_call_*, stealthMode,
 * sound_pref, wallpaper_positions, gallery_image and imagepath. Tests destroy each service before
 * building the next one, so the first view in the list is always the overlay under test.
 */
package com.cybero.iphone.lock.screen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybero.iphone.lock.screen.Draw;
import com.cybero.iphone.lock.screen.PatternLock;
import com.cybero.iphone.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Views added through the window manager. Index 0 is taken as the overlay, so only one lock
     * service may be alive at a time.
     */
    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks the keypad buttons inside the overlay in the given order.
     */
    private static void typePin(View overlay, int... keys) {
        for (int key : keys) {
            overlay.findViewById(key).performClick();
        }
    }

    /** From API 26 the platform refuses TYPE_SYSTEM_ERROR to apps, so the overlay must use its successor. */
    private static void assertOverlayWindowType(View overlay) {
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
    }

    /**
     * The wrong PIN 9999. The test that uses it stores no PIN.
     */
    private static final int[] WRONG_PIN = {R.id.number9, R.id.number9, R.id.number9, R.id.number9};

    /** The class name of the next service that the app started, or null. */
    private String nextStarted() {
        // Each call pops one recorded start, so consecutive calls read the starts in the order
        // they were made.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Delivery is queued on the main looper, so idling runs the receivers before the asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A phone-state broadcast carrying EXTRA_STATE, which a bare broadcast lacks.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The stored PIN 1234 unlocks. Within 400 ms the unlock sound should play and the service
     * should stop itself, and destroying the service must remove the overlay.
     */
    @Test
    public void pinLockOpensWithTheStoredPinAndGoesAway() {
        prefs.edit().putString("pin", "1234").commit();
        ServiceController<Pin_service> service = Robolectric.buildService(Pin_service.class).create().startCommand(0, 1);
        View overlay = overlays().get(0);
        assertOverlayWindowType(overlay);
        // Day name, then day - month - year, formatted in the default locale, as the overlay's
        // date field should show it.
        assertEquals(new SimpleDateFormat("EEEE, dd - MM - yyyy").format(new Date()),
                ((TextView) overlay.findViewById(R.id.date)).getText().toString());

        typePin(overlay, R.id.number1, R.id.number2, R.id.number3, R.id.number4);
        idleFor(400);

        // Reads myholder.soundPool directly, which works because this test shares the service's
        // package.
        assertTrue(shadowOf(service.get().myholder.soundPool).wasResourcePlayed(R.raw.unlock));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    /**
     * A wrong PIN turns the prompt red, fills all four dots and vibrates for 300 ms. The reset
     * must come at exactly 500 ms: at 499 ms the warning is still shown, and one more millisecond
     * restores it.
     */
    @Test
    public void wrongPinWarnsAndResetsAfter500ms() {
        ServiceController<Pin_service> service = Robolectric.buildService(Pin_service.class).create();
        View overlay = overlays().get(0);
        TextView prompt = overlay.findViewById(R.id.textViewEnterPin);
        ImageView lastDot = overlay.findViewById(R.id.imagePass4);

        typePin(overlay, WRONG_PIN);
        assertEquals(app.getString(R.string.wrong_pin), prompt.getText().toString());
        assertEquals(app.getColor(R.color.pattern_wrong), prompt.getCurrentTextColor());
        assertEquals(R.mipmap.feel_pass, resourceOf(lastDot.getBackground()));
        assertEquals(300, shadowOf((Vibrator) service.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        idleFor(499);
        assertEquals(app.getString(R.string.wrong_pin), prompt.getText().toString());
        idleFor(1);
        assertEquals(app.getString(R.string.enter_pin), prompt.getText().toString());
        assertEquals(app.getColor(R.color.whiteColor), prompt.getCurrentTextColor());
        assertEquals(R.mipmap.open_pass, resourceOf(lastDot.getBackground()));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void deleteKeyDropsOneDigitAndSoundCanBeOff() {
        // With sound_pref false, unlocking must not play the unlock sound.
        prefs.edit().putBoolean("sound_pref", false).commit();
        ServiceController<Pin_service> service = Robolectric.buildService(Pin_service.class).create();
        View overlay = overlays().get(0);

        // Keys 0, 0, 7 and delete leave "00", so dot 3 is empty again. Two more zeros make "0000",
        // which the test expects to unlock when no PIN is stored.
        typePin(overlay, R.id.number0, R.id.number0, R.id.number7, R.id.cross);
        assertEquals(R.mipmap.open_pass, resourceOf(((ImageView) overlay.findViewById(R.id.imagePass3)).getBackground()));
        typePin(overlay, R.id.number0, R.id.number0);
        idleFor(400);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(shadowOf(service.get().myholder.soundPool).wasResourcePlayed(R.raw.unlock));
    }

    @Test
    public void overlayShowsTheChosenWallpaperOrGalleryImage() throws Exception {
        // Pairs of wallpaper_positions and the expected background: position 0 gives simplebg and
        // 17 gives wall18. Both lock services must show the same one.
        int[][] cases = {{0, R.mipmap.simplebg}, {17, R.mipmap.wall18}};
        for (int[] wallpaper : cases) {
            prefs.edit().putInt("wallpaper_positions", wallpaper[0]).commit();
            ServiceController<Pin_service> pin = Robolectric.buildService(Pin_service.class).create();
            assertEquals(wallpaper[1], resourceOf(overlays().get(0).findViewById(R.id.mainlayout).getBackground()));
            pin.destroy();
            ServiceController<Pattern_service> pattern = Robolectric.buildService(Pattern_service.class).create();
            assertEquals(wallpaper[1], resourceOf(overlays().get(0).findViewById(R.id.mainlayout).getBackground()));
            pattern.destroy();
        }

        // A 40x60 PNG in the cache directory. Its file Uri becomes imagepath, with gallery_image
        // set.
        File picked = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", picked);
        prefs.edit().putBoolean("gallery_image", true).putString("imagepath", Uri.fromFile(picked).toString()).commit();
        ServiceController<Pin_service> pin = Robolectric.buildService(Pin_service.class).create();
        assertGalleryImageReplacesPlaceholder();
        pin.destroy();
        Robolectric.buildService(Pattern_service.class).create();
        assertGalleryImageReplacesPlaceholder();
    }

    /** Glide loads on its own threads: lets up to ten seconds pass until the image arrives. */
    private void assertGalleryImageReplacesPlaceholder() throws InterruptedException {
        View overlay = overlays().get(0);
        // With a gallery image the layout has no background, and the picture goes into
        // main_imageview instead.
        assertNull(overlay.findViewById(R.id.mainlayout).getBackground());
        ImageView image = overlay.findViewById(R.id.main_imageview);
        // Up to 200 tries of 50 ms each, which is 10 s. The loop stops once the view holds a
        // drawable other than the simplebg placeholder, and each idle delivers any main-thread
        // callback that is waiting.
        for (int i = 0; i < 200 && (image.getDrawable() == null || resourceOf(image.getDrawable()) == R.mipmap.simplebg); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(R.mipmap.simplebg, resourceOf(image.getDrawable()));
    }

    @Test
    public void patternLockOpensWithTheStoredPattern() {
        // "1236" is the digit string PatternLock reports for cells 1, 2, 3, 6.
        prefs.edit().putString("correctPattern", "1236").commit();
        ServiceController<Pattern_service> service = Robolectric.buildService(Pattern_service.class).create().startCommand(0, 1);
        assertOverlayWindowType(overlays().get(0));

        Draw.pattern((PatternLock) overlays().get(0).findViewById(R.id.patternService), 1, 2, 3, 6);

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void wrongPatternWarnsAndRestoresThePrompt() {
        prefs.edit().putString("correctPattern", "1236").commit();
        ServiceController<Pattern_service> service = Robolectric.buildService(Pattern_service.class).create();
        View overlay = overlays().get(0);
        TextView prompt = overlay.findViewById(R.id.pattern_editText);

        // Cells 1, 4, 7 give "147", which does not match "1236".
        Draw.pattern((PatternLock) overlay.findViewById(R.id.patternService), 1, 4, 7);
        assertEquals("Wrong Pattern", prompt.getText().toString());
        assertEquals(app.getColor(R.color.pattern_wrong), prompt.getCurrentTextColor());
        assertEquals(300, shadowOf((Vibrator) service.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // After 500 ms the prompt text and its white colour come back.
        idleFor(500);
        assertEquals(app.getString(R.string.pattern_text), prompt.getText().toString());
        assertEquals(app.getColor(R.color.whiteColor), prompt.getCurrentTextColor());
    }

    @Test
    public void stealthModeHidesTheDrawnPath() {
        // Without stealth, cells 1, 5, 9 give two joining lines and no trailing line, since
        // drawing is false after ACTION_UP. With stealth, no lines are drawn.
        for (boolean stealth : new boolean[]{false, true}) {
            prefs.edit().putBoolean("stealthMode", stealth).commit();
            ServiceController<Pattern_service> service = Robolectric.buildService(Pattern_service.class).create();
            PatternLock view = overlays().get(0).findViewById(R.id.patternService);
            Draw.pattern(view, 1, 5, 9);
            // The bitmap is sized to the laid-out view, so the view must have a non-zero size.
            Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            view.draw(canvas);
            assertEquals(stealth ? 0 : 2, shadowOf(canvas).getLinePaintHistoryCount());
            service.destroy();
        }
    }

    /**
     * The receiver starts nothing while the lock is off. With enable_lock set it starts
     * Pin_service when PIN_LOCk is absent and Pattern_service when PIN_LOCk is false. It starts
     * nothing during a call, and nothing once MyService is destroyed.
     */
    @Test
    public void screenOffStartsTheChosenLockWhileMyServiceRuns() {
        ServiceController<MyService> myService = Robolectric.buildService(MyService.class).create();
        // Called directly, because START_STICKY is the return value rather than an effect that can
        // be observed.
        assertEquals(android.app.Service.START_STICKY, myService.get().onStartCommand(null, 0, 1));

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull("lock off", nextStarted());

        prefs.edit().putBoolean("enable_lock", true).commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Pin_service.class.getName(), nextStarted());

        prefs.edit().putBoolean("PIN_LOCk", false).commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Pattern_service.class.getName(), nextStarted());

        prefs.edit().putBoolean("call_is_active", true).commit();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull("call active", nextStarted());

        // Cleared first, so that the final null can come only from the receiver being
        // unregistered.
        prefs.edit().putBoolean("call_is_active", false).commit();
        myService.destroy();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull("receiver unregistered", nextStarted());
    }

    @Test
    public void ringingSetsTheRunningLockAsideAndIdleBringsItBack() {
        Robolectric.buildService(MyService.class).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Pin_service.class);
        // Makes ActivityManager report Pin_service as running, which is what the ringing branch
        // looks for.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // Ringing should stop the running PIN lock and set closed_by_call_pin and call_is_active.
        // Going idle should restart it and clear both flags.
        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(Pin_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("closed_by_call_pin", false));
        assertTrue(prefs.getBoolean("call_is_active", false));

        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(Pin_service.class.getName(), nextStarted());
        assertFalse(prefs.getBoolean("closed_by_call_pin", true));
        assertFalse(prefs.getBoolean("call_is_active", true));
    }

    @Test
    public void callFlagsWhenNoLockIsRunning() {
        Robolectric.buildService(MyService.class).create();
        // An outgoing call marks a call as active on its own.
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertTrue(prefs.getBoolean("call_is_active", false));

        // A phone-state broadcast without its extras changes nothing.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(prefs.getBoolean("call_is_active", false));

        // With pattern lock chosen, closed_by_call_pattern is the flag that would be set. Since no
        // service is running, nothing is stopped and the flag stays false.
        prefs.edit().putBoolean("PIN_LOCk", false).commit();
        send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(prefs.getBoolean("closed_by_call_pattern", false));

        // Idle clears call_is_active, but it restarts nothing because nothing was closed.
        send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertNull(nextStarted());
        assertFalse(prefs.getBoolean("call_is_active", true));
    }

    @Test
    public void bootStartsMyServiceAndTheChosenLock() {
        // Starts are popped in order: MyService first, then the lock chosen by PIN_LOCk false,
        // which is Pattern_service.
        prefs.edit().putBoolean("enable_lock", true).putBoolean("PIN_LOCk", false).commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MyService.class.getName(), nextStarted());
        assertEquals(Pattern_service.class.getName(), nextStarted());
    }
}
