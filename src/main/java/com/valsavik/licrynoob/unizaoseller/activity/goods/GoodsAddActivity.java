/*
 * Runs a seller's form for publishing a new product and posts it to the server. Specs come back
 * from AddSpecActivity through onActivityResult, while images and the introduction arrive as
 * EventBus ForResultEvent posts that onResult routes by result code. Unit and tag choices come
 * from a server parameters request, and province/city come from a bundled asset parsed on a worker
 * thread; each is picked in a wheel popup, which stays closed until its load flag is set. Each
 * popup tracks the scrolled value in an mSelect* field and copies it to the matching mCurrent*
 * field only on OK. The confirm button builds JSON arrays for specs and Base64 images, checks
 * required fields in a fixed order, and sends everything with addGoods.
 */
package com.valsavik.licrynoob.unizaoseller.activity.goods;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valsavik.licrynoob.unizaoseller.activity.user.UserCommitActivity;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.AddImageBean;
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

/**
 * Holds the form's state between taps: bound views, the lists edited by other screens, and the
 * pairs of "select" and "current" values behind each wheel popup.
 */
public class GoodsAddActivity extends BaseActivity {
    private ImageView mBackImageView;
    private EditText mTitleEditText, mBrandEditText;
    private LinearLayout mSpecLinearLayout;
    private TextView mSpecNumTextView;
    private LinearLayout mUnitLinearLayout;
    private TextView mUnitTextView;
    private LinearLayout mCoverLinearLayout;
    private ImageView mCoverImageView;
    private LinearLayout mBannerLinearLayout;
    private LinearLayout mBannerContentLinearLayout;
    private TextView mBannerNumTextView;
    private LinearLayout mPictureLinearLayout;
    private LinearLayout mPictureContentLinearLayout;
    private TextView mPictureNumTextView;
    private LinearLayout mIntroduceLinearLayout;
    private TextView mIntroduceTextView;
    private EditText mStockEditText;
    private LinearLayout mAddressLinearLayout;
    private TextView mAddressTextView;
    private LinearLayout mTipLinearLayout;
    private TextView mTipTextView;
    private ImageView mSupportReturnImageView;
    private ImageView mSupportHomeImageView;
    private TextView mAddTextView;

    /**
     * One LayoutParams instance is shared by every thumbnail: a 64dp square with 2dp left and
     * right margins, built in initData before any thumbnail is added.
     */
    private LinearLayout.LayoutParams mParams;

    /**
     * Return-support flag sent as product_refund; only 0 and 1 are ever assigned, and setStyle
     * draws 1 as the red "open" image.
     */
    private int mIsReturn = 0;
    /**
     * Home-pickup flag sent as product_pick, with the same 0/1 rule as mIsReturn.
     */
    private int mIsHome = 0;

    /**
     * Replaced by the list returned from AddSpecActivity; submit requires it to be non-empty.
     */
    private ArrayList<GoodsSpecBean> mGoodsSpecBeanList = new ArrayList<>();
    /**
     * Filled once by getGoodsParams; showUnitPopupWindow reads names from it by wheel index, so
     * its order must match the wheel's items.
     */
    private List<GoodsUnitBean> mGoodsUnitBeanList = new ArrayList<>();

    private PopupWindow mUnitPopupWindow;
    /**
     * Stays false until the unit array has been parsed, so taps on the unit row do nothing before
     * then.
     */
    private boolean mIsLoadUnit = false;
    /**
     * Committed unit, set only by the popup's OK button and sent as product_unit; submit is
     * blocked while it is empty.
     */
    private String mCurrentUnit;
    /**
     * Unit under the wheel while the popup is open; it becomes mCurrentUnit only on OK.
     */
    private String mSelectUnit;

    /**
     * Province names in asset order; provinces without a city array are still listed here.
     */
    private List<String> mProvinceList = new ArrayList<>();
    /**
     * Maps a province name to its city names; a province listed without a city array has no entry.
     */
    private Map<String, List<String>> mCityMap = new HashMap<>();
    private PopupWindow mAddressPopupWindow;
    private String mCurrentProvince;
    private String mCurrentCity;
    private String mSelectProvince;
    private String mSelectCity;
    /**
     * Set on the main thread by mHandler once the area asset has been parsed without error.
     */
    private boolean mIsLoadArea = false;
    /**
     * Message codes posted from the area-parsing thread to mHandler.
     */
    private static final int INIT_AREA_SUCCESS = 0;
    private static final int INIT_AREA_ERROR = 1;

    /**
     * Tag options from the "biaoqian" array of the parameters response.
     */
    private List<GoodsTipBean> mGoodsTipBeanList = new ArrayList<>();
    private PopupWindow mTipPopupWindow;
    private boolean mIsLoadTip = false;
    private String mCurrentTip;
    private String mSelectTip;

    /**
     * Banner images; the item whose state is 1 is the cover shown in mCoverImageView and is sent
     * first.
     */
    private ArrayList<AddImageBean> mBannerBitmapList = new ArrayList<>();
    /**
     * Detail images, up to 8 by the picker limit this screen passes in.
     */
    private ArrayList<AddImageBean> mPictureBitmapList = new ArrayList<>();

    /**
     * Introduction text received through onResult case 3; submit rejects it when empty.
     */
    private String mIntroduceContent;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_add;
    }

    /**
     * Binds every view field; initData and initEvent both dereference these, so they must be bound
     * before either runs.
     */
    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_goods_add_back);
        mTitleEditText = byId(R.id.et_activity_goods_add_title);
        mBrandEditText = byId(R.id.et_activity_goods_add_brand);
        mSpecLinearLayout = byId(R.id.ll_activity_goods_add_spec);
        mSpecNumTextView = byId(R.id.tv_activity_goods_add_spec_num);
        mUnitLinearLayout = byId(R.id.ll_activity_goods_add_unit);
        mUnitTextView = byId(R.id.tv_activity_goods_add_unit);
        mCoverLinearLayout = byId(R.id.ll_activity_goods_add_cover);
        mCoverImageView = byId(R.id.iv_activity_goods_add_cover);
        mBannerLinearLayout = byId(R.id.ll_activity_goods_add_banner);
        mBannerContentLinearLayout = byId(R.id.ll_activity_goods_add_banner_content);
        mBannerNumTextView = byId(R.id.tv_activity_goods_add_banner_num);
        mPictureLinearLayout = byId(R.id.ll_activity_goods_add_picture);
        mPictureContentLinearLayout = byId(R.id.ll_activity_goods_add_picture_content);
        mPictureNumTextView = byId(R.id.tv_activity_goods_add_picture_num);
        mIntroduceLinearLayout = byId(R.id.ll_activity_goods_add_introduce);
        mIntroduceTextView = byId(R.id.tv_activity_goods_add_introduce);
        mStockEditText = byId(R.id.et_activity_goods_add_stock);
        mAddressLinearLayout = byId(R.id.ll_activity_goods_add_address);
        mAddressTextView = byId(R.id.tv_activity_goods_add_address);
        mTipLinearLayout = byId(R.id.ll_activity_goods_add_tip);
        mTipTextView = byId(R.id.tv_activity_goods_add_tip);
        mSupportReturnImageView = byId(R.id.iv_activity_goods_add_support_return);
        mSupportHomeImageView = byId(R.id.iv_activity_goods_add_support_home);
        mAddTextView = byId(R.id.tv_activity_goods_add_confirm_add);
    }

    @Override
    public void initData() {
        // This progress dialog is hidden by mHandler when area parsing ends, whether it succeeds
        // or fails, not by the parameters request.
        DialogUtil.showProgressDialog(mContext, "加载数据中");
        
        // Converts 64dp and 2dp to pixels for the shared thumbnail size and margins.
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.width = (int) DisplayUtil.dpToPx(64f);
        mParams.height = (int) DisplayUtil.dpToPx(64f);
        mParams.setMargins((int) DisplayUtil.dpToPx(2f), 0,
                (int) DisplayUtil.dpToPx(2f), 0);

        // Placeholder "add" image shown until the first banner result arrives; onResult removes it
        // together with the other thumbnails.
        ImageView bannerImageView = new ImageView(mContext);
        bannerImageView.setLayoutParams(mParams);
        bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerImageView.setImageResource(R.drawable.add_picture);
        mBannerContentLinearLayout.addView(bannerImageView);
        // Count labels show chosen/maximum, 5 for banners and 8 for detail pictures.
        mBannerNumTextView.setText("(0/5)");

        ImageView pictureImageView = new ImageView(mContext);
        pictureImageView.setLayoutParams(mParams);
        pictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pictureImageView.setImageResource(R.drawable.add_picture);
        mPictureContentLinearLayout.addView(pictureImageView);
        mPictureNumTextView.setText("(0/8)");

        // Both loads are asynchronous; the unit, tag and address rows check their load flags
        // before opening a popup.
        getGoodsParams();
        initArea();

        // Both toggles start switched on and are drawn to match.
        mIsReturn = 1;
        setStyle(mIsReturn, mSupportReturnImageView);

        mIsHome = 1;
        setStyle(mIsHome, mSupportHomeImageView);
    }

    @Override
    public void initEvent() {
        // Leaving asks for confirmation first; only the positive button finishes, and the negative
        // listener does nothing.
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showPNDialog(mContext, "确定放弃发布吗", new DialogInterface.OnClickListener() {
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
        });

        // Passes the current specs so the spec screen can edit them; request code 1 is the value
        // onActivityResult handles.
        mSpecLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("spec_list", mGoodsSpecBeanList);

                Intent intent = new Intent(mContext, AddSpecActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        mUnitLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLoadUnit) {
                    showUnitPopupWindow();
                }
            }
        });

        // The cover row and the banner row open the same banner picker; the cover is whichever
        // banner image the picker marks with state 1.
        mCoverLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectImage();
            }
        });

        mBannerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectImage();
            }
        });

        // Without storage read permission, this asks for it with request code 2, and
        // onRequestPermissionsResult then opens the same picker. The picker is started with
        // startActivity, so its result comes back as an EventBus event with result code 2, not
        // through onActivityResult.
        mPictureLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GoodsAddActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                } else {
                    Intent intent = new Intent(mContext, AddImageActivity.class);
                    intent.putExtra("image_count", 8);
                    intent.putExtra("request_code", 2);
                    intent.putParcelableArrayListExtra("image_list", mPictureBitmapList);
                    startActivity(intent);
                }
            }
        });

        // Passes the current introduction text and a hint; the edited text returns through
        // onResult case 3.
        mIntroduceLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCommitActivity.startThis(mContext, "商品介绍",
                        mIntroduceTextView.getText().toString().trim(),
                        "请简要描述该商品");
            }
        });

        // Requires a successful parse plus a non-empty province list and city map, because
        // showAddressPopupWindow starts from the first province.
        mAddressLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLoadArea && mProvinceList.size() != 0 && mCityMap.size() != 0) {
                    showAddressPopupWindow();
                }
            }
        });

        mTipLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLoadTip) {
                    showTipPopupWindow();
                }
            }
        });

        // Flips 0 to 1 and 1 to 0; the switch has no default, so any other value would stay
        // unchanged.
        mSupportReturnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        mSupportHomeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        mAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spec and image arrays are built before validation runs, so the checks below
                // see the banner list after the cover has been moved.
                String title = mTitleEditText.getText().toString().trim();
                String brand = mBrandEditText.getText().toString().trim();
                // Each spec becomes one object; for two specs the array looks like
                // [{"spec_title":t1,"spec_price":p1},{"spec_title":t2,"spec_price":p2}].
                JSONArray specArray = new JSONArray();
                try {
                    if (mGoodsSpecBeanList.size() != 0) {
                        for (int i = 0; i < mGoodsSpecBeanList.size(); i++) {
                            JSONObject specObj = new JSONObject();
                            specObj.put("spec_title", mGoodsSpecBeanList.get(i).getTitle());
                            specObj.put("spec_price", mGoodsSpecBeanList.get(i).getPrice());
                            specArray.put(specObj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray bannerArray = new JSONArray();
                // The first item with state 1 is taken out and reinserted at index 0; for example
                // [A, B(cover), C] becomes [B, A, C].
                if (mBannerBitmapList.size() != 0) {
                    // the cover image (state 1) is moved to the front of the banner list
                    AddImageBean addImageBean = new AddImageBean();
                    for (int i = 0; i < mBannerBitmapList.size(); i++) {
                        if (mBannerBitmapList.get(i).getState() == 1) {
                            addImageBean = mBannerBitmapList.get(i);
                            mBannerBitmapList.remove(i);
                            break;
                        }
                    }
                    mBannerBitmapList.add(0, addImageBean);
                    // Encodes in the reordered list's order, so the server receives the cover as
                    // the first product image.
                    for (int i = 0; i < mBannerBitmapList.size(); i++) {
                        // Banner images are decoded through ImageUtil with 640x640 bounds before
                        // Base64 encoding.
                        Bitmap bitmap = ImageUtil.decodeSampledBitmapByPath(mBannerBitmapList.get(i).getPath(), 640, 640);
                        bannerArray.put(ImageUtil.bitmapToBase64String(bitmap));
                    }
                }

                JSONArray pictureArray = new JSONArray();
                if (mPictureBitmapList.size() != 0) {
                    for (int i = 0; i < mPictureBitmapList.size(); i++) {
                        // Detail pictures use 640x860 bounds instead.
                        Bitmap bitmap = ImageUtil.decodeSampledBitmapByPath(mPictureBitmapList.get(i).getPath(), 640, 860);
                        pictureArray.put(ImageUtil.bitmapToBase64String(bitmap));
                    }
                }

                String stock = mStockEditText.getText().toString().trim();

                // The checks run in a fixed order, and only the first missing field gets a toast;
                // the request is sent only when every check passes.
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showShort("产品名称不能为空");
                } else if (TextUtils.isEmpty(brand)) {
                    ToastUtil.showShort("品牌名不能为空");
                } else if (mGoodsSpecBeanList.size() == 0) {
                    ToastUtil.showShort("产品规格不能为空");
                } else if (TextUtils.isEmpty(mCurrentUnit)) {
                    ToastUtil.showShort("产品单位不能为空");
                } else if (mBannerBitmapList.size() == 0) {
                    ToastUtil.showShort("商品轮播图不能为空");
                } else if (mPictureBitmapList.size() == 0) {
                    ToastUtil.showShort("商品图片不能为空");
                } else if (TextUtils.isEmpty(mIntroduceContent)) {
                    ToastUtil.showShort("商品介绍不能为空");
                } else if (TextUtils.isEmpty(stock)) {
                    ToastUtil.showShort("商品库存不能为空");
                } else if (TextUtils.isEmpty(mCurrentProvince) || TextUtils.isEmpty(mCurrentCity)) {
                    ToastUtil.showShort("发货地址不能为空");
                } else if (TextUtils.isEmpty(mCurrentTip)) {
                    ToastUtil.showShort("商品标签不能为空");
                } else {
                    // The non-cancelable dialog is hidden in both of addGoods' response callbacks.
                    DialogUtil.showProgressDialogUnCancelable(mContext, "发布商品中");
                    addGoods(title, brand, specArray.toString(), bannerArray.toString(),
                            pictureArray.toString(), mIntroduceContent, stock);
                }
            }
        });
    }

    /**
     * Routes the system back key through the same confirmation as the back icon, so leaving always
     * needs a positive answer.
     */
    @Override
    public void onBackPressed() {
        DialogUtil.showPNDialog(mContext, "确定放弃发布吗", new DialogInterface.OnClickListener() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here, paired with unregistering in onDestroy, limits onResult to events
        // posted while this activity exists.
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
        // Only request code 1, the spec screen, is handled; image and introduction results arrive
        // through onResult instead.
        switch (requestCode) {
            //商品规格
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // The returned list replaces the old one; a null or empty list clears the
                    // label, and three specs show "3个".
                    mGoodsSpecBeanList = data.getExtras().getParcelableArrayList("spec_list");
                    if (mGoodsSpecBeanList != null && mGoodsSpecBeanList.size() > 0) {
                        mSpecNumTextView.setText(mGoodsSpecBeanList.size() + "个");
                    } else {
                        mSpecNumTextView.setText("");
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 1 comes from startSelectImage and 2 from the picture row; on grant, each
        // branch repeats the launch its tap would have made. Only grantResults[0] is checked,
        // which matches READ_EXTERNAL_STORAGE, the first permission requested.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, AddImageActivity.class);
                intent.putExtra("image_count", 5);
                intent.putExtra("request_code", 1);
                intent.putParcelableArrayListExtra("image_list", mBannerBitmapList);
                startActivity(intent);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, AddImageActivity.class);
                intent.putExtra("image_count", 8);
                intent.putExtra("request_code", 2);
                intent.putParcelableArrayListExtra("image_list", mPictureBitmapList);
                startActivity(intent);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else {
            // Any other request code is left to the superclass.
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * Runs on the main thread because it touches views; result code 1 means banner images, 2 means
     * detail pictures and 3 means introduction text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResult(Event.ForResultEvent forResultEvent) {
        switch (forResultEvent.getResultCode()) {
            //轮播图片
            case 1:
                mBannerBitmapList.clear();
                // The list from the event bundle replaces the field, so later submits and picker
                // launches use the new selection.
                mBannerBitmapList = forResultEvent.getBundle().getParcelableArrayList("bitmap_list");
                // Loads every state-1 item into the cover preview; with a single cover, that item
                // is what the user sees.
                for (int i = 0; i < mBannerBitmapList.size(); i++) {
                    if (mBannerBitmapList.get(i).getState() == 1) {
                        Glide.with(this)
                                .load(mBannerBitmapList.get(i).getPath())
                                .into(mCoverImageView);
                    }
                }
                // Rebuilds the thumbnail strip: fewer than 4 images show all of them, and 4 or
                // more show only the first 3. For example, 5 banners give 3 thumbnails and the
                // label "(5/5)".
                mBannerContentLinearLayout.removeAllViews();
                if (mBannerBitmapList.size() < 4) {
                    for (int i = 0; i < mBannerBitmapList.size(); i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(this)
                                .load(mBannerBitmapList.get(i).getPath())
                                .into(imageView);
                        mBannerContentLinearLayout.addView(imageView, i);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(this)
                                .load(mBannerBitmapList.get(i).getPath())
                                .into(imageView);
                        mBannerContentLinearLayout.addView(imageView, i);
                    }
                }
                mBannerNumTextView.setText("(" + mBannerBitmapList.size() + "/5)");
                break;
            //商品图片
            case 2:
                // Same rebuild as for banners, with a limit of 8 in the label; 6 pictures give 3
                // thumbnails and "(6/8)".
                mPictureBitmapList.clear();
                mPictureBitmapList = forResultEvent.getBundle().getParcelableArrayList("bitmap_list");
                mPictureContentLinearLayout.removeAllViews();
                if (mPictureBitmapList.size() < 4) {
                    for (int i = 0; i < mPictureBitmapList.size(); i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(this)
                                .load(mPictureBitmapList.get(i).getPath())
                                .into(imageView);
                        mPictureContentLinearLayout.addView(imageView, i);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(this)
                                .load(mPictureBitmapList.get(i).getPath())
                                .into(imageView);
                        mPictureContentLinearLayout.addView(imageView, i);
                    }
                }
                mPictureNumTextView.setText("(" + mPictureBitmapList.size() + "/8)");
                break;
            //商品介绍
            case 3:
                // Kept in a field because submit reads it from here, not from the text view.
                mIntroduceContent = forResultEvent.getBundle().getString("goods_introduce");
                mIntroduceTextView.setText(mIntroduceContent);
                break;
        }
    }

    /**
     * 获取商品参数
     */
    private void getGoodsParams() {
        // A POST with the user id and an empty product id, with params passed through
        // ApiUtil.encryptParams. A response with code 0 fills the unit and tag lists; any other
        // code leaves both flags false, so those popups never open. The lists are appended to, not
        // cleared, so this relies on being called once.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GOODS_PARAMS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                JSONArray unitArray = data.getJSONArray("unit");
                                for (int i = 0, count = unitArray.length(); i < count; i++) {
                                    JSONObject itemObj = unitArray.getJSONObject(i);
                                    GoodsUnitBean goodsUnitBean = new GoodsUnitBean();
                                    goodsUnitBean.setSelected(itemObj.getInt("selected"));
                                    goodsUnitBean.setName(itemObj.getString("name"));
                                    mGoodsUnitBeanList.add(goodsUnitBean);
                                }
                                // Set right after the unit loop, so units stay usable even if tag
                                // parsing later throws.
                                mIsLoadUnit = true;

                                JSONArray tipArray = data.getJSONArray("biaoqian");
                                for (int i = 0, count = tipArray.length(); i < count; i++) {
                                    JSONObject itemObj = tipArray.getJSONObject(i);
                                    GoodsTipBean goodsTipBean = new GoodsTipBean();
                                    goodsTipBean.setSelected(itemObj.getInt("selected"));
                                    goodsTipBean.setName(itemObj.getString("name"));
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
                // Tells "no connection" apart from other request failures by checking the network
                // state.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Needs MyVariable.sUserBean to be set before this screen is used.
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("product_id", "");
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Receives the area thread's result on the thread that built the activity, so the flag write
     * and the dialog hide happen there. The progress dialog from initData is hidden for both
     * message codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.hideProgressDialog();
            switch (msg.what) {
                case INIT_AREA_SUCCESS:
                    mIsLoadArea = true;
                    break;
                case INIT_AREA_ERROR:
                    ToastUtil.showShort("地区初始化失败");
                    break;
            }
        }
    };

    /**
     * Reads area_data.json from assets on a new thread, decodes it as GBK, and expects
     * {"areaList":[{"p":province,"c":[{"n":city},...]},...]}. Any IO or JSON error posts
     * INIT_AREA_ERROR, so mIsLoadArea stays false even if the lists were partly filled.
     */
    private void initArea() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    InputStream inputStream = getAssets().open("area_data.json");
                    byte[] buffer = new byte[1024];
                    int len;

                    // Copies the asset in 1 KB chunks until read returns -1.
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    JSONObject areaObj = new JSONObject(outputStream.toString("gbk"));
                    JSONArray provinceArray = areaObj.getJSONArray("areaList");
                    for (int i = 0, count = provinceArray.length(); i < count; i++) {
                        JSONObject itemObj = provinceArray.getJSONObject(i);
                        String province = itemObj.getString("p");
                        mProvinceList.add(province);
                        JSONArray cityArray;
                        // A province whose "c" is missing or not an array stays in mProvinceList
                        // but gets no map entry; updateCity then shows an empty city wheel for it.
                        try {
                            cityArray = itemObj.getJSONArray("c");
                        } catch (Exception e) {
                            continue;
                        }
                        List<String> cityList = new ArrayList<>();
                        for (int j = 0, cityCount = cityArray.length(); j < cityCount; j++) {
                            JSONObject cityObj = cityArray.getJSONObject(j);
                            String city = cityObj.getString("n");
                            cityList.add(city);
                        }
                        mCityMap.put(province, cityList);
                    }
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

    /**
     * Value 1 shows the red "open" image, and any other value shows the gray "closed" image.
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

    /**
     * A second call while the popup is showing closes it. Otherwise it builds a one-wheel popup of
     * unit names, preselecting the last unit whose selected is 1, or index 0 if none is. For units
     * [a(0), b(1), c(1)] the wheel starts at index 2.
     */
    private void showUnitPopupWindow() {
        if (mUnitPopupWindow != null && mUnitPopupWindow.isShowing()) {
            mUnitPopupWindow.dismiss();
        } else {
            View v = mInflater.inflate(R.layout.popup_window_wheel_1, null);

            TextView cancelTextView = (TextView) v.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView okTextView = (TextView) v.findViewById(R.id.tv_pop_window_wheel_1_ok);
            final WheelView wheelView = (WheelView) v.findViewById(R.id.wv_pop_window_wheel_1);

            List<String> strings = new ArrayList<>();
            int currentItem = 0;
            for (int i = 0; i < mGoodsUnitBeanList.size(); i++) {
                GoodsUnitBean goodsUnitBean = mGoodsUnitBeanList.get(i);
                strings.add(goodsUnitBean.getName());
                if (goodsUnitBean.getSelected() == 1) {
                    currentItem = i;
                }
            }
            wheelView.setViewAdapter(new ArrayWheelAdapter<>(mContext, strings));
            wheelView.setWheelBackground(R.color.colorBg);
            wheelView.setCurrentItem(currentItem);

            // Seeds the selection so that pressing OK without scrolling commits the preselected
            // unit.
            mSelectUnit = strings.get(currentItem);

            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUnitPopupWindow.dismiss();
                }
            });

            // OK commits the scrolled value; cancel and outside touches leave mCurrentUnit as it
            // was.
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUnitPopupWindow.dismiss();
                    mCurrentUnit = mSelectUnit;
                    mUnitTextView.setText(mCurrentUnit);
                }
            });

            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Reads the name from mGoodsUnitBeanList by wheel index, which works because
                    // strings was built from that list in the same order.
                    mSelectUnit = mGoodsUnitBeanList.get(wheel.getCurrentItem()).getName();
                }
            });

            // A touch delivered to the popup's root view closes it; returning false does not
            // consume the event.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mUnitPopupWindow != null && mUnitPopupWindow.isShowing()) {
                        mUnitPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            // Full-screen and focusable; mBackImageView only supplies the window to attach to, and
            // the offset 0,0 has no gravity.
            mUnitPopupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mUnitPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Builds a province wheel and a city wheel with 5 visible rows each, starting at the first
     * province and its first city. Scrolling the province wheel reloads the cities and resets the
     * city selection to the first one.
     */
    private void showAddressPopupWindow() {
        if (mAddressPopupWindow != null && mAddressPopupWindow.isShowing()) {
            mAddressPopupWindow.dismiss();
        } else {
            View v = mInflater.inflate(R.layout.popup_window_wheel_2, null);

            TextView cancelTextView = (TextView) v.findViewById(R.id.tv_pop_window_wheel_2_cancel);
            TextView okTextView = (TextView) v.findViewById(R.id.tv_pop_window_wheel_2_ok);
            final WheelView wheelView1 = (WheelView) v.findViewById(R.id.wv_pop_window_wheel_2_first);
            final WheelView wheelView2 = (WheelView) v.findViewById(R.id.wv_pop_window_wheel_2_second);

            wheelView1.setWheelBackground(R.color.colorBg);
            wheelView1.setVisibleItems(5);
            wheelView2.setWheelBackground(R.color.colorBg);
            wheelView2.setVisibleItems(5);

            wheelView1.setViewAdapter(new ArrayWheelAdapter<>(mContext, mProvinceList));
            wheelView1.setCurrentItem(0);

            // Seeded for OK without scrolling; updateCity sets it again from the wheel's current
            // item.
            mSelectProvince = mProvinceList.get(0);

            updateCity(wheelView1, wheelView2);

            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddressPopupWindow.dismiss();
                }
            });

            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddressPopupWindow.dismiss();
                    mCurrentProvince = mSelectProvince;
                    mCurrentCity = mSelectCity;
                    // The label joins province and city with a space; for a province with no
                    // cities the city part is "".
                    mAddressTextView.setText(mCurrentProvince + " " + mCurrentCity);
                }
            });

            wheelView1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mSelectProvince = mProvinceList.get(wheel.getCurrentItem());
                    updateCity(wheelView1, wheelView2);
                }
            });

            wheelView2.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Looks the city up under the province currently selected, which updateCity
                    // keeps in sync with the first wheel.
                    mSelectCity = mCityMap.get(mSelectProvince).get(wheel.getCurrentItem());
                }
            });

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mAddressPopupWindow != null && mAddressPopupWindow.isShowing()) {
                        mAddressPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            mAddressPopupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mAddressPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Takes the province from the first wheel's current index. If that province has no map entry,
     * the city wheel gets an empty adapter and mSelectCity becomes ""; otherwise the city wheel
     * resets to index 0 and that city is selected.
     */
    private void updateCity(WheelView wheelView1, WheelView wheelView2) {
        int currentItem = wheelView1.getCurrentItem();
        mSelectProvince = mProvinceList.get(currentItem);
        List<String> strings = mCityMap.get(mSelectProvince);
        if (strings == null) {
            wheelView2.setViewAdapter(new ArrayWheelAdapter<>(mContext, new ArrayList<String>()));
            mSelectCity = "";
            return;
        }
        wheelView2.setViewAdapter(new ArrayWheelAdapter<>(mContext, strings));
        wheelView2.setCurrentItem(0);

        mSelectCity = strings.get(0);
    }

    /**
     * Same popup pattern as the unit wheel, using tag names and the same preselection rule (the
     * last entry with selected equal to 1, else 0).
     */
    private void showTipPopupWindow() {
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View v = mInflater.inflate(R.layout.popup_window_wheel_1, null);

            TextView cancelTextView = (TextView) v.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView okTextView = (TextView) v.findViewById(R.id.tv_pop_window_wheel_1_ok);
            final WheelView wheelView = (WheelView) v.findViewById(R.id.wv_pop_window_wheel_1);

            List<String> strings = new ArrayList<>();
            int currentItem = 0;
            for (int i = 0; i < mGoodsTipBeanList.size(); i++) {
                GoodsTipBean goodsTipBean = mGoodsTipBeanList.get(i);
                strings.add(goodsTipBean.getName());
                if (goodsTipBean.getSelected() == 1) {
                    currentItem = i;
                }
            }
            wheelView.setViewAdapter(new ArrayWheelAdapter<>(mContext, strings));
            wheelView.setWheelBackground(R.color.colorBg);
            wheelView.setCurrentItem(currentItem);

            // Seeds the tag selection so that OK without scrolling commits the preselected tag.
            mSelectTip = strings.get(currentItem);

            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                }
            });

            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTipPopupWindow.dismiss();
                    mCurrentTip = mSelectTip;
                    mTipTextView.setText(mCurrentTip);
                }
            });

            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Indexes mGoodsTipBeanList, which has the same order as the wheel's strings.
                    mSelectTip = mGoodsTipBeanList.get(wheel.getCurrentItem()).getName();
                }
            });

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
                        mTipPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            mTipPopupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mTipPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Posts the product with the prepared JSON strings. Unit, province, city, tag and the two
     * flags are read from fields only when Volley calls getParams. A response with code 0 sets
     * RESULT_OK and finishes; other codes and parse failures only show a toast, so the form stays
     * open for another try.
     */
    private void addGoods(final String title,
                          final String brand,
                          final String spec,
                          final String banner,
                          final String picture,
                          final String introduce,
                          final String stock) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.ADD_GOODS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("onResponse", s);
                        // Hides the progress dialog before parsing, so it closes whatever the
                        // response contains.
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("您的商品已发布成功，请您耐心等待1-2个工作日，等待平台的审核。");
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
                Log.e("onErrorResponse", volleyError.toString());
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("product_title", title);
                params.put("product_brand", brand);
                params.put("product_specs", spec);
                params.put("product_unit", mCurrentUnit);
                params.put("product_images", banner);
                params.put("product_info_images", picture);
                params.put("product_info", introduce);
                params.put("product_number", stock);
                params.put("product_province", mCurrentProvince);
                params.put("product_city", mCurrentCity);
                params.put("product_biaoqian", mCurrentTip);
                // The toggles are sent as "0" or "1" strings.
                params.put("product_refund", mIsReturn + "");
                params.put("product_pick", mIsHome + "");
                return ApiUtil.encryptParams(params);
            }
        };
        // 30-second timeout with 0 retries and backoff 1.0, so a large Base64 upload is never sent
        // twice by Volley.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 0, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Asks for storage permission with request code 1 if needed, and onRequestPermissionsResult
     * then opens the picker. Otherwise it opens the picker directly, with a limit of 5 and the
     * current banner list, and onResult treats result code 1 as the returned banner images.
     */
    private void startSelectImage() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(GoodsAddActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            Intent intent = new Intent(this, AddImageActivity.class);
            intent.putExtra("image_count", 5);
            intent.putExtra("request_code", 1);
            intent.putParcelableArrayListExtra("image_list", mBannerBitmapList);
            startActivity(intent);
        }
    }
}
