/*
 * Checks what MyApplication's startup leaves behind: the SD card folder tree and its paths in
 * MyVariable, a JPEG logo in the image folder, no signed-in user, the screen height in
 * DisplayUtil, and an ImageUtil LRU cache sized in bytes. Lazy application loading holds back
 * creating the application until the first RuntimeEnvironment.getApplication call, so the first
 * test can mark the SD card mounted beforehand. Native graphics mode gives real bitmaps, so the
 * byte counts are the real ones.
 */
package com.valsavik.licrynoob.unizaoseller.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyApplicationTest {

    @Test
    public void onCreateMakesSdCardFoldersAndLogoAndLeavesNoUser() throws Exception {
        // 设备上 SD 卡已挂载（Robolectric 默认未挂载）；之后 Robolectric 按 manifest 创建并启动 Application
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        // The expected root is built independently from the external storage directory, and
        // sSDCardPath must match its path string exactly.
        File root = new File(Environment.getExternalStorageDirectory(), MyConstant.SDCARD_DIR);
        assertEquals(root.getPath(), MyVariable.sSDCardPath);
        String[] dirs = {MyConstant.IMAGE_DIR, MyConstant.MUSIC_DIR, MyConstant.VIDEO_DIR,
                MyConstant.FILE_DIR, MyConstant.CACHE_DIR, MyConstant.DB_DIR};
        for (String dir : dirs) {
            // The folder constant is also the failure message, naming the folder that is missing.
            assertTrue(dir, new File(root, dir).isDirectory());
        }
        assertEquals(new File(root, MyConstant.IMAGE_DIR).getPath(), MyVariable.sImagePath);
        assertEquals(new File(root, MyConstant.DB_DIR).getPath(), MyVariable.sDBPath);

        File logo = new File(MyVariable.sImagePath, "logo.jpg");
        byte[] bytes = Files.readAllBytes(logo.toPath());
        // JPEG 文件头 FF D8 FF
        assertTrue(bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 && (bytes[2] & 0xff) == 0xff);

        assertNull(MyVariable.sUserBean);
    }

    @Test
    public void onCreateTakesScreenHeightAndCountsCacheInBytes() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // onCreate must record the real display height in pixels.
        assertEquals(metrics.heightPixels, DisplayUtil.sScreenHeight);

        // 缓存上限是字节数，放进的图片也按字节计
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new ImageUtil().putBitmap("photo", bitmap);
        assertEquals(bitmap.getByteCount(), ImageUtil.sLruCache.size());
    }
}
