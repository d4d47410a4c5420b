/*
 * Prints the launched screen rather than asserting anything, so the run fails only if resolving or
 * starting the launcher activity throws.
 */
package com.cybero.iphone.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric: `mvn test -Dtest=LaunchApp` resolves the manifest's
 * MAIN/LAUNCHER entry as a phone's launcher does, opens that activity and prints its screen.
 * Surefire's default includes leave it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match, and throws if the manifest declares no launcher activity.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        // Makes the intent explicit, so the activity receives the same component intent that a
        // launcher would send.
        launcher.setClassName(info.packageName, info.name);
        // Throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        System.out.println("Started " + info.name + ", showing:");
        print(activity.getWindow().getDecorView());
        // Peeks rather than pops, leaving the recorded start in place.
        Intent service = shadowOf(app).peekNextStartedService();
        System.out.println("Service started: " + (service == null ? "none" : service.getComponent().getClassName()));
    }

    /**
     * Walks the tree depth-first. Buttons, switches and radio buttons are TextView subclasses, so
     * they print too, and any CompoundButton gets [on] or [off].
     */
    private static void print(View view) {
        // A hidden TextView is skipped, and a TextView is never descended into; only ViewGroups
        // are.
        if (view instanceof TextView && view.isShown()) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + state);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
