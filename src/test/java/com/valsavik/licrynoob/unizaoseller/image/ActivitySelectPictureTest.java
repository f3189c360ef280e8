/*
 * Runs ActivitySelectPicture over a fake media store seeded with three pictures, two in
 * DCIM/Camera and one in Pictures/Screenshots, and checks the paths it returns. open builds the
 * screen from the show_camera, max_select_count and select_count_mode extras. clickCell taps a
 * grid cell by position, and queryPath resolves a media Uri to its file path. The tests cover grid
 * order, the selection cap, folder filtering, single-pick mode, and the camera cell both when
 * cancelled and when the screen is recreated while the camera is open. Each result is read as the
 * "select_result" string list on the activity's result intent.
 */
package com.valsavik.licrynoob.unizaoseller.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.TestMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySelectPictureTest {

    private String mOld;
    private String mMiddle;
    private String mNew;

    @Before
    public void setUp() throws Exception {
        // Installed first; the three addPicture calls then return the paths the grid is expected
        // to show.
        TestMediaStore.install();
        mOld = TestMediaStore.addPicture("DCIM/Camera", "old.png", 100);
        mMiddle = TestMediaStore.addPicture("DCIM/Camera", "middle.png", 200);
        mNew = TestMediaStore.addPicture("Pictures/Screenshots", "new.png", 300);
    }

    /**
     * In these tests mode 1 is used for multi-select and mode 0 for single-pick.
     */
    private static Activity open(boolean showCamera, int max, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectPicture.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", max);
        intent.putExtra("select_count_mode", mode);
        return Robolectric.buildActivity(ActivitySelectPicture.class, intent).setup().get();
    }

    /** 点网格里的第 index 格 */
    private static void clickCell(Activity activity, int index) {
        Screens.clickItem((GridView) activity.findViewById(R.id.gv_activity_select_picture), index);
    }

    @Test
    public void multipleModePicksUpToMaxAndReturnsPaths() {
        Activity activity = open(true, 2, 1);
        GridView gridView = activity.findViewById(R.id.gv_activity_select_picture);
        // 拍照一格，之后新的在前
        assertEquals(4, gridView.getAdapter().getCount());
        // 4 is the camera cell at position 0 plus three pictures, so mNew at position 1 is the
        // first picture.
        assertEquals(mNew, ((EntityImage) gridView.getAdapter().getItem(1)).path);

        clickCell(activity, 1);
        clickCell(activity, 2);
        // Cells 1 to 3 are mNew, mMiddle and mOld. With a cap of 2, the third tap is refused with
        // a toast and the counter stays at 2 of 2.
        clickCell(activity, 3);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        TextView commit = activity.findViewById(R.id.tv_activity_select_picture_commit);
        assertEquals("完成(2/2)", commit.getText().toString());

        commit.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result keeps the first two taps in order, and mOld is absent.
        assertEquals(Arrays.asList(mNew, mMiddle),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void folderListShowsOneFolder() {
        Activity activity = open(false, 9, 1);
        activity.findViewById(R.id.tv_activity_select_picture_folder).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView listView = popup.getContentView().findViewById(R.id.lv_pop_window_list);
        // 所有图片，再按最新图片的先后：Screenshots、Camera
        assertEquals(3, listView.getAdapter().getCount());
        // Picking row 2 selects Camera, which leaves the grid with only that folder's two
        // pictures.
        shadowOf(listView).performItemClick(2);

        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_activity_select_picture_folder)).getText().toString());
        GridView gridView = activity.findViewById(R.id.gv_activity_select_picture);
        // There is no camera cell here, so 2 is exactly the Camera pictures: mMiddle at 0 and mOld
        // at 1, newest first.
        assertEquals(2, gridView.getAdapter().getCount());
        // Cell 1 is therefore mOld.
        clickCell(activity, 1);
        activity.findViewById(R.id.tv_activity_select_picture_commit).performClick();
        assertEquals(Arrays.asList(mOld),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void singleModeReturnsTappedPicture() {
        Activity activity = open(false, 1, 0);
        // Single-pick mode has no commit button, and a tap returns at once.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_activity_select_picture_commit).getVisibility());
        // Without the camera cell, position 0 is mNew and position 1 is mMiddle.
        clickCell(activity, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(mMiddle),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void photoTakenIsReturnedAndCancelledPhotoIsDropped() throws Exception {
        Activity activity = open(true, 9, 1);
        // With the camera cell at 0, cell 2 is mMiddle, which is selected before the photo.
        clickCell(activity, 2);

        // 取消拍照：媒体库里为照片新建的一项被删掉
        clickCell(activity, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // 4 is the three seeded pictures plus the entry made for the coming photo before the
        // camera starts.
        assertEquals(4, TestMediaStore.count());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(3, TestMediaStore.count());
        // A cancelled photo leaves the screen open with the earlier selection.
        assertTrue(!activity.isFinishing());

        // 拍照：相机把照片写进给它的位置，照片连同已选的一起返回
        clickCell(activity, 0);
        camera = shadowOf(activity).getNextStartedActivity();
        // The photo must land where EXTRA_OUTPUT points, so queryPath turns that Uri into a file
        // path the test can write to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = queryPath(activity, output);
        TestMediaStore.writePicture(new File(path).getParentFile(), new File(path).getName());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // The earlier pick comes first and the new photo after it.
        assertEquals(Arrays.asList(mMiddle, path),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void photoTakenAfterTheSystemRecreatedTheScreenIsReturned() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySelectPicture.class);
        // Only show_camera is set; no limit or mode extras are passed.
        intent.putExtra("show_camera", true);
        ActivityController<ActivitySelectPicture> controller = Robolectric.buildActivity(ActivitySelectPicture.class, intent).setup();
        // Cell 2 is mMiddle, picked before the camera opens.
        clickCell(controller.get(), 2);
        clickCell(controller.get(), 0);
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        String path = queryPath(controller.get(), (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // 相机打开时系统回收了选图页，拍完后重建
        controller.recreate();
        // recreate replaces the activity, so the instance is fetched again and the result goes to
        // the new one.
        Activity activity = controller.get();
        TestMediaStore.writePicture(new File(path).getParentFile(), new File(path).getName());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        // The assertion requires both the earlier pick and the pending photo path to survive the
        // recreation.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(mMiddle, path),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("select_result"));
    }

    /**
     * Reads the DATA column of the first row for the Uri, so the query must return at least one
     * row.
     */
    private static String queryPath(Activity activity, Uri uri) {
        android.database.Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }
}
