/*
 * Lets the seller build a list of product images, shown as a grid of square tiles that ends with a
 * '+' tile which opens the picture picker. initData reads the image limit, the mode and any
 * existing images from the launching intent, then appends the '+' placeholder. onActivityResult
 * inserts picked images just before the placeholder, and tapping an image opens a popup that
 * deletes it or, in mode 1, makes it the cover. Every change is redrawn through showGridView.
 * Confirming removes the placeholder and posts the list on EventBus instead of returning an
 * activity result.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.AddImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：添加产品图片
 */

public class AddImageActivity extends BaseActivity {

    private ImageView mBackImageView;
    private TextView mSureTextView;
    private TextView mTipTextView;
    private GridView mGridView;

    /**
     * Upper limit on real images, not counting the '+' tile; the tip text, the picker's remaining
     * quota and the full-grid check are all derived from it.
     */
    private int mImageCount;
    /**
     * Mode from the caller: 1 offers a cover choice in the popup and assigns a cover automatically
     * after picking; 2 does neither. It is also sent back as the result code of the posted event.
     */
    private int mRequestCode;
    // 用于显示GridView
    private ArrayList<AddImageBean> mBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mAdapter;
    /**
     * The single '+' placeholder bean. It is removed before new images are inserted and the same
     * instance is re-appended afterwards, so position size-1 stays the '+' tile while the screen
     * is in use.
     */
    private AddImageBean mAddImageBean;

    private int mImageLength;

    private PopupWindow mEditPopupWindow;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_image;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_add_image_back);
        mSureTextView = byId(R.id.tv_activity_add_image_sure);
        mTipTextView = byId(R.id.tv_activity_add_image_tip);
        mGridView = byId(R.id.gv_activity_add_image);
    }

    @Override
    public void initData() {
        // Both extras default to 0; with image_count 0 the '+' tile at position 0 already equals
        // the limit, so the picker can never open.
        mImageCount = getIntent().getIntExtra("image_count", 0);
        mRequestCode = getIntent().getIntExtra("request_code", 0);
        mBitmapList = getIntent().getParcelableArrayListExtra("image_list");

        // Three columns with four 8dp gaps, one at each edge and two between; for a 1080px-wide
        // screen at 3x density, 8dp is 24px, so (1080 - 96) / 3 = 328px per tile.
        mImageLength = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(8f) * 4) / 3f);

        mTipTextView.setText("点击+添加图片，最多添加" + mImageCount + "张");

        // State 0 keeps the placeholder from showing the cover label. It must be the last element
        // before the grid is first drawn.
        mAddImageBean = new AddImageBean();
        mAddImageBean.setState(0);
        mBitmapList.add(mAddImageBean);

        showGridView();
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless at least one real image sits before the '+' placeholder.
                if (mBitmapList.size() > 1) {
                    // Drops the placeholder so the caller receives only real images.
                    mBitmapList.remove(mBitmapList.size() - 1);
                    Event.ForResultEvent forResultEvent = new Event.ForResultEvent();
                    // The result code mirrors the launch mode; for any mode other than 1 or 2 it
                    // keeps the event's default.
                    switch (mRequestCode) {
                        case 1:
                            forResultEvent.setResultCode(1);
                            break;
                        case 2:
                            forResultEvent.setResultCode(2);
                            break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("bitmap_list", mBitmapList);
                    forResultEvent.setBundle(bundle);
                    // The list is returned through EventBus rather than setResult, so the caller
                    // must be subscribed to ForResultEvent to receive it.
                    EventBus.getDefault().post(forResultEvent);
                    finish();
                }
            }
        });

        // Must run after setOnClickListener, which makes the view clickable again. Confirm then
        // stays disabled until the user picks images or chooses a popup option.
        setIsSure(false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; request code 1 is the picker launched from the '+' tile.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    List<String> listImagePath = data.getStringArrayListExtra("select_result");
                    switch (mRequestCode) {
                        case 1:
                            if (listImagePath.size() != 0) {
                                // Lifts the placeholder off the end, appends the new images, then
                                // puts the same placeholder back so it stays last.
                                mBitmapList.remove(mBitmapList.size() - 1);
                                for (int i = 0; i < listImagePath.size(); i++) {
                                    AddImageBean addImageBean = new AddImageBean();
                                    addImageBean.setState(0);
                                    addImageBean.setPath(listImagePath.get(i));

                                    mBitmapList.add(addImageBean);
                                }
                                mBitmapList.add(mAddImageBean);

                                // In cover mode, if no entry is the cover yet, index 0 becomes the
                                // cover; for example, picking three images into an empty grid
                                // marks the first one with state 1.
                                boolean hasCover = false;
                                for (int i = 0; i < mBitmapList.size(); i++) {
                                    if (mBitmapList.get(i).getState() == 1) {
                                        hasCover = true;
                                        break;
                                    }
                                }
                                if (!hasCover) {
                                    mBitmapList.get(0).setState(1);
                                }

                                showGridView();
                                setIsSure(true);
                            }
                            break;
                        case 2:
                            if (listImagePath.size() != 0) {
                                // Same insertion as mode 1, but no cover is assigned.
                                mBitmapList.remove(mBitmapList.size() - 1);
                                for (int i = 0; i < listImagePath.size(); i++) {
                                    AddImageBean addImageBean = new AddImageBean();
                                    addImageBean.setState(0);
                                    addImageBean.setPath(listImagePath.get(i));

                                    mBitmapList.add(addImageBean);
                                }
                                mBitmapList.add(mAddImageBean);

                                showGridView();
                                setIsSure(true);
                            }
                            break;
                    }
            }
        }
    }

    /**
     * Creates the adapter on the first call; later calls only pass the updated list to notifyData,
     * so every list change needs this call before it appears on screen.
     */
    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter<AddImageBean>(mContext, mBitmapList, R.layout.item_add_image_cover) {
                @Override
                public void convert(final int position, ViewHolder holder, final AddImageBean item) {
                    // INVISIBLE rather than GONE keeps the label's space inside the tile.
                    if (item.getState() == 1) {
                        holder.getChildView(R.id.tv_item_add_image_cover).setVisibility(View.VISIBLE);
                    } else {
                        holder.getChildView(R.id.tv_item_add_image_cover).setVisibility(View.INVISIBLE);
                    }

                    ImageView imageView = holder.getChildView(R.id.iv_item_add_image_cover);
                    // Forces a square tile; the cast relies on the image view having LinearLayout
                    // parameters in item_add_image_cover.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = mImageLength;
                    layoutParams.height = mImageLength;
                    imageView.setLayoutParams(layoutParams);

                    // The last position is the '+' placeholder, which has no path and shows the
                    // add drawable instead.
                    if (position != mBitmapList.size() - 1) {
                        Glide.with(AddImageActivity.this).load(item.getPath()).into(imageView);
                    } else {
                        Glide.with(AddImageActivity.this).load(R.drawable.add_picture).into(imageView);
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position == mBitmapList.size() - 1) {
                                // On the '+' tile, position equals the number of real images, so
                                // it equals mImageCount only when the grid is full.
                                if (position == mImageCount) {
                                    ToastUtil.showShort("最多添加" + mImageCount + "图片");
                                } else {
                                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                                    intent.putExtra("show_camera", true);
                                    // Remaining slots are the limit minus the real images (size -
                                    // 1); for example, a limit of 9 with 3 images plus the '+'
                                    // gives 9 - 4 + 1 = 6.
                                    intent.putExtra("max_select_count", mImageCount - mBitmapList.size() + 1);
                                    // Mode 0 is sent when only one image is allowed, mode 1
                                    // otherwise.
                                    if (mImageCount == 1) {
                                        intent.putExtra("select_count_mode", 0);
                                    } else {
                                        intent.putExtra("select_count_mode", 1);
                                    }
                                    startActivityForResult(intent, 1);
                                }
                            } else {
                                showImagePopupWindow(position);
                            }
                        }
                    });
                }
            };
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mBitmapList);
        }
    }

    /**
     * Switches whether confirm responds, colouring it red when active and with the dark font
     * colour when not.
     */
    private void setIsSure(boolean isSure) {
        if (isSure) {
            mSureTextView.setClickable(true);
            mSureTextView.setTextColor(getResources().getColor(R.color.colorRed));
        } else {
            mSureTextView.setClickable(false);
            mSureTextView.setTextColor(getResources().getColor(R.color.colorFontDark));
        }
    }

    private void showImagePopupWindow(final int imagePosition) {
        // A tap while the popup is showing closes it instead of opening another.
        if (mEditPopupWindow != null && mEditPopupWindow.isShowing()) {
            mEditPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_list, null);

            ListView listView = (ListView) view.findViewById(R.id.lv_pop_window_list);

            List<String> list = new ArrayList<>();
            // The option labels are also the switch keys below, so the label text and the case
            // strings must match exactly. Mode 2 leaves out the cover option, and any other mode
            // produces an empty list.
            if (mRequestCode == 1) {
                list.add("设为产品封面");
                list.add("删除");
                list.add("取消");
            } else if (mRequestCode == 2) {
                list.add("删除");
                list.add("取消");
            }

            MyAdapter<String> adapter = new MyAdapter<String>(mContext, list, R.layout.item_popup_window_list) {
                @Override
                public void convert(int position, ViewHolder holder, final String item) {
                    holder.setText(R.id.tv_item_popup_window_list, item);

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any option, cancel included, closes the popup and enables confirm;
                            // cancel matches no case and does nothing else.
                            mEditPopupWindow.dismiss();
                            setIsSure(true);
                            switch (item) {
                                case "设为产品封面":
                                    // Keeps exactly one cover: the chosen index gets state 1 and
                                    // every other entry, the placeholder included, gets 0.
                                    if (mBitmapList.get(imagePosition).getState() != 1) {
                                        for (int i = 0; i < mBitmapList.size(); i++) {
                                            if (i == imagePosition) {
                                                mBitmapList.get(i).setState(1);
                                            } else {
                                                mBitmapList.get(i).setState(0);
                                            }
                                        }
                                        showGridView();
                                    } else {
                                        ToastUtil.showShort("此图片已设置为封面");
                                    }
                                    break;
                                case "删除":
                                    // 封面只交给还在的图片，不交给最后的“+”
                                    if (mBitmapList.get(imagePosition).getState() == 1 && mBitmapList.size() > 2) {
                                        if (imagePosition == 0) {
                                            mBitmapList.get(1).setState(1);
                                        } else {
                                            mBitmapList.get(0).setState(1);
                                        }
                                    }
                                    // Removal shifts later images down by one index, and the
                                    // placeholder stays last.
                                    mBitmapList.remove(imagePosition);
                                    showGridView();
                                    break;
                            }
                        }
                    });
                }
            };
            listView.setAdapter(adapter);

            // Full-screen and focusable, placed at the top-left of the back button's window, so it
            // covers the whole activity.
            mEditPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            mEditPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);

            // Touches that reach the popup's root view, such as those outside the list rows,
            // dismiss it; returning false leaves the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mEditPopupWindow != null && mEditPopupWindow.isShowing()) {
                        mEditPopupWindow.dismiss();
                    }
                    return false;
                }
            });
        }
    }

}
