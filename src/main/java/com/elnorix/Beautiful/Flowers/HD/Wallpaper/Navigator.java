/*
 * Starts the given intent from the activity and adds nothing to it.
 */
package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
