package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

public final class FeatureFlags {

    /** This app lets the user set the wallpaper. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
