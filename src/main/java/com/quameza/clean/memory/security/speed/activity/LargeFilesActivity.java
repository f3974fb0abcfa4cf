/*
 * Lists large files on external storage and lets the user delete them, one at a time or as a
 * multi-file selection. onCreate binds the views and starts a FileScanTask, and queryLargeFiles
 * gives the MediaStore query that finds files of at least 10 MB. The static helpers take the
 * activity as an argument and read or write its fields: largeFiles with totalSize, and
 * selectedFiles with selectedSize. updateHeader and updateDeleteButton turn those fields into the
 * header text and the delete button state. deleteFile removes a file or directory tree, and
 * scanMediaFile asks the system to rescan a path.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.util.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.util.AppLockHelper;
import com.quameza.clean.memory.security.speed.util.DialogHelper;
import com.quameza.clean.memory.security.speed.util.EventLogger;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import com.quameza.clean.memory.security.speed.view.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeFilesActivity extends BaseActivity {

    /**
     * Pixel distance the scan line travels, read from a dimension in onCreate before the scan task
     * starts.
     */
    int searchHeight;
    private int margin;
    com.e.a.r searchAnimator;
    ConfirmDialog singleDeleteDialog;
    ConfirmDialog multiDeleteDialog;
    FileAdapter fileAdapter;
    ListView fileListView;
    View headerLayout, emptyLayout, scanLayout, progressLayout, deleteButton;
    ImageView searchIcon;
    ImageView deleteButtonImage;
    TextView numText, sizeText, selectedNumText;
    /**
     * The current selection: selectedSize is the byte total that updateDeleteButton tests, while
     * the list size is the count it displays.
     */
    List selectedFiles = new ArrayList();
    long selectedSize = 0;
    /**
     * The scanned results: totalSize is their byte sum, which updateHeader formats next to the
     * list count.
     */
    List largeFiles = new ArrayList();
    long totalSize = 0;
    private Toolbar toolbar;

    // Picks the icon for a file from its extension.
    static void setFileIcon(ImageView view, String path) {
        // Stays empty when the path has no dot, so the final else branch then picks the generic
        // icon.
        String suffix = "";
        try {
            // With no dot, lastIndexOf gives -1 and substring throws a
            // StringIndexOutOfBoundsException, which is a subclass of the caught type. A dot in a
            // folder name also counts, so "/a.b/file" yields ".b/file", which matches no branch.
            suffix = path.substring(path.lastIndexOf("."), path.length());
        } catch (IndexOutOfBoundsException e) {
            // no extension
        }
        // Matching ignores case, so "song.MP3" gives ".MP3" and gets the music icon.
        if (suffix.equalsIgnoreCase(".mp3") || suffix.equalsIgnoreCase(".m4a") || suffix.equalsIgnoreCase(".aac")
                || suffix.equalsIgnoreCase(".wav") || suffix.equalsIgnoreCase(".flac")) {
            view.setImageResource(R.drawable.icon_music);
        } else if (suffix.equalsIgnoreCase(".jpeg") || suffix.equalsIgnoreCase(".jpg") || suffix.equalsIgnoreCase(".png")
                || suffix.equalsIgnoreCase(".gif") || suffix.equalsIgnoreCase(".tiff")) {
            view.setImageResource(R.drawable.icon_image);
        } else if (suffix.equalsIgnoreCase(".m4v") || suffix.equalsIgnoreCase(".3gp") || suffix.equalsIgnoreCase(".wmv")
                || suffix.equalsIgnoreCase(".mp4") || suffix.equalsIgnoreCase(".ogg") || suffix.equalsIgnoreCase(".rmvb")) {
            view.setImageResource(R.drawable.icon_video);
        } else if (suffix.equalsIgnoreCase(".apk")) {
            view.setImageResource(R.drawable.icon_app_large_file);
        } else if (suffix.equalsIgnoreCase(".zip") || suffix.equalsIgnoreCase(".rar")
                || suffix.equalsIgnoreCase(".tar") || suffix.equalsIgnoreCase(".gz")) {
            view.setImageResource(R.drawable.icon_zip);
        } else if (suffix.equalsIgnoreCase(".txt")) {
            view.setImageResource(R.drawable.icon_txt);
        } else if (suffix.equalsIgnoreCase(".pdf")) {
            view.setImageResource(R.drawable.icon_pdf);
        } else if (suffix.equalsIgnoreCase(".doc") || suffix.equalsIgnoreCase(".dot")) {
            view.setImageResource(R.drawable.icon_doc);
        } else if (suffix.equalsIgnoreCase(".xls") || suffix.equalsIgnoreCase(".xlt")
                || suffix.equalsIgnoreCase(".xla")) {
            view.setImageResource(R.drawable.icon_xls);
        } else if (suffix.equalsIgnoreCase(".xml") || suffix.equalsIgnoreCase(".html")
                || suffix.equalsIgnoreCase(".epub") || suffix.equalsIgnoreCase(".umd")) {
            view.setImageResource(R.drawable.icon_doc_default);
        } else if (suffix.equalsIgnoreCase(".ppt") || suffix.equalsIgnoreCase(".pot")
                || suffix.equalsIgnoreCase(".ppa") || suffix.equalsIgnoreCase(".pps")) {
            view.setImageResource(R.drawable.icon_ppt);
        } else {
            view.setImageResource(R.drawable.icon_other_type);
        }
    }

    // Shows size and folder of one file with a delete option.
    static void showFileDialog(LargeFilesActivity activity, Context context, LargeFileInfo file) {
        int lastSlash = file.path.lastIndexOf('/');
        // For "/sdcard/a.mp4", lastSlash is 7, which gives "/sdcard". A slash at index 0, as in
        // "/a.mp4", or no slash at all (-1) both give "/".
        String folder = lastSlash > 0 ? file.path.substring(0, lastSlash) : "/";
        String message = AppLockHelper.formatFileSize(file.size) + "\n" + context.getString(R.string.path) + folder;
        FileDialogCancelListener cancelListener = new FileDialogCancelListener(activity);
        FileDialogDeleteListener deleteListener = new FileDialogDeleteListener(activity, file, context);
        // The dialog is kept on the activity so the activity can reach it after this method
        // returns.
        activity.singleDeleteDialog = DialogHelper.showConfirmDialog(context, file.name, message,
                R.string.update_cancel, cancelListener, R.string.delete, deleteListener);
    }

    static void showDeleteSelectedDialog(LargeFilesActivity activity, Context context, List files) {
        String message = context.getString(R.string.delete_select_files_msg);
        MultiDeleteCancelListener cancelListener = new MultiDeleteCancelListener(activity);
        // The listener receives the list it is given, so the caller decides which files the
        // confirm action covers.
        MultiDeleteConfirmListener deleteListener = new MultiDeleteConfirmListener(activity, files);
        activity.multiDeleteDialog = DialogHelper.showConfirmDialog(context,
                context.getString(R.string.delete_select_files_title), message, R.string.update_cancel,
                cancelListener, R.string.delete, deleteListener);
    }

    // Endlessly repeated movement of the scan line.
    static void startSearchAnimation(LargeFilesActivity activity) {
        // Reads searchIcon and searchHeight, which are set in onCreate, so this must run after
        // onCreate.
        activity.searchAnimator = com.e.a.r.a(activity.searchIcon, "translationY",
                new float[]{0.0F, activity.searchHeight});
        activity.searchAnimator.b(1000L);
        activity.searchAnimator.i = 2;
        activity.searchAnimator.h = Integer.MAX_VALUE;
        activity.searchAnimator.a(new LinearInterpolator());
        activity.searchAnimator.a();
    }

    // Files of at least 10 MB on external storage, largest first.
    static Cursor queryLargeFiles(LargeFilesActivity activity) {
        // 10485760 is 10 × 1024 × 1024 bytes. The LIKE argument ends in "%", so it matches any
        // _data path that begins with the external storage root.
        String selection = "(_size >= 10485760) AND (_data like ?)";
        String[] selectionArgs = new String[] {
                Environment.getExternalStorageDirectory().getPath() + "%"
        };
        // Passing null as the projection returns all columns. The caller owns the cursor: it must
        // close it and handle null, which ContentResolver.query may return.
        return activity.getContentResolver()
                .query(MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, "_size DESC");
    }

    static long resetTotalSize(LargeFilesActivity activity) {
        // Zeroes the field and returns the new value, 0.
        activity.totalSize = 0;
        return 0;
    }

    static long resetSelectedSize(LargeFilesActivity activity) {
        activity.selectedSize = 0;
        return 0;
    }

    static void updateHeader(LargeFilesActivity activity) {
        // Joins the first two parts of the split size into one label. The count below appears both
        // inside the formatted string and as the part to highlight at 1.125 times the size.
        String[] size = AppLockHelper.splitFileSize(activity.totalSize);
        activity.sizeText.setText(size[0] + size[1]);
        AppLockHelper.setHighlightedText(activity, activity.numText, 1.125F,
                String.valueOf(activity.largeFiles.size()),
                activity.getString(R.string.large_files_num, String.valueOf(activity.largeFiles.size())),
                R.color.theme_color_accent);
    }

    // Enables the delete button only while something is selected.
    static void updateDeleteButton(LargeFilesActivity activity) {
        activity.deleteButtonImage.setVisibility(View.VISIBLE);
        // The choice depends on the byte total, not on the list size. Any selected size above 0
        // enables the button and shows how many files are chosen.
        if (activity.selectedSize > 0) {
            activity.selectedNumText.setText(String.valueOf(activity.selectedFiles.size()));
            activity.deleteButton.setBackgroundResource(R.drawable.large_file_delete_bg);
            activity.deleteButton.setOnClickListener(new DeleteButtonClickListener(activity));
        } else {
            activity.selectedNumText.setText("0");
            // View.setBackground exists only from API 16. Older devices get the same drawable
            // through setBackgroundResource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.deleteButton.setBackground(
                        activity.getResources().getDrawable(R.drawable.large_file_delete_disable));
            } else {
                activity.deleteButton.setBackgroundResource(R.drawable.large_file_delete_disable);
            }
            // Removing the listener makes taps on the disabled button do nothing.
            activity.deleteButton.setOnClickListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.large_files));
        fileListView = (ListView) findViewById(R.id.file_manager_lv);

        deleteButton = findViewById(R.id.delete_btn);
        deleteButtonImage = (ImageView) findViewById(R.id.delete_btn_image);

        progressLayout = findViewById(R.id.init_apk_progress_layout);
        // The progress layout starts hidden, whatever the layout file says.
        progressLayout.setVisibility(View.GONE);
        headerLayout = findViewById(R.id.header_layout);
        sizeText = (TextView) findViewById(R.id.large_files_size);
        numText = (TextView) findViewById(R.id.large_files_num);
        selectedNumText = (TextView) findViewById(R.id.selected_files_num);
        scanLayout = findViewById(R.id.scan_layout);
        searchIcon = (ImageView) findViewById(R.id.ic_search_line);
        emptyLayout = findViewById(R.id.empty_layout);

        searchHeight = getResources().getDimensionPixelSize(R.dimen.large_file_search_height);
        margin = getResources().getDimensionPixelSize(R.dimen.margin_44);
        // The scan starts only after all views and dimensions are bound, because the helpers above
        // dereference those fields.
        new FileScanTask(this).execute();

        Intent intent = getIntent();
        // Only an intent with target "large_files" is examined. The notification bookkeeping below
        // also needs a from_notification extra, whose value is logged as the event source.
        if(intent != null && intent.getStringExtra("target") != null 
            && intent.getStringExtra("target").equalsIgnoreCase("large_files")){
            String fromNotification = intent.getStringExtra("from_notification");
            if(fromNotification != null) {
                // Removes notification 114 once the user arrives through it.
                NotificationHelper.cancelNotification(LargeFilesActivity.this, 114, false);
                EventLogger.logEvent(LargeFilesActivity.this, "large_files_notice", fromNotification);
                AnalyticsTracker.trackEvent(this, "notification", "click_notice");
            }
        }

    }

    public static String getFileName(String path) {
        // A null path yields null rather than throwing.
        if (path == null) {
            return null;
        }
        int off = 0;
        String fileType = "";
        // For "/sdcard/a.mp4", off is 7 and the result is "a.mp4". A path that ends in "/" yields
        // "".
        if (path.contains("/")) {
            off = path.lastIndexOf("/");
        }
        if (off >= 0) {
            fileType = path.substring(off + 1, path.length());
        }
        return fileType;
    }

    public static void scanMediaFile(String path, Context context) {
        try {
            // From KitKat, the file is scanned directly and the result goes to MediaScanListener.
            // Older versions broadcast ACTION_MEDIA_MOUNTED for the file's Uri instead. Any
            // exception is swallowed, so this call never throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[] {
                        path
                }, null, new MediaScanListener());
            } else {
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
            }
        } catch (Exception e) {
        }
    }

    public static int deleteFile(Context context, String path) {
        // Returns 0 on success and -1 on failure.
        final int DELETE_FAIL = -1;
        int flag = 0;
        File f = new File(path);
        // A plain file counts as failed only when File.delete returns false.
        if (f.exists() && f.isFile() == true) {
            if (!f.delete()) {
                flag = DELETE_FAIL;
            }
        } else if (f.exists() && f.isDirectory() && f.canRead()) {
            String[] tmplist = f.list();
            // An empty directory is deleted directly. A null listing falls to the else branch,
            // which skips the children and just tries to delete the directory.
            if (tmplist != null && tmplist.length == 0) {
                if (!f.delete()) {
                    flag = DELETE_FAIL;
                }
            } else {
                // Subdirectories are deleted by recursion and files directly. The children's
                // results are ignored, so a child that stays behind only shows up when the
                // parent's own delete fails.
                if (tmplist != null && tmplist.length > 0) {
                    File tmpf = null;
                    for (int x = 0; x < tmplist.length; x++) {
                        tmpf = new File(f.getAbsolutePath() + "/" + tmplist[x]);
                        if (tmpf.isDirectory()) {
                            deleteFile(context, tmpf.getAbsolutePath());
                        } else if (tmpf.isFile()) {
                            tmpf.delete();
                        }
                    }
                }
                // The directory is deleted last, because File.delete fails on a directory that
                // still has entries.
                if (f.exists()) {
                    if (!f.delete()) {
                        flag = DELETE_FAIL;
                    }
                }
            }
        } else {
            // Reached when the path does not exist, or when it is a directory that cannot be read.
            flag = DELETE_FAIL;
        }

        return flag;
    }

}
