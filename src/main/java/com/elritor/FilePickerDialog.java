/*
 * Builds and shows a dialog that browses the device's directories and returns chosen files through
 * a callback. Fluent setters fill in fields, and show() builds the header, list and buttons from
 * them before listing the starting directory. navigateTo refills the shared fileList and
 * selectedFiles lists that the adapter reads, and the click listeners call it to move between
 * directories or to collect files. In single mode one tap on a file ends the dialog, while in
 * multi mode taps toggle files until Select is pressed.
 */
package com.elritor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class FilePickerDialog {

  private final Activity activity;
  private AlertDialog dialog;
  private ListView listView;
  private TextView pathTextView;
  /**
   * Entries the list shows, rebuilt on each navigateTo; this one list object is cleared and
   * refilled in place rather than replaced.
   */
  private List<File> fileList = new ArrayList<>();
  private CustomFileAdapter fileListAdapter;
  /**
   * Directory being listed; navigateTo replaces it only with a non-null readable directory.
   */
  private File currentPath;
  private FilePickerCallback callback;
  private String title = "Select a File";
  private boolean multiSelectionEnabled = false;
  private List<String> excludedExtensions = new ArrayList<>();
  /**
   * Files picked in the current directory; emptied on every navigation, so a selection never spans
   * directories, and this same list is what the callback receives.
   */
  private List<File> selectedFiles = new ArrayList<>();
  private String backgroundColor = "#303030";
  private String titleColor = "#FFFFFF";
  private String pathTextColor = "#D0D0D0";
  private String fileListTextColor = "#B6B6B6";
  private String buttonColor = "#254898";
  /**
   * Icon overrides keyed by lowercase extension, with the keys "file" and "folder" used for the
   * defaults; values are either resource ids (Integer) or icon names (String).
   */
  private HashMap<String, Object> customIcons = new HashMap<>();


  /**
   * Starts in external storage when that directory exists, else at the filesystem root.
   */
  public FilePickerDialog(Activity activity) {
    this.activity = activity;
    if (Environment.getExternalStorageDirectory().exists()) {
      currentPath = Environment.getExternalStorageDirectory();
    } else {
      currentPath = new File("/");
    }
  }

  public FilePickerDialog setTitle(String title) {
    this.title = title;
    return this;
  }

  /**
   * Keeps the previous start directory when the path is null, missing or not a directory;
   * readability is only checked later, by navigateTo.
   */
  public FilePickerDialog setInitialPath(String initialPath) {
    if (initialPath != null) {
      File customInitialPath = new File(initialPath);
      if (customInitialPath.exists() && customInitialPath.isDirectory()) {
        currentPath = customInitialPath;
      }
    }
    return this;
  }

  public FilePickerDialog enableMultiSelection(boolean allow) {
    this.multiSelectionEnabled = allow;
    return this;
  }

  /**
   * Stores extensions lowercased to match getFileExtension, so excludeExtensions("PDF") hides both
   * report.pdf and REPORT.PDF; extensions are compared without the dot, so ".pdf" would match no
   * file.
   */
  public FilePickerDialog excludeExtensions(String... extensions) {

    for (String ext : extensions) {
      excludedExtensions.add(ext.toLowerCase(Locale.ROOT));
    }
    return this;
  }

  public FilePickerDialog setCallback(FilePickerCallback callback) {
    this.callback = callback;
    return this;
  }

  public FilePickerDialog setBackgroundColor(String color) {
    this.backgroundColor = color;
    return this;
  }

  public FilePickerDialog setTitleColor(String color) {
    this.titleColor = color;
    return this;
  }

  public FilePickerDialog setPathTextColor(String color) {
    this.pathTextColor = color;
    return this;
  }

  public FilePickerDialog setFileListTextColor(String color) {
    this.fileListTextColor = color;
    return this;
  }

  public FilePickerDialog setButtonColor(String color) {
    this.buttonColor = color;
    return this;
  }

  private boolean useIconBorders = false;

  public FilePickerDialog enableIconBorders(boolean useBorders) {
    this.useIconBorders = useBorders;
    return this;
  }

  public FilePickerDialog setIcon(String extension, int iconResourceId) {
    customIcons.put(extension.toLowerCase(Locale.ROOT), iconResourceId);
    return this; 
  }

  public FilePickerDialog setIcon(String extension, String iconName) {
    customIcons.put(extension.toLowerCase(Locale.ROOT), iconName);
    return this; 
  }

  public FilePickerDialog setDefaultFileIcon(int drawableResourceId) {
    customIcons.put("file", drawableResourceId);
    return this; 
  }

  public FilePickerDialog setDefaultFolderIcon(int drawableResourceId) {
    customIcons.put("folder", drawableResourceId);
    return this; 
  }

  /**
   * The views must exist before navigateTo runs, since it writes pathTextView and notifies
   * fileListAdapter, so the dialog is built and shown first and only then filled with the start
   * directory.
   */
  public void show() {
    LinearLayout dialogLayout = new LinearLayout(activity);
    dialogLayout.setOrientation(LinearLayout.VERTICAL);

    View headerView = createHeaderView();
    dialogLayout.addView(headerView);

    listView = new ListView(activity);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    listView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    fileListAdapter = new CustomFileAdapter(activity, fileList, selectedFiles, multiSelectionEnabled, customIcons, fileListTextColor, useIconBorders, R.drawable.file);
    listView.setAdapter(fileListAdapter);
    listView.setOnItemClickListener(new ItemClickListener());

    // Zero height with weight 1 lets the list take whatever height is left below the header.
    LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        0,
        1.0f
        );
    dialogLayout.addView(listView, listParams);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(dialogLayout);
    builder.setCancelable(true);

    // The Select button is added only in multi mode; in single mode a tap on a file finishes the
    // choice.
    if (multiSelectionEnabled) {
      builder.setPositiveButton("Select", new PositiveClickListener());
    }

    builder.setNegativeButton("Cancel", new NegativeClickListener());
    dialog = builder.create();
    dialog.setOnShowListener(new ShowListener());

    Window window = dialog.getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor(backgroundColor)));
    }

    dialog.show();
    navigateTo(currentPath);
  }

  private View createHeaderView() {
    LinearLayout headerLayout = new LinearLayout(activity);
    headerLayout.setOrientation(LinearLayout.VERTICAL);
    headerLayout.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));

    TextView titleView = new TextView(activity);
    titleView.setText(title);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    titleView.setTextColor(android.graphics.Color.parseColor(titleColor));
    headerLayout.addView(titleView);

    pathTextView = new TextView(activity);
    pathTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    pathTextView.setEllipsize(TextUtils.TruncateAt.START);
    pathTextView.setSingleLine(true);
    pathTextView.setPadding(0, dpToPx(8), 0, 0);
    pathTextView.setTextColor(android.graphics.Color.parseColor(pathTextColor));
    pathTextView.setOnLongClickListener(new PathLongClickListener());
    headerLayout.addView(pathTextView);

    return headerLayout;
  }

  /**
   * A null or unreadable target shows a toast and leaves the current listing, path and selection
   * untouched.
   */
  private void navigateTo(File directory) {
    if (directory == null || !directory.canRead()) {
      Toast.makeText(activity, "Cannot read this directory.", Toast.LENGTH_SHORT).show();
      return;
    }

    currentPath = directory;
    pathTextView.setText(currentPath.getAbsolutePath());

    File[] files = currentPath.listFiles();
    fileList.clear();
    selectedFiles.clear();

    // listFiles returns null on I/O errors or for non-directories, so this falls back to an empty
    // listing.
    if (files == null) {
      files = new File[0];
    }

    // Sorting happens before the parent entry is added, so ".." always stays at the top of the
    // list.
    Arrays.sort(files, new FileComparator());
    // At the filesystem root getParentFile is null, so no ".." entry is shown there.
    File parent = currentPath.getParentFile();
    if (parent != null) {
      fileList.add(new ParentDirectory(currentPath.getAbsolutePath(), parent));
    }

    for (File f : files) {
      // Hidden entries are skipped, and only files, never directories, are filtered by extension.
      if (f.isHidden()) continue;

      if (f.isFile()) {
        String extension = getFileExtension(f);
        if (!excludedExtensions.isEmpty() && excludedExtensions.contains(extension)) {
          continue;
        }
      }
      fileList.add(f);
    }

    // Redraws with the new contents and scrolls back to the first row.
    fileListAdapter.notifyDataSetChanged();
    listView.setSelection(0);
  }

  /**
   * Returns the lowercase text after the last dot, or "" when there is none: "Archive.TAR.GZ"
   * gives "gz", "README" gives "", ".bashrc" gives "bashrc", and the ".." entry gives "".
   */
  static String getFileExtension(File file) {
    String fileName = file.getName();
    if (fileName.equals("..")) return "";
    int dotIndex = fileName.lastIndexOf(".");
    return (dotIndex == -1) ? "" : fileName.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
  }

  /**
   * Converts density-independent pixels by truncation, e.g. 16 dp at density 2.625 gives 42 px.
   */
  private int dpToPx(int dp) {
    float density = activity.getResources().getDisplayMetrics().density;
    return (int) (dp * density);
  }

  public interface FilePickerCallback {
    void onFilesSelected(List<File> selectedFiles);
  }

  /**
   * Orders directories before files, then by name ignoring case, so [b.txt, Docs, a.txt] sorts to
   * [Docs, a.txt, b.txt].
   */
  class FileComparator implements Comparator<File> {
    public int compare(File f1, File f2) {
      if (f1.isDirectory() && !f2.isDirectory()) {
        return -1;
      } else if (!f1.isDirectory() && f2.isDirectory()) {
        return 1;
      }
      return f1.getName().compareToIgnoreCase(f2.getName());
    }
  }

  /**
   * Synthetic ".." row: it carries the current directory's path but reports its name as "..",
   * always counts as a directory and returns the stored parent, which the item click handler
   * follows.
   */
  class ParentDirectory extends File {
    private final File parentDirectory;

    ParentDirectory(String currentPath, File parent) {
      super(currentPath);
      this.parentDirectory = parent;
    }

    @Override 
    public String getName() { 
      return ".."; 
    }

    @Override public boolean isDirectory() { return true; }
    @Override public File getParentFile() { return parentDirectory; }
  }

  /**
   * Copies the current directory's absolute path; returning true consumes the long press so no
   * click follows it.
   */
  class PathLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {

      ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("FilePath", currentPath.getAbsolutePath());

      if (clipboard != null) {
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, "Path copied to clipboard", Toast.LENGTH_SHORT).show();
      }
      return true;
    }
  }

  /**
   * ".." is tested before isDirectory because the synthetic entry is also a directory but must
   * lead upward rather than back into the current path.
   */
  class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      File selectedItem = fileList.get(position);

      if (selectedItem.getName().equals("..")) {
        navigateTo(selectedItem.getParentFile());

      } else if (selectedItem.isDirectory()) {
        navigateTo(selectedItem);

      } else {

        // Multi mode toggles the file's membership and redraws so the adapter can show the change;
        // single mode replaces the selection, reports it and closes the dialog.
        if (multiSelectionEnabled) {
          if (selectedFiles.contains(selectedItem)) {
            selectedFiles.remove(selectedItem);
          } else {
            selectedFiles.add(selectedItem);
          }
          fileListAdapter.notifyDataSetChanged();
        } else {
          selectedFiles.clear();
          selectedFiles.add(selectedItem);
          if (callback != null) {
            callback.onFilesSelected(selectedFiles);
          }
          dialog.dismiss();
        }
      }
    }
  }

  /**
   * AlertDialog closes itself after a button click, so this only reports the selection; with
   * nothing selected it shows a toast instead, and without a callback it does nothing.
   */
  class PositiveClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (callback != null) {
        if (selectedFiles.isEmpty()) {
          Toast.makeText(activity, "No files selected.", Toast.LENGTH_SHORT).show();
        } else {
          callback.onFilesSelected(selectedFiles);
        }
      }
    }
  }

  class NegativeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  }

  /**
   * Button views exist only once the dialog is shown, so their colors are set here; the positive
   * button is touched only in multi mode because it is never added otherwise.
   */
  class ShowListener implements DialogInterface.OnShowListener {
    @Override
    public void onShow(DialogInterface dialogInterface) {
      // Set the custom color for "Cancel" button
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(android.graphics.Color.parseColor(buttonColor));

      // If multi-selection is enabled, set the color for "Select" button
      if (multiSelectionEnabled) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(android.graphics.Color.parseColor(buttonColor));
      }
    }
  }
}
