/*
 * Lets the user pick image files from the device media store, browsing them by folder, and
 * optionally take a new photo. loadImages builds mFolderList with the all-images group first and
 * one group per parent directory, and showFolder puts a group's images into the grid. A grid tap
 * either toggles a path in mSelectedList or, in single mode, finishes at once; the camera cell
 * creates a media store row and hands its URI to a camera app. Every successful exit goes through
 * finishWithResult.
 */
package com.valsavik.licrynoob.unizaoseller.image;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.util.FileUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：手机里的图片按文件夹分组，可拍照
 * 参数 show_camera 是否显示拍照，max_select_count 最多选几张，select_count_mode 0单选 1多选
 * 返回 select_result 选中图片的路径
 */
public class ActivitySelectPicture extends BaseActivity {

    /**
     * Request code for the camera intent; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_CAMERA = 100;

    private ImageView mBackImageView;
    private TextView mCommitTextView;
    private GridView mGridView;
    private TextView mFolderTextView;

    /**
     * Filled from intent extras in initData, with defaults of no camera cell, at most 9 images and
     * multi-select mode.
     */
    private boolean mShowCamera;
    private int mMaxSelectCount;
    private int mSelectCountMode;

    /**
     * Index 0 is always the all-images group, added before the media query runs, so initData can
     * open mFolderList.get(0) even when the query returns null or no rows.
     */
    private List<EntityFolder> mFolderList = new ArrayList<>();
    // 当前显示的图片，显示拍照时第一项为null
    private List<EntityImage> mShowImageList = new ArrayList<>();
    /**
     * Selected file paths in tap order; finishWithResult returns this list and onSaveInstanceState
     * stores it.
     */
    private ArrayList<String> mSelectedList = new ArrayList<>();
    /**
     * Built on the first showFolder call and only refreshed through notifyData after that.
     */
    private MyAdapter<EntityImage> mAdapter;
    private PopupWindow mFolderPopupWindow;
    /**
     * Media store row the camera writes into; set just before launching the camera and cleared
     * when a capture leaves no file.
     */
    private Uri mCameraUri;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_picture;
    }

    @Override
    protected void initInstanceState(Bundle savedInstanceState) {
        // 相机打开时界面可能被系统回收，重建时取回照片位置和已选的图片
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getParcelable("camera_uri");
            // This replaces the empty list created with the field, so selections made before
            // recreation are kept.
            mSelectedList = savedInstanceState.getStringArrayList("selected_list");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", mCameraUri);
        outState.putStringArrayList("selected_list", mSelectedList);
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_select_picture_back);
        mCommitTextView = byId(R.id.tv_activity_select_picture_commit);
        mGridView = byId(R.id.gv_activity_select_picture);
        mFolderTextView = byId(R.id.tv_activity_select_picture_folder);
    }

    @Override
    public void initData() {
        mShowCamera = getIntent().getBooleanExtra("show_camera", false);
        mMaxSelectCount = getIntent().getIntExtra("max_select_count", 9);
        mSelectCountMode = getIntent().getIntExtra("select_count_mode", 1);

        mCommitTextView.setVisibility(mSelectCountMode == 1 ? View.VISIBLE : View.GONE);
        // Runs before any tap so the label already counts restored selections; for example, 2
        // restored paths with the default limit show 2/9.
        updateCommit();

        // loadImages must run first, because showFolder reads index 0 of the list it fills.
        loadImages();
        showFolder(mFolderList.get(0));
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mCommitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an empty result even though updateCommit also disables the button
                // then.
                if (mSelectedList.size() > 0) {
                    finishWithResult();
                }
            }
        });

        mFolderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPopupWindow();
            }
        });
    }

    /**
     * 从媒体库读出全部图片，按所在文件夹分组，第一组为全部图片
     */
    private void loadImages() {
        EntityFolder allFolder = new EntityFolder();
        allFolder.name = "所有图片";
        allFolder.path = "";
        allFolder.images = new ArrayList<>();
        mFolderList.add(allFolder);

        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the file path column is read, newest first by DATE_ADDED, so every group lists its
        // images newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows without a path, or whose file no longer exists, are skipped and appear in no
            // group.
            if (path == null || !new File(path).exists()) {
                continue;
            }
            EntityImage image = new EntityImage(path);
            allFolder.images.add(image);

            File dir = new File(path).getParentFile();
            // A new folder object is built for each row only as a lookup key; indexOf compares it
            // through EntityFolder.equals, and it is kept only when no match exists.
            EntityFolder folder = new EntityFolder();
            folder.name = dir.getName();
            folder.path = dir.getAbsolutePath();
            int index = mFolderList.indexOf(folder);
            if (index < 0) {
                // The first image met for a directory becomes its cover, which with the DESC order
                // is its newest.
                folder.cover = image;
                folder.images = new ArrayList<>();
                mFolderList.add(folder);
            } else {
                folder = mFolderList.get(index);
            }
            folder.images.add(image);
        }
        cursor.close();
        // With no usable images the all-images group keeps a null cover, which the folder popup
        // skips.
        if (allFolder.images.size() > 0) {
            allFolder.cover = allFolder.images.get(0);
        }
    }

    private void showFolder(EntityFolder folder) {
        mFolderTextView.setText(folder.name);
        mShowImageList.clear();
        if (mShowCamera) {
            // A null entry at position 0 marks the camera cell; convert and the click handler both
            // branch on it.
            mShowImageList.add(null);
        }
        mShowImageList.addAll(folder.images);
        // The same mShowImageList object is given to the adapter and refilled on later calls.
        if (mAdapter == null) {
            mAdapter = new MyAdapter<EntityImage>(mContext, mShowImageList, R.layout.item_select_picture) {
                @Override
                public void convert(int position, ViewHolder holder, final EntityImage item) {
                    ImageView imageView = holder.getChildView(R.id.iv_item_select_picture);
                    ImageView checkImageView = holder.getChildView(R.id.iv_item_select_picture_check);
                    TextView cameraTextView = holder.getChildView(R.id.tv_item_select_picture_camera);
                    if (item == null) {
                        cameraTextView.setVisibility(View.VISIBLE);
                        checkImageView.setVisibility(View.GONE);
                        imageView.setImageDrawable(null);
                    } else {
                        cameraTextView.setVisibility(View.GONE);
                        checkImageView.setVisibility(mSelectCountMode == 1 ? View.VISIBLE : View.GONE);
                        // Selection is matched by path, so the check mark follows the file across
                        // folder switches.
                        checkImageView.setImageResource(mSelectedList.contains(item.path)
                                ? R.drawable.select_red : R.drawable.select_gray);
                        Glide.with(ActivitySelectPicture.this).load(new File(item.path)).into(imageView);
                    }

                    // Set on every bind because cells are reused; the listener captures this
                    // position's item.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item == null) {
                                showCameraAction();
                            } else {
                                selectImage(item);
                            }
                        }
                    });
                }
            };
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyData(mShowImageList);
        }
    }

    private void selectImage(EntityImage image) {
        // Single mode replaces any earlier selection with this one path and finishes right away.
        if (mSelectCountMode == 0) {
            mSelectedList.clear();
            mSelectedList.add(image.path);
            finishWithResult();
            return;
        }
        // The limit applies only to additions, so with 9 of 9 selected a selected image can still
        // be removed, while tapping a new one only shows the toast.
        if (mSelectedList.contains(image.path)) {
            mSelectedList.remove(image.path);
        } else if (mSelectedList.size() >= mMaxSelectCount) {
            ToastUtil.showShort("最多选择" + mMaxSelectCount + "张图片");
            return;
        } else {
            mSelectedList.add(image.path);
        }
        updateCommit();
        mAdapter.notifyData(mShowImageList);
    }

    private void updateCommit() {
        mCommitTextView.setText("完成(" + mSelectedList.size() + "/" + mMaxSelectCount + ")");
        mCommitTextView.setEnabled(mSelectedList.size() > 0);
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The caller gets the paths in the order they were selected.
        data.putStringArrayListExtra("select_result", mSelectedList);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showFolderPopupWindow() {
        // Tapping the folder label while the popup is open closes it instead of opening another.
        if (mFolderPopupWindow != null && mFolderPopupWindow.isShowing()) {
            mFolderPopupWindow.dismiss();
            return;
        }
        View view = mInflater.inflate(R.layout.popup_window_list, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_pop_window_list);
        listView.setAdapter(new MyAdapter<EntityFolder>(mContext, mFolderList, R.layout.item_select_picture_folder) {
            @Override
            public void convert(int position, ViewHolder holder, EntityFolder item) {
                holder.setText(R.id.tv_item_select_picture_folder_name, item.name);
                // The count is the group's image list size; the camera cell is not included.
                holder.setText(R.id.tv_item_select_picture_folder_count, item.images.size() + "张");
                ImageView coverImageView = holder.getChildView(R.id.iv_item_select_picture_folder);
                if (item.cover != null) {
                    Glide.with(ActivitySelectPicture.this).load(new File(item.cover.path)).into(coverImageView);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mFolderPopupWindow.dismiss();
                showFolder(mFolderList.get(position));
                mGridView.setSelection(0);
            }
        });
        // A touch reaching the popup's root view closes it; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFolderPopupWindow.dismiss();
                return false;
            }
        });
        // The popup is full screen and focusable, with the root view set up above to dismiss it.
        mFolderPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mFolderPopupWindow.showAtLocation(mGridView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * 拍照：照片存进媒体库新建的一项
     */
    private void showCameraAction() {
        // Only multi mode checks the limit here; single mode clears the selection before adding
        // the photo.
        if (mSelectCountMode == 1 && mSelectedList.size() >= mMaxSelectCount) {
            ToastUtil.showShort("最多选择" + mMaxSelectCount + "张图片");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, FileUtil.createTmpFile(mContext).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The empty row is created first so its URI can be handed to the camera app through
        // EXTRA_OUTPUT.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app the placeholder row is deleted, so no empty entry stays in the
            // media store.
            getContentResolver().delete(mCameraUri, null, null);
            ToastUtil.showShort("没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or arriving with no pending row, are ignored.
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK) {
            // The row's DATA column gives the file path the photo was stored under.
            Cursor cursor = getContentResolver().query(mCameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // A cancel, a missing row or a missing file deletes the placeholder and leaves the user on
        // the picker.
        if (path == null || !new File(path).exists()) {
            getContentResolver().delete(mCameraUri, null, null);
            mCameraUri = null;
            return;
        }
        // 拍的照片连同已选的一起返回
        if (mSelectCountMode == 0) {
            mSelectedList.clear();
        }
        mSelectedList.add(path);
        finishWithResult();
    }
}
