/*
 * Runs the photo gallery under Robolectric. Each test builds the index screen with its grid, then
 * checks thumbnails, tap-to-view with Up, the long-press menu, setting a wallpaper and sharing.
 * The wallpaper tests write into the public Pictures folder and compare the bytes read back with
 * the bundled asset. They vary the storage permission, the rationale and whether a Set-as activity
 * resolves. Long-press items are picked by group id: 1 sets the wallpaper and 3 shares.
 */
package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Gallery83737Test {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set up index screen
     * and grid.
     */
    private final Gallery83737 index = Robolectric.buildActivity(Gallery83737.class).setup().get();
    private final RecyclerView grid = index.findViewById(R.id.recycler);

    /**
     * Builds the context menu the given cell would show on long press and returns its first item
     * in groupId, or null if none matches; position is a child index, so only laid-out cells work.
     */
    private MenuItem longPressItem(int position, int groupId) {
        ContextMenu menu = new ContextMenuBuilder(index);
        grid.getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) return menu.getItem(i);
        }
        return null;
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it even when reading fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Raw bytes of a bundled gallery photo, which the saved and shared copies must equal.
     */
    private byte[] asset(String name) throws Exception {
        return read(app.getAssets().open("Gallery83737/gallery_0/" + name));
    }

    /**
     * The fixed folder under public Pictures where the wallpaper action is expected to copy
     * photos.
     */
    private File savedWallpaper(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Beautiful Flower HD Wallpaper/" + name);
    }

    @Test
    public void startShowsTitleAndGridWithThumbnails() throws Exception {
        assertEquals("Flowers", index.getSupportActionBar().getTitle());
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // 320 px wide: a third is 106 px, rounded up to 4 columns of 80 px.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
        assertEquals(80, grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);

        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Thumbnails decode on ImageCache's background thread, so the loop idles the main
            // looper to run posted callbacks, polling every 10 ms for up to 10 seconds.
            for (long end = System.currentTimeMillis() + 10000; thumbnail.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(thumbnail.getDrawable());
            // A cleared tag shows that the callback matched the view's path and set its image.
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    public void callbackSkipsViewBoundToAnotherPath() {
        ImageView view = new ImageView(app);
        view.setTag("Gallery83737/gallery_0/tulip.jpg");
        new ImageLoadCallback(view, "Gallery83737/gallery_0/rose.jpg").onImageLoaded(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertNull(view.getDrawable());
        assertEquals("Gallery83737/gallery_0/tulip.jpg", view.getTag());
    }

    @Test
    public void tapOpensThatPhotoAndUpReturns() throws Exception {
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery83737_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));

        Gallery83737_Content content = Robolectric.buildActivity(Gallery83737_Content.class, opened).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        byte[] tulip = asset("tulip.jpg");
        // sameAs compares pixels, so the shown image must equal a fresh decode of the same asset.
        assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(tulip, 0, tulip.length)));

        // Up is handled only when a parent class can be loaded, and it starts the index again by
        // class name.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertEquals(Gallery83737.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressMenuHoldsWallpaperAndShareForThatCell() {
        ContextMenuBuilder menu = new ContextMenuBuilder(index);
        grid.getChildAt(2).createContextMenu(menu);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(3, menu.getItem(1).getGroupId());
        // Both items have id 2 here, the index of the long-pressed cell, and differ only by group.
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    /**
     * A Set-as request is a chooser that wraps ATTACH_DATA with a media-store Uri (authority
     * "media").
     */
    private void assertSetAsChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("media", attach.getData().getAuthority());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOpensSetAs() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // An empty result for the external images Uri makes the media-store lookup find nothing;
        // the test then checks that this cursor was closed.
        RoboCursor noRow = new RoboCursor();
        noRow.setResults(new Object[0][]);
        shadowOf(app.getContentResolver()).setCursor(Images.Media.EXTERNAL_CONTENT_URI, noRow);
        index.onContextItemSelected(longPressItem(0, 1));
        assertArrayEquals(asset("rose.jpg"), Files.readAllBytes(savedWallpaper("wallpaper.jpg").toPath()));
        assertSetAsChooser(shadowOf(index).getNextStartedActivity());
        assertTrue(noRow.isClosed());

        // The second save goes to wallpaper1.jpg beside the first.
        index.onContextItemSelected(longPressItem(2, 1));
        assertArrayEquals(asset("violet.jpg"), Files.readAllBytes(savedWallpaper("wallpaper1.jpg").toPath()));
        assertSetAsChooser(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperReportsAFailedCopy() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // savedWallpaper("") is the folder itself; creating a plain file there blocks the folder,
        // so the copy fails, a toast reports it and no chooser starts.
        File folder = savedWallpaper("");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        index.onContextItemSelected(longPressItem(0, 1));
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperAsksForStoragePermission() throws Exception {
        index.onContextItemSelected(longPressItem(1, 1));
        ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Robolectric records the permission request as a started activity, so it is drained here
        // before the checks that expect nothing to have started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(index).getNextStartedActivity().getAction());

        index.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(savedWallpaper("wallpaper.jpg").exists());

        shadowOf(app).grantPermissions(STORAGE);
        index.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("tulip.jpg"), Files.readAllBytes(savedWallpaper("wallpaper.jpg").toPath()));
        assertSetAsChooser(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void rationaleDialogAsksOnlyOnOk() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        index.onContextItemSelected(longPressItem(0, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(index).getLastRequestedPermission());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(STORAGE, shadowOf(index).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withoutSetAsAppTheWallpaperIsSetFromTheAsset() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        index.onContextItemSelected(longPressItem(0, 1));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheProviderUriThatReadsBackAsThePhoto() throws Exception {
        index.onContextItemSelected(longPressItem(1, 3));
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.elnorix.Beautiful.Flowers.HD.Wallpaper.provider.FileAssetProvider/Gallery83737/gallery_0/tulip.jpg", stream.toString());

        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        assertArrayEquals(asset("tulip.jpg"), read(app.getContentResolver().openInputStream(stream)));
    }
}
