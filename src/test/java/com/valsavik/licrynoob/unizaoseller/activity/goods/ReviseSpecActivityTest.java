/*
 * Drives the spec-editing screen through Robolectric, opening it with the extras a goods detail
 * screen passes and checking both the rows it shows and the result it returns. The editable test
 * edits, adds and deletes rows with the screen's own dialog and buttons. It then reads the flagged
 * spec_list and delete_list back from the result intent. The read-only test checks that the action
 * bar is hidden and that tapping a row opens no dialog.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import static com.valsavik.licrynoob.unizaoseller.activity.goods.AddSpecActivityTest.fillSpecDialog;
import static com.valsavik.licrynoob.unizaoseller.activity.goods.AddSpecActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.Screens;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsSpecBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviseSpecActivityTest {

    /**
     * Builds a spec with only id, title and price set, leaving every other field at the bean's
     * defaults.
     */
    private static GoodsSpecBean spec(long id, String title, String price) {
        GoodsSpecBean bean = new GoodsSpecBean();
        bean.setId(id);
        bean.setTitle(title);
        bean.setPrice(price);
        return bean;
    }

    /** 像 GoodsDetailActivity 那样打开产品的规格 */
    private static AppCompatActivity open(boolean isEdit) {
        ArrayList<GoodsSpecBean> specs = new ArrayList<>();
        specs.add(spec(1, "大号", "99"));
        specs.add(spec(2, "小号", "50"));
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", isEdit);
        bundle.putParcelableArrayList("spec_list", specs);
        // delete_list is only supplied in edit mode, so the read-only test also covers the screen
        // starting without it.
        if (isEdit) {
            bundle.putParcelableArrayList("delete_list", new ArrayList<GoodsSpecBean>());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviseSpecActivity.class).putExtras(bundle);
        // setup() takes the activity through create, start and resume, so the list is filled
        // before the test touches it.
        return Robolectric.buildActivity(ReviseSpecActivity.class, intent).setup().get();
    }

    @Test
    public void editedAddedAndDeletedSpecsComeBackMarked() {
        AppCompatActivity activity = open(true);
        ListView listView = (ListView) activity.findViewById(R.id.lv_activity_revise_spec);

        // Tapping row 0 opens the dialog for the first seeded spec, and raising its price from 99
        // to 120 turns an existing spec into an edited one.
        Screens.clickItem(listView, 0);
        fillSpecDialog(activity, "大号", "120");
        activity.findViewById(R.id.tv_activity_revise_spec_add).performClick();
        fillSpecDialog(activity, "中号", "80");
        // The new spec lands after the two seeded rows, at position 2.
        assertEquals("中号", rowText(listView, 2, R.id.tv_item_goods_spec_title));

        // Delete mode is switched on first, and idling lets the list lay out again before the
        // delete icon of row 1 (the spec with id 2) is clicked.
        activity.findViewById(R.id.tv_activity_revise_spec_delete).performClick();
        Screens.idle();
        listView.getChildAt(1).findViewById(R.id.iv_item_goods_spec).performClick();
        activity.findViewById(R.id.tv_activity_revise_spec_complete).performClick();

        activity.findViewById(R.id.tv_activity_revise_spec_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        List<GoodsSpecBean> specs = result.getParcelableArrayList("spec_list");
        // Two of the three specs remain after one is deleted, kept in list order.
        assertEquals(2, specs.size());
        // 修改的 flag 2，新增的 flag 1，删除的已有规格 flag 3
        assertEquals("120", specs.get(0).getPrice());
        assertEquals(2, specs.get(0).getFlag());
        assertEquals("中号", specs.get(1).getTitle());
        assertEquals(1, specs.get(1).getFlag());
        List<GoodsSpecBean> deleted = result.getParcelableArrayList("delete_list");
        assertEquals(1, deleted.size());
        assertEquals(2, deleted.get(0).getId());
        assertEquals(3, deleted.get(0).getFlag());
    }

    @Test
    public void notEditableShowsSpecsOnly() {
        AppCompatActivity activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_activity_revise_spec_action).getVisibility());
        ListView listView = (ListView) activity.findViewById(R.id.lv_activity_revise_spec);
        // Row 1 is the seeded 50 spec, shown with a currency prefix.
        assertEquals("¥50", rowText(listView, 1, R.id.tv_item_goods_spec_price));
        Screens.clickItem(listView, 0);
        // With editing off, a row tap must not add the spec dialog fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("mDialogFragment"));
    }
}
