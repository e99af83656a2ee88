package com.selraRen.ambandroid;

import com.selraRen.ambandroid.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (mvn -B test -Dtest=RunApp): the backend stand-in, the splash screen's real sync
 * against it, then the texts of the MainActivity screen it opens. Not a test: surefire's default
 * pattern leaves it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void start() throws Exception {
        // The backend starts first because the splash screen syncs against it.
        AppStart.backend();
        MainActivity main = AppStart.main();
        System.out.println("MainActivity is showing:");
        for (String text : AppStart.visibleTexts(main)) {
            System.out.println("  " + text);
        }
    }
}
