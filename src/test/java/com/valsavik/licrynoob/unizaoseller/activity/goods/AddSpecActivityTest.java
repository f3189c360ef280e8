/*
 * Drives AddSpecActivity with Robolectric the way a seller would. Tapping add opens a dialog
 * fragment, fillSpecDialog types a title and price into it and confirms, and rowText reads back
 * what a list row shows. The first test walks through a refused incomplete entry, two adds, an
 * edit, a multi-select delete and a save, then reads the spec_list extra from the result intent.
 * The second test checks that the screen still opens and returns a list when it is launched with
 * no extras at all.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsSpecBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddSpecActivityTest {

    /** 在规格对话框里填写并点确定 */
    static void fillSpecDialog(AppCompatActivity activity, String title, String price) {
        Screens.idle();
        // The dialog is found by the tag "mDialogFragment", so this helper depends on the activity
        // showing its spec dialog under exactly that tag. findFragmentByTag returns null when no
        // such fragment has been added, which is why the lookup comes after idling.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("mDialogFragment");
        Dialog dialog = fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_fragment_goods_spec_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_dialog_fragment_goods_spec_price)).setText(price);
        // Confirming runs the activity's validation. An incomplete entry leaves the same dialog
        // findable, so the next call can refill it without tapping add again.
        dialog.findViewById(R.id.tv_dialog_fragment_goods_spec_ok).performClick();
        Screens.idle();
    }

    /**
     * position is a child index of the ListView, not a data index. The two match only while every
     * row is laid out on screen, as with the two or fewer rows used here.
     */
    static String rowText(ListView listView, int position, int id) {
        Screens.idle();
        // getChildAt returns null for an index with no laid-out row, so a wrong position shows up
        // as a NullPointerException rather than an assertion failure.
        return ((TextView) listView.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void addEditDeleteAndSaveSpecs() {
        // 像 GoodsAddActivity 那样打开，还没有规格
        Bundle bundle = new Bundle();
        // An empty list under "spec_list" opens the screen the way the add screen does before any
        // spec exists.
        bundle.putParcelableArrayList("spec_list", new ArrayList<GoodsSpecBean>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSpecActivity.class).putExtras(bundle);
        AppCompatActivity activity = Robolectric.buildActivity(AddSpecActivity.class, intent).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.lv_activity_goods_spec);
        View save = activity.findViewById(R.id.tv_activity_goods_spec_save);
        // With no specs the save button starts INVISIBLE. It becomes VISIBLE once a spec is added,
        // which is asserted below.
        assertEquals(View.INVISIBLE, save.getVisibility());

        activity.findViewById(R.id.tv_activity_goods_spec_add).performClick();
        // The empty price is refused with the toast. The same dialog is then filled again with
        // "99", which is accepted.
        fillSpecDialog(activity, "大号", "");
        assertEquals("请填入完整信息", ShadowToast.getTextOfLatestToast());
        fillSpecDialog(activity, "大号", "99");
        // Each further spec needs a fresh tap on add. "小号" lands in row 1, which is the row the
        // delete step later selects.
        activity.findViewById(R.id.tv_activity_goods_spec_add).performClick();
        fillSpecDialog(activity, "小号", "50");
        // Prices are shown with a "¥" prefix, so an entered "99" reads "¥99" in row 0.
        assertEquals("¥99", rowText(listView, 0, R.id.tv_item_goods_spec_price));
        assertEquals(View.VISIBLE, save.getVisibility());

        // 点规格修改价格
        listView.getChildAt(0).performClick();
        // Tapping a row opens the dialog in edit mode. After resubmitting "120", row 0 shows
        // "¥120", so an edit replaces the spec in place instead of appending one.
        Screens.idle();
        fillSpecDialog(activity, "大号", "120");
        assertEquals("¥120", rowText(listView, 0, R.id.tv_item_goods_spec_price));

        // 删除：勾选第二个，完成
        activity.findViewById(R.id.tv_activity_goods_spec_delete).performClick();
        Screens.idle();
        // In delete mode each row's image acts as a selector. Tapping row 1's image marks "小号",
        // and complete then removes every marked spec.
        listView.getChildAt(1).findViewById(R.id.iv_item_goods_spec).performClick();
        activity.findViewById(R.id.tv_activity_goods_spec_complete).performClick();
        // A ListView with footers wraps its adapter, so getCount includes the footers and they are
        // subtracted. Two specs minus one deleted leaves 1.
        assertEquals(1, listView.getAdapter().getCount() - listView.getFooterViewsCount());

        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the list under the same "spec_list" key it was opened with. Only the
        // edited "大号" remains, and its price is stored as "120" without the "¥".
        List<GoodsSpecBean> specs = shadowOf(activity).getResultIntent().getExtras().getParcelableArrayList("spec_list");
        assertEquals(1, specs.size());
        assertEquals("大号", specs.get(0).getTitle());
        assertEquals("120", specs.get(0).getPrice());
    }

    @Test
    public void opensWithoutASpecListAndAddsOne() {
        // No Bundle is attached, so the activity must build its list from nothing instead of
        // reading "spec_list".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSpecActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(AddSpecActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_activity_goods_spec_add).performClick();
        fillSpecDialog(activity, "大号", "99");

        activity.findViewById(R.id.tv_activity_goods_spec_save).performClick();
        List<GoodsSpecBean> specs = shadowOf(activity).getResultIntent().getExtras().getParcelableArrayList("spec_list");
        assertEquals(1, specs.size());
        assertEquals("大号", specs.get(0).getTitle());
    }
}
