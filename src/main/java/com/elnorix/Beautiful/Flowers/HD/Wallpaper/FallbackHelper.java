package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.content.Context;
import android.content.Intent;

/** Where the "Set as" chooser cannot be shown. This app registers no fallback. */
public final class FallbackHelper {

    public static boolean hasFallback() {
        return false;
    }

    /** The SDK check alone decides whether the chooser is used. */
    public static boolean isChooserPreferred() {
        return false;
    }

    /** Opens the system's wallpaper picker. */
    public static void launchFallback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
