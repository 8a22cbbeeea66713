/*
 * Holds one pending file request from the page and builds the picker for it. A caller must set
 * activity, acceptTypes and chooserLauncher before openChooser runs. openChooser sends a
 * get-content chooser through chooserLauncher and can add a camera capture. The capture writes
 * into a new MediaStore image whose uri stays in cameraUri for whoever handles the result.
 */
package chooser;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResultLauncher;

/** The page's pending file request and the launchers that answer it. */
public final class FileChooserState {
    public Activity activity;
    public String[] acceptTypes;
    public ActivityResultLauncher chooserLauncher;
    public ActivityResultLauncher permissionLauncher;
    public ValueCallback<Uri[]> filePathCallback;
    public Uri cameraUri;

    /** Opens a picker for the accept types, offering a camera capture too when withCamera. */
    public final void openChooser(boolean withCamera) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(acceptTypes.length == 1 ? acceptTypes[0] : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (acceptTypes.length > 1) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
        }
        Intent chooser = Intent.createChooser(pick, null);
        // The camera writes into a fresh MediaStore entry; the result reads it back from here.
        cameraUri = null;
        if (withCamera) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "upload_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        chooserLauncher.launch(chooser);
    }
}
