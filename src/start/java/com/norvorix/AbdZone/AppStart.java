/*
 * Walks the app under Robolectric from its launcher activity and prints each distinct screen.
 * `start` builds a fresh activity from each started intent. `screen` flattens the current
 * activity, and any showing dialog, into one line, and `texts` fills that line by walking the
 * views depth first. The loop runs the main looper in 100 ms steps and prints a line only when it
 * differs from the last one, so a screen that stays unchanged for `QUIET_MS` ends the run. The
 * server address is set before any activity starts, and the server is stopped in `finally` even
 * when a start throws.
 */
package com.norvorix.AbdZone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with Robolectric as the phone: the back-end stand-in comes up on
 * a free port, the manifest's launcher activity is started, and every activity the app starts is
 * built from its intent. Each screen is printed (activity and visible texts) until nothing new
 * happens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Phone time with no change to the printed screen after which the run ends; it is counted in
     * 100 ms steps, so it takes 30 unchanged steps.
     */
    private static final long QUIET_MS = 3000;

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(0);
        server.start();
        System.setProperty("okgo.redirect", server.address());
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity current = start(launch);
            // Every screen line starts with "== ", so it never equals this empty start and the
            // first screen is always printed.
            String lastScreen = "";
            long quiet = 0;
            while (quiet < QUIET_MS) {
                // the looper runs 100 ms of phone time, then network answers get a moment to arrive
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                // One started intent is taken from the queue per step; if the app started several,
                // the rest are taken on the following steps.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An intent without a component names no class to build, so it is skipped and the
                // current activity stays.
                if (next != null && next.getComponent() != null) {
                    current = start(next);
                }
                String screen = screen(current);
                // Example: 10 identical steps add 1000 ms to `quiet`; any change prints the screen
                // and resets the count to zero.
                if (screen.equals(lastScreen)) {
                    quiet += 100;
                } else {
                    System.out.println(screen);
                    lastScreen = screen;
                    quiet = 0;
                }
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The component's class must be on the classpath; otherwise `Class.forName` throws
        // `ClassNotFoundException`, which ends the run.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // `setup()` takes the new activity through create, start, resume and visible, as a launch
        // on a phone would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        // Only the most recently created dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        // Example: a finishing activity named Foo whose views show "a" and "b" gives "== Foo
        // (closed): a  b".
        return "== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + ": " + String.join("  ", texts);
    }

    private static void texts(View view, List<String> out) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty input field is listed by its hint in brackets; a field with text falls to the
        // `TextView` branch, because `EditText` is a `TextView`.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            out.add("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view.getContentDescription() != null) {
            out.add("<" + view.getContentDescription() + ">");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
