/*
 * Collects a personal member application on one form, checks the required fields, packs all values
 * into one JSON object and posts it with the user id. When the server answers code 0 it moves on
 * to ApplyPersonalMemberSecondActivity. Education, sex, birthday and service region are picked in
 * full-screen popup windows built around wheel views. For education, sex and region, a wheel
 * listener keeps a temporary index, and only the OK button copies it into the current selection
 * that submit reads. Provinces and cities are fetched at startup into mAddressBean, and the picked
 * photo arrives as an EventBus event, so initData registers the subscriber and onDestroy
 * unregisters it.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.AddImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.AddressBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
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
import com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters.NumericWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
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
 * 第一轮申请用户注册
 */
public class ApplyPersonalMemberFirstActivity extends BaseActivity {

    //返回按钮
    private LinearLayout mBackLinearLayout;
    //Title名字
    private TextView mTopBarTitleTv;

    //姓名
    private EditText mNameEditText;
    //身份证
    private EditText mIdCardNoEditText;
    //学历
    private LinearLayout mEducationLinearLayout;
    /**
     * Shows the picked education label; the label is display only, and mCurrentEductionIndex is
     * what submit sends.
     */
    private TextView mEductionTv;
    //职务
    private EditText mPostEditText;
    //国内
    private LinearLayout mNationLinearLayout;
    /**
     * The nation and region icons work as a two-way radio: both are reset to the gray drawable,
     * then the one matching mServiceAreaType turns red.
     */
    private ImageView mNationImageView;
    //区域
    private LinearLayout mRegionLinearLayout;
    private ImageView mRegionImageView;
    //区域地址
    private TextView mAddressTextView;
    //个人相片
    private LinearLayout mAddPersonalPicturell;
    /**
     * Hidden once at least one photo has been picked, and shown again when the picked list comes
     * back empty.
     */
    private ImageView mAddPictureImageView;
    /**
     * Emptied and refilled in onResult with one ImageView thumbnail per shown image.
     */
    private LinearLayout mPersonalPictureShowll;
    //从业经历
    private EditText mWorkExperiencesEt;
    //个人见解
    private EditText mPersonalIdeaEt;
    //电话号码
    private EditText mPhoneNumEditText;
    //性别
    private LinearLayout mSexLinearLayout;
    private TextView mSexTextView;
    //生日
    private LinearLayout mDateLinearLayout;
    /**
     * Shows the birthday as year-month-day without zero padding; submit sends this text as it is,
     * under the user_web key.
     */
    private TextView mDateTextView;
    //联系地址
    private EditText mAddressEditText;
    //传真
    private EditText mFaxEditText;
    //QQ
    private EditText mQQEditText;
    //微信
    private EditText mWechatEditText;
    //邮箱
    private EditText mEmailEditText;
    //账号
    private EditText mBankAccountEt;
    //开户银行
    private EditText mBankEditText;
    //开户人姓名
    private EditText mAccountNameEt;
    //支付宝账号
    private EditText mZhifubaoAccountEt;
    //保存并下一步
    private TextView mSaveNextTv;

    //用來放置学历文字列表
    private List<String> mEductionList = new ArrayList<String>();

    //学历滚动式选单
    private PopupWindow mEductionPopupWindow;

    //当前学历索引
    private int mCurrentEductionIndex;

    //滚轮暂时索引
    private int mTempEductionIndex;

    //服务区域类型，0为国内，1为指定区域
    private int mServiceAreaType = 0;

    /**
     * Filled by getRegionAddress with provinces, each carrying the cities whose father field
     * equals its id. It stays empty until a load succeeds, so the region popup is opened only
     * after mLoadAddressSuccess is true.
     */
    private AddressBean mAddressBean = new AddressBean();

    /**
     * True until the first address request finishes, with success or failure. That first load runs
     * from initData and must not pop up the picker. A later load is started by a tap on the region
     * option, so it opens the picker when data arrives.
     */
    private boolean mIsFirstLoadAddress = true;

    /**
     * Set once a code 0 response has been parsed; the region click uses it to choose between
     * showing the picker and fetching again.
     */
    private boolean mLoadAddressSuccess = false;

    //區域的popup
    private PopupWindow mAddressPopupWindow;

    /**
     * Id of the chosen province, sent only when the service area type is 1; after a successful
     * load it defaults to the first province.
     */
    private long mProvinceId;

    /**
     * Id of the chosen city, or -1 when the chosen province has no cities; submit then sends an
     * empty string instead.
     */
    private long mCityId;

    //当前选中的省分的索引
    private int mCurrentProvinceIndex;

    //当前选中的城市的索引
    private int mCurrentCityIndex;

    //暂时选中的省分的索引
    private int mTempProvinceIndex;

    //暂时选中的城市的索引
    private int mTempCityIndex;

    //最多可添加的图片数量
    private static final int mMaxPictureAddNum = 1;

    //从选图页面传回的图片集合
    private ArrayList<AddImageBean> mPictureBitmapList = new ArrayList<AddImageBean>();


    //图片布局参数
    private LinearLayout.LayoutParams mParams;

    /**
     * Sex labels from R.array.sex_array; submit sends the chosen position plus one, so the array
     * order defines the submitted codes.
     */
    private List<String> mSexList = new ArrayList<String>();

    private PopupWindow mSexPopupWindow;

    /**
     * Starts at 0, so a form submitted without ever confirming the sex picker sends user_sex 1.
     */
    private int mCurrentSexIndex;

    /**
     * Wheel position while the sex popup is open; it is reset to 0 on each opening and copied only
     * by OK.
     */
    private int mTempSexIndex;

    private PopupWindow mDatePopupWindow;

    /**
     * Holds the birthday being picked. It starts at the current moment, the date wheel listeners
     * move it, and the OK button formats it. It keeps its value between openings, so the wheels
     * reopen at the last position.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Log tag for the chosen region ids and for submit responses and errors.
     */
    private String TAG = "ApplyPerMemberFirst";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_personal_member_first;
    }

    @Override
    public void initView() {

        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.apply_member));
        mNameEditText = byId(R.id.et_activity_apply_personal_member_first_name);
        mIdCardNoEditText = byId(R.id.et_activity_apply_personal_member_first_id_card_no);
        // Asks for a numeric keyboard through setRawInputType, which changes only the content type
        // and leaves the field's other input handling as it was.
        mIdCardNoEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mEducationLinearLayout = byId(R.id.ll_activity_apply_personal_member_first_eduction);
        mEductionTv = byId(R.id.tv_activity_apply_personal_member_first_education);
        mPostEditText = byId(R.id.et_activity_apply_personal_member_first_post);
        mNationLinearLayout = byId(R.id.ll_activity_apply_personal_member_first_nation);
        mNationImageView = byId(R.id.iv_activity_apply_personal_member_first_nation);
        mRegionLinearLayout = byId(R.id.ll_activity_apply_personal_member_first_region);
        mRegionImageView = byId(R.id.iv_activity_apply_personal_member_first_region);
        mAddressTextView = byId(R.id.tv_activity_apply_personal_member_first_address);
        mAddPersonalPicturell = byId(R.id.ll_activity_apply_personal_member_first_picture);
        mAddPictureImageView = byId(R.id.iv_activity_apply_personal_member_first_picture_add);
        mPersonalPictureShowll = byId(R.id.ll_activity_apply_personal_member_first_picture_show);
        mWorkExperiencesEt = byId(R.id.et_activity_apply_personal_member_first_work_experiences);
        mPersonalIdeaEt = byId(R.id.et_activity_apply_personal_member_first_personal_idea);
        mPhoneNumEditText = byId(R.id.et_activity_apply_personal_member_first_phone);
        mSexLinearLayout = byId(R.id.ll_activity_apply_personal_member_first_sex);
        mSexTextView = byId(R.id.tv_activity_apply_personal_member_first_sex);
        mDateLinearLayout = byId(R.id.ll_activity_apply_personal_member_first_date);
        mDateTextView = byId(R.id.tv_activity_apply_personal_member_first_date);
        mAddressEditText = byId(R.id.et_activity_apply_personal_member_first_address);
        mFaxEditText = byId(R.id.et_activity_apply_personal_member_first_fax);
        mQQEditText = byId(R.id.et_activity_apply_personal_member_first_qq);
        mWechatEditText = byId(R.id.et_activity_apply_personal_member_first_wechat);
        mEmailEditText = byId(R.id.et_activity_apply_personal_member_first_email);
        mBankAccountEt = byId(R.id.et_activity_apply_personal_member_first_bank_account);
        mBankEditText = byId(R.id.et_activity_apply_personal_member_first_bank);
        mAccountNameEt = byId(R.id.et_activity_apply_personal_member_first_account_name);
        mZhifubaoAccountEt = byId(R.id.et_activity_apply_personal_member_first_zhifubao_account);
        mSaveNextTv = byId(R.id.tv_activity_apply_personal_member_first_save_next);

    }

    @Override
    public void initData() {

        // Registers for the picture result event; it pairs with the unregister in onDestroy, and
        // without it onResult never runs.
        EventBus.getDefault().register(mContext);

        //初始化布局
        mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //图片宽高都为64dp
        mParams.width  = (int)(DisplayUtil.dpToPx(64));
        // onResult gives every thumbnail these params: a 64dp square with 2dp left and right
        // margins, converted to pixels through DisplayUtil.dpToPx.
        mParams.height = (int)(DisplayUtil.dpToPx(64));
        //设置图片间的间隔
        mParams.setMargins((int)(DisplayUtil.dpToPx(2)), 0, (int)(DisplayUtil.dpToPx(2)), 0);
        //默认设置
        setDefaultServiceAreaaStyle();
        // The type starts at 0, so the nationwide icon starts red and the region icon gray.
        setCurrentServiceAreaStyle(mServiceAreaType);
        // Prefetches provinces and cities while mIsFirstLoadAddress is still true, so success
        // fills the address text but opens no popup.
        getRegionAddress();
        // Each call appends to the label lists, so these run once here; another call would add
        // duplicate wheel entries.
        initEductionData();
        initSexData();

    }

    @Override
    public void initEvent() {

        // Leaving asks for confirmation because finishing the activity drops everything typed. The
        // negative listener does nothing.
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showPNDialog(mContext, "现在返回，填写的信息将会丢失，是否返回？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApplyPersonalMemberFirstActivity.this.finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });

        mNationLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing nationwide hides the region text but keeps mProvinceId and mCityId.
                // Submit ignores them, because type 0 sends empty province and city strings.
                mServiceAreaType = 0;
                setDefaultServiceAreaaStyle();
                setCurrentServiceAreaStyle(mServiceAreaType);
                mAddressTextView.setVisibility(View.GONE);
            }
        });

        mRegionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceAreaType = 1;
                setDefaultServiceAreaaStyle();
                setCurrentServiceAreaStyle(mServiceAreaType);
                mAddressTextView.setVisibility(View.VISIBLE);

                // With data already loaded the picker opens at once. Otherwise a progress dialog
                // is shown and a new request is made. Its success handler opens the picker as long
                // as the startup request has already finished and cleared mIsFirstLoadAddress.
                if (mLoadAddressSuccess) {
                    showRegionAddressPopupWindow();
                } else {
                    DialogUtil.showProgressDialog(mContext, "正在获取地址数据");
                    getRegionAddress();
                }
            }
        });

        mEducationLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEductionPopupWindow();
            }
        });

        mAddPersonalPicturell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //存储权限的检测
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // Without read permission, both read and write storage are requested with
                    // request code 1, and the picker is opened from onRequestPermissionsResult
                    // instead of here.
                    ActivityCompat.requestPermissions(ApplyPersonalMemberFirstActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    //调用手机相册
                    Intent intent = new Intent(mContext, RegisterAddImageActivity.class);
                    // The picker receives the max count of 1, a request code of 1 and the
                    // currently picked list.
                    intent.putExtra("image_count", mMaxPictureAddNum);
                    intent.putExtra("request_code", 1);
                    intent.putParcelableArrayListExtra("image_list", mPictureBitmapList);
                    // Picked images are not read from an activity result here; onResult receives
                    // them as an EventBus ForResultEvent.
                    startActivity(intent);
                }

            }
        });

        mSexLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexPopupWindow();
            }
        });

        mDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePopupWindow();
            }
        });

        mSaveNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, id card, phone and address are trimmed before checking, while email and
                // the optional fields are read as typed.
                String name = mNameEditText.getText().toString().trim();
                String idCardNo = mIdCardNoEditText.getText().toString().trim();
                String telephoneNum = mPhoneNumEditText.getText().toString().trim();
                String address = mAddressEditText.getText().toString().trim();
                String email = mEmailEditText.getText().toString();
                // Checks run in a fixed order and stop at the first failure with a single toast.
                // Only name, id card, phone, contact address and email are required; the other
                // fields may be empty strings.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort("请填写姓名");
                } else if (TextUtils.isEmpty(idCardNo)) {
                    ToastUtil.showShort("请填写身份证号码");
                } else if (!CommonUtil.isIdCardNo(idCardNo)) {
                    ToastUtil.showShort("请填写正确的身份证号码");
                } else if (TextUtils.isEmpty(telephoneNum)) {
                    ToastUtil.showShort("请输入手机号码");
                } else if (!CommonUtil.isPhone(telephoneNum)) {
                    ToastUtil.showShort("请填写正确的手机号码");
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtil.showShort("请填写联系地址");
                } else if (TextUtils.isEmpty(email)) {
                    ToastUtil.showShort("请填写邮箱");
                } else if (!CommonUtil.isEmail(email)) {
                    ToastUtil.showShort("请填写正确的邮箱");
                } else {//在这里发送数据
                    String post = mPostEditText.getText().toString().trim();

                    String photoStr = "";
                    //暂时只能传base64字符串
                    if (mPictureBitmapList.size() > 0) {
                        // Only the first picked image is sent, as the Base64 string from
                        // imgPathToBase64Str. That method decodes the file sampled to about 80dp,
                        // compresses it as JPEG at quality 100 and encodes it with Base64.DEFAULT,
                        // which wraps lines. With no picture the value stays an empty string.
                        photoStr = imgPathToBase64Str(mPictureBitmapList.get(0).getPath());
                    }
                    String workExperiences = mWorkExperiencesEt.getText().toString();
                    String personalIdea = mPersonalIdeaEt.getText().toString();
                    String birthday = mDateTextView.getText().toString();
                    String fax = mFaxEditText.getText().toString();
                    String qq = mQQEditText.getText().toString();
                    String wechat = mWechatEditText.getText().toString();
                    String bankAccount = mBankAccountEt.getText().toString();
                    String bank = mBankEditText.getText().toString();
                    String accountName = mAccountNameEt.getText().toString();
                    String zhifubaoAccount = mZhifubaoAccountEt.getText().toString();
                    // All values go into one JSON object that submitInfo sends as the user_data
                    // parameter; the keys are the server's field names, whatever the local
                    // variables are called.
                    JSONObject infoObject = new JSONObject();
                    try {
                        infoObject.put("user_nicename", name);
                        infoObject.put("user_sfz", idCardNo);
                        // Wheel positions are 0-based, so the first education entry is sent as 1;
                        // if the picker was never confirmed, the index is still 0 and 1 is sent.
                        infoObject.put("user_educate", mCurrentEductionIndex+1);
                        infoObject.put("user_title", post);
                        // Type 0 sends empty province and city strings. Type 1 sends the ids as
                        // numbers, with city an empty string when mCityId is -1 because the chosen
                        // province had no cities.
                        if (mServiceAreaType == 0) {
                            infoObject.put("province", "");
                            infoObject.put("city", "");
                        } else if (mServiceAreaType == 1) {
                            infoObject.put("province", mProvinceId);
                            if(mCityId==-1){
                                infoObject.put("city", "");
                            }else{
                                infoObject.put("city", mCityId);
                            }

                        }
                        // The photo string goes under user_company and, further down, the birthday
                        // text under user_web.
                        infoObject.put("user_company", photoStr);
                        infoObject.put("user_exper", workExperiences);
                        infoObject.put("user_exper2", personalIdea);
                        infoObject.put("user_sex", mCurrentSexIndex + 1);
                        infoObject.put("user_web", birthday);
                        infoObject.put("user_address", address);
                        infoObject.put("user_fax", fax);
                        infoObject.put("user_qq", qq);
                        infoObject.put("user_wechat", wechat);
                        infoObject.put("user_email", email);
                        infoObject.put("user_bank_num", bankAccount);
                        infoObject.put("user_bank_type", bank);
                        infoObject.put("user_bank_info", accountName);
                        infoObject.put("user_alipay_num", zhifubaoAccount);

                        // Both response listeners in submitInfo hide this dialog; a JSONException
                        // above skips both the dialog and the request.
                        DialogUtil.showProgressDialog(mContext,"正在提交数据");
                        submitInfo(infoObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
            }
        });

    }

    // Handle Permission granted response
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the storage request made by the photo click. Only the first result,
        // read storage, decides whether the picker opens, with the same extras as the click path.
        // Other codes go to the superclass.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //调用手机相册
                Intent intent = new Intent(mContext, RegisterAddImageActivity.class);
                intent.putExtra("image_count", mMaxPictureAddNum);
                intent.putExtra("request_code", 1);
                intent.putParcelableArrayListExtra("image_list", mPictureBitmapList);
                startActivity(intent);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Delivered on the main thread because it touches views. Only result code 1 is handled: the
     * picked list is replaced by the bundle's bitmap_list, the add icon is toggled, and the
     * thumbnails are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResult(Event.ForResultEvent forResultEvent) {
        switch (forResultEvent.getResultCode()) {
            case 1:
                mPictureBitmapList.clear();
                mPictureBitmapList = forResultEvent.getBundle().getParcelableArrayList("bitmap_list");

                if (mPictureBitmapList.size() > 0) {
                    mAddPictureImageView.setVisibility(View.GONE);
                } else {
                    mAddPictureImageView.setVisibility(View.VISIBLE);
                }
                mPersonalPictureShowll.removeAllViews();
                // At most three thumbnails are built: a list of four or more shows only its first
                // three entries, each added at index i so order follows the list.
                if (mPictureBitmapList.size() < 4) {
                    for (int i = 0; i < mPictureBitmapList.size(); ++i) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Glide loads each path asynchronously into a view sized by mParams;
                        // CENTER_CROP fills the 64dp square and crops the overflow.
                        Glide.with(this).load(mPictureBitmapList.get(i).getPath()).into(imageView);
                        mPersonalPictureShowll.addView(imageView, i);
                    }
                } else {
                    for (int i = 0; i < 3; ++i) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(this).load(mPictureBitmapList.get(i).getPath()).into(imageView);
                        mPersonalPictureShowll.addView(imageView, i);
                    }
                }
                break;
        }


    }

    /**
     * Copies the education labels into mEductionList in array order; submit sends the chosen
     * position plus one as the education code.
     */
    public void initEductionData() {
        String[] eductionTitleArray = getResources().getStringArray(R.array.education_array_1);
        for (int i = 0; i < eductionTitleArray.length; ++i) {
            mEductionList.add(eductionTitleArray[i]);
        }
    }

    /**
     * Same copy for the sex labels; like the education list, it appends on each call.
     */
    public void initSexData() {
        String[] sexTitleArray = getResources().getStringArray(R.array.sex_array);
        for (int i = 0; i < sexTitleArray.length; ++i) {
            mSexList.add(sexTitleArray[i]);
        }
    }

    /**
     * Works as a toggle: a call while the popup is showing dismisses it. Otherwise a new view and
     * PopupWindow are built, so an earlier wheel position is not restored.
     */
    private void showEductionPopupWindow() {
        if (mEductionPopupWindow != null && mEductionPopupWindow.isShowing()) {
            mEductionPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mEductionList));
            wheelView.setWheelBackground(R.color.colorBg);
            wheelView.setWheelForeground(R.color.colorRed);

            // The wheel starts at item 0, and this index changes only when the wheel moves, so
            // pressing OK without scrolling picks the first entry.
            mTempEductionIndex = 0;

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEductionPopupWindow.dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEductionPopupWindow.dismiss();
                    // Only OK commits. Cancel or a background touch dismisses and leaves
                    // mCurrentEductionIndex and the label as they were.
                    mCurrentEductionIndex = mTempEductionIndex;
                    mEductionTv.setText(mEductionList.get(mCurrentEductionIndex));
                }
            });

            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempEductionIndex = wheel.getCurrentItem();
                }
            });

            // A touch that reaches the full-screen root view closes the popup; returning false
            // leaves the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mEductionPopupWindow != null && mEductionPopupWindow.isShowing()) {
                        mEductionPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            // Focusable and sized to the whole window; the back button serves only as the anchor
            // view whose window hosts the popup at offset 0,0.
            mEductionPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mEductionPopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Same structure as the education popup, over mSexList in the shared popup_window_wheel_1
     * layout, with OK copying mTempSexIndex into mCurrentSexIndex.
     */
    private void showSexPopupWindow() {
        if (mSexPopupWindow != null && mSexPopupWindow.isShowing()) {
            mSexPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mSexList));
            wheelView.setWheelBackground(R.color.colorBg);

            mTempSexIndex = 0;

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSexPopupWindow.dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSexPopupWindow.dismiss();
                    mCurrentSexIndex = mTempSexIndex;
                    mSexTextView.setText(mSexList.get(mCurrentSexIndex));
                }
            });

            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempSexIndex = wheel.getCurrentItem();
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mSexPopupWindow != null && mSexPopupWindow.isShowing()) {
                        mSexPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            mSexPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mSexPopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * The year, month and day wheels edit the shared calendar directly, so cancelling does not
     * undo scrolling. The next opening starts from the moved date even though the text was left
     * unchanged.
     */
    private void showDatePopupWindow() {
        if (mDatePopupWindow != null && mDatePopupWindow.isShowing()) {
            mDatePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_3, null);
            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_3_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_3_ok);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDatePopupWindow.dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDatePopupWindow.dismiss();
                    // OK formats the calendar, not the wheels, as year-month-day. It converts the
                    // 0-based month and adds no zero padding, so MONTH 4 and day 7 give a text
                    // ending in "-5-7".
                    int currentYear = calendar.get(Calendar.YEAR);
                    int currentMonth = calendar.get(Calendar.MONTH) + 1;
                    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                    mDateTextView.setText(currentYear + "-" + currentMonth + "-" + currentDay);
                }
            });

            final WheelView yearWheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_3_first);
            yearWheelView.setWheelBackground(R.color.colorBg);
            // The year wheel covers 1900 to 9999, so year Y sits at index Y - 1900 and newValue +
            // 1900 gives the year back.
            yearWheelView.setViewAdapter(new NumericWheelAdapter(mContext, 1900, 9999));
            yearWheelView.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);

            final WheelView monthWheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_3_second);
            monthWheelView.setWheelBackground(R.color.colorBg);
            monthWheelView.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12, "%02d"));
            // Month items 1 to 12 are shown as two digits; the wheel index equals the 0-based
            // Calendar.MONTH, so the + 1 - 1 cancels out.
            monthWheelView.setCurrentItem(calendar.get(Calendar.MONTH) + 1 - 1);

            final WheelView dayWheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_3_third);
            dayWheelView.setWheelBackground(R.color.colorBg);
            // The day wheel length follows the calendar's current month, e.g. 28 items for
            // February in a non-leap year; the item index is DAY_OF_MONTH - 1.
            dayWheelView.setViewAdapter(new NumericWheelAdapter(mContext, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
            dayWheelView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

            yearWheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Adds the year difference instead of setting the year. Calendar.add clamps a
                    // day that would not exist, so the 29th of February moved to a non-leap year
                    // becomes the 28th. The month and day wheels are then resynced and the day
                    // adapter rebuilt for the new month length.
                    calendar.add(Calendar.YEAR, newValue + 1900 - calendar.get(Calendar.YEAR));
                    monthWheelView.setCurrentItem(calendar.get(Calendar.MONTH));
                    dayWheelView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    dayWheelView.setViewAdapter(new NumericWheelAdapter(mContext, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
                }
            });

            monthWheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The month wheel index equals Calendar.MONTH, so newValue minus the current
                    // month is the step to add. With day 31 and a move to a 30-day month, add
                    // clamps the day to 30, the day wheel moves to index 29, and its adapter is
                    // rebuilt with 30 items.
                    calendar.add(Calendar.MONTH, newValue - calendar.get(Calendar.MONTH));
                    monthWheelView.setCurrentItem(calendar.get(Calendar.MONTH));
                    dayWheelView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    dayWheelView.setViewAdapter(new NumericWheelAdapter(mContext, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
                }
            });

            dayWheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The day wheel index is the day minus one, so index 0 sets day 1; rebuilding
                    // the adapter keeps the item count tied to the calendar's month.
                    calendar.set(Calendar.DAY_OF_MONTH, newValue + 1);
                    dayWheelView.setViewAdapter(new NumericWheelAdapter(mContext, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
                }
            });

            mDatePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mDatePopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }


    }


    //初始化图标
    public void setDefaultServiceAreaaStyle() {
        // Gray marks both service area options as unselected; setCurrentServiceAreaStyle must run
        // after this to redden the chosen one.
        mRegionImageView.setImageResource(R.drawable.select_gray);
        mNationImageView.setImageResource(R.drawable.select_gray);
    }

    //更改图标
    public void setCurrentServiceAreaStyle(int serviceAreaType) {
        // Only 0 and 1 are handled; any other value leaves both icons gray.
        switch (serviceAreaType) {
            case 0:
                mNationImageView.setImageResource(R.drawable.select_red);
                break;
            case 1:
                mRegionImageView.setImageResource(R.drawable.select_red);
                break;
        }

    }

    /**
     * 发送请求获取地址数据
     */
    public void getRegionAddress() {

        // POSTs the user id through ApiUtil.encryptParams. On code 0 it builds the province tree,
        // takes the first province and its first city as the default choice, and fills the address
        // text. Code 1, other codes and JSON errors only show a toast. Both listeners hide the
        // progress dialog and clear mIsFirstLoadAddress.
        String url = ApiUtil.URL + ApiUtil.GET_USER_RENZHENG3_SETTING;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        mLoadAddressSuccess = true;
                        JSONObject data = res.getJSONObject("data");
                        JSONArray provinceArray = data.getJSONArray("provinces");
                        JSONArray cityArray = data.getJSONArray("citys");
                        List<AddressBean.Province> provinceList = new ArrayList<AddressBean.Province>();
                        for (int i = 0; i < provinceArray.length(); ++i) {
                            JSONObject provinceItem = provinceArray.getJSONObject(i);
                            AddressBean.Province province = new AddressBean.Province();
                            province.setId(provinceItem.getLong("id"));
                            province.setName(provinceItem.getString("name"));
                            List<AddressBean.City> cityList = new ArrayList<AddressBean.City>();
                            // For each province the whole city array is scanned, and cities whose
                            // father equals the province id are attached. A city whose father
                            // matches no province is dropped, and the work grows as provinces
                            // times cities.
                            for (int j = 0; j < cityArray.length(); ++j) {
                                JSONObject cityItem = cityArray.getJSONObject(j);
                                // father is read with getInt and widened to long so it compares
                                // with the long province id.
                                long father = cityItem.getInt("father");
                                if (father == province.getId()) {
                                    AddressBean.City city = new AddressBean.City();
                                    city.setId(cityItem.getLong("id"));
                                    city.setName(cityItem.getString("name"));
                                    cityList.add(city);
                                }
                            }
                            province.setCityList(cityList);
                            provinceList.add(province);
                        }
                        mAddressBean.setProvinceList(provinceList);
                        // The default selection matches what the region popup's OK produces for
                        // province index 0 and city index 0.
                        AddressBean.Province currentProvince = mAddressBean.getProvinceList().get(0);
                        mProvinceId = currentProvince.getId();
                        String provinceName = currentProvince.getName();
                        List<AddressBean.City> cityList = currentProvince.getCityList();
                        String cityName = "";
                        // -1 marks a province without cities, which submit turns into an empty
                        // city string.
                        mCityId = -1;
                        if (cityList != null && cityList.size() > 0) {
                            AddressBean.City currentCity = cityList.get(0);
                            mCityId = currentCity.getId();
                            cityName = currentCity.getName();
                        }
                        mAddressTextView.setText(provinceName + " " + cityName);
                        // Only loads after the first open the picker, i.e. those started by
                        // tapping the region option while no data had been loaded.
                        if (!mIsFirstLoadAddress) {
                            showRegionAddressPopupWindow();
                        }
                    } else if (code == 1) {
                        ToastUtil.showShort("获取地址数据失败");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
                // Cleared after any parsed or unparsable response, so a retry started by a tap
                // opens the picker on success.
                mIsFirstLoadAddress = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsFirstLoadAddress = false;
                DialogUtil.hideProgressDialog();
                // CommonUtil.isNet lets the toast tell a missing connection apart from other
                // request failures.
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
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);

    }

    /**
     * Rebuilds the city wheel for the province at mTempProvinceIndex and positions it at
     * mTempCityIndex, so callers set both indexes before calling.
     */
    public void setCity(WheelView wheelView1, WheelView wheelView2) {
        List<AddressBean.City> cityList = mAddressBean.getProvinceList().get(mTempProvinceIndex).getCityList();
        List<String> cityNameList = new ArrayList<String>();
        for (int i = 0; i < cityList.size(); ++i) {
            cityNameList.add(cityList.get(i).getName());
        }
        if (cityNameList != null) {
            wheelView2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cityNameList));
            wheelView2.setCurrentItem(mTempCityIndex);
        }


    }

    /**
     * 进入区域选择
     */
    public void showRegionAddressPopupWindow() {

        // Province and city indexes are reset to 0 on each opening, matching the wheels' first
        // items, so OK without scrolling commits the first province and its first city.
        if (mAddressPopupWindow != null && mAddressPopupWindow.isShowing()) {
            mAddressPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_2, null);
            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_2_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_2_ok);
            final WheelView wheelView1 = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_2_first);
            final WheelView wheelView2 = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_2_second);
            wheelView1.setWheelBackground(R.color.colorBg);
            wheelView1.setVisibleItems(5);
            wheelView2.setWheelBackground(R.color.colorBg);
            wheelView2.setVisibleItems(5);

            mTempProvinceIndex = 0;
            mTempCityIndex = 0;
            List<String> provinceNameList = new ArrayList<String>();
            for (int i = 0; i < mAddressBean.getProvinceList().size(); ++i) {
                provinceNameList.add(mAddressBean.getProvinceList().get(i).getName());
            }
            wheelView1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, provinceNameList));
            wheelView1.setCurrentItem(0);

            // Filling the city wheel here shows province 0's cities before any scrolling.
            setCity(wheelView1, wheelView2);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddressPopupWindow.dismiss();
                }
            });


            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits the temporary indexes, then reads the ids again from mAddressBean.
                    // When the province has no cities, mCityId stays -1 and the text becomes the
                    // province name followed by a space.
                    mCurrentProvinceIndex = mTempProvinceIndex;
                    mCurrentCityIndex = mTempCityIndex;
                    mAddressPopupWindow.dismiss();
                    AddressBean.Province currentProvince = mAddressBean.getProvinceList().get(mCurrentProvinceIndex);
                    mProvinceId = currentProvince.getId();
                    String provinceName = currentProvince.getName();
                    List<AddressBean.City> cityList = currentProvince.getCityList();
                    String cityName = "";
                    mCityId = -1;
                    if (cityList != null && cityList.size() > 0) {
                        AddressBean.City currentCity = cityList.get(mCurrentCityIndex);
                        mCityId = currentCity.getId();
                        cityName = currentCity.getName();
                    }

                    mAddressTextView.setText(provinceName + " " + cityName);
                    Log.e(TAG, mProvinceId + "," + mCityId);
                }
            });

            wheelView1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // A province change resets the city index to 0 before refilling, so an index
                    // from the previous province cannot point past the new city list.
                    mTempProvinceIndex = wheel.getCurrentItem();
                    mTempCityIndex = 0;
                    setCity(wheelView1, wheelView2);
                }
            });
            wheelView2.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempCityIndex = wheel.getCurrentItem();
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mAddressPopupWindow != null && mAddressPopupWindow.isShowing()) {
                        mAddressPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            mAddressPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mAddressPopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }


    }

    /**
     * POSTs user_id, the form JSON as user_data and an empty company_data, all passed through
     * ApiUtil.encryptParams. Code 0 opens the second step and finishes this screen, so Back does
     * not return to the form. Codes 1 and 2 and any other code show different toasts, and both
     * listeners hide the progress dialog.
     */
    public void submitInfo(final String infoData) {
        String url = ApiUtil.URL + ApiUtil.REN_ZHENG_STEP3;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("提交数据成功");
                        startActivity(new Intent(mContext, ApplyPersonalMemberSecondActivity.class));
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("提交数据失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("请填写完整资料信息");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf keeps a null error message from being passed to Log.e.
                Log.e(TAG, String.valueOf(error.getMessage()));
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网路未连接");
                } else {
                    ToastUtil.showShort("网络错误");
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("user_data", infoData);
                map.put("company_data", "");


                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(stringRequest);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in initData, so this destroyed activity no longer
        // receives ForResultEvent.
        EventBus.getDefault().unregister(mContext);
    }

    /**
     * 图片转base64位的方法
     */
    public String imgPathToBase64Str(String imgPath) {

        //1.压缩图片
        Bitmap img = ImageUtil.decodeSampledBitmapByPath(imgPath, (int) (DisplayUtil.dpToPx(80)), (int) (DisplayUtil.dpToPx(80)));
        //  将Bitmap转换成base64的字符串形式
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //将Bitmap压缩为JPEG格式
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //将baos中的数据编码为base64字符串
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
