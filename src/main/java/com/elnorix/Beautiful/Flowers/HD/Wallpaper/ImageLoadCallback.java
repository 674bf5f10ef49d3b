package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Puts a loaded image into its view, unless the view has since been bound to another path. */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String path;

    public ImageLoadCallback(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable image) {
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(image);
            imageView.setTag(null);
        }
    }
}
