/*
 * Walks the app's screens in launch order under Robolectric, each pass building the activity named
 * by the current Intent and taking the next Intent from whatever that screen starts. The walk ends
 * on the first screen that starts nothing within its wait, so that screen is the one captured.
 */
package com.valsavik.licrynoob.unizaoseller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动应用（不是测试，surefire 默认不跑它）：mvn -q test -Dtest=AppStart [-Dphone=.. -Dpassword=..]
 * 在宿主 Robolectric 里像 Android 那样启动：先起替身服务器，再创建 MyApplication，用清单里启动器的 Intent
 * 打开第一个页面；每个页面等它自己跳转（欢迎页 4 秒）或等网络回答，打印页面上看得见的文字，接着打开它启动的
 * 下一个页面。给了 phone 和 password 时在登录页填上并点登录。最后一个页面存成 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the first activity is built, since setup already runs its lifecycle.
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The package's launcher Intent picks the first screen.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // setup runs create, start and resume, as a real launch would.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (screen instanceof LoginActivity && System.getProperty("phone") != null) {
                ((EditText) screen.findViewById(R.id.et_activity_login_phone)).setText(System.getProperty("phone"));
                ((EditText) screen.findViewById(R.id.et_activity_login_password)).setText(System.getProperty("password"));
                screen.findViewById(R.id.tv_activity_login).performClick();
            }
            // Cleared so the outer loop ends unless this screen starts another activity during the
            // wait.
            intent = null;
            // Each round advances the main looper by 100 ms of simulated time and sleeps 10 ms of
            // real time so other threads can progress; 100 rounds allow about 10 s per screen.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                // Returns and consumes the next Intent this screen started, if any.
                intent = shadowOf(screen).getNextStartedActivity();
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        }

        View view = screen.getWindow().getDecorView();
        // Size comes from the decor view's layout; with native graphics the drawing holds real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target", "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + png.getAbsolutePath());
    }

    /** 屏幕上看得见的文字，输入框没有内容时打印它的提示 */
    private static void print(View view) {
        // A hidden or fully clipped view is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println(textView.getText());
            } else if (view instanceof EditText && textView.getHint() != null) {
                System.out.println("[" + textView.getHint() + "]");
            }
        }
        // Children are printed depth first in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
