/*
 * Robolectric tests of the settings screens Pin_set_Act, Pattern_set_act and Select_Wallpapers.
 * Each test clicks views by id and checks default shared preferences, toasts, prompt texts and
 * colours, and whether the activity is finishing. The 500 ms waits let the screens' delayed resets
 * run on the paused main looper before the next entry.
 */
package com.cybero.iphone.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybero.iphone.lock.screen.Adapter.WallzAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Key ids for the PINs 1234 and 5678, clicked in this order.
     */
    private static final int[] PIN_1234 = {R.id.number1, R.id.number2, R.id.number3, R.id.number4};
    private static final int[] PIN_5678 = {R.id.number5, R.id.number6, R.id.number7, R.id.number8};

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Delayed runnables on the paused main looper run only when its clock is moved forward by this
     * amount.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Two different entries show a mismatch toast and store nothing. A third entry that matches
     * the first is then saved, so the test expects the first PIN to be kept after a mismatch.
     */
    @Test
    public void firstPinIsConfirmedAndSaved() {
        Pin_set_Act act = Robolectric.buildActivity(Pin_set_Act.class).setup().get();
        click(act, PIN_1234);
        assertEquals("Confirm Pin Code", text(act, R.id.textViewEnterPin));
        idleFor(500);

        click(act, PIN_5678);
        assertEquals("PIN didnot match", ShadowToast.getTextOfLatestToast());
        // contains() rather than a value check, since a mismatch must not write the key at all.
        assertFalse(prefs.contains("pin"));
        idleFor(500);

        click(act, PIN_1234);
        assertEquals("PIN saved : 1234", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs.getString("pin", null));
        assertTrue(prefs.getBoolean("PIN_set", false));
    }

    /**
     * With a PIN already stored, a wrong current PIN shows wrong_pin in the pattern_wrong colour
     * for 500 ms. The right one leads to creating a new PIN and confirming it.
     */
    @Test
    public void changingThePinAsksForTheCurrentOneFirst() {
        prefs.edit().putString("pin", "1234").putBoolean("PIN_set", true).commit();
        Pin_set_Act act = Robolectric.buildActivity(Pin_set_Act.class).setup().get();
        TextView prompt = act.findViewById(R.id.textViewEnterPin);

        click(act, PIN_5678);
        assertEquals(app.getString(R.string.wrong_pin), prompt.getText().toString());
        assertEquals(app.getColor(R.color.pattern_wrong), prompt.getCurrentTextColor());
        idleFor(500);
        assertEquals("Enter PIN", prompt.getText().toString());

        click(act, PIN_1234);
        assertEquals("Create New Pin Code", prompt.getText().toString());
        idleFor(500);
        click(act, PIN_5678);
        idleFor(500);
        click(act, PIN_5678);
        assertEquals("5678", prefs.getString("pin", null));
    }

    /**
     * Keys 1, 2 and delete leave "1", so dot 1 is filled and dot 2 is empty. Adding 3, 4, 5 makes
     * "1345", which the confirm entry then matches.
     */
    @Test
    public void deleteKeyRemovesOneDigit() {
        Pin_set_Act act = Robolectric.buildActivity(Pin_set_Act.class).setup().get();
        click(act, R.id.number1, R.id.number2, R.id.cross);
        // feel_pass marks a filled dot and open_pass an empty one.
        assertEquals(R.mipmap.feel_pass, shadowOf(((ImageView) act.findViewById(R.id.imagePass1)).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.open_pass, shadowOf(((ImageView) act.findViewById(R.id.imagePass2)).getBackground()).getCreatedFromResId());

        click(act, R.id.number3, R.id.number4, R.id.number5);
        idleFor(500);
        click(act, R.id.number1, R.id.number3, R.id.number4, R.id.number5);
        assertEquals("1345", prefs.getString("pin", null));
    }

    @Test
    public void drawnPatternIsSavedWithOk() {
        Pattern_set_act act = Robolectric.buildActivity(Pattern_set_act.class).setup().get();
        Button ok = act.findViewById(R.id.patternOk);
        assertFalse(ok.isEnabled());

        // Uses PatternLock's digit rule, so cells 1, 5, 9, 8 are saved as "1598".
        Draw.pattern((PatternLock) act.findViewById(R.id.pattern), 1, 5, 9, 8);
        assertTrue(ok.isEnabled());
        ok.performClick();

        assertEquals("1598", prefs.getString("correctPattern", null));
        assertTrue(prefs.getBoolean("Pattern_set", false));
        assertEquals(app.getString(R.string.saving), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    /**
     * Retry clears the drawn pattern, so OK then shows the pattern prompt as a toast, saves
     * nothing and keeps the screen open.
     */
    @Test
    public void okAfterRetryAsksForAPattern() {
        Pattern_set_act act = Robolectric.buildActivity(Pattern_set_act.class).setup().get();
        Draw.pattern((PatternLock) act.findViewById(R.id.pattern), 1, 2, 3);
        click(act, R.id.patternRetry, R.id.patternOk);

        assertEquals(app.getString(R.string.pattern_text), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("correctPattern"));
        assertFalse(act.isFinishing());
    }

    /**
     * The switch state is kept in two places: StealthM in the S_MODE file, and stealthMode in the
     * default preferences, which the pattern lock service reads. A newly opened screen must show
     * the stored state and have it mirrored.
     */
    @Test
    public void stealthSwitchIsKeptAndMirroredAfterReopening() {
        SharedPreferences stealthFile = app.getSharedPreferences("S_MODE", Context.MODE_PRIVATE);
        Pattern_set_act first = Robolectric.buildActivity(Pattern_set_act.class).setup().get();
        click(first, R.id.stealthMode);
        assertTrue(stealthFile.getBoolean("StealthM", false));

        Pattern_set_act reopened = Robolectric.buildActivity(Pattern_set_act.class).setup().get();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.stealthMode)).isChecked());
        assertTrue(prefs.getBoolean("stealthMode", false));

        click(reopened, R.id.stealthMode);
        assertFalse(stealthFile.getBoolean("StealthM", true));
        assertFalse(prefs.getBoolean("stealthMode", true));
    }

    @Test
    public void wallpaperIsChosenWithTheArrows() {
        prefs.edit().putBoolean("gallery_image", true).commit();
        Select_Wallpapers act = Robolectric.buildActivity(Select_Wallpapers.class).setup().get();
        ViewPager pager = act.findViewById(R.id.viewPager);
        // Eighteen wallpapers are offered.
        assertEquals(18, pager.getAdapter().getCount());

        // Back on the first page stays at 0. Then forward, forward, back lands on 1, and that
        // position is what gets stored.
        click(act, R.id.backbtn);
        assertEquals(0, pager.getCurrentItem());
        click(act, R.id.forwardbtn, R.id.forwardbtn, R.id.backbtn);
        assertEquals(1, pager.getCurrentItem());

        click(act, R.id.set_wallpaper);
        assertEquals(1, prefs.getInt("wallpaper_positions", -1));
        // Choosing a built-in wallpaper clears the gallery flag, so the chosen wallpaper is used
        // instead of the gallery image.
        assertFalse(prefs.getBoolean("gallery_image", true));
        assertTrue(act.isFinishing());
    }

    @Test
    public void pagesFadeAndShiftAsTheyScroll() {
        Select_Wallpapers act = Robolectric.buildActivity(Select_Wallpapers.class).setup().get();
        ViewPager pager = act.findViewById(R.id.viewPager);
        // The pager runs the adapter's transformPage: the next page, one width away, is hidden.
        assertEquals(0f, pager.getChildAt(1).getAlpha(), 0f);

        WallzAdapter adapter = (WallzAdapter) pager.getAdapter();
        View page = new View(app);
        // transformPage reads the page width, so the view needs a 1000-pixel layout first.
        page.layout(0, 0, 1000, 10);
        adapter.transformPage(page, 0.25f);
        // A page a quarter width off is shifted by -250 and fades to 0.75, which is 1 - 0.25. At
        // -1.5, more than a width away, it is shifted by -1500 and fully hidden.
        assertEquals(-250f, page.getTranslationX(), 0.01f);
        assertEquals(0.75f, page.getAlpha(), 0.001f);
        adapter.transformPage(page, -1.5f);
        assertEquals(-1500f, page.getTranslationX(), 0.01f);
        assertEquals(0f, page.getAlpha(), 0f);
    }

    @Test
    public void bannersHideAndBackClosesAtOnce() {
        for (Class<? extends Activity> screen : new Class[]{Pin_set_Act.class, Pattern_set_act.class, Select_Wallpapers.class}) {
            Activity act = Robolectric.buildActivity(screen).setup().get();
            // Runs the posted work before the banner's visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getSimpleName(), View.GONE, act.findViewById(R.id.myadView).getVisibility());
            act.onBackPressed();
            assertTrue(screen.getSimpleName(), act.isFinishing());
        }
    }
}
