package com.selraRen.ambandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.selraRen.ambandroid.activities.MainActivity;
import com.selraRen.ambandroid.activities.SplashScreenActivity;
import com.selraRen.ambandroid.fragments.MapResultFragment;
import com.selraRen.ambandroid.fragments.SearchFragmentMoreFilters;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the platform does: the backend stand-in, the permissions, then the splash screen. */
public final class AppStart {
    /** The last MainActivity that main() started, to recreate it as a rotation does. */
    public static ActivityController<MainActivity> mainController;

    /**
     * Only static helpers, so there are no instances.
     */
    private AppStart() {
    }

    /**
     * The singletons are cleared before the backend starts, so no state from an earlier test
     * reaches the next sync. The caller owns the started backend.
     */
    public static Backend backend() throws Exception {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(permission.INTERNET, permission.ACCESS_FINE_LOCATION);
        Backend backend = new Backend();
        backend.start();
        return backend;
    }

    /** Clears what a new process of the app would not hold: the singletons and the shared result list. */
    public static void newProcess() throws Exception {
        // The private field is found by name, so renaming "instance" makes this fail with
        // NoSuchFieldException.
        Field instance = DataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // This static list outlives each test in the same JVM.
        MapResultFragment.data = null;
    }

    /** A finger's tap: a view that is disabled or not clickable ignores it, as on a device. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The touch goes down and up at (1,1), inside the view, 50 ms apart: short enough to be a
        // click and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The view posts its click on ACTION_UP, so the listener runs only when the looper idles.
        idle();
    }

    /** A click on a view of a list row that the adapter made. */
    public static void click(View view) {
        // Unlike tap, performClick calls the listener even on a disabled view.
        view.performClick();
        idle();
    }

    /** Back as the platform's Activity.onBackPressed does it (Robolectric's shadow of it only finishes). */
    public static void back(Activity activity) {
        // An empty back stack returns false, and then the activity finishes.
        if (!activity.getFragmentManager().popBackStackImmediate()) {
            activity.finish();
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void clickRow(ListView list, int position) {
        // The row passed is a fresh one from the adapter, not the one on the screen, and only the
        // list's item click listener fires.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Search step 1 with the given check boxes ticked, then Next. */
    public static SearchFragmentMoreFilters searchStep(MainActivity main, int... checkBoxes) {
        for (int id : checkBoxes) {
            // Boxes are tapped in the given order, and tapping a ticked box unticks it.
            tap(main.findViewById(id));
        }
        tap(main.findViewById(R.id.nextButton));
        // The cast throws if Next did not move on to step 2.
        return (SearchFragmentMoreFilters) content(main);
    }

    /** Step 2's Search, waiting for the results screen. */
    public static MapResultFragment results(MainActivity main) {
        tap(main.findViewById(R.id.searchButton));
        waitFor(() -> content(main) instanceof MapResultFragment);
        return (MapResultFragment) content(main);
    }

    /** Runs the main looper until the condition holds, as the app's background requests finish. */
    public static void waitFor(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, because the requests run on real background
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds at the very
            // last pass still returns.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 10 ms pauses give the background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the splash screen and waits until it asks for another screen; returns that intent. */
    public static Intent splash() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept here the moment it
        // appears.
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The whole start: the splash screen's sync, then the MainActivity it opens. */
    public static MainActivity main() {
        Intent next = splash();
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));
        // MainActivity is built from the splash screen's own intent.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        idle();
        return main;
    }

    /** The texts a person sees on the screen, in order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree gives no
        // texts.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first in child order, which gives the on-screen order of the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
