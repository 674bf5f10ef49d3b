package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.content.Context;

public final class ThemeResolver {

    /** The app has a single theme, index 0. */
    public static int resolve(Context context) {
        return 0;
    }
}
