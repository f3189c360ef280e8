/*
 * Edits a list of product specifications, each a title and a price, which is passed in and
 * returned under the 'spec_list' key. The specs are shown in a ListView with a footer, and one
 * dialog fragment serves both adding a new spec and editing a tapped one. A delete mode shows a
 * check icon on each row. The selections are kept in mIsCheckedList, which must stay index-aligned
 * with mGoodsSpecBeanList, and 'complete' removes the checked rows from both. Save returns the
 * list with RESULT_OK, while back finishes without a result after a confirm dialog.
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
 * 描述：添加产品规格
 */

public class AddSpecActivity extends BaseActivity {

    private ImageView mBackImageView;
    private TextView mCompleteTextView;
    private ListView mListView;
    private TextView mAddTextView;
    private TextView mDeleteTextView;
    private TextView mSaveTextView;

    private View mFooterView;

    /**
     * Specs in display order; index i pairs with index i of mIsCheckedList.
     */
    private ArrayList<GoodsSpecBean> mGoodsSpecBeanList = new ArrayList<>();

    /**
     * Check state for each spec in delete mode. Every add or remove on one list is repeated on the
     * other so the positions line up.
     */
    private List<CheckedBean> mIsCheckedList = new ArrayList<>();

    /**
     * True while rows show check icons and the add and save buttons give way to 'complete'.
     */
    private boolean mIsShowDelete = false;

    /**
     * Reused across openings until a valid OK sets it to null.
     */
    private GoodsSpecDialogFragment mDialogFragment;

    private MyAdapter<GoodsSpecBean> mAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_spec;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_goods_spec_back);
        mCompleteTextView = byId(R.id.tv_activity_goods_spec_complete);
        mListView = byId(R.id.lv_activity_goods_spec);
        mAddTextView = byId(R.id.tv_activity_goods_spec_add);
        mDeleteTextView = byId(R.id.tv_activity_goods_spec_delete);
        mSaveTextView = byId(R.id.tv_activity_goods_spec_save);
    }

    @Override
    public void initData() {
        // A missing extra yields null, which is replaced by an empty list so the rest of the code
        // can rely on a non-null list.
        mGoodsSpecBeanList = getIntent().getParcelableArrayListExtra("spec_list");
        if (mGoodsSpecBeanList == null) {
            mGoodsSpecBeanList = new ArrayList<>();
        }

        for (int i = 0; i < mGoodsSpecBeanList.size(); i++) {
            mIsCheckedList.add(new CheckedBean(false));
        }

        // The footer is added before showListView sets the adapter, the order ListView has long
        // required for footers.
        mFooterView = mInflater.inflate(R.layout.footer_add_spec, null);
        mListView.addFooterView(mFooterView);

        showListView();

        // Hides delete and save while there are no specs.
        setActionStyle();
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back never returns a result; the activity finishes only after the user confirms
                // the prompt.
                DialogUtil.showPDialog(mContext, "尚未保存，确认退出？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        });

        mCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes checked rows from both lists at the same index. The i-- re-examines the
                // slot the next entry slid into; for example, checks [false, true, true] remove
                // index 1 twice, leaving one spec.
                for (int i = 0; i < mIsCheckedList.size(); i++) {
                    if (mIsCheckedList.get(i).isChecked()) {
                        mIsCheckedList.remove(i);
                        mGoodsSpecBeanList.remove(i);
                        i--;
                    }
                }
                // Leaves delete mode with the same styling the delete/cancel toggle uses to exit
                // it.
                mIsShowDelete = false;
                mDeleteTextView.setText("删除");
                mDeleteTextView.setBackgroundResource(R.drawable.bg_solid_red_corner_5);
                mDeleteTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));

                mCompleteTextView.setVisibility(View.GONE);
                mAddTextView.setVisibility(View.VISIBLE);
                mSaveTextView.setVisibility(View.VISIBLE);

                showListView();
            }
        });

        mAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog(null);
            }
        });

        mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode hides add and save as INVISIBLE, keeping their layout
                // space, and shows 'complete'; exiting restores them. Check flags are not cleared,
                // so rows ticked before cancelling are still ticked when delete mode is entered
                // again.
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

                showListView();
            }
        });

        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Returns the edited list with RESULT_OK under the same key it was read from.
                bundle.putParcelableArrayList("spec_list", mGoodsSpecBeanList);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
    }

    /**
     * Creates the adapter once; later calls pass the current list to notifyData, which refreshes
     * the rows after edits, deletions or a mode change.
     */
    private void showListView() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter<GoodsSpecBean>(mContext, mGoodsSpecBeanList, R.layout.item_goods_spec) {
                @Override
                public void convert(final int position, ViewHolder holder, final GoodsSpecBean item) {
                    final ImageView imageView = holder.getChildView(R.id.iv_item_goods_spec);
                    // The icon reflects mIsCheckedList at this position; tapping flips the flag
                    // and swaps the icon directly, without a full refresh.
                    if (mIsShowDelete) {
                        imageView.setVisibility(View.VISIBLE);
                        if (mIsCheckedList.get(position).isChecked()) {
                            imageView.setImageResource(R.drawable.complete_red);
                        } else {
                            imageView.setImageResource(R.drawable.complete_gray);
                        }
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mIsCheckedList.get(position).isChecked()) {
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
                    // The price is shown as the stored text with the rmb string resource in front.
                    holder.setText(R.id.tv_item_goods_spec_price, getString(R.string.rmb) + item.getPrice());

                    // Tapping a row, in either mode, opens the dialog to edit that spec in place.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAddDialog(item);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mGoodsSpecBeanList);
        }
    }

    /**
     * INVISIBLE keeps the buttons' layout space while the list is empty.
     */
    private void setActionStyle() {
        if (mGoodsSpecBeanList.size() > 0) {
            mDeleteTextView.setVisibility(View.VISIBLE);
            mSaveTextView.setVisibility(View.VISIBLE);
        } else {
            mDeleteTextView.setVisibility(View.INVISIBLE);
            mSaveTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null goodsSpecBean adds a new spec; otherwise the given spec is edited.
     */
    private void showAddDialog(final GoodsSpecBean goodsSpecBean) {
        if (mDialogFragment == null) {
            mDialogFragment = new GoodsSpecDialogFragment();
        }
        // The listener is replaced on every call so it captures the current goodsSpecBean, even
        // when the fragment instance is reused.
        mDialogFragment.setOnSpecDialogListener(new GoodsSpecDialogFragment.OnSpecDialogListener() {
            @Override
            public void setView(final EditText title, final EditText price, TextView cancel, TextView ok) {
                // Fills in the fields only when editing.
                if (goodsSpecBean != null) {
                    title.setText(goodsSpecBean.getTitle());
                    price.setText(goodsSpecBean.getPrice());
                }

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel keeps mDialogFragment, so the next add or edit reuses it.
                        mDialogFragment.dismiss();
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String titleContent = title.getText().toString().trim();
                        String priceContent = price.getText().toString().trim();

                        // Both trimmed fields must be non-empty; otherwise the dialog stays open
                        // and a toast appears. The price is stored as the typed text, without
                        // parsing.
                        if (!TextUtils.isEmpty(titleContent) && !TextUtils.isEmpty(priceContent)) {
                            mDialogFragment.dismiss();
                            // Dropping the reference makes the next showAddDialog build a fresh
                            // fragment.
                            mDialogFragment = null;

                            if (goodsSpecBean == null) {
                                GoodsSpecBean goodsSpecBean = new GoodsSpecBean();
                                goodsSpecBean.setTitle(titleContent);
                                goodsSpecBean.setPrice(priceContent);

                                mGoodsSpecBeanList.add(goodsSpecBean);
                                // A matching unchecked flag keeps the two lists index-aligned, and
                                // setActionStyle then reveals delete and save now that a spec
                                // exists.
                                mIsCheckedList.add(new CheckedBean(false));

                                setActionStyle();
                            } else {
                                // Editing changes the existing bean, so its position and check
                                // flag are kept.
                                goodsSpecBean.setTitle(titleContent);
                                goodsSpecBean.setPrice(priceContent);
                            }

                            showListView();
                        } else {
                            ToastUtil.showShort("请填入完整信息");
                        }
                    }
                });
            }
        });
        mDialogFragment.show(getSupportFragmentManager(), "mDialogFragment");
    }

}
