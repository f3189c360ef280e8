/*
 * Shows a goods item's list of specs (title and price) and, in edit mode, lets the seller add,
 * edit and delete them before handing the result back to the caller. initData reads "is_edit",
 * "spec_list" and "delete_list" from the intent, and the save button returns the same keys through
 * setResult. Each spec carries a flag: 0 unchanged, 1 added here, 2 modified, 3 deleted.
 * mIsCheckedList holds one selection entry per spec, matched by index. Every add or remove is
 * applied to both lists, and showListView re-renders after each change.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.CheckedBean;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsSpecBean;
import com.valsavik.licrynoob.unizaoseller.fragment.GoodsSpecDialogFragment;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增规格页面
 */
public class ReviseSpecActivity extends BaseActivity {

    private ImageView mBackImageView;
    private TextView mCompleteTextView;
    private TextView mHintTextView;
    private ListView mListView;
    private LinearLayout mActionLinearLayout;
    private TextView mAddTextView;
    private TextView mDeleteTextView;
    private TextView mSaveTextView;

    private MyAdapter<GoodsSpecBean> mAdapter;

    /**
     * Replaced in initData by the list passed in the intent; this empty list is only the value
     * before that.
     */
    private ArrayList<GoodsSpecBean> mGoodsSpecList = new ArrayList<>();
    private ArrayList<GoodsSpecBean> mDeleteList = new ArrayList<>();

    /**
     * Matched to mGoodsSpecList by index. The adapter and the complete handler read
     * mIsCheckedList.get(i) for spec i, so both lists must always have the same size.
     */
    private List<CheckedBean> mIsCheckedList = new ArrayList<>(); // 用于标志adapter的item是否是选中状态

    private View mFooterView;

    private boolean mIsEdit; // 是否可以编辑

    /**
     * Toggled by the delete button and reset by the complete button; convert reads it to decide
     * whether to show each row's selection icon.
     */
    private boolean mIsShowDelete = false; // 是否展示删除的选择按钮

    @Override
    protected int getContentViewId() {
        return R.layout.activity_revise_spec;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_revise_spec_back);
        mCompleteTextView = byId(R.id.tv_activity_revise_spec_complete);
        mHintTextView = byId(R.id.tv_activity_revise_spec_hint);
        mListView = byId(R.id.lv_activity_revise_spec);
        mActionLinearLayout = byId(R.id.ll_activity_revise_spec_action);
        mAddTextView = byId(R.id.tv_activity_revise_spec_add);
        mDeleteTextView = byId(R.id.tv_activity_revise_spec_delete);
        mSaveTextView = byId(R.id.tv_activity_revise_spec_save);
        // Inflated with no parent; initData attaches it to the list only in edit mode.
        mFooterView = mInflater.inflate(R.layout.footer_add_spec, null);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // These keys match the ones the save handler writes, so the caller can pass its result
        // back in unchanged.
        mIsEdit = bundle.getBoolean("is_edit");
        mGoodsSpecList = bundle.getParcelableArrayList("spec_list");
        mDeleteList = bundle.getParcelableArrayList("delete_list");

        if (mIsEdit) {
            mHintTextView.setVisibility(View.VISIBLE);
            mActionLinearLayout.setVisibility(View.VISIBLE);
            mListView.addFooterView(mFooterView);
            // Adds one unchecked entry per incoming spec so the indexes line up; a null list gives
            // zero entries.
            for (int i = 0; i < (mGoodsSpecList != null ? mGoodsSpecList.size() : 0); i++) {
                mIsCheckedList.add(new CheckedBean(false));
            }
            // Shows delete and save only when at least one spec exists.
            setActionStyle();

        } else {
            mCompleteTextView.setVisibility(View.GONE);
            mHintTextView.setVisibility(View.GONE);
            mActionLinearLayout.setVisibility(View.GONE);
        }

        // Called after mIsEdit is set, because the adapter's convert reads it to decide whether
        // rows can be clicked.
        showListView();
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the user must confirm before leaving without saving; in view mode
                // the back button just finishes.
                if (mIsEdit) {
                    DialogUtil.showPDialog(mContext, "尚未保存，确认退出？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }
        });

        // 完成操作
        mCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes items while iterating, so i-- re-examines the element that shifted into
                // slot i. For [A,B,C] with A and B checked: i=0 removes A, B moves to 0 and is
                // removed, then C at 0 is kept.
                for (int i = 0; i < mGoodsSpecList.size(); i++) { // 遍历商品规格
                    GoodsSpecBean goodsSpecBean = mGoodsSpecList.get(i);
                    if (mIsCheckedList.get(i).isChecked()) { // 若是被选中，则删除
                        // Specs with flag 1 exist only on this screen, so they are dropped without
                        // a record. Specs with other flags are flagged 3 and kept in mDeleteList
                        // so the caller learns of the removal.
                        if (goodsSpecBean.getFlag() == 0 || goodsSpecBean.getFlag() == 2) { // 若是未改动或已修改的，需将其加入删除的列表
                            goodsSpecBean.setFlag(3);
                            mDeleteList.add(goodsSpecBean);
                        }
                        // Both lists are removed at the same index to keep them matched.
                        mIsCheckedList.remove(i); // 将列表改动
                        mGoodsSpecList.remove(i);
                        i--;
                    }
                }
                // Returns the controls to the same non-delete state as the delete button's cancel
                // branch.
                mIsShowDelete = false; // 显示状态恢复
                mDeleteTextView.setText("删除");
                mDeleteTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
                mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                mCompleteTextView.setVisibility(View.GONE);
                mAddTextView.setVisibility(View.VISIBLE);
                mSaveTextView.setVisibility(View.VISIBLE);
                // Re-renders so the selection icons disappear and the removed rows are gone.
                showListView();
            }
        });

        mAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null spec means the dialog creates a new entry instead of editing one.
                showDialog(null);
            }
        });

        mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches delete mode on or off. Cancelling does not clear mIsCheckedList, so
                // earlier marks show again the next time delete mode is entered.
                if (mIsShowDelete) {
                    mIsShowDelete = false;
                    mDeleteTextView.setText("删除");
                    mDeleteTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
                    mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                    mCompleteTextView.setVisibility(View.GONE);
                    mAddTextView.setVisibility(View.VISIBLE);
                    mSaveTextView.setVisibility(View.VISIBLE);
                } else {
                    mIsShowDelete = true;
                    mDeleteTextView.setText("取消");
                    mDeleteTextView.setBackgroundResource(R.drawable.bg_stroke_1_corners_5_red);
                    mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorRed));
                    mCompleteTextView.setVisibility(View.VISIBLE);
                    mAddTextView.setVisibility(View.INVISIBLE);
                    mSaveTextView.setVisibility(View.INVISIBLE);
                }
                // Re-renders so convert shows or hides the selection icon on every row.
                showListView();
            }
        });

        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回所有规格和删除的规格
                Bundle bundle = new Bundle();
                // The caller receives the remaining specs with flags 0, 1 or 2 and the removed
                // ones with flag 3.
                bundle.putParcelableArrayList("spec_list", mGoodsSpecList);
                bundle.putParcelableArrayList("delete_list", mDeleteList);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
    }

    /**
     * 根据规格数量，设置操作“删除”和“保存”可见类型
     */
    private void setActionStyle() {
        // Null-safe check.
        if (mGoodsSpecList != null && mGoodsSpecList.size() > 0) {
            mDeleteTextView.setVisibility(View.VISIBLE);
            mSaveTextView.setVisibility(View.VISIBLE);
        } else {
            mDeleteTextView.setVisibility(View.INVISIBLE);
            mSaveTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示规格列表
     */
    private void showListView() {
        // The adapter is built once around mGoodsSpecList; later calls push the current list
        // through notifyData instead of creating a new adapter.
        if (mAdapter == null) {
            mAdapter = new MyAdapter<GoodsSpecBean>(mContext, mGoodsSpecList, R.layout.item_goods_spec) {
                @Override
                public void convert(final int position, ViewHolder holder, final GoodsSpecBean item) {
                    final ImageView imageView = holder.getChildView(R.id.iv_item_goods_spec);
                    if (mIsShowDelete) { // 显示选择框
                        imageView.setVisibility(View.VISIBLE);
                        // Uses the row position to index mIsCheckedList, which is why that list
                        // needs an entry for every spec.
                        if (mIsCheckedList.get(position).isChecked()) { // 点击可删除
                            imageView.setImageResource(R.drawable.complete_red);
                        } else {
                            imageView.setImageResource(R.drawable.complete_gray);
                        }
                        // Toggles the selection and swaps the icon in place without refreshing the
                        // whole list; the stored mark is read later by the complete button.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mIsCheckedList.get(position).isChecked()) { // 点击可删除
                                    mIsCheckedList.get(position).setChecked(false);
                                    imageView.setImageResource(R.drawable.complete_gray);
                                } else {
                                    mIsCheckedList.get(position).setChecked(true);
                                    imageView.setImageResource(R.drawable.complete_red);
                                }
                            }
                        });
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    holder.setText(R.id.tv_item_goods_spec_title, item.getTitle());
                    // The price is shown with the currency string resource in front of it.
                    holder.setText(R.id.tv_item_goods_spec_price, getString(R.string.rmb) + item.getPrice());
                    // Tapping a row opens the edit dialog for that spec only in edit mode.
                    if (mIsEdit) {
                        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDialog(item);
                            }
                        });
                    }
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mGoodsSpecList);
        }
    }

    private GoodsSpecDialogFragment mDialogFragment;

    private void showDialog(final GoodsSpecBean goodsSpecBean) {
        // The dialog is reused until a valid OK sets it to null, so the next call after a save
        // builds a new one.
        if (mDialogFragment == null) {
            mDialogFragment = new GoodsSpecDialogFragment();
        }

        // The listener is set again on every call so setView binds the buttons to the spec for
        // this call, or to null for a new one.
        mDialogFragment.setOnSpecDialogListener(new GoodsSpecDialogFragment.OnSpecDialogListener() {
            @Override
            public void setView(final EditText title, final EditText price, TextView cancel, TextView ok) {
                // When editing, the fields are prefilled with the spec's current values.
                if (goodsSpecBean != null) {
                    title.setText(goodsSpecBean.getTitle());
                    price.setText(goodsSpecBean.getPrice());
                }
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String titleContent = title.getText().toString().trim();
                        String priceContent = price.getText().toString().trim();
                        // Both trimmed fields must be non-empty. Otherwise a toast is shown and
                        // the dialog stays open.
                        if (!TextUtils.isEmpty(titleContent) && !TextUtils.isEmpty(priceContent)) {
                            mDialogFragment.dismiss();
                            mDialogFragment = null;
                            if (goodsSpecBean == null) { // 新增
                                // This local variable hides the null parameter and holds the newly
                                // created spec.
                                GoodsSpecBean goodsSpecBean = new GoodsSpecBean();
                                goodsSpecBean.setTitle(titleContent);
                                goodsSpecBean.setPrice(priceContent);
                                goodsSpecBean.setFlag(1); // 新增
                                mGoodsSpecList.add(goodsSpecBean);
                                // Adds an unchecked entry so mIsCheckedList stays matched to the
                                // spec list.
                                mIsCheckedList.add(new CheckedBean(false)); // 默认新增未被选中
                                // Adding the first spec makes delete and save visible.
                                setActionStyle();
                            } else { // 修改
                                // An edited spec that was added here keeps flag 1, so it is still
                                // treated as new and is dropped without a record if deleted later.
                                // Any other edited spec gets flag 2.
                                if (goodsSpecBean.getFlag() == 1) { // 若是新增的，则不标记为修改
                                    goodsSpecBean.setFlag(1);
                                } else {
                                    goodsSpecBean.setFlag(2); // 已修改
                                }
                                goodsSpecBean.setTitle(titleContent);
                                goodsSpecBean.setPrice(priceContent);
                            }
                            // Refreshes the list so the new or changed title and price appear.
                            showListView();
                        } else {
                            ToastUtil.showShort("请填入完整信息");
                        }
                    }
                });
            }
        });
        // Shown with a fixed tag through the support fragment manager.
        mDialogFragment.show(getSupportFragmentManager(), "mDialogFragment");
    }
}
