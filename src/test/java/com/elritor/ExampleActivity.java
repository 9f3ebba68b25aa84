/*
 * A test host activity that records what the picker and the saver report, storing it in fields the
 * tests read back. Picked files accumulate in picked, the created document lands in created, and
 * every cancellation increments cancelled.
 */
package com.elritor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The host's part: a picker with a callback, and a FileSaver that gets the activity's results. */
public class ExampleActivity extends Activity {
  final List<File> picked = new ArrayList<>();
  Uri created;
  int cancelled;

  /**
   * Built in a field initializer, so the saver exists before onCreate runs.
   */
  final FileSaver saver = new FileSaver(this).setCallback(new FileSaver.FileSaverCallback() {
    @Override public void onFileCreated(Uri fileUri) { created = fileUri; }
    @Override public void onSaveCancelled() { cancelled++; }
  });

  /** Setters go between this and show(). The list handed over is live, so it is copied. */
  FilePickerDialog picker() {
    return new FilePickerDialog(this).setCallback(files -> picked.addAll(files));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result is forwarded; the saver itself decides which request codes it handles.
    saver.handleActivityResult(requestCode, resultCode, data);
  }
}
