/*
 * Shows one seller product, loaded from the server by the "goods_id" extra, and lets the seller
 * switch it to an editable form, delete it or change its listing status. initData starts three
 * independent loads: unit and tag choices over Volley, the province and city table from an asset
 * on a worker thread, and the product itself. The flags mIsLoadUnit, mIsLoadTip and mIsLoadArea
 * keep the matching pickers inert until their data has arrived. setIsEdit swaps each row's click
 * behaviour between view and edit modes, and the save button packs the edited state into JSON
 * strings for reviseGoods. Image and introduction edits come back through EventBus events handled
 * in onResult, while spec edits return through onActivityResult.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.ZoomActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserCommitActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.DetailImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsSpecBean;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsTipBean;
import com.valsavik.licrynoob.unizaoseller.bean.GoodsUnitBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ImageUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.OnWheelChangedListener;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {

    /**
     * Message codes posted by the area-loading thread in initArea to mHandler; only these two
     * values change anything in handleMessage.
     */
    private static final int INIT_AREA_SUCCESS = 0;
    private static final int INIT_AREA_ERROR = 1;

    private ImageView mBackImageView;
    private ImageView mMoreImageView;
    private EditText mTitleEditText;
    private EditText mBrandEditText;
    private LinearLayout mSpecLinearLayout;
    private TextView mSpecNumTextView;
    private LinearLayout mUnitLinearLayout;
    private TextView mUnitTextView;
    private ImageView mUnitImageView;
    private LinearLayout mCoverLinearLayout;
    private ImageView mCoverLocalImageView;
    private ImageView mCoverImageView;
    private LinearLayout mBannerLinearLayout;
    private LinearLayout mBannerContentLinearLayout;
    private TextView mBannerNumTextView;
    private ImageView mBannerImageView;
    private LinearLayout mPictureLinearLayout;
    private LinearLayout mPictureContentLinearLayout;
    private TextView mPictureNumTextView;
    private ImageView mPictureImageView;
    private LinearLayout mIntroduceLinearLayout;
    private TextView mIntroduceTextView;
    private ImageView mIntroduceImageView;
    private EditText mStockEditText;
    private LinearLayout mAddressLinearLayout;
    private TextView mAddressTextView;
    private ImageView mAddressImageView;
    private LinearLayout mTipLinearLayout;
    private TextView mTipTextView;
    private ImageView mTipImageView;
    private ImageView mSupportReturnImageView;
    private ImageView mSupportHomeImageView;
    private LinearLayout mSaveContentLinearLayout;
    private LinearLayout mSaveLinearLayout;
    private TextView mSaveTextView;

    /**
     * Kept in a field so that a second tap on the more icon, or a touch on its content, can
     * dismiss the same popup instance.
     */
    private PopupWindow mEditPopupWindow;

    // 发货省市
    private String mCurrentProvince;
    private String mCurrentCity;
    /**
     * The select pair follows the address wheels while the picker is open and is copied into the
     * current pair only when OK is pressed. The current pair is what the save check requires and
     * what reviseGoods sends.
     */
    private String mSelectProvince;
    private String mSelectCity;

    // 商品规格
    private ArrayList<GoodsSpecBean> mSpecList = new ArrayList<>();

    // 删除的规格
    private ArrayList<GoodsSpecBean> mDeleteSpecList = new ArrayList<>();

    // 商品单位
    private PopupWindow mUnitPopupWindow;
    /**
     * Filled by getGoodsParams. mCurrentUnit is the committed value sent on save and mSelectUnit
     * follows the wheel. mIsLoadUnit turns true only after the unit array has parsed fully, so the
     * unit row ignores taps until then.
     */
    private List<GoodsUnitBean> mGoodsUnitBeanList = new ArrayList<>();
    private String mCurrentUnit;
    private String mSelectUnit;
    private boolean mIsLoadUnit = false;

    // 商品轮播图
    private LinearLayout.LayoutParams mParams;
    /**
     * The full list comes back from the image editor as "image_list" and drives the cover, the
     * thumbnails and the non-empty check on save. The revise list comes from the same event as
     * "image_revise_list", and only it is serialised into product_images.
     */
    private ArrayList<DetailImageBean> mBannerImageBeanList = new ArrayList<>();
    private ArrayList<DetailImageBean> mBannerReviseImageBeanList = new ArrayList<>();

    // 商品图片
    private ArrayList<DetailImageBean> mPictureImageBeanList = new ArrayList<>();
    /**
     * Same split for detail pictures: the full list drives display and the save check, and the
     * revise list alone is serialised into product_info_images.
     */
    private ArrayList<DetailImageBean> mPictureReviseImageBeanList = new ArrayList<>();

    // 商品介绍
    private String mCurrentIntroduce;

    // 发货地址
    private PopupWindow mAddressPopupWindow;
    /**
     * Province names in file order, plus each province's city names, filled on the initArea worker
     * thread. A province with no "c" array is listed here but has no map entry.
     */
    private List<String> mProvinceList = new ArrayList<>();
    private Map<String, List<String>> mCityMap = new HashMap<>();
    private boolean mIsLoadArea = false;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. The worker in initArea can therefore hand its result to UI code, and mIsLoadArea
     * only becomes true on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_AREA_SUCCESS:
                    mIsLoadArea = true;
                    break;
                case INIT_AREA_ERROR:
                    ToastUtil.showShort("地区初始化失败");
                    break;
                default:
                    break;
            }
        }
    };

    // 商品标签
    private PopupWindow mTipPopupWindow;
    /**
     * Tag choices, following the same pattern as units: names come from the "biaoqian" array, and
     * mIsLoadTip is set only after that array has parsed fully.
     */
    private List<GoodsTipBean> mGoodsTipBeanList = new ArrayList<>();
    private String mCurrentTip;
    private String mSelectTip;
    private boolean mIsLoadTip = false;

    // 选项
    private int mIsReturn;
    /**
     * Hold the server's product_refund and product_pick values. The click handlers flip only 0 and
     * 1, and setStyle draws 1 as on and any other value as off.
     */
    private int mIsHome;

    private int mReview;// 0为审核中
    private int mIsShelves;// 0为未上架 1为上架

    // 商品id
    private long mGoodsId;

    // 是否编辑
    private boolean mIsEdit = false;
    // 是否保存
    private boolean mIsSave = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    public void initView() {
        // setIsEdit dereferences most of these views, so it can only run after this binding is
        // done.
        mBackImageView = byId(R.id.iv_activity_goods_detail_back);
        mMoreImageView = byId(R.id.iv_activity_goods_detail_more);
        mTitleEditText = byId(R.id.et_activity_goods_detail_title);
        mBrandEditText = byId(R.id.et_activity_goods_detail_brand);
        mSpecLinearLayout = byId(R.id.ll_activity_goods_detail_spec);
        mSpecNumTextView = byId(R.id.tv_activity_goods_detail_spec_num);
        mUnitLinearLayout = byId(R.id.ll_activity_goods_detail_unit);
        mUnitTextView = byId(R.id.tv_activity_goods_detail_unit);
        mUnitImageView = byId(R.id.iv_activity_goods_detail_arrow);
        mCoverLinearLayout = byId(R.id.ll_activity_goods_detail_cover);
        mCoverLocalImageView = byId(R.id.liv_activity_goods_detail_cover);
        mCoverImageView = byId(R.id.iv_activity_goods_detail_cover_arrow);
        mBannerLinearLayout = byId(R.id.ll_activity_goods_detail_banner);
        mBannerContentLinearLayout = byId(R.id.ll_activity_goods_detail_banner_content);
        mBannerNumTextView = byId(R.id.tv_activity_goods_detail_banner_num);
        mBannerImageView = byId(R.id.iv_activity_goods_detail_banner_arrow);
        mPictureLinearLayout = byId(R.id.ll_activity_goods_detail_picture);
        mPictureContentLinearLayout = byId(R.id.ll_activity_goods_detail_picture_content);
        mPictureNumTextView = byId(R.id.tv_activity_goods_detail_picture_num);
        mPictureImageView = byId(R.id.iv_activity_goods_detail_picture_arrow);
        mIntroduceLinearLayout = byId(R.id.ll_activity_goods_detail_introduce);
        mIntroduceTextView = byId(R.id.tv_activity_goods_detail_introduce);
        mIntroduceImageView = byId(R.id.iv_activity_goods_detail_introduce_arrow);
        mStockEditText = byId(R.id.et_activity_goods_detail_stock);
        mAddressLinearLayout = byId(R.id.ll_activity_goods_detail_address);
        mAddressTextView = byId(R.id.tv_activity_goods_detail_address);
        mAddressImageView = byId(R.id.iv_activity_goods_detail_address_arrow);
        mTipLinearLayout = byId(R.id.ll_activity_goods_detail_tip);
        mTipTextView = byId(R.id.tv_activity_goods_detail_tip);
        mTipImageView = byId(R.id.iv_activity_goods_detail_tip_arrow);
        mSupportReturnImageView = byId(R.id.iv_activity_goods_detail_support_return);
        mSupportHomeImageView = byId(R.id.iv_activity_goods_detail_support_home);
        mSaveContentLinearLayout = byId(R.id.ll_activity_goods_detail_save_content);
        mSaveLinearLayout = byId(R.id.ll_activity_goods_detail_save);
        mSaveTextView = byId(R.id.tv_activity_goods_detail_save);
    }

    @Override
    public void initData() {
        // A missing extra yields 0, and that value is then sent as product_id in every request.
        mGoodsId = getIntent().getLongExtra("goods_id", 0);
        // Starts read-only: inputs are disabled, pickers are unwired and the save bar is hidden.
        // The first item of the edit menu switches to edit mode later.
        setIsEdit(false);
        // One LayoutParams instance is shared by every thumbnail: a 64 dp square with 2 dp left
        // and right margins. Because all thumbnail views hold this same instance, changing it
        // alters all of them.
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.width = (int) DisplayUtil.dpToPx(64);
        mParams.height = (int) DisplayUtil.dpToPx(64);
        mParams.setMargins((int) DisplayUtil.dpToPx(2), 0, (int) DisplayUtil.dpToPx(2), 0);
        // The three loads run in parallel with no ordering between them. The progress dialog
        // tracks only getData, whose success and error listeners both hide it.
        getGoodsParams();
        initArea();
        DialogUtil.showProgressDialog(mContext, "加载商品详情中");
        getData();
    }

    @Override
    public void initEvent() {
        // Outside edit mode, or once mIsSave is true, the screen closes at once. In edit mode
        // otherwise, a yes/no dialog asks first, and its negative button does nothing, so the user
        // stays on the form.
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsEdit) {
                    if (mIsSave) {
                        finish();
                    } else {
                        DialogUtil.showPNDialog(mContext, "真的要放弃保存吗", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                } else {
                    finish();
                }
            }
        });
        mMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditPopupWindow();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroy, so onResult receives ForResultEvent posts only
        // while this activity exists.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 here is the spec editor, launched from the spec row in either mode. It
        // shares the number 1 with the banner permission request, but the two arrive through
        // different callbacks.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        // Both lists are replaced wholesale by what the editor returns rather than
                        // merged. The count label then shows, for example, "3个" for three specs,
                        // or is cleared when none are left.
                        mSpecList = data.getExtras().getParcelableArrayList("spec_list");
                        mDeleteSpecList = data.getExtras().getParcelableArrayList("delete_list");
                        if (mSpecList != null && mSpecList.size() > 0) {
                            mSpecNumTextView.setText(mSpecList.size() + "个");
                        } else {
                            mSpecNumTextView.setText("");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Code 1 comes from the cover and banner rows, code 2 from the picture row. Only
        // grantResults[0], the READ_EXTERNAL_STORAGE result, is checked; WRITE is requested
        // alongside it but its result is not read. When granted, the same editor launch as in
        // setIsEdit runs, with a limit of 5 banner images or 8 pictures and a request_code that
        // matches the case onResult handles for that list.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, ReviseImageActivity.class);
                intent.putExtra("image_count", 5);
                intent.putExtra("request_code", 1);
                intent.putParcelableArrayListExtra("image_list", mBannerImageBeanList);
                startActivity(intent);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, ReviseImageActivity.class);
                intent.putExtra("image_count", 8);
                intent.putExtra("request_code", 2);
                intent.putParcelableArrayListExtra("image_list", mPictureImageBeanList);
                startActivity(intent);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else {
            // Any other permission request code is passed on to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives results from the image editors and from the introduction editor on the main thread.
     * Result code 1 carries banner images, 2 carries detail pictures and 3 carries the
     * introduction text; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResult(Event.ForResultEvent forResultEvent) {
        switch (forResultEvent.getResultCode()) {
            case 1:
                mBannerImageBeanList.clear();
                mBannerImageBeanList = forResultEvent.getBundle().getParcelableArrayList("image_list");
                mBannerReviseImageBeanList = forResultEvent.getBundle().getParcelableArrayList("image_revise_list");
                // The cover view shows whichever banner entry has cover equal to 1. It prefers the
                // entry's server URL and falls back to its local path for images picked on the
                // device. If several entries are flagged the last one wins, and if none is, the
                // cover keeps its previous image.
                for (int i = 0; i < mBannerImageBeanList.size(); i++) {
                    if (mBannerImageBeanList.get(i).getCover() == 1) {
                        String uri;
                        if (!TextUtils.isEmpty(mBannerImageBeanList.get(i).getUrl())) {
                            uri = mBannerImageBeanList.get(i).getUrl();
                        } else {
                            uri = mBannerImageBeanList.get(i).getPath();
                        }
                        Glide.with(this)
                                .load(uri)
                                .into(mCoverLocalImageView);
                    }
                }
                // Thumbnails are rebuilt from scratch, and at most three are shown. With 2 images
                // both appear; with 5 only indexes 0 to 2 appear, yet the counter still reads
                // "(5/5)". Each thumbnail opens the zoom viewer on the whole list at its own
                // index.
                mBannerContentLinearLayout.removeAllViews();
                if (mBannerImageBeanList.size() < 4) {
                    for (int i = 0; i < mBannerImageBeanList.size(); i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String uri;
                        if (!TextUtils.isEmpty(mBannerImageBeanList.get(i).getUrl())) {
                            uri = mBannerImageBeanList.get(i).getUrl();
                        } else {
                            uri = mBannerImageBeanList.get(i).getPath();
                        }
                        Glide.with(this)
                                .load(uri)
                                .into(imageView);
                        final int finalI = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The URL list is rebuilt from the current field on every click,
                                // so it reflects later edits rather than the list as it was when
                                // the view was made.
                                ArrayList<String> imageUrlList = new ArrayList<>();
                                for (int i = 0; i < mBannerImageBeanList.size(); i++) {
                                    String itemUri;
                                    if (!TextUtils.isEmpty(mBannerImageBeanList.get(i).getUrl())) {
                                        itemUri = mBannerImageBeanList.get(i).getUrl();
                                    } else {
                                        itemUri = mBannerImageBeanList.get(i).getPath();
                                    }
                                    imageUrlList.add(itemUri);
                                }
                                ZoomActivity.startThis(mContext, imageUrlList, finalI);
                            }
                        });
                        mBannerContentLinearLayout.addView(imageView, i);
                    }
                } else {
                    // With four or more images, exactly the first three get views. This branch
                    // differs from the loop above only in its fixed bound.
                    for (int i = 0; i < 3; i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String uri;
                        if (!TextUtils.isEmpty(mBannerImageBeanList.get(i).getUrl())) {
                            uri = mBannerImageBeanList.get(i).getUrl();
                        } else {
                            uri = mBannerImageBeanList.get(i).getPath();
                        }
                        Glide.with(this)
                                .load(uri)
                                .into(imageView);
                        final int finalI = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> imageUrlList = new ArrayList<>();
                                for (int i = 0; i < mBannerImageBeanList.size(); i++) {
                                    String itemUri;
                                    if (!TextUtils.isEmpty(mBannerImageBeanList.get(i).getUrl())) {
                                        itemUri = mBannerImageBeanList.get(i).getUrl();
                                    } else {
                                        itemUri = mBannerImageBeanList.get(i).getPath();
                                    }
                                    imageUrlList.add(itemUri);
                                }
                                ZoomActivity.startThis(mContext, imageUrlList, finalI);
                            }
                        });
                        mBannerContentLinearLayout.addView(imageView, i);
                    }
                }
                mBannerNumTextView.setText("(" + mBannerImageBeanList.size() + "/5)");
                break;
            case 2:
                // Detail pictures follow the banner path without the cover step, and the counter
                // is out of 8: for example six pictures give three thumbnails and "(6/8)".
                mPictureImageBeanList.clear();
                mPictureImageBeanList = forResultEvent.getBundle().getParcelableArrayList("image_list");
                mPictureReviseImageBeanList = forResultEvent.getBundle().getParcelableArrayList("image_revise_list");
                mPictureContentLinearLayout.removeAllViews();
                if (mPictureImageBeanList.size() < 4) {
                    for (int i = 0; i < mPictureImageBeanList.size(); i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String uri;
                        if (!TextUtils.isEmpty(mPictureImageBeanList.get(i).getUrl())) {
                            uri = mPictureImageBeanList.get(i).getUrl();
                        } else {
                            uri = mPictureImageBeanList.get(i).getPath();
                        }
                        Glide.with(this)
                                .load(uri)
                                .into(imageView);
                        final int finalI = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> imageUrlList = new ArrayList<>();
                                for (int i = 0; i < mPictureImageBeanList.size(); i++) {
                                    String itemUri;
                                    if (!TextUtils.isEmpty(mPictureImageBeanList.get(i).getUrl())) {
                                        itemUri = mPictureImageBeanList.get(i).getUrl();
                                    } else {
                                        itemUri = mPictureImageBeanList.get(i).getPath();
                                    }
                                    imageUrlList.add(itemUri);
                                }
                                ZoomActivity.startThis(mContext, imageUrlList, finalI);
                            }
                        });
                        mPictureContentLinearLayout.addView(imageView, i);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String uri;
                        if (!TextUtils.isEmpty(mPictureImageBeanList.get(i).getUrl())) {
                            uri = mPictureImageBeanList.get(i).getUrl();
                        } else {
                            uri = mPictureImageBeanList.get(i).getPath();
                        }
                        Glide.with(this)
                                .load(uri)
                                .into(imageView);
                        final int finalI = i;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> imageUrlList = new ArrayList<>();
                                for (int i = 0; i < mPictureImageBeanList.size(); i++) {
                                    String itemUri;
                                    if (!TextUtils.isEmpty(mPictureImageBeanList.get(i).getUrl())) {
                                        itemUri = mPictureImageBeanList.get(i).getUrl();
                                    } else {
                                        itemUri = mPictureImageBeanList.get(i).getPath();
                                    }
                                    imageUrlList.add(itemUri);
                                }
                                ZoomActivity.startThis(mContext, imageUrlList, finalI);
                            }
                        });
                        mPictureContentLinearLayout.addView(imageView, i);
                    }
                }
                mPictureNumTextView.setText("(" + mPictureImageBeanList.size() + "/8)");
                break;
            case 3:
                // Kept in mCurrentIntroduce, which the save check requires to be non-empty and
                // reviseGoods sends as product_info.
                mCurrentIntroduce = forResultEvent.getBundle().getString("goods_introduce");
                mIntroduceTextView.setText(mCurrentIntroduce);
                break;
        }
    }

    /**
     * Switches every row between view and edit behaviour. Listeners are replaced on each call, so
     * calling it again changes the mode cleanly. The edit branch also builds the save handler that
     * validates and submits the form.
     */
    private void setIsEdit(boolean isEdit) {
        if (isEdit) {
            mTitleEditText.setEnabled(true);
            mBrandEditText.setEnabled(true);
            // In edit mode the spec editor also receives the delete list, so specs removed in
            // earlier visits stay in it. Results return to onActivityResult under request code 1.
            mSpecLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_edit", true);
                    bundle.putParcelableArrayList("spec_list", mSpecList);
                    bundle.putParcelableArrayList("delete_list", mDeleteSpecList);
                    startActivityForResult(new Intent(mContext, ReviseSpecActivity.class).putExtras(bundle), 1);
                }
            });
            mUnitLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored until getGoodsParams has loaded the unit list.
                    if (mIsLoadUnit) {
                        showUnitPopupWindow();
                    }
                }
            });
            mUnitImageView.setVisibility(View.VISIBLE);
            mCoverLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cover and banner rows open the same banner editor (limit 5, code 1).
                    // Without read permission, the permission request goes out first, and
                    // onRequestPermissionsResult opens the editor once it is granted.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GoodsDetailActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent intent = new Intent(mContext, ReviseImageActivity.class);
                        intent.putExtra("image_count", 5);
                        intent.putExtra("request_code", 1);
                        intent.putParcelableArrayListExtra("image_list", mBannerImageBeanList);
                        startActivity(intent);
                    }
                }
            });
            mCoverImageView.setVisibility(View.VISIBLE);
            mBannerLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GoodsDetailActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent intent = new Intent(mContext, ReviseImageActivity.class);
                        intent.putExtra("image_count", 5);
                        intent.putExtra("request_code", 1);
                        intent.putParcelableArrayListExtra("image_list", mBannerImageBeanList);
                        startActivity(intent);
                    }
                }
            });
            mBannerImageView.setVisibility(View.VISIBLE);
            // The picture row uses the same flow with limit 8 and code 2.
            mPictureLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GoodsDetailActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        Intent intent = new Intent(mContext, ReviseImageActivity.class);
                        intent.putExtra("image_count", 8);
                        intent.putExtra("request_code", 2);
                        intent.putParcelableArrayListExtra("image_list", mPictureImageBeanList);
                        startActivity(intent);
                    }
                }
            });
            mPictureImageView.setVisibility(View.VISIBLE);
            mIntroduceLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The introduction editor is started with startActivity, not for a result; the
                    // new text arrives through onResult as event code 3.
                    Intent intent = new Intent(mContext, UserCommitActivity.class);
                    intent.putExtra("title", "商品介绍");
                    intent.putExtra("content", mCurrentIntroduce);
                    intent.putExtra("content_hint", "请输入商品介绍");
                    intent.putExtra("is_edit", true);
                    startActivity(intent);
                }
            });
            mIntroduceImageView.setVisibility(View.VISIBLE);
            mStockEditText.setEnabled(true);
            mAddressLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens only when the area thread has reported success and both the
                    // province list and the city map are non-empty. If area loading failed, the
                    // row stays inert.
                    if (mIsLoadArea && mProvinceList.size() != 0 && mCityMap.size() != 0) {
                        showAddressPopupWindow();
                    }
                }
            });
            mAddressImageView.setVisibility(View.VISIBLE);
            mTipLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsLoadTip) {
                        showTipPopupWindow();
                    }
                }
            });
            mTipImageView.setVisibility(View.VISIBLE);
            mSupportReturnImageView.setClickable(true);
            mSupportReturnImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips 0 to 1 and 1 to 0. Any other value from the server stays as it is and
                    // is drawn as off.
                    switch (mIsReturn) {
                        case 0:
                            mIsReturn = 1;
                            break;
                        case 1:
                            mIsReturn = 0;
                            break;
                    }
                    setStyle(mIsReturn, mSupportReturnImageView);
                }
            });
            mSupportHomeImageView.setClickable(true);
            mSupportHomeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (mIsHome) {
                        case 0:
                            mIsHome = 1;
                            break;
                        case 1:
                            mIsHome = 0;
                            break;
                    }
                    setStyle(mIsHome, mSupportHomeImageView);
                }
            });
            // Edit mode hides the save content block with INVISIBLE, so it still takes space, and
            // shows the save button row.
            mSaveContentLinearLayout.setVisibility(View.INVISIBLE);
            mSaveLinearLayout.setVisibility(View.VISIBLE);
            mSaveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All payloads are built before validation, so local images are decoded and
                    // encoded even when a later check fails and nothing is sent.
                    String title = mTitleEditText.getText().toString().trim();
                    String brand = mBrandEditText.getText().toString().trim();
                    JSONArray specArray = new JSONArray();
                    // The spec payload lists changed specs first, then removed ones. Example:
                    // specs A (flag 0), B (flag 1) and C (flag 2) plus removed D (flag 3) give [B,
                    // C, D]. B carries only title and price, C and D also carry spec_id, and every
                    // entry carries spec_flag. Specs loaded from the server and left untouched
                    // keep flag 0 and are omitted.
                    ArrayList<GoodsSpecBean> reviseList = new ArrayList<>();
                    for (int i = 0; i < mSpecList.size(); i++) {
                        if (mSpecList.get(i).getFlag() != 0) {
                            reviseList.add(mSpecList.get(i));
                        }
                    }
                    reviseList.addAll(mDeleteSpecList);
                    // A JSONException ends the loop, so the array sent holds only the entries
                    // built before it.
                    try {
                        for (int i = 0; i < reviseList.size(); i++) {
                            JSONObject specObject = new JSONObject();
                            GoodsSpecBean goodsSpecBean = reviseList.get(i);
                            int flag = goodsSpecBean.getFlag();
                            if (flag == 1) {
                                specObject.put("spec_title", goodsSpecBean.getTitle());
                                specObject.put("spec_price", goodsSpecBean.getPrice());
                            } else if (flag == 2 || flag == 3) {
                                specObject.put("spec_id", goodsSpecBean.getId());
                                specObject.put("spec_title", goodsSpecBean.getTitle());
                                specObject.put("spec_price", goodsSpecBean.getPrice());
                            }
                            specObject.put("spec_flag", flag);
                            specArray.put(specObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray bannerArray = new JSONArray();
                    // Each banner revise entry is sent by id when it has a server URL. Otherwise
                    // it is sent as a base64 string of its local file, decoded through ImageUtil
                    // with 640 and 860 as arguments. image_flag is added in both cases, and an
                    // empty revise list is sent as "[]".
                    if (mBannerReviseImageBeanList.size() != 0) {
                        for (int i = 0; i < mBannerReviseImageBeanList.size(); i++) {
                            JSONObject imageObject = new JSONObject();
                            DetailImageBean detailImageBean = mBannerReviseImageBeanList.get(i);
                            try {
                                if (!TextUtils.isEmpty(detailImageBean.getUrl())) {
                                    imageObject.put("id", detailImageBean.getId());
                                } else {
                                    imageObject.put("image",
                                            ImageUtil.bitmapToBase64String(ImageUtil.decodeSampledBitmapByPath(detailImageBean.getPath(), 640, 860)));
                                }
                                imageObject.put("image_flag", detailImageBean.getFlag());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            bannerArray.put(imageObject);
                        }
                    }
                    JSONArray pictureArray = new JSONArray();
                    // Detail pictures follow the same rule, decoded with 640 and 640 as arguments.
                    if (mPictureReviseImageBeanList.size() != 0) {
                        for (int i = 0; i < mPictureReviseImageBeanList.size(); i++) {
                            JSONObject imageObject = new JSONObject();
                            DetailImageBean detailImageBean = mPictureReviseImageBeanList.get(i);
                            try {
                                if (!TextUtils.isEmpty(detailImageBean.getUrl())) {
                                    imageObject.put("id", detailImageBean.getId());
                                } else {
                                    imageObject.put("image",
                                            ImageUtil.bitmapToBase64String(ImageUtil.decodeSampledBitmapByPath(detailImageBean.getPath(), 640, 640)));
                                }
                                imageObject.put("image_flag", detailImageBean.getFlag());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            pictureArray.put(imageObject);
                        }
                    }
                    String stock = mStockEditText.getText().toString().trim();
                    // Checks run in order and only the first failure is shown as a toast. The spec
                    // check uses the full spec list, not the changed subset, so a save with no
                    // spec edits passes it as long as one spec exists.
                    if (TextUtils.isEmpty(title)) {
                        ToastUtil.showShort("产品名称不能为空");
                    } else if (TextUtils.isEmpty(brand)) {
                        ToastUtil.showShort("品牌名不能为空");
                    } else if (mSpecList.size() == 0) {
                        ToastUtil.showShort("产品规格不能为空");
                    } else if (TextUtils.isEmpty(mCurrentUnit)) {
                        ToastUtil.showShort("商品单位不能为空");
                    } else if (mBannerImageBeanList.size() == 0) {
                        ToastUtil.showShort("商品轮播图不能为空");
                    } else if (mPictureImageBeanList.size() == 0) {
                        ToastUtil.showShort("商品图片不能为空");
                    } else if (TextUtils.isEmpty(mCurrentIntroduce)) {
                        ToastUtil.showShort("商品介绍不能为空");
                    } else if (TextUtils.isEmpty(stock)) {
                        ToastUtil.showShort("商品库存不能为空");
                    } else if (TextUtils.isEmpty(mCurrentProvince) || TextUtils.isEmpty(mCurrentCity)) {
                        ToastUtil.showShort("发货地址不能为空");
                    } else if (TextUtils.isEmpty(mCurrentTip)) {
                        ToastUtil.showShort("商品标签不能为空");
                    } else {
                        // The non-cancelable dialog blocks input until the listeners in
                        // reviseGoods hide it.
                        DialogUtil.showProgressDialogUnCancelable(mContext, "修改信息中");
                        reviseGoods(title, brand, specArray.toString(), bannerArray.toString(), pictureArray.toString(),
                                mCurrentIntroduce, stock);
                    }
                }
            });
        } else {
            // View mode disables the text fields, removes the listeners and arrows from the
            // pickers and image rows, and hides the save bar. Only the spec and introduction rows
            // still open their editors, both with is_edit false.
            mTitleEditText.setEnabled(false);
            mBrandEditText.setEnabled(false);
            mSpecLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_edit", false);
                    bundle.putParcelableArrayList("spec_list", mSpecList);
                    startActivityForResult(new Intent(mContext, ReviseSpecActivity.class).putExtras(bundle), 1);
                }
            });
            mUnitLinearLayout.setOnClickListener(null);
            mUnitImageView.setVisibility(View.GONE);
            mCoverLinearLayout.setOnClickListener(null);
            mCoverImageView.setVisibility(View.GONE);
            mBannerLinearLayout.setOnClickListener(null);
            mBannerImageView.setVisibility(View.GONE);
            mPictureLinearLayout.setOnClickListener(null);
            mPictureImageView.setVisibility(View.GONE);
            mIntroduceLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserCommitActivity.class);
                    intent.putExtra("title", "商品介绍");
                    intent.putExtra("content", mCurrentIntroduce);
                    intent.putExtra("content_hint", "请输入商品介绍");
                    intent.putExtra("is_edit", false);
                    startActivity(intent);
                }
            });
            mIntroduceImageView.setVisibility(View.VISIBLE);
            mStockEditText.setEnabled(false);
            mAddressLinearLayout.setOnClickListener(null);
            mAddressImageView.setVisibility(View.GONE);
            mTipLinearLayout.setOnClickListener(null);
            mTipImageView.setVisibility(View.GONE);
            mSupportReturnImageView.setClickable(false);
            mSupportHomeImageView.setClickable(false);
            // GONE here versus INVISIBLE in edit mode: in view mode neither save block takes any
            // space.
            mSaveContentLinearLayout.setVisibility(View.GONE);
            mSaveLinearLayout.setVisibility(View.GONE);
        }
    }

    // 获取商品参数
    private void getGoodsParams() {
        // Loads the unit and tag choices for this product. A non-zero code leaves both lists empty
        // and both flags false without a toast, so the unit and tag rows never open.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GOODS_PARAMS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONArray unitArray = dataObject.getJSONArray("unit");
                        // Entries are appended without clearing the lists first, so every call
                        // adds more entries.
                        for (int i = 0, length = unitArray.length(); i < length; i++) {
                            JSONObject unitObject = unitArray.getJSONObject(i);
                            GoodsUnitBean goodsUnitBean = new GoodsUnitBean();
                            goodsUnitBean.setSelected(unitObject.getInt("selected"));
                            goodsUnitBean.setName(unitObject.getString("name"));
                            mGoodsUnitBeanList.add(goodsUnitBean);
                        }
                        // Set between the two loops: if the tag array is missing or malformed,
                        // units become usable but tags do not.
                        mIsLoadUnit = true;
                        JSONArray biaoqianArray = dataObject.getJSONArray("biaoqian");
                        for (int i = 0, length = biaoqianArray.length(); i < length; i++) {
                            JSONObject biaoqianObject = biaoqianArray.getJSONObject(i);
                            GoodsTipBean goodsTipBean = new GoodsTipBean();
                            goodsTipBean.setSelected(biaoqianObject.getInt("selected"));
                            goodsTipBean.setName(biaoqianObject.getString("name"));
                            mGoodsTipBeanList.add(goodsTipBean);
                        }
                        mIsLoadTip = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are split into no connection and other errors using CommonUtil.isNet.
                // Every request in this class uses the same two toasts.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, and the map passes through
                // ApiUtil.encryptParams before sending. All four requests here send user_id from
                // MyVariable.sUserBean and product_id from mGoodsId.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("product_id", mGoodsId + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    // 获取JSON地区数据
    private void initArea() {
        // Reads the area table off the main thread. The file is copied in 1 KB chunks into memory
        // and decoded as GBK before JSON parsing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    InputStream inputStream = getAssets().open("area_data.json");
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, len);
                    }
                    inputStream.close();
                    // Expected shape: an "areaList" array of provinces, each with a name under "p"
                    // and an optional "c" array of cities whose items hold a name under "n".
                    JSONObject areaObject = new JSONObject(outputStream.toString("gbk"));
                    JSONArray areaArray = areaObject.getJSONArray("areaList");
                    for (int i = 0, length = areaArray.length(); i < length; i++) {
                        JSONObject provinceObject = areaArray.getJSONObject(i);
                        String provinceName = provinceObject.getString("p");
                        mProvinceList.add(provinceName);
                        JSONArray cityArray;
                        // A province without "c" is kept in the province list but gets no map
                        // entry. updateCity then shows an empty city wheel and an empty city name
                        // for it.
                        try {
                            cityArray = provinceObject.getJSONArray("c");
                        } catch (Exception e) {
                            continue;
                        }
                        List<String> cityList = new ArrayList<>();
                        for (int j = 0, citylength = cityArray.length(); j < citylength; j++) {
                            JSONObject cityObject = cityArray.getJSONObject(j);
                            String cityName = cityObject.getString("n");
                            cityList.add(cityName);
                        }
                        mCityMap.put(provinceName, cityList);
                    }
                    // Success and failure are both reported through mHandler, and only success
                    // unlocks the address picker.
                    Message message = new Message();
                    message.what = INIT_AREA_SUCCESS;
                    mHandler.sendMessage(message);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = INIT_AREA_ERROR;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    // 获取数据
    private void getData() {
        // Loads the product and fills every field. Specs from the server get flag 0, so the save
        // handler skips them until the spec editor changes their flag.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GOODS_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so a parse error or a non-zero code still
                // removes it.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        // Keys are read in order, so a missing key throws and leaves everything
                        // after it unset. For example, mReview would keep its default 0, and the
                        // edit menu would then show the item for that case.
                        mTitleEditText.setText(dataObject.getString("product_title"));
                        mBrandEditText.setText(dataObject.getString("product_brand"));
                        JSONArray specArray = dataObject.getJSONArray("product_specs");
                        int specLength = specArray.length();
                        if (specLength > 0) {
                            for (int i = 0; i < specLength; i++) {
                                JSONObject specObject = specArray.getJSONObject(i);
                                GoodsSpecBean goodsSpecBean = new GoodsSpecBean();
                                goodsSpecBean.setId(specObject.getLong("spec_id"));
                                goodsSpecBean.setTitle(specObject.getString("spec_title"));
                                goodsSpecBean.setPrice(specObject.getString("spec_price"));
                                goodsSpecBean.setFlag(0);
                                mSpecList.add(goodsSpecBean);
                            }
                            mSpecNumTextView.setText(specLength + "个");
                        } else {
                            mSpecNumTextView.setText("");
                        }
                        mCurrentUnit = dataObject.getString("product_unit");
                        mUnitTextView.setText(mCurrentUnit);
                        // The first banner image becomes the cover. Banner views are created only
                        // when at least one image exists, so with none the cover, thumbnails and
                        // counter keep their layout defaults.
                        JSONArray imglist = dataObject.getJSONArray("product_images");
                        int imgLength = imglist.length();
                        if (imgLength > 0) {
                            for (int i = 0; i < imgLength; i++) {
                                JSONObject detailImageObject = imglist.getJSONObject(i);
                                DetailImageBean detailImageBean = new DetailImageBean();
                                detailImageBean.setId(detailImageObject.getLong("id"));
                                detailImageBean.setUrl(detailImageObject.getString("image"));
                                if (i == 0) {
                                    detailImageBean.setCover(1);
                                }
                                mBannerImageBeanList.add(detailImageBean);
                            }
                            Glide.with(GoodsDetailActivity.this)
                                    .load(mBannerImageBeanList.get(0).getUrl())
                                    .error(R.drawable.default_list)
                                    .centerCrop()
                                    .into(mCoverLocalImageView);
                            // The cover opens the zoom viewer on the first banner entry alone,
                            // read at click time, so after edits it shows whatever entry is at
                            // index 0.
                            mCoverLocalImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String uri;
                                    ArrayList<String> imageUrlList = new ArrayList<>();
                                    if (!TextUtils.isEmpty(mBannerImageBeanList.get(0).getUrl())) {
                                        uri = mBannerImageBeanList.get(0).getUrl();
                                    } else {
                                        uri = mBannerImageBeanList.get(0).getPath();
                                    }
                                    imageUrlList.add(uri);
                                    ZoomActivity.startThis(mContext, imageUrlList, 0);
                                }
                            });
                            mBannerContentLinearLayout.removeAllViews();
                            int imgNum;
                            // At most three thumbnails are created: for example, 4 images give 3
                            // views and the label "(4/5)".
                            if (imgLength > 3) {
                                imgNum = 3;
                            } else {
                                imgNum = imgLength;
                            }
                            for (int i = 0; i < imgNum; i++) {
                                ImageView imageView = new ImageView(mContext);
                                imageView.setLayoutParams(mParams);
                                Glide.with(GoodsDetailActivity.this)
                                        .load(mBannerImageBeanList.get(i).getUrl())
                                        .error(R.drawable.default_list)
                                        .into(imageView);
                                final int finalI = i;
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ArrayList<String> imageUrlList = new ArrayList<>();
                                        for (int i = 0; i < mBannerImageBeanList.size(); i++) {
                                            String uri;
                                            if (!TextUtils.isEmpty(mBannerImageBeanList.get(i).getUrl())) {
                                                uri = mBannerImageBeanList.get(i).getUrl();
                                            } else {
                                                uri = mBannerImageBeanList.get(i).getPath();
                                            }
                                            imageUrlList.add(uri);
                                        }
                                        ZoomActivity.startThis(mContext, imageUrlList, finalI);
                                    }
                                });
                                mBannerContentLinearLayout.addView(imageView, i);
                            }
                            mBannerNumTextView.setText("(" + imgLength + "/5)");
                        }
                        // Unlike the banner row, the picture row is cleared and its counter
                        // written even when there are no pictures, giving "(0/8)".
                        mPictureContentLinearLayout.removeAllViews();
                        JSONArray picturelist = dataObject.getJSONArray("product_info_images");
                        int pictureLength = picturelist.length();
                        for (int i = 0; i < pictureLength; i++) {
                            JSONObject picturelistObject = picturelist.getJSONObject(i);
                            DetailImageBean detailImageBean = new DetailImageBean();
                            detailImageBean.setId(picturelistObject.getLong("id"));
                            detailImageBean.setUrl(picturelistObject.getString("image"));
                            mPictureImageBeanList.add(detailImageBean);
                        }
                        int pictureNum;
                        if (pictureLength > 3) {
                            pictureNum = 3;
                        } else {
                            pictureNum = pictureLength;
                        }
                        // Detail thumbnails follow the same three-view limit: 8 pictures give 3
                        // views and "(8/8)".
                        for (int i = 0; i < pictureNum; i++) {
                            ImageView imageView = new ImageView(mContext);
                            imageView.setLayoutParams(mParams);
                            Glide.with(GoodsDetailActivity.this)
                                    .load(mPictureImageBeanList.get(i).getUrl())
                                    .error(R.drawable.default_list)
                                    .into(imageView);
                            final int finalI = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ArrayList<String> imageUrlList = new ArrayList<>();
                                    for (int i = 0; i < mPictureImageBeanList.size(); i++) {
                                        String uri;
                                        if (!TextUtils.isEmpty(mPictureImageBeanList.get(i).getUrl())) {
                                            uri = mPictureImageBeanList.get(i).getUrl();
                                        } else {
                                            uri = mPictureImageBeanList.get(i).getPath();
                                        }
                                        imageUrlList.add(uri);
                                    }
                                    ZoomActivity.startThis(mContext, imageUrlList, finalI);
                                }
                            });
                            mPictureContentLinearLayout.addView(imageView, i);
                        }
                        mPictureNumTextView.setText("(" + pictureLength + "/8)");
                        mCurrentIntroduce = dataObject.getString("product_info");
                        mIntroduceTextView.setText(mCurrentIntroduce);
                        // A stock of 1 or less shows a low-stock toast, but the field is still
                        // filled.
                        long goodsNumber = dataObject.getLong("product_number");
                        if (goodsNumber <= 1) {
                            ToastUtil.showShort("库存不足");
                        }
                        mStockEditText.setText(goodsNumber + "");
                        mCurrentProvince = dataObject.getString("product_province");
                        mCurrentCity = dataObject.getString("product_city");
                        mAddressTextView.setText(mCurrentProvince + " " + mCurrentCity);
                        mCurrentTip = dataObject.getString("product_biaoqian");
                        mTipTextView.setText(mCurrentTip);
                        mIsReturn = dataObject.getInt("product_refund");
                        // The toggle handlers reuse these same 0/1 values, and reviseGoods later
                        // sends them as product_refund and product_pick.
                        setStyle(mIsReturn, mSupportReturnImageView);
                        mIsHome = dataObject.getInt("product_pick");
                        setStyle(mIsHome, mSupportHomeImageView);
                        mReview = dataObject.getInt("product_review");
                        mIsShelves = dataObject.getInt("product_status");
                    } else {
                        // Any non-zero code leaves the form empty apart from the toast.
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("product_id", mGoodsId + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Draws 1 as the red "on" icon and any other value as the gray "off" icon.
     */
    private void setStyle(int flag, ImageView imageView) {
        switch (flag) {
            case 1:
                imageView.setImageResource(R.drawable.open_red);
                break;
            default:
                imageView.setImageResource(R.drawable.close_gray);
                break;
        }
    }

    //显示编辑菜单
    private void showEditPopupWindow() {
        // A second tap closes an open menu. Otherwise a new popup is inflated each time, so its
        // items reflect the current mReview and mIsShelves.
        if (null != mEditPopupWindow && mEditPopupWindow.isShowing()) {
            mEditPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_list, null);
            ListView listView = (ListView) view.findViewById(R.id.lv_pop_window_list);
            List<String> list = new ArrayList<>();
            list.add("编辑");
            list.add("删除");

            // The third item depends on status: the review item when mReview is 0, the shelve or
            // unshelve item when mReview is 1 and mIsShelves is 0 or 1, and no item otherwise.
            // Cancel is always last.
            if (mReview == 0) {
                list.add("审核中");
            } else if (mReview == 1) {
                if (mIsShelves == 0) {
                    list.add("上架");
                } else if (mIsShelves == 1) {
                    list.add("下架");
                }
            }

            list.add("取消");
            MyAdapter<String> adapter = new MyAdapter<String>(mContext, list, R.layout.item_popup_window_list) {
                @Override
                public void convert(final int position, ViewHolder holder, String item) {
                    holder.setText(R.id.tv_item_popup_window_list, item);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mEditPopupWindow.dismiss();
                            // Clicks act by position. Position 3, and any position without a case,
                            // only dismiss the menu. When there is no status item, cancel sits at
                            // position 2, and the guard below makes it do nothing beyond
                            // dismissing; the review item at position 2 is a no-op for the same
                            // reason.
                            switch (position) {
                                case 0:
                                    setIsEdit(true);
                                    break;
                                case 1:
                                    DialogUtil.showProgressDialog(mContext, "删除商品中");
                                    deleteGoods();
                                    break;
                                case 2:
                                    if (mReview != 1 || (mIsShelves != 0 && mIsShelves != 1)) {
                                        break;
                                    }
                                    if (mIsShelves == 0) {
                                        DialogUtil.showProgressDialog(mContext, "上架中");
                                    } else if (mIsShelves == 1) {
                                        DialogUtil.showProgressDialog(mContext, "下架中");
                                    }
                                    shelvesGoods();
                                    break;
                            }
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
            // A full-screen focusable popup over the activity. A touch that reaches its root view
            // dismisses it, and returning false lets the touch go on being handled.
            mEditPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mEditPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (null != mEditPopupWindow && mEditPopupWindow.isShowing()) {
                        mEditPopupWindow.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    // 删除产品
    private void deleteGoods() {
        // Deletes the product. On code 0 the activity finishes with RESULT_OK; otherwise it stays
        // open and shows a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.DELETE_GOODS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("删除成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("product_id", mGoodsId + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    //上下架
    private void shelvesGoods() {
        // Changes the listing status. The request carries only user_id and product_id, with no
        // target state, and success finishes the activity with RESULT_OK, as delete does.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.SHELVES_GOODS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("状态修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("product_id", mGoodsId + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    // 显示地址选择窗
    private void showAddressPopupWindow() {
        // Opens the two-wheel province and city picker with five visible rows per wheel. It always
        // starts at the first province rather than at the saved address.
        if (null != mAddressPopupWindow && mAddressPopupWindow.isShowing()) {
            mAddressPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_2, null);
            TextView cancelTextView = (TextView) view.findViewById(R.id.tv_pop_window_wheel_2_cancel);
            TextView okTextView = (TextView) view.findViewById(R.id.tv_pop_window_wheel_2_ok);
            final WheelView wheelView1 = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_2_first);
            final WheelView wheelView2 = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_2_second);
            wheelView1.setWheelBackground(R.color.colorBg);
            wheelView1.setVisibleItems(5);
            wheelView2.setWheelBackground(R.color.colorBg);
            wheelView2.setVisibleItems(5);
            wheelView1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mProvinceList));
            wheelView1.setCurrentItem(0);
            // Seeds the pending selection, so pressing OK without scrolling commits the first
            // province and its first city.
            mSelectProvince = mProvinceList.get(0);
            updateCity(wheelView1, wheelView2);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAddressPopupWindow.dismiss();
                }
            });
            // OK commits the pending pair. Cancel and outside touches discard it, leaving the
            // saved address unchanged.
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAddressPopupWindow.dismiss();
                    mCurrentProvince = mSelectProvince;
                    mCurrentCity = mSelectCity;
                    mAddressTextView.setText(mCurrentProvince + " " + mCurrentCity);
                }
            });
            wheelView1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Changing province reloads the city wheel and resets the pending city to that
                    // province's first city.
                    mSelectProvince = mProvinceList.get(wheel.getCurrentItem());
                    updateCity(wheelView1, wheelView2);
                }
            });
            wheelView2.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The city index is looked up in the current province's list in mCityMap.
                    mSelectCity = mCityMap.get(mSelectProvince).get(wheel.getCurrentItem());
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (null != mAddressPopupWindow && mAddressPopupWindow.isShowing()) {
                        mAddressPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            mAddressPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mAddressPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Rebinds the city wheel to the province under wheelView1. For a province with cities, the
     * wheel resets to index 0 and mSelectCity takes that name. For a province with no map entry,
     * the wheel is empty and mSelectCity becomes "", which the save check later rejects as an
     * empty address.
     */
    private void updateCity(WheelView wheelView1, WheelView wheelView2) {
        int wheelView1CurrentItem = wheelView1.getCurrentItem();
        mSelectProvince = mProvinceList.get(wheelView1CurrentItem);
        List<String> cityList = mCityMap.get(mSelectProvince);
        if (null != cityList) {
            wheelView2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cityList));
            wheelView2.setCurrentItem(0);
            mSelectCity = cityList.get(0);
        } else {
            wheelView2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, new ArrayList<String>()));
            mSelectCity = "";
        }
    }

    // 显示标签选择窗
    private void showTipPopupWindow() {
        // Single-wheel tag picker. The wheel starts at the last entry whose selected is 1, or at 0
        // if none is, and reading stringList at that position needs at least one tag.
        if (null != mTipPopupWindow && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancelTextView = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView okTextView = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            List<String> stringList = new ArrayList<>();
            int position = 0;
            for (int i = 0; i < mGoodsTipBeanList.size(); i++) {
                GoodsTipBean goodsTipBean = mGoodsTipBeanList.get(i);
                stringList.add(goodsTipBean.getName());
                if (goodsTipBean.getSelected() == 1) {
                    position = i;
                }
            }
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, stringList));
            wheelView.setWheelBackground(R.color.colorBg);
            wheelView.setCurrentItem(position);
            mSelectTip = stringList.get(position);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTipPopupWindow.dismiss();
                }
            });
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTipPopupWindow.dismiss();
                    // Only OK copies the pending tag into mCurrentTip, the value validated and
                    // sent on save.
                    mCurrentTip = mSelectTip;
                    mTipTextView.setText(mCurrentTip);
                }
            });
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Reads the name from the bean list by index. It matches the wheel because
                    // stringList was built from the same list in the same order.
                    mSelectTip = mGoodsTipBeanList.get(wheel.getCurrentItem()).getName();
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (null != mTipPopupWindow && mTipPopupWindow.isShowing()) {
                        mTipPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            mTipPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mTipPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    // 保存商品修改
    private void reviseGoods(final String title, final String brand, final String specs, final String banner, final String
            picture, final String introduce, final String stock) {
        // Submits the edit. Success finishes with RESULT_OK. Codes 1 to 3 have their own toasts
        // and any other code gets a generic one, all leaving the form open for another try.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.REVISE_GOODS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int code = responseObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("操作失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("添加报错原因");
                    } else if (code == 3) {
                        ToastUtil.showShort("商品图片不能为空");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Title, brand, the three JSON strings, the introduction and the stock come from
                // arguments fixed at call time. Unit, province, city, tag and the two toggles are
                // read from fields when Volley builds the body.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("product_id", mGoodsId + "");
                map.put("product_title", title);
                map.put("product_brand", brand);
                map.put("product_specs", specs);
                map.put("product_unit", mCurrentUnit);
                map.put("product_images", banner);
                map.put("product_info_images", picture);
                map.put("product_info", introduce);
                map.put("product_number", stock);
                map.put("product_province", mCurrentProvince);
                map.put("product_city", mCurrentCity);
                map.put("product_biaoqian", mCurrentTip);
                map.put("product_refund", mIsReturn + "");
                map.put("product_pick", mIsHome + "");
                return ApiUtil.encryptParams(map);
            }
        };
        // 30 second timeout, zero retries and a backoff of 1.0, so the POST is sent once and a
        // timeout goes to the error listener rather than being resent.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        MyVariable.sRequestQueue.add(stringRequest);
    }

    // 显示单位选择窗
    private void showUnitPopupWindow() {
        // Unit picker with the same structure as the tag picker. It starts at the last entry with
        // selected 1 or at 0, needs at least one unit, and commits to mCurrentUnit only on OK.
        if (null != mUnitPopupWindow && mUnitPopupWindow.isShowing()) {
            mUnitPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancelTextView = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView okTextView = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            List<String> stringList = new ArrayList<>();
            int position = 0;
            for (int i = 0; i < mGoodsUnitBeanList.size(); i++) {
                GoodsUnitBean goodsUnitBean = mGoodsUnitBeanList.get(i);
                stringList.add(goodsUnitBean.getName());
                if (goodsUnitBean.getSelected() == 1) {
                    position = i;
                }
            }
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, stringList));
            wheelView.setWheelBackground(R.color.colorBg);
            wheelView.setCurrentItem(position);
            mSelectUnit = stringList.get(position);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUnitPopupWindow.dismiss();
                }
            });
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUnitPopupWindow.dismiss();
                    // The committed unit is what the save check requires to be non-empty and what
                    // reviseGoods sends as product_unit.
                    mCurrentUnit = mSelectUnit;
                    mUnitTextView.setText(mCurrentUnit);
                }
            });
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mSelectUnit = mGoodsUnitBeanList.get(wheel.getCurrentItem()).getName();
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (null != mUnitPopupWindow && mUnitPopupWindow.isShowing()) {
                        mUnitPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            mUnitPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mUnitPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

}
