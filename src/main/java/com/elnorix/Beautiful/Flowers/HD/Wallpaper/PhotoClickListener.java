/*
 * A single callback that receives the position of the selected item.
 */
package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

public interface PhotoClickListener {
    void onPhotoSelected(int position);
}
