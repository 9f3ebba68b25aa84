/*
 * Shows each File of the shared list as one row, a 28dp icon followed by the file name. A row is
 * built only when no recycled view is offered; each call then refills the icon, the name and the
 * selection background for its position. The count and items are read from the list at call time,
 * so the adapter only reflects the dialog's changes after the dialog calls notifyDataSetChanged().
 * Icons come from the customIcons map when it has a matching entry, else from built-in drawables.
 */
package com.elritor;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of FilePickerDialog: an icon and the name. It keeps the lists it is given, which the dialog
 * changes in place before calling notifyDataSetChanged().
 */
class CustomFileAdapter extends BaseAdapter {

  private final Context context;
  private final List<File> fileList;
  private final List<File> selectedFiles;
  private final boolean multiSelectionEnabled;
  /**
   * Keys are "folder", "file" or an extension as returned by FilePickerDialog.getFileExtension.
   * Values are Integer resource ids or String drawable names. Any other value type throws
   * ClassCastException when getIconResourceId casts it.
   */
  private final HashMap<String, Object> customIcons;
  /**
   * Parsed by Color.parseColor each time a new row is built, so a colour string it cannot parse
   * throws IllegalArgumentException when the first row is created.
   */
  private final String fileListTextColor;
  private final boolean useIconBorders;
  private final int defaultFileIcon;

  CustomFileAdapter(Context context, List<File> fileList, List<File> selectedFiles, boolean multiSelectionEnabled, HashMap<String, Object> customIcons, String fileListTextColor, boolean useIconBorders, int defaultFileIcon) {
    this.context = context;
    this.fileList = fileList;
    this.selectedFiles = selectedFiles;
    this.multiSelectionEnabled = multiSelectionEnabled;
    this.customIcons = customIcons;
    this.fileListTextColor = fileListTextColor;
    this.useIconBorders = useIconBorders;
    this.defaultFileIcon = defaultFileIcon;
  }

  @Override
  public int getCount() {
    return fileList.size();
  }

  @Override
  public Object getItem(int position) {
    return fileList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids are not stable once the dialog replaces the list's
    // contents.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Any recycled view is one this method built, so the cast holds and child 0 is always the
    // ImageView and child 1 the TextView.
    LinearLayout row = (LinearLayout) convertView;
    // Padding, border and text colour do not depend on the position, so they are set only here and
    // a reused row keeps them.
    if (row == null) {
      row = new LinearLayout(context);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      // For example, at density 2.0, 16dp becomes 32px and 8dp becomes 16px.
      row.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));

      ImageView iconView = new ImageView(context);
      if (useIconBorders) {
        GradientDrawable border = new GradientDrawable();
        border.setStroke(dpToPx(1), android.graphics.Color.parseColor(fileListTextColor));
        iconView.setBackground(border);
        iconView.setPadding(dpToPx(2), dpToPx(2), dpToPx(2), dpToPx(2));
      }
      row.addView(iconView, new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28)));

      TextView nameView = new TextView(context);
      nameView.setTextColor(android.graphics.Color.parseColor(fileListTextColor));
      nameView.setPadding(dpToPx(12), 0, 0, 0);
      row.addView(nameView);
    }

    // A recycled row still shows the previous file's icon, name and background, so all three are
    // overwritten on every call.
    File file = fileList.get(position);
    ((ImageView) row.getChildAt(0)).setImageResource(getIconResourceId(file));
    ((TextView) row.getChildAt(1)).setText(file.getName());
    // Selected rows get a dark blue background, which keeps the light list text readable.
    boolean selected = multiSelectionEnabled && selectedFiles.contains(file);
    // Unselected rows are reset to TRANSPARENT so a recycled highlighted row does not stay blue.
    // With multi-selection off, no row is ever highlighted.
    row.setBackgroundColor(selected ? android.graphics.Color.parseColor("#254898") : android.graphics.Color.TRANSPARENT);
    return row;
  }

  /**
   * Directories (".." too) take the "folder" icon; files the icon of their extension, else the
   * "file" icon, else the default. A String value names a drawable of the app.
   */
  private int getIconResourceId(File file) {
    Object icon;
    if (file.isDirectory()) {
      icon = customIcons.containsKey("folder") ? customIcons.get("folder") : R.drawable.folder;
    } else {
      icon = customIcons.get(FilePickerDialog.getFileExtension(file));
      if (icon == null) icon = customIcons.get("file");
      // For example, "b.txt" with no "txt" key and no "file" key falls through to defaultFileIcon.
      if (icon == null) icon = defaultFileIcon;
    }
    if (icon instanceof String) {
      // Looks the name up among this app's drawables; getIdentifier returns 0 when no drawable has
      // that name.
      return context.getResources().getIdentifier((String) icon, "drawable", context.getPackageName());
    }
    return (Integer) icon;
  }

  private int dpToPx(int dp) {
    // Truncates rather than rounds. At density 1.5, 28dp gives 42px, but at 0.75 the 1dp border
    // stroke becomes 0px.
    return (int) (dp * context.getResources().getDisplayMetrics().density);
  }
}
