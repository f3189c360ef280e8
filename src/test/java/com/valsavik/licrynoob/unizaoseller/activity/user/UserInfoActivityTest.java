/*
 * Checks that the seller profile screen saves edits to the test server: the nickname through the
 * edit dialog fragment, the sex through the wheel popup, and a photo returned from the picture
 * picker. setUp starts the server, logs in the seeded seller and builds UserInfoActivity. Each
 * test acts on that activity, waits for a toast as a sign that the reply arrived, then reads users
 * row 1 on the server and the views on screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.SeedSeller;
import com.valsavik.licrynoob.unizaoseller.TestServer;
import com.valsavik.licrynoob.unizaoseller.fragment.EditDialogFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private ShopServer server;
    /**
     * Built in setUp after login, so the screen starts from the seeded seller.
     */
    private UserInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        SeedSeller.logIn(server);
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    private void waitForToast() {
        // Clears earlier toasts first, so the wait ends only on a toast shown after this call;
        // call it right after triggering a request.
        ShadowToast.reset();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameAndSexChangesAreSavedInServer() throws Exception {
        activity.findViewById(R.id.ll_activity_user_info_name).performClick();
        // The dialog fragment is added through a transaction run on the main looper, so the looper
        // is idled before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((EditDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("mNameDialog")).getView();
        ((EditText) dialog.findViewById(R.id.et_dialog_fragment_edit_content)).setText("新店名");
        // Lets the text change be handled before OK is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tv_dialog_fragment_edit_ok).performClick();
        waitForToast();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新店名", text(R.id.tv_activity_user_info_name));
        assertEquals("新店名", server.find("users", "user_id", 1).getString("user_nicename"));

        activity.findViewById(R.id.ll_activity_user_info_sex).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(2);
        popup.getContentView().findViewById(R.id.tv_pop_window_wheel_1_ok).performClick();
        waitForToast();
        assertEquals("女", text(R.id.tv_activity_user_info_sex));
        assertEquals(2, server.find("users", "user_id", 1).getInt("user_sex"));
    }

    @Test
    public void chosenPhotoIsUploadedAndShown() throws Exception {
        // A solid red 200x200 JPEG written to the cache dir is the picture that the picker's
        // result will name.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Granted beforehand; the test expects the photo click to start the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        activity.findViewById(R.id.ll_activity_user_info_photo).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySelectPicture.class.getName(), select.getComponent().getClassName());
        ArrayList<String> result = new ArrayList<>();
        result.add(picture.getPath());
        // Returns the picker's result as RESULT_OK, with the file path in the select_result list.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        waitForToast();

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        byte[] saved = server.upload(server.find("users", "user_id", 1).getString("user_img"));
        // The stored upload must begin with the bytes 0xFF 0xD8, the JPEG start-of-image marker.
        assertTrue(saved.length > 3 && (saved[0] & 0xff) == 0xff && (saved[1] & 0xff) == 0xd8);
        // 选的红色图片成了头像
        int pixel = MyVariable.sUserBitmap.getPixel(40, 40);
        // Red above 240 and green below 16 leave room for JPEG compression loss.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
        // 布局之后圆形头像上还是这张图
        ImageView photo = (ImageView) activity.findViewById(R.id.civ_activity_user_info_photo);
        // Forces a new layout pass; afterwards the drawable must still hold the very same bitmap
        // object.
        photo.requestLayout();
        Screens.idle();
        assertSame(MyVariable.sUserBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }
}
