/*
 * Robolectric tests of FileSaver that go through ExampleActivity. They check the create-document
 * intent it starts, then feed results back through the activity. onActivityResult forwards each
 * result to the saver, and the activity's callback fields show whether a URI arrived or a
 * cancellation was counted.
 */
package com.elritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileSaverTest {
  private final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

  /**
   * Also checks the request code, because the saver acts on results only for that code.
   */
  private Intent createFile() {
    activity.saver.createFile("notes.txt", "text/plain");
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(FileSaver.REQUEST_CODE_CREATE_FILE, started.requestCode);
    return started.intent;
  }

  @Test
  public void createFileStartsCreateDocument() {
    Intent intent = createFile();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.getAction());
    assertTrue(intent.hasCategory(Intent.CATEGORY_OPENABLE));
    assertEquals("text/plain", intent.getType());
    assertEquals("notes.txt", intent.getStringExtra(Intent.EXTRA_TITLE));
  }

  @Test
  public void resultsReachTheCallback() {
    Intent intent = createFile();
    Uri uri = Uri.parse("content://docs/notes.txt");
    shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
    assertEquals(uri, activity.created);
    assertEquals(0, activity.cancelled);
    // A RESULT_OK without a data URI and a RESULT_OK with a null intent are each counted as
    // cancellations, just like RESULT_CANCELED, giving 3 in total.
    shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
    shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
    assertEquals(3, activity.cancelled);
  }

  @Test
  public void otherRequestCodesAreIgnored() {
    // Code 7 is not the saver's, so neither callback runs even though the result is RESULT_OK with
    // a URI.
    activity.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x")));
    assertNull(activity.created);
    assertEquals(0, activity.cancelled);
  }
}
