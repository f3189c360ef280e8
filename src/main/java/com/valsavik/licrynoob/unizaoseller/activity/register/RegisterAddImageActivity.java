/*
 * Lets the user build a grid of picked images, up to the count given in the image_count extra,
 * starting from the image_list extra. mBitmapList ends with mAddImageBean, a placeholder cell
 * drawn as an add button. Tapping that cell opens ActivitySelectPicture for the free slots, and
 * onActivityResult inserts the chosen paths before the placeholder. Tapping a real image opens a
 * popup for deleting it. The sure button stays disabled until a change is made; it then drops the
 * placeholder, posts the list in a ForResultEvent bundle under bitmap_list, and closes the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * 注册 添加图片Activity
 */

public class RegisterAddImageActivity extends BaseActivity {

    private ImageView mBackImageView;
    private TextView mSureTextView;
    private TextView mTipTextView;
    private GridView mGridView;
    /**
     * Holds the images followed by the placeholder cell; only indexes below size() - 1 are real
     * images.
     */
    private ArrayList<AddImageBean> mBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mAdapter;
    /**
     * Side length in pixels of each square cell, set once in initData.
     */
    private int mImageLength;
    /**
     * The placeholder at the end of the list; the same object is removed and re-added around each
     * batch of picked images.
     */
    private AddImageBean mAddImageBean;
    private PopupWindow mEditPopupWindow;

    /**
     * Maximum number of images, from the image_count extra; 0 when the extra is absent.
     */
    private int mImageCount;

    /**
     * Taken from the request_code extra and passed back as the result code of the posted event.
     */
    private int mRequestCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register_add_image;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_register_add_image_back);
        mSureTextView = byId(R.id.tv_activity_register_add_image_sure);
        mTipTextView = byId(R.id.tv_activity_register_add_image_tip);
        mGridView = byId(R.id.gv_activity_register_add_image);
    }

    @Override
    public void initData() {
        mImageCount = getIntent().getIntExtra("image_count",0);
        mRequestCode = getIntent().getIntExtra("request_code",0);
        mBitmapList = getIntent().getParcelableArrayListExtra("image_list");

        // Fits three square cells and four 8dp gaps across the screen: on a 1080px wide screen
        // where 8dp is 24px, (1080 - 96) / 3 gives 328px.
        mImageLength = (int)((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(8) * 4)/3);

        mTipTextView.setText("点击+添加图片，最多添加"+mImageCount+"张");

        mAddImageBean = new AddImageBean();
        mAddImageBean.setState(0);
        // Appended after the passed-in images so the add cell is the last grid item.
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
                // Drops the placeholder so only real images are sent back.
                mBitmapList.remove(mBitmapList.size() - 1);
                Event.ForResultEvent forResultEvent = new Event.ForResultEvent();
                // Both branches set the result code to mRequestCode.
                switch (mRequestCode) {
                    case 1:
                        forResultEvent.setResultCode(1);
                        break;
                    default:
                        forResultEvent.setResultCode(mRequestCode);
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("bitmap_list",mBitmapList);
                forResultEvent.setBundle(bundle);
                EventBus.getDefault().post(forResultEvent);
                finish();
            }
        });

        // Must run after setOnClickListener above, which makes the view clickable again; the
        // button starts disabled until an image is added or a popup item is tapped.
        setIsSure(false);
    }

    private void showGridView(){
        if (mAdapter == null) {
            mAdapter = new MyAdapter<AddImageBean>(mContext,mBitmapList,R.layout.item_add_image_cover) {
                @Override
                public void convert(final int position,ViewHolder holder, AddImageBean item) {
                    View bottomView = holder.getChildView(R.id.tv_item_add_image_cover);
                    bottomView.setVisibility(View.INVISIBLE);
                    ImageView imageView = holder.getChildView(R.id.iv_item_add_image_cover);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    params.height = params.width = mImageLength;
                    imageView.setLayoutParams(params);
                    // Real items load their file path with Glide; the last cell shows the
                    // add_picture drawable.
                    if (position != mBitmapList.size() -1) {
                        Glide.with(RegisterAddImageActivity.this).load(item.getPath()).into(imageView);
                    } else {
                        Glide.with(RegisterAddImageActivity.this).load(R.drawable.add_picture).into(imageView);
                    }
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position != mBitmapList.size() -1) {
                                showImagePopupWindow(position);
                            } else {
                                // The placeholder's position equals the number of real images, so
                                // this means the limit is already reached, for example 3 images
                                // with an image_count of 3.
                                if (position == mImageCount) {
                                    ToastUtil.showShort("最多添加"+mImageCount+"图片");
                                } else {
                                    Intent intent = new Intent(mContext,ActivitySelectPicture.class);
                                    intent.putExtra("show_camera",true);
                                    // Asks only for the free slots: with image_count 5 and two
                                    // images plus the placeholder, size() is 3, and 5 - 3 + 1
                                    // allows 3 more.
                                    intent.putExtra("max_select_count",mImageCount-mBitmapList.size()+1);
                                    // Mode 0 is passed when only one image is allowed, and mode 1
                                    // otherwise.
                                    if (mImageCount == 1) {
                                        intent.putExtra("select_count_mode",0);
                                    } else {
                                        intent.putExtra("select_count_mode",1);
                                    }
                                    startActivityForResult(intent,1);
                                }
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

    private void showImagePopupWindow(final int imagePosition){
        // A tap while the popup is showing only closes it; otherwise a new popup is built each
        // time.
        if (mEditPopupWindow != null && mEditPopupWindow.isShowing()){
            mEditPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_list, null);
            ListView listView = (ListView) view.findViewById(R.id.lv_pop_window_list);
            List<String> list = new ArrayList<>();
            list.add("删除");
            list.add("取消");
            MyAdapter<String> adapter = new MyAdapter<String>(mContext,list,R.layout.item_popup_window_list) {
                @Override
                public void convert(int position,ViewHolder holder, final String item) {
                    holder.setText(R.id.tv_item_popup_window_list,item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mEditPopupWindow.dismiss();
                            // Either option, including the cancel entry, dismisses the popup and
                            // enables the sure button.
                            setIsSure(true);
                            switch (item) {
                                case "删除":
                                    // If the deleted image has state 1 and at least one other real
                                    // image remains, state 1 moves to the first image that will be
                                    // left: index 1 when deleting index 0, otherwise index 0.
                                    if (mBitmapList.get(imagePosition).getState() == 1 && mBitmapList.size() > 2) {
                                        if (imagePosition == 0) {
                                            mBitmapList.get(1).setState(1);
                                        } else {
                                            mBitmapList.get(0).setState(1);
                                        }
                                    }
                                    mBitmapList.remove(imagePosition);
                                    // The adapter already exists here, so showGridView only calls
                                    // notifyData.
                                    showGridView();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
            // Created full screen and focusable, and shown at offset 0, 0 in the window that holds
            // the back view.
            mEditPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.MATCH_PARENT, true);
            mEditPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches that reach the popup's root view close it.
                    if (mEditPopupWindow != null && mEditPopupWindow.isShowing()){
                        mEditPopupWindow.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Toggles both clickability and text colour: red when enabled, the dark font colour when not.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    List<String> listImagePath = data.getStringArrayListExtra("select_result");
                    // An empty selection leaves the list and the sure button as they were;
                    // otherwise the new paths, each with state 0, go between the existing images
                    // and the re-added placeholder.
                    if (listImagePath.size() != 0) {
                        mBitmapList.remove(mBitmapList.size()-1);
                        for (int i=0;i<listImagePath.size();i++) {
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
                default:
                    break;
            }
        }
    }
}
