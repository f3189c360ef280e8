/*
 * Helpers that drive the goods screens inside Robolectric tests: logIn sets the global user, list
 * hosts a GoodsChildFragment in a bare activity, and titles, open and back move between the list
 * and a GoodsDetailActivity. Waiting is done through conditions handed to TestServer.waitFor, and
 * rows are found by building adapter views and matching their text with find.
 */
package com.valsavik.licrynoob.unizaoseller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.activity.goods.GoodsDetailActivity;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsTitleBean;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.fragment.GoodsChildFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 商品页测试用：托管 fragment、读列表、点弹窗里的项、打开商品详情
 */
public class GoodsScreens {

    /** 种子商家登录后的样子 */
    public static void logIn() {
        UserBean seller = new UserBean();
        // Tests that read MyVariable.sUserBean see seller id 1 as logged in.
        seller.setId(1);
        seller.setPhone("13800000001");
        MyVariable.sUserBean = seller;
    }

    /** 把 fragment 放进一个界面里显示 */
    public static ActivityController<AppCompatActivity> host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its view exists when this returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    /** 一个状态的商品列表，如商品页的标签下那样 */
    public static GoodsChildFragment list(int state) {
        GoodsChildFragment fragment = new GoodsChildFragment();
        Bundle bundle = new Bundle();
        // Passes the state through the goods_title argument.
        bundle.putParcelable("goods_title", new GoodsTitleBean(state, ""));
        fragment.setArguments(bundle);
        host(fragment);
        return fragment;
    }

    /** 列表加载完后显示的商品名 */
    public static List<String> titles(final Fragment fragment) {
        // Ready once the view exists and its loading layout is gone.
        TestServer.waitFor(() -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.ll_layout_loading).getVisibility() == View.GONE);
        ListView listView = (ListView) fragment.getView().findViewById(R.id.lv_fragment_goods_child);
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        // A list without an adapter yields an empty result.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no convert view, only to read its title text.
            View item = adapter.getView(i, null, listView);
            titles.add(((TextView) item.findViewById(R.id.tv_item_goods_list_title)).getText().toString());
        }
        return titles;
    }

    /** 在列表里点商品，打开它的详情，等详情加载完 */
    public static GoodsDetailActivity open(Fragment list, String title) {
        // Called for its wait, so the click lands on a loaded list.
        titles(list);
        ListView listView = (ListView) list.getView().findViewById(R.id.lv_fragment_goods_child);
        click(listView, title);
        // Takes the Intent the click started from the hosting activity's queue.
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
        // Ready once the title field has text.
        TestServer.waitFor(() -> ((TextView) detail.findViewById(R.id.et_activity_goods_detail_title)).length() > 0);
        return detail;
    }

    /** 详情关闭后回到列表，列表收到它的结果 */
    public static void back(Fragment list, GoodsDetailActivity detail) {
        // Delivers the detail's result code and data to the list's activity as the reply to the
        // Intent that opened the detail.
        shadowOf(list.getActivity()).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
    }

    /** 详情右上角的菜单里点一项 */
    public static void menu(GoodsDetailActivity detail, String item) {
        detail.findViewById(R.id.iv_activity_goods_detail_more).performClick();
        Screens.clickPopupItem(R.id.lv_pop_window_list, item);
    }

    /** 点开一行的选择弹窗（等它需要的数据加载完） */
    public static PopupWindow popup(final View row) {
        // Whenever the check runs with no popup showing, it clicks the row again, so a click made
        // before data arrived is retried.
        TestServer.waitFor(() -> {
            // Only the most recent popup in the application is checked, and that is the one
            // returned.
            PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (latest != null && latest.isShowing()) {
                return true;
            }
            row.performClick();
            return false;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 点列表里显示 text 的那一项 */
    public static void click(ListView listView, String text) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            if (find(item, text) != null) {
                // The row is detached from the list, so performClick fires only a listener set on
                // the row itself, not the ListView's item click listener.
                item.performClick();
                return;
            }
        }
        // Fails the test, naming the missing text.
        throw new AssertionError("列表里没有 " + text);
    }

    /** view 里显示 text 的 TextView */
    public static TextView find(View view, String text) {
        // Matches the full text exactly; the search is depth first and returns the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 设备上 Intent 跨界面要打包：另一界面拿到的是副本 */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds before reading, or createFromParcel would start past the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy is made.
        parcel.recycle();
        return copy;
    }

    /** 相册里的一张照片 */
    public static String photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 48x48 solid blue image is saved as JPEG quality 90 in the app cache directory, and the
        // returned path is where it was written.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** 服务器存下的是 JPEG 图片 */
    public static boolean isJpeg(byte[] bytes) {
        // Checks the JPEG start-of-image marker FF D8 in the first two bytes; null or anything of
        // 3 bytes or fewer is rejected.
        return bytes != null && bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }
}
