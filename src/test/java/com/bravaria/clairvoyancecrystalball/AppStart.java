/*
 * Runs the app from its launcher activity in Robolectric and prints the visible texts, buttons and
 * toggle states of each screen, and of any dialogs showing on it. It allows up to five seconds of
 * real time for MyApp.JSONConfigSuccess to become true. It then advances the looper in 100 ms
 * steps until the first screen starts another activity, builds that activity, and lets two seconds
 * pass before printing it. It makes no assertions; it fails only if something throws, for example
 * when no next activity starts within the steps.
 */
package com.bravaria.clairvoyancecrystalball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (the README's start command, with the Parse Server running): the host,
 * Robolectric, launches the launcher activity with MyApp as the manifest declares them, runs the
 * looper until MainActivity's home screen shows, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.registerMusic();
        // The launch intent names the launcher activity declared in the manifest, so the test
        // follows the manifest rather than a fixed class.
        Intent launch = TestHost.app().getPackageManager().getLaunchIntentForPackage(TestHost.app().getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        print(screen);

        // Parse answers on its own threads: let its answers reach the main looper, then move the clock.
        long end = System.currentTimeMillis() + 5000;
        // Real time bounds this wait because Parse's threads do not run on the looper. idle(0)
        // runs what they have posted, and the sleep gives them time to answer.
        while (!TestHost.app().JSONConfigSuccess && System.currentTimeMillis() < end) {
            TestHost.idle(0);
            Thread.sleep(50);
        }
        Intent next = null;
        // At most 100 steps of 100 ms, which is ten seconds of looper time. If nothing starts,
        // next stays null and building the activity below throws NullPointerException.
        for (int step = 0; step < 100 && next == null; step++) {
            TestHost.idle(100);
            next = shadowOf(screen).getNextStartedActivity();
        }
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Two seconds of looper time let dialogs opened at start appear before the screen is
        // printed.
        TestHost.idle(2000);
        print(screen);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printViews(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof FragmentActivity) {
            printDialogs(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * Walks the fragment tree. A dialog fragment's window is printed only while it is showing.
     * Each added fragment is also searched for child fragments, such as the dialogs TopBarFragment
     * opens through its child manager.
     */
    private static void printDialogs(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog " + fragment.getClass().getSimpleName());
                printViews(dialog.getWindow().getDecorView(), "  ");
            }
            if (fragment.isAdded()) {
                printDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    private static void printViews(View view, String indent) {
        // isShown checks the view and every ancestor, so a hidden subtree is skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // CompoundButton is tested first because it is a Button, and Button comes before TextView
        // because it is a TextView. This order decides which format each view gets.
        if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + ((TextView) view).getText() + (((CompoundButton) view).isChecked() ? ": on]" : ": off]"));
        } else if (view instanceof Button) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
