/*
 * Keeps the device's image table in memory, as a ContentProvider registered under the MediaStore
 * authority, so app code querying MediaStore.Images sees the pictures that tests add. addPicture
 * writes a real PNG under external storage and inserts its row through the app's ContentResolver,
 * and pickPictures then drives ActivitySelectPicture over those rows. Rows sit in one list in
 * which index plus one is the _ID. delete empties a row rather than removing it, so ids stay
 * unique and queries skip empty rows. Queries return rows newest first by DATE_ADDED.
 */
package com.valsavik.licrynoob.unizaoseller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试用：设备的媒体库（MediaStore 的图片表，存在内存里），测试写图片文件并登记到这里
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Position i holds the row with _ID i+1; rows cleared by delete stay in place as empty
     * entries.
     */
    private final List<ContentValues> mRows = new ArrayList<>();

    /** 装上媒体库（每个测试一次） */
    public static void install() {
        // Creating the provider under MediaStore.AUTHORITY routes resolver calls for that
        // authority here; each instance starts with no rows.
        Robolectric.buildContentProvider(TestMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /** 在 SD 卡的 dir 目录写一张图片，并登记进媒体库，返回其路径 */
    public static String addPicture(String dir, String name, long dateAdded) throws IOException {
        // The file is written to disk first so that the DATA column points at an image that can
        // actually be read.
        File file = writePicture(new File(Environment.getExternalStorageDirectory(), dir), name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** 写一张 8x8 的 PNG */
    public static File writePicture(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // An 8x8 solid red bitmap is enough to decode; PNG is lossless, so the quality argument of
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** 用调用方发来的 intent 打开选图页，依次点网格的各格，再点完成，返回选图页交回的结果 */
    public static Intent pickPictures(Intent intent, int... cells) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any cell is clicked.
        Activity activity = Robolectric.buildActivity(ActivitySelectPicture.class, intent).setup().get();
        GridView gridView = activity.findViewById(R.id.gv_activity_select_picture);
        // Cells are adapter positions, clicked in the order given; for example, cells 1 and 2
        // select the second and third grid items.
        for (int cell : cells) {
            Screens.clickItem(gridView, cell);
        }
        activity.findViewById(R.id.tv_activity_select_picture_commit).performClick();
        // This is the intent the activity passed to setResult, or null if it set none.
        return shadowOf(activity).getResultIntent();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Ids are never reused: after three inserts and one delete the list still holds three
        // entries, so the next id is 4.
        long id = mRows.size() + 1;
        row.put(MediaStore.Images.Media._ID, id);
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            // 像设备一样给新图片一个文件位置
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            row.put(MediaStore.Images.Media.DATA, new File(dir, row.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
        }
        mRows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : mRows) {
            // Empty rows are those cleared by delete. A whole-table URI matches every live row;
            // any other URI matches the row whose _ID equals the number at the end of the URI.
            if (row.size() > 0 && (isWholeTable(uri) || row.getAsLong(MediaStore.Images.Media._ID) == ContentUris.parseId(uri))) {
                rows.add(row);
            }
        }
        // 新加入的在前
        rows.sort((a, b) -> Long.compare(dateOf(b), dateOf(a)));
        // The projection must be non-null here; each row copies only the requested columns, and
        // any column the row lacks becomes null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static long dateOf(ContentValues row) {
        Long date = row.getAsLong(MediaStore.Images.Media.DATE_ADDED);
        // A row without DATE_ADDED sorts as 0, so it comes after every dated row.
        return date == null ? 0 : date;
    }

    private static boolean isWholeTable(Uri uri) {
        // Only the exact external images URI counts as the whole table; every other URI is treated
        // as naming a single row and goes through parseId.
        return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        for (ContentValues row : mRows) {
            if (row.size() > 0 && row.getAsLong(MediaStore.Images.Media._ID) == ContentUris.parseId(uri)) {
                // The row is cleared rather than removed, so later rows keep their list positions
                // and ids. Only the first match is touched, so the result is 1 or 0.
                row.clear();
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are accepted but change nothing.
        return 0;
    }

    /** 媒体库里还在的行数 */
    public static int count() {
        // The count goes through the resolver so that cleared rows are excluded, which
        // mRows.size() would not do.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
