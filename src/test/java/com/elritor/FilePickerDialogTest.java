/*
 * Robolectric tests that drive FilePickerDialog through ExampleActivity against a small folder
 * tree. The helpers locate views by position in the shown dialog. Child 0 of the content view is a
 * header whose children are the title (0) and the path (1), and child 1 is the ListView. Rows are
 * rebuilt from the adapter without a recycled view, so each reflects the adapter's current state.
 * Taps and button presses idle the main looper, so work posted by the dialog finishes before the
 * assertions run.
 */
package com.elritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerDialogTest {
  /**
   * Gives each test a fresh root, which is deleted afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private ExampleActivity activity;
  private String root;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    root = folder.getRoot().getAbsolutePath();
    // The folders sub and Zeta, a hidden file, and mixed-case names and extensions together
    // exercise ordering, hiding, filtering and case handling.
    for (String name : new String[] {"sub/inner.txt", "Zeta/x", ".hidden", "b.txt", "A.png", "c.JPG", "d.tmp"}) {
      File file = new File(root, name);
      // Creates sub and Zeta; for top-level names the parent is the root, which already exists.
      file.getParentFile().mkdirs();
      file.createNewFile();
    }
  }

  private AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  private TextView header(int index) {
    return (TextView) ((ViewGroup) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).getChildAt(index);
  }

  private ListView list() {
    return (ListView) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1);
  }

  private ViewGroup row(int position) {
    // Passing null as convertView forces a new row, so its background and icon come only from the
    // current state.
    return (ViewGroup) list().getAdapter().getView(position, null, list());
  }

  private List<String> names() {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list().getCount(); i++) {
      names.add(((TextView) row(i).getChildAt(1)).getText().toString());
    }
    return names;
  }

  private void tap(String name) {
    // The position is found by the row's displayed name; a name not shown gives -1.
    list().performItemClick(null, names().indexOf(name), 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void press(int button) {
    dialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int icon(int position) {
    // Reports the resource id the row's icon drawable was loaded from, which lets tests compare it
    // with R.drawable values.
    return shadowOf(((ImageView) row(position).getChildAt(0)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void showListsFoldersThenFilesWithoutHiddenOnes() {
    activity.picker().setInitialPath(root).show();
    assertTrue(dialog().isShowing());
    assertEquals("Select a File", header(0).getText().toString());
    assertEquals(root, header(1).getText().toString());
    // ".." comes first, then folders, then files, each sorted ignoring case ("sub" before "Zeta",
    // "A.png" before "b.txt"); ".hidden" is left out.
    assertEquals(Arrays.asList("..", "sub", "Zeta", "A.png", "b.txt", "c.JPG", "d.tmp"), names());
  }

  @Test
  public void startsAtExternalStorageWhenInitialPathIsNotAFolder() {
    // None of a file path, a missing path or null names a folder, so the dialog starts at external
    // storage.
    activity.picker().setInitialPath(root + "/b.txt").setInitialPath(root + "/missing").setInitialPath(null).show();
    assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), header(1).getText().toString());
  }

  @Test
  public void excludedExtensionsHideFilesIgnoringCase() {
    activity.picker().setInitialPath(root).excludeExtensions("jpg", "TMP").show();
    // "jpg" removes c.JPG and "TMP" removes d.tmp, so matching ignores case in both directions.
    assertEquals(Arrays.asList("..", "sub", "Zeta", "A.png", "b.txt"), names());
  }

  @Test
  public void tappingFoldersBrowsesAndParentGoesBack() {
    activity.picker().setInitialPath(root).show();
    tap("sub");
    assertEquals(root + "/sub", header(1).getText().toString());
    assertEquals(Arrays.asList("..", "inner.txt"), names());
    tap("..");
    assertEquals(root, header(1).getText().toString());
    // The seven entries are "..", sub, Zeta and the four visible files.
    assertEquals(7, names().size());
  }

  @Test
  public void tappingAFileReturnsItAndCloses() {
    activity.picker().setInitialPath(root).show();
    tap("b.txt");
    assertEquals(Arrays.asList(new File(root, "b.txt")), activity.picked);
    assertFalse(dialog().isShowing());
  }

  @Test
  public void multiSelectionTogglesAndSelectReturnsTheSelection() {
    activity.picker().setInitialPath(root).enableMultiSelection(true).show();
    tap("b.txt");
    tap("A.png");
    tap("A.png");
    // Rows are 0 "..", 1 sub, 2 Zeta, 3 A.png, 4 b.txt. b.txt, tapped once, stays selected; A.png,
    // tapped twice, is toggled off and transparent.
    assertEquals(0xFF254898, ((ColorDrawable) row(4).getBackground()).getColor());
    assertEquals(0, ((ColorDrawable) row(3).getBackground()).getColor());
    // In multi-selection a file tap only toggles it; the callback waits for the positive button.
    assertTrue(activity.picked.isEmpty());
    press(AlertDialog.BUTTON_POSITIVE);
    assertEquals(Arrays.asList(new File(root, "b.txt")), activity.picked);
    assertFalse(dialog().isShowing());
  }

  @Test
  public void movingClearsTheSelectionAndSelectWithNothingWarns() {
    activity.picker().setInitialPath(root).enableMultiSelection(true).show();
    tap("b.txt");
    // Going into sub and back to the root drops the earlier selection of b.txt.
    tap("sub");
    tap("..");
    press(AlertDialog.BUTTON_POSITIVE);
    assertEquals("No files selected.", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.picked.isEmpty());
  }

  @Test
  public void cancelClosesWithoutCallback() {
    activity.picker().setInitialPath(root).show();
    press(AlertDialog.BUTTON_NEGATIVE);
    assertFalse(dialog().isShowing());
    assertTrue(activity.picked.isEmpty());
  }

  @Test
  public void longPressOnPathCopiesIt() {
    activity.picker().setInitialPath(root).show();
    header(1).performLongClick();
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(root, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    assertEquals("Path copied to clipboard", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void colorsAreApplied() {
    activity.picker().setInitialPath(root).enableMultiSelection(true).setBackgroundColor("#111111")
        .setTitleColor("#222222").setPathTextColor("#333333").setFileListTextColor("#444444").setButtonColor("#555555").show();
    // Lets colour changes posted by the dialog run before they are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0xFF111111, ((ColorDrawable) dialog().getWindow().getDecorView().getBackground()).getColor());
    assertEquals(0xFF222222, header(0).getCurrentTextColor());
    assertEquals(0xFF333333, header(1).getCurrentTextColor());
    assertEquals(0xFF444444, ((TextView) row(1).getChildAt(1)).getCurrentTextColor());
    assertEquals(0xFF555555, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
    assertEquals(0xFF555555, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
  }

  @Test
  public void defaultIconsTellFoldersFromFiles() {
    activity.picker().setInitialPath(root).show();
    assertEquals(R.drawable.folder, icon(0));
    assertEquals(R.drawable.folder, icon(1));
    assertEquals(R.drawable.file, icon(3));
    // Without enableIconBorders the icon view gets no background.
    assertNull(row(3).getChildAt(0).getBackground());
  }

  @Test
  public void customIconsByIdAndNameWithBorders() {
    activity.picker().setInitialPath(root).setDefaultFolderIcon(R.drawable.file).setDefaultFileIcon(R.drawable.folder)
        .setIcon("JPG", R.drawable.file).setIcon("png", "file").enableIconBorders(true).show();
    // The custom folder icon also applies to ".." (row 0) and sub (row 1). A.png (row 3) resolves
    // the name "file" through getIdentifier. b.txt (row 4) has no entry, so it takes the default
    // file icon. c.JPG (row 5) matches the "JPG" key.
    assertEquals(R.drawable.file, icon(0));
    assertEquals(R.drawable.file, icon(1));
    assertEquals(R.drawable.file, icon(3));
    assertEquals(R.drawable.folder, icon(4));
    assertEquals(R.drawable.file, icon(5));
    assertTrue(row(3).getChildAt(0).getBackground() instanceof GradientDrawable);
  }
}
