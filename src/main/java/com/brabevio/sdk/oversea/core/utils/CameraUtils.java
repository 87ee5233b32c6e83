/*
 * Gets an image for upload. openImagePicker shows a two-item chooser and starts either the camera
 * or the gallery for a result, and getImagePath later turns a returned Uri into a readable file
 * path. A camera shot goes to a file whose path is kept in the static photoPath, so the host's
 * onActivityResult must read it after the camera returns. Request codes are consecutive offsets
 * from the upload-image base code.
 */
package com.brabevio.sdk.oversea.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.callback.RequestCodeOffset;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraUtils {

    // openImagePicker(activity, RequestCodeOffset.UpLoadImg.toRequestCode()) starts the camera and album with these
    public static int takePhotoRequestCode = RequestCodeOffset.UpLoadImg.toRequestCode();
    /**
     * Matches openImagePicker's requestCode + 1 only when the picker was opened with the base
     * code.
     */
    public static int albumRequestCode = takePhotoRequestCode + 1;
    /**
     * Third code of the same block; for example, a base of 100 gives 100, 101 and 102.
     */
    public static int cropRequestCode = takePhotoRequestCode + 2;

    /**
     * Overwritten on every camera launch, so only the latest shot's path is known.
     */
    public static String photoPath;
    public static Uri cropImageUri;

    /**
     * Lets the player choose between camera (request code requestCode) and album (requestCode + 1).
     */
    public static void openImagePicker(final Activity activity, final int requestCode) {
        // Item order matters: index 0 starts the camera and any other index the gallery.
        String[] items = {ResourcesUtils.getString("turing_sdk_take_photo", activity),
                ResourcesUtils.getString("turing_sdk_album", activity)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takePhoto(activity, requestCode);
                } else {
                    // ACTION_PICK on external image media, with the type narrowed to images, so
                    // the result carries the chosen image's Uri.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, requestCode + 1);
                }
            }
        }).show();
    }

    private static void takePhoto(Activity activity, int requestCode) {
        // Uses the app-specific pictures directory; the timestamp in the name keeps successive
        // shots from overwriting each other.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".vivounion.fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write into the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A file path for the image at uri; a content the app cannot read by path is copied to the cache dir.
     */
    public static String getImagePath(Activity activity, Uri uri) {
        // Null in gives null out.
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks the provider for the DATA column, which may be missing or null; the code then falls
        // back to copying.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        // A path is used only if it is non-empty and this process can read it; otherwise the
        // content is copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        // Each fallback call creates a new file in the cache directory, which the caller then
        // owns.
        File copy = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read signals end of stream with -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return copy.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.d("getImagePath error: " + e);
            return null;
        }
    }
}
