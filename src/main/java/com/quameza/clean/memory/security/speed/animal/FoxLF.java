/*
 * Lists files of at least 10 MiB that the media store knows under external storage, lets the user
 * pick some, and deletes them. onCreate binds the views and starts ScanTask, whose doInBackground
 * fills items and totalSize from a MediaStore query. Its onPostExecute then waits 1 to 2 seconds,
 * stops the scan-line animation and shows the list. FileListAdapter draws items and toggles each
 * row in selectedItems, keeping selectedSize and the delete button in step. A confirmed delete
 * runs DeleteTask, which removes the files, asks the media scanner to refresh each path, subtracts
 * the deleted bytes from totalSize and clears the selection. The activity fields items,
 * selectedItems, selectedSize and totalSize are shared and written by all of these.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.AsyncLoader;
import com.quameza.clean.memory.security.speed.device.DialogFactory;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import com.quameza.clean.memory.security.speed.traffic.dialog.BaseDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Screen that hosts the scan, list and delete flow; its inner classes read and write the
 * activity's fields directly instead of receiving copies.
 */
public class FoxLF extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Pixel distance the scan line travels; it is the end value of the translationY animation
     * built in ScanTask.onPreExecute.
     */
    private int searchLineHeight;
    private int marginHeight;
    private View progressLayout;
    private ImageView searchLine;
    /**
     * Created in ScanTask.onPreExecute and cancelled in the delayed runnable of onPostExecute, so
     * it is null until a scan has started.
     */
    ObjectAnimator animator;

    FileListAdapter adapter;

    ListView fileListView;
    /**
     * Scan results in descending size order; the adapter reads this list directly rather than
     * ArrayAdapter's own storage.
     */
    List<FileItem> items = new ArrayList<FileItem>();
    /**
     * Rows the user has ticked. FileItem does not override equals, so contains, remove and
     * removeAll match by object identity.
     */
    List<FileItem> selectedItems = new ArrayList<FileItem>();
    /**
     * Sum of the sizes in selectedItems; a value above zero is what turns the delete button on and
     * gives it a click handler.
     */
    long selectedSize = 0;

    View scanLayout;
    View headerLayout;
    View deleteButton;
    View emptyLayout;
    TextView sizeText;
    TextView numText;
    TextView selectedNumText;

    ImageView deleteButtonImage;

    BaseDialog deleteSelectDialog;
    BaseDialog deleteDialog;

    /**
     * Sum of the sizes of the listed files, shown in the header; DeleteTask lowers it by the bytes
     * it removed.
     */
    long totalSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.large_files));
        fileListView = (ListView) findViewById(R.id.file_manager_lv);

        deleteButton = findViewById(R.id.delete_btn);
        deleteButtonImage = (ImageView) findViewById(R.id.delete_btn_image);

        progressLayout = findViewById(R.id.init_apk_progress_layout);
        progressLayout.setVisibility(View.GONE);
        headerLayout = findViewById(R.id.header_layout);
        sizeText = (TextView) findViewById(R.id.large_files_size);
        numText = (TextView) findViewById(R.id.large_files_num);
        selectedNumText = (TextView) findViewById(R.id.selected_files_num);

        scanLayout = findViewById(R.id.scan_layout);
        searchLine = (ImageView) findViewById(R.id.ic_search_line);

        emptyLayout = findViewById(R.id.empty_layout);

        // Resolved once here because the scan animation needs a pixel value, not a resource id.
        searchLineHeight = getResources().getDimensionPixelSize(R.dimen.large_file_search_height);
        marginHeight = getResources().getDimensionPixelSize(R.dimen.margin_44);

        // A new scan starts on every onCreate, so a recreated activity scans again.
        new ScanTask().execute(new Void[0]);

        Intent intent = getIntent();
        // Counts a notification click only when target is "large_files" (any case) and a
        // from_notification extra is present; the value of from_notification is never read.
        if (intent != null && intent.getStringExtra("target") != null && intent.getStringExtra("target").equalsIgnoreCase("large_files") && intent.getStringExtra("from_notification") != null) {
            // user click large files notification
            NotificationHelper.updateNotification(this, 114, false);
            // Posts an analytics event on the default EventBus for the notification click.
            de.greenrobot.event.EventBus.getDefault().post(new com.fw.basemodules.event.TrackEvent("fb_mobile_search"));
            EventTracker.logEvent(this, "notification", "click_notice");
        }
    }

    /**
     * Queries the media store for large files, then swaps the scanning view for the result list.
     * onPreExecute must run before onPostExecute, because the runnable in onPostExecute cancels
     * the animator that onPreExecute creates.
     */
    final class ScanTask extends AsyncLoader {
        @Override
        protected Object doInBackground() {
            // 10485760 = 10 * 1024 * 1024 bytes, so only files of 10 MiB or more match. The LIKE
            // prefix, bound as an argument, keeps paths under the external storage root. DESC puts
            // the largest files first.
            String select = "(_size >= 10485760) AND (_data like ?)";
            // A null projection returns every column, so the column lookups below can find DATA,
            // DATE_MODIFIED, SIZE, DISPLAY_NAME and TITLE.
            Cursor c = getContentResolver().query(MediaStore.Files.getContentUri("external"), null, select, new String[]{Environment.getExternalStorageDirectory().getPath() + "%"}, "_size DESC");
            // Both results are reset before filling, so a repeated scan does not add to the
            // previous count or list.
            totalSize = 0;
            items.clear();
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                            String time = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                            long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                            // Media store rows whose file is gone from disk are skipped and are
                            // not added to totalSize.
                            if (new File(path).exists()) {
                                // The name falls back in order: last path segment, then
                                // DISPLAY_NAME, then TITLE. For example
                                // "/storage/emulated/0/Movies/a.mp4" gives "a.mp4". A path that
                                // ends in "/" gives an empty segment, so the fallbacks are used.
                                String name = getFileName(path);
                                if (TextUtils.isEmpty(name)) {
                                    name = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                                    if (TextUtils.isEmpty(name)) {
                                        name = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                                    }
                                }
                                // DATE_MODIFIED is stored in seconds; multiplying by 1000 gives
                                // the milliseconds FormatUtils.formatDate is passed, e.g.
                                // 1500000000 becomes 1500000000000.
                                items.add(new FileItem(name, size, path, FormatUtils.formatDate(Long.valueOf(time) * 1000)));
                                totalSize += size;
                            }
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                } finally {
                    // The cursor is closed in finally, whether the loop ends normally or by an
                    // exception.
                    c.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            Random random = new Random();
            // nextInt(1000) returns 0 to 999, so the delay is 1000 to 1999 ms, and the scan
            // animation stays on screen at least one second.
            int delay = 1000 + random.nextInt(1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the endlessly repeating scan-line animation started in onPreExecute.
                    animator.cancel();
                    // The adapter is created once and reused on later scans; notifyDataSetChanged
                    // makes it reread items.
                    if (adapter == null) {
                        adapter = new FileListAdapter(FoxLF.this);
                    }
                    adapter.notifyDataSetChanged();
                    fileListView.setAdapter(adapter);
                    LayoutInflater inflater = LayoutInflater.from(FoxLF.this);
                    View view = inflater.inflate(R.layout.large_file_list_footer, null, false);
                    fileListView.addFooterView(view);
                    // When the adapter reports zero items, ListView shows emptyLayout in place of
                    // the list.
                    fileListView.setEmptyView(emptyLayout);

                    // The selection is cleared because the new items are new FileItem objects, and
                    // old selections would no longer match any row by identity.
                    selectedItems.clear();
                    selectedSize = 0;
                    // splitSize returns a two-element array, and both parts are joined into a
                    // single header text.
                    String[] sizeCombo = FormatUtils.splitSize(totalSize);
                    sizeText.setText(sizeCombo[0] + sizeCombo[1]);
                    // The item count is highlighted inside the localized "large files" sentence at
                    // 1.125 times the text size, in the accent color.
                    FormatUtils.setHighlightedText(FoxLF.this, numText, 1.125f, String.valueOf(items.size()), getString(R.string.large_files_num, String.valueOf(items.size())), R.color.theme_color_accent);

                    deleteButtonImage.setVisibility(View.VISIBLE);
                    if (selectedSize > 0) {
                        selectedNumText.setText(String.valueOf(selectedItems.size()));
                        deleteButton.setBackgroundResource(R.drawable.large_file_delete_bg);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String msg = getString(R.string.delete_select_files_msg);
                                View.OnClickListener cancel = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteSelectDialog.dismiss();
                                    }
                                };
                                View.OnClickListener delete = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new DeleteTask(selectedItems).execute(new Void[0]);
                                        deleteSelectDialog.dismiss();
                                    }
                                };
                                deleteSelectDialog = DialogFactory.createDialog(FoxLF.this, getString(R.string.delete_select_files_title), msg, R.string.update_cancel, cancel, R.string.delete, delete);
                                de.greenrobot.event.EventBus.getDefault().post(new com.fw.basemodules.event.TrackEvent("fb_mobile_initiated_checkout"));
                            }
                        });
                    } else {
                        selectedNumText.setText("0");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            deleteButton.setBackground(getResources().getDrawable(R.drawable.large_file_delete_disable));
                        } else {
                            deleteButton.setBackgroundResource(R.drawable.large_file_delete_disable);
                        }
                        deleteButton.setOnClickListener(null);
                    }

                    // Swaps the scanning view for the result header, list and delete button.
                    scanLayout.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }, delay);
        }

        @Override
        protected void onPreExecute() {
            // Hides the result views and disables the delete button so nothing can be deleted
            // while the list is being rebuilt.
            headerLayout.setVisibility(View.GONE);
            deleteButtonImage.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                deleteButton.setBackground(getResources().getDrawable(R.drawable.large_file_delete_disable));
            } else {
                deleteButton.setBackgroundResource(R.drawable.large_file_delete_disable);
            }
            deleteButton.setOnClickListener(null);
            deleteButton.setVisibility(View.GONE);
            fileListView.setVisibility(View.GONE);
            scanLayout.setVisibility(View.VISIBLE);
            // The line moves from 0 to searchLineHeight in 1000 ms, then reverses, repeating
            // Integer.MAX_VALUE times until onPostExecute cancels it.
            animator = ObjectAnimator.ofFloat(searchLine, "translationY", new float[]{0.0f, searchLineHeight});
            animator.setDuration(1000L);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(Integer.MAX_VALUE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }

    /**
     * Deletes the given FileItem list in doInBackground, then updates items, totals and the
     * selection.
     */
    final class DeleteTask extends AsyncLoader {
        private List<FileItem> files;

        public DeleteTask(List<FileItem> files) {
            // Keeps the caller's list itself, not a copy. When the caller passes selectedItems,
            // files and selectedItems are the same list, which is why onPostExecute calls
            // removeAll before it clears the selection.
            this.files = files;
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Adds up the scanned size of each file it processed, whatever deleteRecursive returns. If
         * an exception interrupts the loop, the bytes counted so far are still returned.
         */
        private long deleteFiles() {
            long delsize = 0;
            try {
                for (FileItem file : files) {
                    deleteRecursive(FoxLF.this, file.path);
                    // Refreshes the media store for the path so the deleted file drops out of a
                    // later scan.
                    scanMediaFile(file.path, FoxLF.this);
                    delsize += file.size;
                    String path = file.path;
                    if (path != null && path.length() > 0) {
                        int dotIndex = path.lastIndexOf('.');
                        if (dotIndex >= 0 && dotIndex < path.length() - 1) {
                            path.substring(dotIndex + 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return delsize;
        }

        @Override
        protected Object doInBackground() {
            return deleteFiles();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast matches doInBackground, which returns the long from deleteFiles boxed as a
            // Long.
            long totalDelete = (long) o;
            totalSize -= totalDelete;
            // Must run before selectedItems.clear(). If files is selectedItems, clearing first
            // would empty files and removeAll would remove nothing.
            items.removeAll(files);
            // Rebinding calls getCount, which switches to emptyLayout if the last file was
            // removed.
            adapter.notifyDataSetChanged();

            progressLayout.setVisibility(View.GONE);
            // Reports the bytes counted by deleteFiles, formatted as a size.
            Toast.makeText(FoxLF.this, getString(R.string.deleted_toast, FormatUtils.formatSize(totalDelete)), Toast.LENGTH_SHORT).show();

            // Every delete resets the whole selection, including a single-file delete started from
            // the long-press dialog.
            selectedItems.clear();
            selectedSize = 0;
            String[] sizeCombo = FormatUtils.splitSize(totalSize);
            sizeText.setText(sizeCombo[0] + sizeCombo[1]);
            FormatUtils.setHighlightedText(FoxLF.this, numText, 1.125f, String.valueOf(items.size()), getString(R.string.large_files_num, String.valueOf(items.size())), R.color.theme_color_accent);

            deleteButtonImage.setVisibility(View.VISIBLE);
            if (selectedSize > 0) {
                selectedNumText.setText(String.valueOf(selectedItems.size()));
                deleteButton.setBackgroundResource(R.drawable.large_file_delete_bg);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String msg = getString(R.string.delete_select_files_msg);
                        View.OnClickListener cancel = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteSelectDialog.dismiss();
                            }
                        };
                        View.OnClickListener delete = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new DeleteTask(selectedItems).execute(new Void[0]);
                                deleteSelectDialog.dismiss();
                            }
                        };
                        deleteSelectDialog = DialogFactory.createDialog(FoxLF.this, getString(R.string.delete_select_files_title), msg, R.string.update_cancel, cancel, R.string.delete, delete);
                        de.greenrobot.event.EventBus.getDefault().post(new com.fw.basemodules.event.TrackEvent("fb_mobile_initiated_checkout"));
                    }
                });
            } else {
                selectedNumText.setText("0");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    deleteButton.setBackground(getResources().getDrawable(R.drawable.large_file_delete_disable));
                } else {
                    deleteButton.setBackgroundResource(R.drawable.large_file_delete_disable);
                }
                deleteButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Caches a row's child views on the row via setTag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        TextView nameText;
        TextView sizeText;
        TextView timeText;
        CheckBox checkBox;
        LinearLayout optionLayout;
        ImageView iconImage;
        View divider;
    }

    /**
     * ArrayAdapter is given only the row layout; the row count and contents come from the outer
     * items list through the overrides below.
     */
    public final class FileListAdapter extends ArrayAdapter {
        public FileListAdapter(Context context) {
            super(context, R.layout.large_files_list_item);
        }

        @Override
        public int getCount() {
            // Each count query also sets visibility: with zero items the header, list and delete
            // button are hidden and emptyLayout is shown, otherwise the reverse.
            int count = items.size();
            if (count == 0) {
                headerLayout.setVisibility(View.GONE);
                fileListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
                fileListView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
            }
            return count;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FileItem item = items.get(position);
            ViewHolder holder;
            // A row view is inflated only when ListView has none to recycle; a recycled row brings
            // its ViewHolder through its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(FoxLF.this);
                convertView = inflater.inflate(R.layout.large_files_list_item, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.size);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.optionLayout = (LinearLayout) convertView.findViewById(R.id.app_option_layout);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (item != null) {
                holder.nameText.setText(item.name);
                holder.timeText.setText(item.date);

                //set file type icon
                if (holder.iconImage.getTag() == null || !holder.iconImage.getTag().equals(item.path)) {
                    String pathSuffix = "";
                    try {
                        // The suffix keeps its dot, e.g. "/x/clip.MP4" gives ".MP4", which matches
                        // ".mp4" because equalsIgnoreCase is used. With no dot, lastIndexOf
                        // returns -1, substring throws and the suffix becomes "". A dot only in a
                        // folder name, as in "/a.b/file", gives ".b/file", which falls through to
                        // the generic icon.
                        int indexSuffixString = item.path.lastIndexOf(".");
                        pathSuffix = item.path.substring(indexSuffixString, item.path.length());
                    } catch (IndexOutOfBoundsException e) {
                        pathSuffix = "";
                    }
                    if (pathSuffix.equalsIgnoreCase(".mp3") || pathSuffix.equalsIgnoreCase(".m4a") || pathSuffix.equalsIgnoreCase(".aac")
                            || pathSuffix.equalsIgnoreCase(".wav") || pathSuffix.equalsIgnoreCase(".flac")) {
                        holder.iconImage.setImageResource(R.drawable.icon_music);
                    } else if (pathSuffix.equalsIgnoreCase(".jpeg") || pathSuffix.equalsIgnoreCase(".jpg") || pathSuffix.equalsIgnoreCase(".png")
                            || pathSuffix.equalsIgnoreCase(".gif") || pathSuffix.equalsIgnoreCase(".tiff")) {
                        holder.iconImage.setImageResource(R.drawable.icon_image);
                    } else if (pathSuffix.equalsIgnoreCase(".m4v") || pathSuffix.equalsIgnoreCase(".3gp") || pathSuffix.equalsIgnoreCase(".wmv")
                            || pathSuffix.equalsIgnoreCase(".mp4") || pathSuffix.equalsIgnoreCase(".ogg") || pathSuffix.equalsIgnoreCase(".rmvb")) {
                        holder.iconImage.setImageResource(R.drawable.icon_video);
                    } else if (pathSuffix.equalsIgnoreCase(".apk")) {
                        holder.iconImage.setImageResource(R.drawable.icon_app_large_file);
                    } else if (pathSuffix.equalsIgnoreCase(".zip") || pathSuffix.equalsIgnoreCase(".rar") || pathSuffix.equalsIgnoreCase(".tar") || pathSuffix.equalsIgnoreCase(".gz")) {
                        holder.iconImage.setImageResource(R.drawable.icon_zip);
                    } else if (pathSuffix.equalsIgnoreCase(".txt")) {
                        holder.iconImage.setImageResource(R.drawable.icon_txt);
                    } else if (pathSuffix.equalsIgnoreCase(".pdf")) {
                        holder.iconImage.setImageResource(R.drawable.icon_pdf);
                    } else if (pathSuffix.equalsIgnoreCase(".doc") || pathSuffix.equalsIgnoreCase(".dot")) {
                        holder.iconImage.setImageResource(R.drawable.icon_doc);
                    } else if (pathSuffix.equalsIgnoreCase(".xls") || pathSuffix.equalsIgnoreCase(".xlt") || pathSuffix.equalsIgnoreCase(".xla")) {
                        holder.iconImage.setImageResource(R.drawable.icon_xls);
                    } else if (pathSuffix.equalsIgnoreCase(".xml") || pathSuffix.equalsIgnoreCase(".html") || pathSuffix.equalsIgnoreCase(".epub") || pathSuffix.equalsIgnoreCase(".umd")) {
                        holder.iconImage.setImageResource(R.drawable.icon_doc_default);
                    } else if (pathSuffix.equalsIgnoreCase(".ppt") || pathSuffix.equalsIgnoreCase(".pot") || pathSuffix.equalsIgnoreCase(".ppa") || pathSuffix.equalsIgnoreCase(".pps")) {
                        holder.iconImage.setImageResource(R.drawable.icon_ppt);
                    } else {
                        holder.iconImage.setImageResource(R.drawable.icon_other_type);
                    }

                    // Records which path this icon now shows, for the check above.
                    holder.iconImage.setTag(item.path);
                }
                holder.sizeText.setText(FormatUtils.formatSize(item.size));

                holder.checkBox.setVisibility(View.VISIBLE);

                // The checked state comes from selectedItems on each bind, because a recycled row
                // may still hold the previous item's state.
                holder.checkBox.setChecked(selectedItems.contains(item));
                // Each tap adds or removes the item and adjusts selectedSize by its size, e.g.
                // ticking files of 12 MiB and 20 MiB gives 32 MiB, and unticking the first leaves
                // 20 MiB.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                            selectedSize -= item.size;
                        } else {
                            selectedItems.add(item);
                            selectedSize += item.size;
                        }
                        deleteButtonImage.setVisibility(View.VISIBLE);
                        // A positive total turns on the delete button, shows the selected count
                        // and sets a click handler that opens the confirmation dialog. A zero
                        // total shows "0", sets the disabled background and removes the handler.
                        if (selectedSize > 0) {
                            selectedNumText.setText(String.valueOf(selectedItems.size()));
                            deleteButton.setBackgroundResource(R.drawable.large_file_delete_bg);
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String msg = getString(R.string.delete_select_files_msg);
                                    View.OnClickListener cancel = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            deleteSelectDialog.dismiss();
                                        }
                                    };
                                    View.OnClickListener delete = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // selectedItems itself is passed, so the task deletes
                                            // whatever is selected when the user confirms.
                                            new DeleteTask(selectedItems).execute(new Void[0]);
                                            deleteSelectDialog.dismiss();
                                        }
                                    };
                                    deleteSelectDialog = DialogFactory.createDialog(FoxLF.this, getString(R.string.delete_select_files_title), msg, R.string.update_cancel, cancel, R.string.delete, delete);
                                    de.greenrobot.event.EventBus.getDefault().post(new com.fw.basemodules.event.TrackEvent("fb_mobile_initiated_checkout"));
                                }
                            });
                        } else {
                            selectedNumText.setText("0");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                deleteButton.setBackground(getResources().getDrawable(R.drawable.large_file_delete_disable));
                            } else {
                                deleteButton.setBackgroundResource(R.drawable.large_file_delete_disable);
                            }
                            deleteButton.setOnClickListener(null);
                        }
                        // Rebinds the rows so checkboxes and the count agree with selectedItems.
                        notifyDataSetChanged();
                    }
                });

                // The first row has no divider above it; every other row shows one.
                holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                // Tapping anywhere on the row toggles it exactly as the checkbox does.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                            selectedSize -= item.size;
                        } else {
                            selectedItems.add(item);
                            selectedSize += item.size;
                        }
                        deleteButtonImage.setVisibility(View.VISIBLE);
                        if (selectedSize > 0) {
                            selectedNumText.setText(String.valueOf(selectedItems.size()));
                            deleteButton.setBackgroundResource(R.drawable.large_file_delete_bg);
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String msg = getString(R.string.delete_select_files_msg);
                                    View.OnClickListener cancel = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            deleteSelectDialog.dismiss();
                                        }
                                    };
                                    View.OnClickListener delete = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new DeleteTask(selectedItems).execute(new Void[0]);
                                            deleteSelectDialog.dismiss();
                                        }
                                    };
                                    deleteSelectDialog = DialogFactory.createDialog(FoxLF.this, getString(R.string.delete_select_files_title), msg, R.string.update_cancel, cancel, R.string.delete, delete);
                                    de.greenrobot.event.EventBus.getDefault().post(new com.fw.basemodules.event.TrackEvent("fb_mobile_initiated_checkout"));
                                }
                            });
                        } else {
                            selectedNumText.setText("0");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                deleteButton.setBackground(getResources().getDrawable(R.drawable.large_file_delete_disable));
                            } else {
                                deleteButton.setBackgroundResource(R.drawable.large_file_delete_disable);
                            }
                            deleteButton.setOnClickListener(null);
                        }
                        notifyDataSetChanged();
                    }
                });
                // A long press shows the file's size and parent folder, with a Delete choice that
                // leads to a second confirmation for this file alone.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The folder is the text before the last slash, e.g. "/sdcard/a.zip" gives
                        // index 7 and "/sdcard". A file directly under "/" gives index 0, so the
                        // default "/" is kept.
                        int localPos = item.path.lastIndexOf('/');
                        String path = "/";
                        if (localPos > 0) {
                            path = item.path.substring(0, localPos);
                        }
                        String message = FormatUtils.formatSize(item.size) + "\n" + getString(R.string.path) + path;
                        View.OnClickListener cancel = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                            }
                        };
                        View.OnClickListener delete = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                                // A one-element list, so only this file is deleted and the current
                                // selection is not passed to the task.
                                final List<FileItem> list = new ArrayList<FileItem>();
                                list.add(item);
                                String msg = getString(R.string.delete_select_files_msg);
                                View.OnClickListener cancel = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteSelectDialog.dismiss();
                                    }
                                };
                                View.OnClickListener delete = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new DeleteTask(list).execute(new Void[0]);
                                        deleteSelectDialog.dismiss();
                                    }
                                };
                                deleteSelectDialog = DialogFactory.createDialog(FoxLF.this, getString(R.string.delete_select_files_title), msg, R.string.update_cancel, cancel, R.string.delete, delete);
                            }
                        };
                        deleteDialog = DialogFactory.createDialog(FoxLF.this, item.name, message, R.string.update_cancel, cancel, R.string.delete, delete);
                        // Returning true consumes the long press, so the row's click handler does
                        // not also toggle the selection.
                        return true;
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * One scanned file: display name, byte size, formatted modification date and absolute path.
     */
    static final class FileItem {
        String name;
        long size;
        String date;
        String path;

        public FileItem(String name, long size, String path, String date) {
            this.name = name;
            this.size = size;
            this.path = path;
            this.date = date;
        }
    }

    /**
     * Returns the text after the last "/", e.g. "/a/b.txt" gives "b.txt"; a null path gives null.
     */
    public static String getFileName(String pathandname) {
        if (pathandname == null) {
            return null;
        } else {
            int start = 0;
            if (pathandname.contains("/")) {
                start = pathandname.lastIndexOf("/");
            }
            if (start >= 0) {
                return pathandname.substring(start + 1);
            } else {
                return "";
            }
        }
    }

    /**
     * On KitKat and later, the path is handed to MediaScannerConnection with an empty completion
     * listener. Earlier versions send ACTION_MEDIA_MOUNTED with the file URI.
     */
    public static void scanMediaFile(String filename, Context mContext) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(mContext, new String[]{filename}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, Uri uri) {

                            }
                        });
            } else {
                File file = new File(filename);
                Uri uri = Uri.fromFile(file);
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 on success and -1 when the path is missing, is an unreadable directory, or when
     * the file or top directory cannot be deleted.
     */
    public static int deleteRecursive(Context context, String path) {
        File fileOrDirectory = new File(path);
        int code = 0;
        if (fileOrDirectory.exists() && fileOrDirectory.isFile()) {
            if (!fileOrDirectory.delete()) {
                code = -1;
            }
        } else if (fileOrDirectory.exists() && fileOrDirectory.isDirectory() && fileOrDirectory.canRead()) {
            String[] files = fileOrDirectory.list();
            // An empty directory is deleted at once. A null listing skips the child loop and goes
            // straight to deleting the directory itself.
            if (files != null && files.length == 0) {
                if (!fileOrDirectory.delete()) {
                    code = -1;
                }
            } else {
                if (files != null && files.length > 0) {
                    // Subdirectories are deleted recursively and plain files directly; the
                    // children's results do not change the returned code.
                    for (int i = 0; i < files.length; i++) {
                        File childFile = new File(fileOrDirectory.getAbsolutePath() + "/" + files[i]);
                        if (childFile.isDirectory()) {
                            deleteRecursive(context, childFile.getAbsolutePath());
                        } else if (childFile.isFile()) {
                            childFile.delete();
                        }
                    }
                }
                // Only the directory itself decides the result: -1 if it still exists and delete
                // fails.
                if (fileOrDirectory.exists() && !fileOrDirectory.delete()) {
                    code = -1;
                }
            }
        } else {
            code = -1;
        }

        return code;
    }
}
