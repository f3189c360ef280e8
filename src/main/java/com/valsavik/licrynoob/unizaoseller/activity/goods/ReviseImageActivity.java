/*
 * Lets the user edit a product's images in a grid: it takes a maximum count, a mode (request_code
 * 1 or 2) and the image list from the launching intent, then appends a "+" placeholder entry. The
 * user can add pictures through ActivitySelectPicture, delete images, or, in mode 1 only, choose a
 * cover from a popup menu. Each image carries a flag recording what changed, and deleted images
 * that have a url are gathered in a separate revise list. The confirm button strips the
 * placeholder, collects the changed images by mode, posts both lists in a ForResultEvent on
 * EventBus and closes the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.valsavik.licrynoob.unizaoseller.bean.DetailImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReviseImageActivity extends BaseActivity {

    private ImageView mBackImageView;
    private TextView mSureTextView;
    private TextView mTipTextView;
    private GridView mGridView;

    /**
     * Working list shown in the grid. While the screen is open its last element is mAddImageBean,
     * so real images sit at indices 0 to size-2.
     */
    private ArrayList<DetailImageBean> mImageBeanArrayList = new ArrayList<>();
    /**
     * Images to report back. Deleted url-bearing images are added during editing, and changed
     * remaining images are added on confirm.
     */
    private ArrayList<DetailImageBean> mReviseImageBeanArrayList = new ArrayList<>();
    /**
     * Placeholder for the "+" cell. It is removed before new pictures are appended and re-added
     * afterwards so it stays last.
     */
    private DetailImageBean mAddImageBean;

    private MyAdapter<DetailImageBean> mAdapter;
    private int mImageCount;
    /**
     * Index of the last tapped image cell; the popup menu acts on this index.
     */
    private int mCurrentPosition;
    /**
     * Mode from the caller: 1 offers set-as-cover and reports every flag other than 0, while 2
     * offers only delete and reports flags 3 and 4.
     */
    private int mRequestCode;
    private PopupWindow mEditPopupWindow;
    private View mPopupView;

    private ListView mPopupListView;
    private List<String> mStringList;

    /**
     * Side length in pixels of each square thumbnail, computed in initData.
     */
    private int mImageLength;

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
        mImageCount = getIntent().getIntExtra("image_count", 0);
        mRequestCode = getIntent().getIntExtra("request_code", 0);
        mImageBeanArrayList = getIntent().getParcelableArrayListExtra("image_list");

        // Subtracts four gaps of dpToPx(8) from the screen width and splits the rest into three.
        // For example, a 1080-pixel width with dpToPx(8) returning 24 gives (1080 - 96) / 3 = 328.
        mImageLength = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(8) * 4) / 3f);

        mTipTextView.setText("点击+添加图片，最多添加" + mImageCount + "张");
        mAddImageBean = new DetailImageBean();
        mAddImageBean.setCover(0);
        mAddImageBean.setFlag(0);
        mAddImageBean.setUrl("");
        // Appended last, so grid position size-1 is always the add cell.
        mImageBeanArrayList.add(mAddImageBean);
        showGridView();
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the placeholder, which is the last element, so neither list sent back
                // contains it.
                mImageBeanArrayList.remove(mImageBeanArrayList.size() - 1);
                if (mRequestCode == 1) {
                    // In mode 1, every remaining image whose flag is not 0 is reported, meaning
                    // new pictures and images whose cover state changed. Deleted images were
                    // already added when they were removed.
                    for (int i = 0; i < mImageBeanArrayList.size(); i++) {
                        if (mImageBeanArrayList.get(i).getFlag() != 0)
                            mReviseImageBeanArrayList.add(mImageBeanArrayList.get(i));
                    }
                } else if (mRequestCode == 2) {
                    // Mode 2 reports only images flagged 3 (new local pick) or 4 (deleted).
                    for (int i = 0; i < mImageBeanArrayList.size(); i++) {
                        if (mImageBeanArrayList.get(i).getFlag() == 3 || mImageBeanArrayList.get(i).getFlag() == 4) {
                            mReviseImageBeanArrayList.add(mImageBeanArrayList.get(i));
                        }
                    }
                }
                Event.ForResultEvent forResultEvent = new Event.ForResultEvent();
                // The result code mirrors the request code; any other mode leaves the event's code
                // unset.
                switch (mRequestCode) {
                    case 1:
                        forResultEvent.setResultCode(1);
                        break;
                    case 2:
                        forResultEvent.setResultCode(2);
                        break;
                    default:
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("image_list", mImageBeanArrayList);
                bundle.putParcelableArrayList("image_revise_list", mReviseImageBeanArrayList);
                forResultEvent.setBundle(bundle);
                // The result goes to whatever subscriber handles ForResultEvent rather than
                // through setResult, and the screen closes right after.
                EventBus.getDefault().post(forResultEvent);
                ReviseImageActivity.this.finish();
            }
        });
        // Must come after the listeners, because setOnClickListener makes a view clickable. This
        // keeps confirm disabled until the user changes something.
        setIsSure(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only picker request 1 returning RESULT_OK is handled; a cancelled selection leaves the
        // list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    List<String> listImagePath = data.getStringArrayListExtra("select_result");
                    // An empty selection returns before the placeholder is removed, so the list
                    // stays intact.
                    if (listImagePath.size() == 0) {
                        return;
                    }
                    // Removes the placeholder, appends the picked paths as new local images (flag
                    // 3, no url), then re-adds the placeholder so it stays last.
                    mImageBeanArrayList.remove(mImageBeanArrayList.size() - 1);
                    for (int i = 0; i < listImagePath.size(); i++) {
                        DetailImageBean detailImageBean = new DetailImageBean();
                        detailImageBean.setFlag(3);
                        detailImageBean.setCover(0);
                        detailImageBean.setPath(listImagePath.get(i));
                        mImageBeanArrayList.add(detailImageBean);
                    }
                    mImageBeanArrayList.add(mAddImageBean);
                    showGridView();
                    setIsSure(true);
                    break;
                default:
                    break;
            }
        }
    }

    private void showGridView() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter<DetailImageBean>(mContext, mImageBeanArrayList, R.layout.item_revise_image) {
                @Override
                public void convert(int position, ViewHolder holder, DetailImageBean item) {
                    TextView textView = holder.getChildView(R.id.tv_item_revise_image);
                    if (item.getCover() == 1) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the cover label's space, so every cell keeps the same
                        // layout.
                        textView.setVisibility(View.INVISIBLE);
                    }

                    ImageView imageView = holder.getChildView(R.id.iv_item_revise_image);
                    // The cast relies on the image's parent in item_revise_image being a
                    // LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = mImageLength;
                    layoutParams.height = mImageLength;
                    imageView.setLayoutParams(layoutParams);
                    if (position == mImageBeanArrayList.size() - 1) {
                        Glide.with(ReviseImageActivity.this).load(R.drawable.add_picture).into(imageView);
                    } else {
                        // Images without a url are local picks and load from their file path; the
                        // others load from their url.
                        if (TextUtils.isEmpty(item.getUrl())) {
                            Glide.with(ReviseImageActivity.this).load(mImageBeanArrayList.get(position).getPath()).into(imageView);
                        } else {
                            Glide.with(ReviseImageActivity.this).load(mImageBeanArrayList.get(position).getUrl()).into(imageView);
                        }
                    }

                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stored so the popup menu knows which image it acts on.
                            mCurrentPosition = position;
                            if (position == mImageBeanArrayList.size() - 1) {
                                // The add cell's index equals the number of real images, so this
                                // matches once the limit is reached. For example, with mImageCount
                                // 9 and nine images, the add cell is at index 9.
                                if (position == mImageCount) {
                                    ToastUtil.showShort("最多添加" + mImageCount + "图片");
                                } else {
                                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                                    intent.putExtra("show_camera", true);
                                    // Allows only the remaining slots. With mImageCount 9 and four
                                    // images plus the placeholder (size 5), the picker may return
                                    // 9 - 5 + 1 = 5 paths.
                                    intent.putExtra("max_select_count", mImageCount - mImageBeanArrayList.size() + 1);
                                    // 0 = single selection, 1 = multiple selection
                                    if (mImageCount == 1) {
                                        intent.putExtra("select_count_mode", 0);
                                    } else {
                                        intent.putExtra("select_count_mode", 1);
                                    }
                                    // Request code 1 is the case handled in onActivityResult.
                                    startActivityForResult(intent, 1);
                                }
                            } else {
                                showImagePopupWindow();
                            }
                        }
                    });
                }
            };
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mImageBeanArrayList);
        }
    }

    private void showImagePopupWindow() {
        // Works as a toggle: a showing popup is dismissed, otherwise a fresh one is built with a
        // new menu list.
        if (mEditPopupWindow != null && mEditPopupWindow.isShowing()) {
            mEditPopupWindow.dismiss();
            mEditPopupWindow = null;
        } else {
            mPopupView = mInflater.inflate(R.layout.popup_window_list, null);
            mPopupListView = (ListView) mPopupView.findViewById(R.id.lv_pop_window_list);
            mStringList = new ArrayList<>();
            // The menu depends on the mode; a mode other than 1 or 2 gives an empty menu.
            if (mRequestCode == 1) {
                mStringList.add("设为产品封面");
                mStringList.add("删除");
                mStringList.add("取消");
            } else if (mRequestCode == 2) {
                mStringList.add("删除");
                mStringList.add("取消");
            }
            mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Every choice, including cancel, closes the popup and enables confirm.
                    mEditPopupWindow.dismiss();
                    mEditPopupWindow = null;
                    setIsSure(true);
                    // Switches on the displayed text, so these labels must match the ones added
                    // above. Cancel falls through to default.
                    switch (mStringList.get(position)) {
                        case "设为产品封面":
                            //如果要改为封面的图片已经为封面就不执行操作
                            if (mImageBeanArrayList.get(mCurrentPosition).getCover() == 1) {
                                ToastUtil.showShort("此图片已设置为封面");
                            } else {
                                // Stops before the last index to skip the placeholder. The tapped
                                // image becomes the cover and all others lose it, with flags
                                // recomputed: a url-bearing image gets 1 as cover or 0 otherwise,
                                // and a local pick gets 2 as cover or 3 otherwise.
                                for (int i = 0; i < mImageBeanArrayList.size() - 1; i++) {
                                    if (i == mCurrentPosition) {
                                        mImageBeanArrayList.get(i).setCover(1);
                                        if (TextUtils.isEmpty(mImageBeanArrayList.get(i).getUrl())) {
                                            mImageBeanArrayList.get(i).setFlag(2);
                                        } else {
                                            mImageBeanArrayList.get(i).setFlag(1);
                                        }
                                    } else {
                                        mImageBeanArrayList.get(i).setCover(0);
                                        if (TextUtils.isEmpty(mImageBeanArrayList.get(i).getUrl())) {
                                            mImageBeanArrayList.get(i).setFlag(3);
                                        } else {
                                            mImageBeanArrayList.get(i).setFlag(0);
                                        }
                                    }
                                }
                                showGridView();
                            }
                            break;
                        case "删除":
                            // 封面只交给还在的图片，不交给最后的“+”
                            if (mImageBeanArrayList.get(mCurrentPosition).getCover() == 1 && mImageBeanArrayList.size() > 2) {
                                // For example, deleting index 0 from [A(cover), B, +] moves the
                                // cover to B at index 1. With only [A, +] the size is 2, so
                                // nothing receives the cover.
                                if (mCurrentPosition == 0) {
                                    mImageBeanArrayList.get(1).setCover(1);
                                } else {
                                    mImageBeanArrayList.get(0).setCover(1);
                                }
                                // 新封面也要报给服务器：原图 1，新图 2
                                DetailImageBean cover = mImageBeanArrayList.get(mCurrentPosition == 0 ? 1 : 0);
                                cover.setFlag(TextUtils.isEmpty(cover.getUrl()) ? 2 : 1);
                            }
                            // Only images with a url are flagged 4 and kept for reporting; local
                            // picks are simply dropped.
                            if (!TextUtils.isEmpty(mImageBeanArrayList.get(mCurrentPosition).getUrl())) {
                                mImageBeanArrayList.get(mCurrentPosition).setFlag(4);
                                mReviseImageBeanArrayList.add(mImageBeanArrayList.get(mCurrentPosition));
                            }
                            // Removal comes after the steps above, because they read the item at
                            // mCurrentPosition and the indices shift once it is gone.
                            mImageBeanArrayList.remove(mCurrentPosition);
                            showGridView();
                            break;
                        default:
                            break;
                    }
                }
            });
            mPopupListView.setAdapter(new MyAdapter<String>(mContext, mStringList, R.layout.item_popup_window_list) {
                @Override
                public void convert(int position, ViewHolder holder, String item) {
                    holder.setText(R.id.tv_item_popup_window_list, item);
                }
            });
            // The popup is focusable and fills the screen, drawn from the origin over the activity
            // window anchored by the back button.
            mEditPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mEditPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
            // Any touch reaching the popup's root view dismisses it. Returning false leaves the
            // touch unconsumed.
            mPopupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mEditPopupWindow != null && mEditPopupWindow.isShowing()) {
                        mEditPopupWindow.dismiss();
                        mEditPopupWindow = null;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Enables confirm with red text, or disables it with dark text.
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
}
