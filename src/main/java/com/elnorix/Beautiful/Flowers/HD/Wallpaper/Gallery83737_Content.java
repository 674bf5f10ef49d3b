/*
 * Builds the photo detail screen. The base class's onCreate first sets the layout and toolbar
 * through the overridden hooks. This class then titles the toolbar and uses the position extra to
 * load one asset image into the photo view. Up is shown only when parentChecker finds a loadable
 * class in activity_001_classes other than this one.
 */
package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The gallery's content view: shows the photo at the "index_position" extra, full size from the
 * assets. Up returns to the photo index.
 */
public class Gallery83737_Content extends AndromoActivity {
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83737_Content_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources res = getResources();
        // The base class sends Up to element 0 of this array, while isReachable scans every
        // element.
        return res.getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The base class calls this in onCreate and again on each Up press, so the class lookup
        // repeats each time.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery83737_Content_activity_title);

        // A missing extra falls back to 0, the first photo; an index past the end of the
        // photo_files array throws ArrayIndexOutOfBoundsException.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoFilePath = "Gallery83737/gallery_0/" + getResources().getStringArray(R.array.Gallery83737_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // try-with-resources closes the asset stream; on an IOException no drawable is set.
        try (InputStream in = getAssets().open(photoFilePath)) {
            photo.setImageDrawable(Drawable.createFromStream(in, photoFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
