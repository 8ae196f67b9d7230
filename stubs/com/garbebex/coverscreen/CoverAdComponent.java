// Stand-in for the cover-screen ad service: it shows no ad and never throws; it only counts the
// calls so that a run can see that the ad was set up and shown.
package com.garbebex.coverscreen;

import android.content.Context;

public class CoverAdComponent {
    public static int initCount;
    public static int showCount;

    public static void init(Context context, String appKey) {
        initCount++;
    }

    public static void showAd(Context context) {
        showCount++;
    }
}
