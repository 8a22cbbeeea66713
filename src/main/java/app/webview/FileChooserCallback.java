/*
 * Receives activity results for the WebView file picker and answers the page through the pending
 * ValueCallback held in FileChooserState. Mode 0 handles the picker result, taking a single data
 * URI, otherwise the clip-data URIs, otherwise the camera file if it holds bytes. Other modes
 * treat the result as a Boolean and reopen the chooser with it. After each picker result, the
 * callback and camera URI are cleared, so the next chooser starts fresh.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import chooser.FileChooserState;

import java.util.ArrayList;

public final class FileChooserCallback implements ActivityResultCallback {
    public final int mode;
    public final FileChooserState state;

    /**
     * mode sets the expected result type: 0 for an ActivityResult, any other value for a Boolean.
     */
    public FileChooserCallback(FileChooserState fileChooserState, int i) {
        this.mode = i;
        this.state = fileChooserState;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.mode) {
            default:
                // On this path the flag goes straight to openChooser, and no URIs are returned to
                // the page.
                boolean bool = ((Boolean) obj).booleanValue();
                this.state.openChooser(bool);
                break;
            case 0:
                ActivityResult result = (ActivityResult) obj;
                int i3 = result.getResultCode();
                Intent intent = result.getData();
                FileChooserState fileChooserState2 = this.state;
                Uri[] uriArr = null;
                // A cancelled or failed pick leaves uriArr null.
                if (i3 == Activity.RESULT_OK) {
                    // For a single pick, getData takes priority and clip data is not examined.
                    Uri data = intent != null ? intent.getData() : null;
                    if (data != null) {
                        uriArr = new Uri[]{data};
                    } else {
                        if (intent != null) {
                            ClipData clipData = intent.getClipData();
                            if (clipData != null) {
                                int itemCount = clipData.getItemCount();
                                ArrayList arrayList = new ArrayList<>();
                                // For a multi-select, items without a URI are skipped: three items
                                // with one null URI give a two-element array, and zero usable
                                // items leave uriArr null.
                                for (int index = 0; index < itemCount; index++) {
                                    Uri uri = clipData.getItemAt(index).getUri();
                                    if (uri != null) {
                                        arrayList.add(uri);
                                    }
                                }
                                if (!arrayList.isEmpty()) {
                                    uriArr = (Uri[]) arrayList.toArray(new Uri[0]);
                                }
                            }
                        }
                        if (uriArr == null) {
                            // Only reached when neither data nor clip data produced a URI.
                            Uri cameraUri = fileChooserState2.cameraUri;
                            if (cameraUri != null) {
                                // The camera file only counts once something was written into it.
                                boolean hasContent = false;
                                try (ParcelFileDescriptor openFileDescriptor = fileChooserState2.activity
                                        .getContentResolver().openFileDescriptor(cameraUri, "r")) {
                                    if (openFileDescriptor != null) {
                                        // getStatSize returns -1 when the size is unknown, which
                                        // is also treated as empty.
                                        hasContent = openFileDescriptor.getStatSize() > 0;
                                    }
                                } catch (Exception unused) {
                                    hasContent = false;
                                }
                                if (hasContent) {
                                    uriArr = new Uri[]{cameraUri};
                                }
                            }
                        }
                    }
                }
                // The page is answered on every path, with null for a cancelled or empty pick,
                // because the WebView waits for one onReceiveValue for each chooser request.
                ValueCallback<Uri[]> valueCallback = fileChooserState2.filePathCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(uriArr);
                }
                // Clearing both fields stops a stale callback from being answered twice and a
                // later camera file from being mistaken for this one.
                fileChooserState2.filePathCallback = null;
                fileChooserState2.cameraUri = null;
                break;
        }
    }
}
