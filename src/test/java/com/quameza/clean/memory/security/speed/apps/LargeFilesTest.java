package com.quameza.clean.memory.security.speed.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.FoxLF;
import com.quameza.clean.memory.security.speed.device.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Large files (animal/FoxLF), scanned through a stand-in media store. */
@RunWith(RobolectricTestRunner.class)
public class LargeFilesTest extends AppsTestBase {
    private static final long MIB = 1024 * 1024;

    /** Lists the media store's large files, largest first; long-press deletes one, the delete button the ticked ones. */
    @Test
    public void listsAndDeletesLargeFiles() throws Exception {
        File movie = file(new File(external(), "Movies"), "trip.mp4", 10);
        File archive = file(new File(external(), "Download"), "backup.zip", 10);
        Media.rows = new Object[][]{{movie.getPath(), 15 * MIB, 1500000000L}, {archive.getPath(), 12 * MIB, 1500000000L}};
        Robolectric.setupContentProvider(Media.class, "media");

        FoxLF screen = start(FoxLF.class);
        waitFor(() -> names(screen, R.id.file_manager_lv).size() == 2);
        assertEquals(List.of(external().getPath() + "%"), List.of(Media.args));
        assertEquals(List.of("trip.mp4", "backup.zip"), names(screen, R.id.file_manager_lv));
        assertEquals(FormatUtils.formatSize(15 * MIB), ((TextView) row(screen, R.id.file_manager_lv, "trip.mp4").findViewById(R.id.size)).getText().toString());

        row(screen, R.id.file_manager_lv, "trip.mp4").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> names(screen, R.id.file_manager_lv).size() == 1);
        assertFalse(movie.exists());

        row(screen, R.id.file_manager_lv, "backup.zip").findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> !archive.exists());
        waitFor(() -> screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    /** The media store: answers every files query with the rows set by the test and keeps the arguments. */
    public static class Media extends ContentProvider {
        static Object[][] rows;
        static String[] args;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            args = selectionArgs;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.TITLE});
            for (Object[] row : rows) {
                cursor.addRow(new Object[]{row[0], row[1], row[2], null, null});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
