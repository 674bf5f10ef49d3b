package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's banner loader, which is not rebuilt here: it shows no ad and
 * leaves the ad area empty.
 */
public final class AdBannerLoader {

    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
