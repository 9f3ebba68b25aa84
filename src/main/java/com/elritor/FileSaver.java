/*
 * Asks the system document picker to create a new file and reports the resulting URI, or a
 * cancellation, through a callback. createFile starts the picker; the hosting activity must pass
 * its onActivityResult arguments to handleActivityResult, which ignores any request code other
 * than REQUEST_CODE_CREATE_FILE.
 */
package com.elritor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class FileSaver {
    public static final int REQUEST_CODE_CREATE_FILE = 201;
    private final Activity activity;
    private FileSaverCallback callback;
    
    public interface FileSaverCallback {
        void onFileCreated(Uri fileUri);
        void onSaveCancelled();
    }
    
    public FileSaver(Activity activity) {
        this.activity = activity;
    }
    
    public FileSaver setCallback(FileSaverCallback callback) {
        this.callback = callback;
        return this;
    }
    
    public void createFile(String defaultFileName, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, defaultFileName);
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE_FILE);
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CREATE_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result that carries no URI is reported as a cancellation; with no
                // callback set, the result is dropped.
                if (data != null && data.getData() != null) {
                    Uri fileUri = data.getData();
                    if (callback != null) callback.onFileCreated(fileUri);
                } else {
                    if (callback != null) callback.onSaveCancelled();
                }
            } else {
                if (callback != null) callback.onSaveCancelled();
            }
        }
    }
}
