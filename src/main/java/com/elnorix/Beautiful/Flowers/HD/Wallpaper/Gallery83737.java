/*
 * Shows the images bundled as app assets in a grid of thumbnails and lets the user open one, set
 * one as wallpaper, or share one. onCreate sizes square thumbnails from the screen, builds the
 * grid and binds PhotoAdapter. Its ThumbnailHolder sends taps to onPhotoSelected and builds a
 * long-press menu whose item id is the adapter position; onContextItemSelected sends group 1
 * through a storage-permission check to setAsWallpaper and group 3 to a share chooser. Setting the
 * wallpaper either copies the asset to public storage and offers a "set as" chooser, or streams
 * the asset straight into WallpaperManager. The wallpaperPending flag is shared with a receiver
 * registered in onCreate, which shows a success toast on the next wallpaper-changed broadcast.
 */
package com.elnorix.Beautiful.Flowers.HD.Wallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo index activity showing the gallery's thumbnails in a grid.
 * Tapping a thumbnail opens the gallery's content view at that position.
 */
public class Gallery83737 extends AndromoActivity implements PhotoClickListener {

    /**
     * Evaluated once when the class loads. When false, no wallpaper menu item is added, and
     * setAsWallpaper and showSetAsChooser return at once.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Static, like canSetWallpaper, so the static nested ThumbnailHolder can read it when deciding
     * which menu items to add.
     */
    private static boolean canShare = true;
    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Registered in onCreate and unregistered in onDestroy. The same object must be passed to both
     * calls, which is why it is a final field.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    PhotoAdapter photoAdapter;
    /**
     * Set to 2 in onContextItemSelected and read by the rationale dialog's OK listener. The direct
     * request passes 2 literally, and onRequestPermissionsResult acts only on 2.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet resolved; onCreate fills it in once.
     */
    int themeIndex = -1;
    /**
     * Side in pixels of each square thumbnail, computed in onCreate and handed to the adapter.
     */
    private int thumbSize = 0;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int columnCount = 0;
    /**
     * 0 selects a vertical list and 1 a spaced grid; any other value falls back to the list in
     * onCreate.
     */
    private int viewMode = 1;
    /**
     * Adapter position of the photo chosen for wallpaper, kept so that onRequestPermissionsResult
     * can resume with it after the asynchronous permission request.
     */
    private int pendingItemId;
    private int lastSelected = -1;
    /**
     * Set just before the wallpaper is applied directly and cleared on failure, or by
     * WallpaperSetReceiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Copies the asset for position id into a new, uniquely named file under the public Pictures
     * directory, asks the media scanner to index it, and returns its file URI. It returns null
     * when the id has no asset path. If the copy fails, the partial file is deleted and a toast is
     * shown, but the URI computed for that path is still returned.
     */
    private Uri saveWallpaperFile(int id, boolean isWallpaperImage) {
        Uri result = null;
        File destinationFile = null;
        String filePathInAssets = getAssetPath(id);

        // An empty asset path means the array entry for this id is blank.
        if (filePathInAssets == "") return result;
        result = Uri.parse(filePathInAssets);
        if (result == null) return result;

        String lastPathSegment = result.getLastPathSegment();
        // The extension keeps its dot, so a segment "rose.jpg" gives ".jpg".
        String fileExts = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        String fileName;
        String fileExtension;

        // With isWallpaperImage the base name is always "wallpaper" and only the extension comes
        // from the asset, so asset "rose.png" is saved as wallpaper.png, wallpaper1.png, and so
        // on.
        if (isWallpaperImage) {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                fileName = "wallpaper";
                fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            } else {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            }
        } else {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                fileName = lastPathSegment;
                fileExtension = fileExts;
            } else {
                fileName = "image";
                fileExtension = ".jpg";
            }
        }

        File saveDir;
        // From API 8 the platform's public Pictures directory is used. Older versions build the
        // equivalent path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Beautiful Flower HD Wallpaper");
        } else {
            saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Beautiful Flower HD Wallpaper");
        }

        if (!saveDir.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be created, the later copy
            // fails with an IOException and takes the catch path below.
            saveDir.mkdirs();
        }

        String fileSaveLocation = saveDir.getAbsolutePath();
        String tempFilePath;

        if (fileSaveLocation == null) {
            tempFilePath = null;
        } else {
            tempFilePath = uniqueFilePath(fileSaveLocation, fileName, fileExtension);
        }

        if (tempFilePath != null) {
            result = Uri.parse(tempFilePath);
            if (result != null) {
                destinationFile = new File(result.getPath());
            }
        } else {
            result = null;
        }

        if (destinationFile != null) {
            try {
                // openFd works only for assets stored uncompressed in the APK. A compressed asset
                // fails here with an IOException, which is logged and reported to the user.
                AssetFileDescriptor afd = getResources().getAssets().openFd(filePathInAssets);
                copyAsset(afd, destinationFile);
                // Broadcasting the file URI asks the media scanner to add the image to the
                // MediaStore, which findOrInsertMediaUri queries afterwards.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                this.sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so no chooser is offered for it.
                destinationFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    /**
     * Returns a MediaStore content URI for an image file. It first looks for a row whose DATA
     * column equals the file's absolute path and appends that row's _ID to EXTERNAL_CONTENT_URI.
     * If no such row exists and the file is on disk, it inserts a row holding just the path. It
     * returns null when neither applies.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri mediaFile = null;
        String filePath = file.getAbsolutePath();

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { Images.Media._ID }, Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        // moveToFirst is false for an empty result. If several rows share the path, only the first
        // row's id is used.
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(Images.Media._ID));
            mediaFile = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(Images.Media.DATA, filePath);
            mediaFile = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (c != null) c.close();

        return mediaFile;
    }

    private static String uniqueFilePath(String folder, String fileName, String fileExt) {

        String newFileName = fileName + fileExt;
        File newFile = new File(folder, newFileName);

        int i = 0;
        while (newFile.exists()) {
            i++;
            newFileName = fileName + i + fileExt;
            newFile = new File(folder, newFileName);
        }

        return "file://" + folder + File.separator + newFileName;
    }

    /**
     * Streams the asset's bytes into dstFile in 8 KB chunks, creating or truncating the file.
     * Exceptions are printed and rethrown so that saveWallpaperFile can delete the file and show
     * its toast.
     */
    private static void copyAsset(AssetFileDescriptor assetFD, File dstFile) throws IOException {

        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] buff = new byte[8192];
            int len;

            in = new BufferedInputStream(assetFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The streams are closed after a failed copy as well. Closing the buffered output
            // flushes its last partly filled buffer to the file.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a photo position to its asset path by indexing the Gallery83737_photo_files array and
     * prefixing the gallery folder; a blank entry yields "". An id outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int id) {

        String assetsPath;
        Resources res = getResources();
        String photoFiles[] = res.getStringArray(R.array.Gallery83737_photo_files);

        if (photoFiles[id] != "") {
            // Positions come from PhotoAdapter, which counts Gallery83737_photo_index_files, so
            // this array needs an entry at every position of that one.
            assetsPath = "Gallery83737/gallery_0/" + photoFiles[id];
        } else {
            assetsPath = "";
        }

        return assetsPath;
    }

    /**
     * On API 9 and later, or when FallbackHelper.isChooserPreferred returns true, it delegates to
     * showSetAsChooser. Otherwise it streams the asset straight into WallpaperManager.setStream,
     * and a failure shows a toast.
     */
    private void setAsWallpaper(int id) {

        if (!canSetWallpaper) {
            // Wallpaper setting is not available
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.isChooserPreferred()) {
            showSetAsChooser(id);
        } else {
            String filePathInAssets = getAssetPath(id);
            if (filePathInAssets != "") {
                try {
                    // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast caused
                    // by the change finds it true and the receiver shows the success toast.
                    wallpaperPending = true;
                    Resources res = getResources();
                    InputStream is = res.getAssets().open(filePathInAssets);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                    try {
                        wallpaperManager.setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cleared on failure so that a later wallpaper change made some other way does
                    // not show a success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves a copy of the asset to public storage, resolves a MediaStore URI for it, and starts a
     * chooser for ACTION_ATTACH_DATA so the user picks the app that applies the image. If no
     * activity handles the chooser, it runs FallbackHelper.launchFallback when
     * FallbackHelper.hasFallback is true. Otherwise it streams the asset into WallpaperManager
     * directly, as setAsWallpaper does on old versions.
     */
    private void showSetAsChooser(int id) {

        if (!canSetWallpaper) return;

        String filePathInAssets = getAssetPath(id);

        if (filePathInAssets == "") return;

        // canSetWallpaper is always true at this point, so the copy is always named wallpaper,
        // wallpaper1, and so on.
        Uri wallpaperImage = saveWallpaperFile(id, canSetWallpaper);
        // Writing the copy needs external storage write access, which onContextItemSelected checks
        // before this path is reached.
        Uri wallpaperMediaUri = findOrInsertMediaUri(this, new File(wallpaperImage.getPath()));

        if (wallpaperMediaUri != null) {
            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            // A MediaStore content URI is passed rather than the file URI, and the flags grant the
            // chosen app read and write access to it.
            attachIntent.setDataAndType(wallpaperMediaUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK starts the chooser in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                if (FallbackHelper.hasFallback()) {
                    FallbackHelper.launchFallback(this);
                } else {
                    try {
                        if (filePathInAssets != "") {
                            try {
                                // As in setAsWallpaper, the flag is set before setStream so the
                                // receiver reports success.
                                wallpaperPending = true;
                                Resources res = getResources();
                                InputStream is = res.getAssets().open(filePathInAssets);
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                try {
                                    wallpaperManager.setStream(is);
                                } finally {
                                    is.close();
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e1) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException npe) {
                        /* ignore */
                    }
                }
            }
        }
    }
    /**
     * Opens the content activity, loaded by name through reflection, at the tapped position, which
     * is passed in the "index_position" extra. CLEAR_TOP closes any activities stacked above an
     * existing instance of it. A NO_POSITION value from an unbound holder is passed on unchanged.
     * If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onPhotoSelected(int position) {
        try {
            Class contentActivity = Class.forName("com.elnorix.Beautiful.Flowers.HD.Wallpaper.Gallery83737_Content");
            Intent intent = new Intent(this, contentActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.navigate(this, intent);
        } catch (ClassNotFoundException e) {
            /* class not found */
        }
    }

    /**
     * Resolves the activity title from resources on each call.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery83737_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Reads the parent activity class names from the activity_000_classes array resource.
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        // Indicate that the toolbar should be shown
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Item ids are adapter positions set in ThumbnailHolder.onCreateContextMenu, and group ids
     * select the action: 1 sets the wallpaper and 3 shares. Other groups go to the superclass.
     * Groups handled here return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean result = true;

        int itemId = item.getItemId();
        // getAdapterPosition returns NO_POSITION when the holder is not bound to a position.
        // Such menu items are handed to the superclass instead of indexing the photo arrays.
        if (itemId == RecyclerView.NO_POSITION) {
            result = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Request code 2 matches the only case handled in
                        // onRequestPermissionsResult.
                        permissionRequestCode = 2;

                        // Store item ID for later use in the callback
                        pendingItemId = itemId;

                        // Verify permission
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // True when the user denied the permission before without choosing
                            // "never ask again". Only the OK button of the dialog starts the
                            // request; Cancel leaves the action dropped.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Display UI to explain to the user request permission
                                String permissionRequestMessage = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int button) {
                                        if (button == DialogInterface.BUTTON_POSITIVE) {
                                            // User clicks OK button
                                            ActivityCompat.requestPermissions(Gallery83737.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(permissionRequestMessage)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                // Request permission. It's possible this can be auto answered if device policy
                                // sets the permission in a given state or the user denied the permission
                                // previously and checked "Never ask again".
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // Permission is already granted, so the wallpaper is set at once with
                            // the stored position.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                // ThumbnailHolder never adds group 2, so such an item is consumed without action
                // and returns true.
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        Intent toShare = null;
                        if (canShare) {
                            toShare = new Intent(Intent.ACTION_SEND);
                            toShare.setType("image/jpeg");
                            String filePathInAssets = getAssetPath(itemId);
                            if (filePathInAssets != "") {
                                // The asset path is appended to the app's FileAssetProvider
                                // authority, so the receiving app reads the image through that
                                // provider. Sharing needs no storage copy or permission.
                                String shareImagePath = "content://com.elnorix.Beautiful.Flowers.HD.Wallpaper.provider.FileAssetProvider/" + filePathInAssets;
                                Uri shareImage = Uri.parse(shareImagePath);
                                toShare.putExtra(Intent.EXTRA_STREAM, shareImage);
                                // createChooser wraps the send intent so the user picks the target
                                // app each time.
                                toShare = Intent.createChooser(toShare, getString(R.string.share_using));
                            } else {
                                toShare = null;
                            }
                        }

                        if (toShare != null) {
                            startActivity(toShare);
                        }
                    }

                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the view setup, and unregistered in onDestroy, so wallpaper changes
        // made while the activity exists reach the receiver.
        registerReceiver(wallpaperChangeReceiver, filter);

        if (themeIndex == -1) {
            themeIndex = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery83737_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display screen = windowManager.getDefaultDisplay();
            // Example on a 1920x1080 screen: min(640, 360) gives 360, and 1920/360 is 5 columns.
            // Since 5 < 5.33, columns become 6, and the final thumbSize is 1920/6 = 320.
            thumbSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
            columnCount = screen.getWidth() / thumbSize;
            // Rounds the column count up when the width is not an exact multiple, so the
            // thumbnails shrink to fill the width instead of leaving a gap.
            if (columnCount < ((double)screen.getWidth() / (double)thumbSize)) {
                columnCount++;
            }
            // The final side divides the width evenly among the columns; integer division can
            // leave a few pixels unused.
            thumbSize = screen.getWidth() / columnCount;

            // Declares that item changes never change the RecyclerView's own size, which lets it
            // skip relayout of itself.
            recyclerView.setHasFixedSize(true);

            switch (viewMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Create an adapter for the RecyclerView
            photoAdapter = new PhotoAdapter(this, thumbSize, this);

            if (viewMode == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Loads the ad banner into contentAdLayout. onDelayedAdLoad repeats this after the base
        // class's handling.
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. After this no success toast can appear for this
        // activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only code 2 is handled here, and it resumes with the pendingItemId stored before the
     * request. An empty grantResults, as from a cancelled request, counts as a denial, and a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Supplies the layout holding the recycler and contentAdLayout views that onCreate looks up.
     * If the recycler is missing, onCreate skips the grid setup.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail for each entry of Gallery83737_photo_index_files, loading bitmaps
     * through ImageCache. It is a static class, so it keeps the activity only through the listener
     * it is given.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private int thumbSize;
        private PhotoClickListener listener;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        int photoIndexArrayId = R.array.Gallery83737_photo_index_files;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(this.photoIndexArrayId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // The item count is the length of the index array, and every position the grid reports
            // comes from this range.
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // The view's tag records the path being loaded. When the cache returns a drawable
                // at once, it is shown and the tag is cleared because nothing is pending.
                // Otherwise the ImageLoadCallback built for this view and path handles the later
                // result.
                final String photoFilePath = "Gallery83737/gallery_0/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, photoFilePath);
                thumbnailHolder.thumbnail.setTag(photoFilePath);
                BitmapDrawable image = imageCache.getBitmap(photoFilePath, callback);
                if (image != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(image);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each entry is inflated from index_grid_entry without attaching it; the holder then
            // sizes its thumbnail.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                                          .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(itemView, this.thumbSize, this.listener);
        }

        /**
         * Sizes the thumbnail to a thumbSize square, forwards taps to the listener with the
         * adapter position, and builds the long-press menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);

                this.listener = listener;

                itemView.setOnClickListener(this);
                // The context menu listener is registered only when at least one action is
                // enabled, so with both flags false no menu is created.
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    int adapterPosition = this.getAdapterPosition();
                    listener.onPhotoSelected(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which onContextItemSelected reads back
                // as the photo index. Group 1 marks the wallpaper item and group 3 the share item.
                int adapterPosition = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, adapterPosition, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, adapterPosition, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }

    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending field. The success
     * toast appears only for the first wallpaper-changed broadcast after a direct set; broadcasts
     * with the flag false are ignored.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
