package com.selraRen.ambandroid;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost and TabSpec run (robolectric.properties names them), in place of
 * Robolectric's shadows, whose addTab makes no tab views for the details screen to style.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {

    /**
     * With an empty body no method is replaced, so the platform's own TabSpec code runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class PlatformTabSpec {
    }
}
