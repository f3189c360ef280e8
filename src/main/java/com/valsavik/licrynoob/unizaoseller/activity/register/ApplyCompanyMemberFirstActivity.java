/*
 * Collects a company's details, contact data and payout accounts in a form, validates them and
 * posts them to the server, then opens ApplyCompanyMemberSecondActivity on success. At start-up it
 * fills the company-type list from a string array and requests the business-scope list from the
 * server. Both lists feed full-screen wheel pop-ups whose OK buttons copy a temporary wheel index
 * into a current-index field. Qualifications and company pictures are edited in other activities
 * and come back through EventBus events. On submit the fields become two JSON strings, sent with
 * the user id through ApiUtil.encryptParams on the shared Volley queue.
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
import com.valsavik.licrynoob.unizaoseller.bean.BusinessScope;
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

import java.io.ByteArrayOutputStream;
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
 * Shared state lives in fields: views bound in initView, option lists loaded in initData, and the
 * selections and picked files that the submit handler reads.
 */
public class ApplyCompanyMemberFirstActivity extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;

    private EditText mCompanyNameEt;
    private LinearLayout mCompanyTypell;
    private TextView mCompanyTypeTv;
    private EditText mCreateYearEt;
    private EditText mCompanyLegalEt;
    private EditText mBusinessLicenseNumEt;
    private EditText mRegisteredCapitalEt;
    private LinearLayout mBusinessScopell;
    private TextView mBusinessScopeTv;
    private EditText mCompanyIntroduceEt;
    private LinearLayout mQualificationll;
    private LinearLayout mCompanyPictureAddll;
    private ImageView mCompanyAddPictureIv;
    private LinearLayout mCompanyPictureShowll;
    private EditText mPhoneEditText;//联系电话
    private EditText mFaxEditText;//传真
    private EditText mQQEditText;//QQ
    private EditText mWechatEditText;//微信
    private EditText mEmailEditText;//Email
    private EditText mAddressEditText;//地址
    private EditText mBankAccountEt;
    private EditText mBankEditText;
    private EditText mAccountNameEt;
    private EditText mZhifubaoAccountEt;

    private TextView mCompleteNextTv;

    // PopupWindow
    private PopupWindow mCompanyTypePopupWindow;
    /**
     * Each pop-up is rebuilt every time it opens. The field keeps the latest one so the toggle
     * check and the OK, cancel and touch handlers can dismiss it.
     */
    private PopupWindow mBusinessScopePopupWindow;

    /**
     * Company type titles, filled once from R.array.company_type_array. The position in this list,
     * not the title, is what gets sent as company_type.
     */
    private List<String> mCompanyTypeList = new ArrayList<>();
    /**
     * Business scopes from the server, cleared and refilled on each successful load. The wheel
     * shows their names, and submit sends the id found at mCurrentBusinessScopeIndex.
     */
    private List<BusinessScope> mBusinessScopeList = new ArrayList<>();




    /**
     * Chosen company type position. It starts at 0, matching the first title that
     * initCompanyTypeData shows, so submit has a type even if the wheel is never opened.
     */
    private int mCurrentCompanyTypeIndex;
    /**
     * -1 means no business scope has been chosen yet, and the submit handler refuses to send while
     * it is -1.
     */
    private int mCurrentBusinessScopeIndex = -1;
    /**
     * These hold wheel positions while a pop-up is open. They become the current index only when
     * OK is pressed, so cancelling or dismissing keeps the previous choice.
     */
    private int mTempCompanyTypeIndex;
    private int mTempBusinessScopeIndex;
    /**
     * Set only when a load returns code 0. Until then, tapping the business-scope row retries the
     * load instead of opening the wheel.
     */
    private boolean mLoadAddressAndBusinessScopeSuccess = false;


    /**
     * Qualification strings, handed to QualificationInfoActivity and replaced by the list carried
     * in UpdateQualificationEvent. Each entry becomes one element of the company_bank JSON array.
     */
    private ArrayList<String> mQualificationList = new ArrayList<>();
    /**
     * Picked pictures. The list goes to RegisterAddImageActivity as the current selection and is
     * swapped for the returned list in onResult. Submit reads each entry's path and encodes that
     * file.
     */
    private ArrayList<AddImageBean> mCompanyPictureBitmapList = new ArrayList<>();
    /**
     * One layout object shared by every thumbnail view, sized in initData.
     */
    private LinearLayout.LayoutParams mParams;
    /**
     * Picture limit, passed to the picker as image_count.
     */
    private static final int mMaxPictureAddNum = 1;

    /**
     * Log tag for the submit response and qualification event logs.
     */
    private String TAG ="ApplyCompanyMemberFirst";


    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_company_member_first;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.apply_member));
        mCompanyNameEt = byId(R.id.et_activity_apply_company_member_first_company_name);
        mCompanyTypell = byId(R.id.ll_activity_apply_company_member_first_company_type);
        mCompanyTypeTv = byId(R.id.tv_activity_apply_company_member_first_company_type);
        mCreateYearEt = byId(R.id.et_activity_apply_company_member_first_create_year);
        mCompanyLegalEt = byId(R.id.et_activity_apply_company_member_first_company_legal);
        mBusinessLicenseNumEt = byId(R.id.et_activity_apply_company_member_first_business_license_num);
        // Changes only the content type, so a numeric keyboard is requested without altering any
        // other state of the field.
        mBusinessLicenseNumEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mRegisteredCapitalEt = byId(R.id.et_activity_apply_company_member_first_registered_capital);
        mBusinessScopell = byId(R.id.ll_activity_apply_comapny_member_first_business_scope);
        mBusinessScopeTv = byId(R.id.tv_activity_apply_company_member_first_business_scope);
        mCompanyIntroduceEt = byId(R.id.et_activity_apply_company_member_first_company_introduce);
        mQualificationll = byId(R.id.ll_activity_apply_company_member_first_qualification);
        mCompanyPictureAddll = byId(R.id.ll_activity_apply_company_member_first_picture);
        mCompanyAddPictureIv = byId(R.id.iv_activity_apply_company_member_first_picture);
        mCompanyPictureShowll = byId(R.id.ll_activity_apply_company_member_first_picture_show);
        mPhoneEditText = byId(R.id.et_activity_apply_company_member_first_phone);
        mFaxEditText = byId(R.id.et_activity_apply_company_member_first_fax);
        mQQEditText = byId(R.id.et_activity_apply_company_member_first_qq);
        mWechatEditText = byId(R.id.et_activity_apply_company_member_first_wechat);
        mEmailEditText = byId(R.id.et_activity_apply_company_member_first_email);
        mAddressEditText = byId(R.id.et_activity_apply_company_member_first_address);
        mBankAccountEt = byId(R.id.et_activity_apply_company_member_first_bank_account);
        mBankEditText = byId(R.id.et_activity_apply_company_member_first_bank);
        mAccountNameEt = byId(R.id.et_activity_apply_company_member_first_account_name);
        mZhifubaoAccountEt = byId(R.id.et_activity_apply_company_member_first_zhifubao_account);
        mCompleteNextTv = byId(R.id.tv_activity_apply_company_member_first_complete_next);
    }

    @Override
    public void initData() {
        // Registers mContext on the default EventBus. The @Subscribe methods below receive the
        // picture and qualification results, and onDestroy unregisters the same object, so the two
        // calls must stay paired.
        EventBus.getDefault().register(mContext);
        // Thumbnails are 64dp square with 2dp left and right margins. The WRAP_CONTENT values
        // given to the constructor are overwritten by the explicit width and height below.
        mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.width = (int) DisplayUtil.dpToPx(64);
        mParams.height = (int) DisplayUtil.dpToPx(64);
        mParams.setMargins((int) DisplayUtil.dpToPx(2), 0, (int) DisplayUtil.dpToPx(2), 0);
        // initCompanyTypeData writes to mCompanyTypeTv, so initView must have run first. The scope
        // request is asynchronous; its result arrives later, and until then the business-scope row
        // triggers a reload.
        initCompanyTypeData();
        getRegionAddressAndBusinessScope();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving discards the typed form, so back asks for confirmation first. The
                // positive button finishes the activity; the negative listener is empty and keeps
                // the form as it is.
                DialogUtil.showPNDialog(mContext, "现在返回，填写的信息将会丢失，是否返回？", new DialogInterface.OnClickListener() {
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

        mCompanyTypell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanyTypePopupWindow();
            }
        });
        mBusinessScopell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the first load failed or is still pending, a tap shows a progress dialog and
                // requests again, and the response listeners hide that dialog. Once the flag is
                // true, a tap opens the wheel.
                if (mLoadAddressAndBusinessScopeSuccess) {
                    showBusinessScopePopupWindow();
                } else {
                    DialogUtil.showProgressDialog(mContext, "正在获取经营范围数据");
                    getRegionAddressAndBusinessScope();
                }
            }
        });
        mQualificationll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current list goes out as an extra. Edits come back only through
                // UpdateQualificationEvent, not through an activity result.
                Intent intent = new Intent(mContext, QualificationInfoActivity.class);
                intent.putStringArrayListExtra("qualificationList", mQualificationList);
                startActivity(intent);
            }
        });
        mCompanyPictureAddll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only READ_EXTERNAL_STORAGE is checked, but both storage permissions are
                // requested. Request code 1 routes the answer to onRequestPermissionsResult, which
                // opens the same picker when the permission is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyCompanyMemberFirstActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // The picker gets the limit, request code 2 and the current selection. Its
                    // result arrives as a ForResultEvent, and onResult handles result code 2.
                    Intent intent = new Intent(mContext, RegisterAddImageActivity.class);
                    intent.putExtra("image_count", mMaxPictureAddNum);
                    intent.putExtra("request_code", 2);
                    intent.putParcelableArrayListExtra("image_list", mCompanyPictureBitmapList);
                    startActivity(intent);
                }
            }
        });


        mCompleteNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure with a single toast. For
                // example, a filled name with an empty legal-person field shows only the
                // legal-person message. Phone and email must also pass CommonUtil's format checks;
                // the other fields are optional.
                String companyName = mCompanyNameEt.getText().toString().trim();
                String companyLegal = mCompanyLegalEt.getText().toString().trim();
                String businessLicenseNo = mBusinessLicenseNumEt.getText().toString().trim();

                String telephoneNo = mPhoneEditText.getText().toString().trim();
                String email = mEmailEditText.getText().toString().trim();
                String address = mAddressEditText.getText().toString().trim();

                if (TextUtils.isEmpty(companyName)) {
                    ToastUtil.showShort("请输入公司名称");
                } else if (TextUtils.isEmpty(companyLegal)) {
                    ToastUtil.showShort("请输入公司法人");
                } else if (TextUtils.isEmpty(businessLicenseNo)) {
                    ToastUtil.showShort("请输入营业执照");
                } else if (mCurrentBusinessScopeIndex == -1) {
                    ToastUtil.showShort("请选择经营范围");
                } else if (TextUtils.isEmpty(telephoneNo)) {
                    ToastUtil.showShort("请输入联系电话");
                } else if (!CommonUtil.isPhone(telephoneNo)) {
                    ToastUtil.showShort("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(email)) {
                    ToastUtil.showShort("请输入邮箱");
                } else if (!CommonUtil.isEmail(email)) {
                    ToastUtil.showShort("请输入正确的邮箱");
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtil.showShort("请输入联系地址");
                } else {

                    // 公司信息
                    String createYear = mCreateYearEt.getText().toString();
                    // Year, capital and introduction are optional, are read without trimming, and
                    // may be sent empty.
                    String registeredCapital = mRegisteredCapitalEt.getText().toString();
                    String companyIntroduce = mCompanyIntroduceEt.getText().toString();
                    // Qualifications become a JSON array of strings, whose string form is later
                    // put under company_bank.
                    JSONArray qualificationArray = new JSONArray();
                    for (int i = 0; i < mQualificationList.size(); i++) {
                        qualificationArray.put(mQualificationList.get(i));
                    }


                    // Builds a comma-separated list of Base64 images with no comma after the last
                    // one: two pictures give "A,B", one gives "A", and none gives an empty string.
                    // Each file is decoded and compressed inside this click handler, on the main
                    // thread.
                    String companyPictureStr = "";
                    for (int i = 0; i < mCompanyPictureBitmapList.size(); i++) {

                        if (i == mCompanyPictureBitmapList.size() - 1) {
                            companyPictureStr += imgPathToBase64Str(mCompanyPictureBitmapList.get(i).getPath());
                        } else {
                            companyPictureStr += imgPathToBase64Str(mCompanyPictureBitmapList.get(i).getPath()) + ",";
                        }
                    }



                    // 用户信息
                    String fax = mFaxEditText.getText().toString().trim();
                    String qq = mQQEditText.getText().toString().trim();
                    String wechat = mWechatEditText.getText().toString().trim();

                    // Bank account and zhifubao account are trimmed, while the bank name and
                    // account name are sent as typed.
                    String bankAccount = mBankAccountEt.getText().toString().trim();
                    String bank = mBankEditText.getText().toString();
                    String accountName  = mAccountNameEt.getText().toString();

                    String zhifubaoAccount = mZhifubaoAccountEt.getText().toString().trim();

                    // Every put comes before the progress dialog and submitInfo, so if any put
                    // threw, the catch would only print the trace and nothing would be submitted.
                    JSONObject userInfoDataObject = new JSONObject();
                    JSONObject companyInfoDataObject = new JSONObject();
                    try {
                        userInfoDataObject.put("user_address", address);
                        userInfoDataObject.put("user_fax", fax);
                        userInfoDataObject.put("user_qq", qq);
                        userInfoDataObject.put("user_wechat", wechat);
                        userInfoDataObject.put("user_email", email);
                        userInfoDataObject.put("user_bank_num", bankAccount);
                        userInfoDataObject.put("user_bank_type", bank);
                        userInfoDataObject.put("user_bank_info", accountName);
                        userInfoDataObject.put("user_alipay_num", zhifubaoAccount);
                        companyInfoDataObject.put("company_name", companyName);
                        // The type is sent as its list position. For example, choosing the third
                        // title sends 2.
                        companyInfoDataObject.put("company_type", mCurrentCompanyTypeIndex);
                        companyInfoDataObject.put("company_establish", createYear);
                        companyInfoDataObject.put("company_corporation", companyLegal);
                        companyInfoDataObject.put("company_licence", businessLicenseNo);
                        companyInfoDataObject.put("company_money", registeredCapital);
                        // The -1 case was rejected above, so this reads the chosen BusinessScope
                        // and sends its server id rather than its name.
                        companyInfoDataObject.put("company_barea", mBusinessScopeList.get(mCurrentBusinessScopeIndex).getId());
                        companyInfoDataObject.put("company_intro", companyIntroduce);
                        companyInfoDataObject.put("company_bank", qualificationArray.toString());
                        companyInfoDataObject.put("company_area", companyPictureStr);
                        // This dialog is hidden by both submitInfo listeners, on a response and on
                        // an error.
                        DialogUtil.showProgressDialog(mContext, "正在提交信息");
                        submitInfo(userInfoDataObject.toString(), companyInfoDataObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the storage request from the picture row. Any other code goes to the
        // superclass.
        if (requestCode == 1) {
            // Only the first result decides, which is READ_EXTERNAL_STORAGE in the requested
            // order. An empty array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, RegisterAddImageActivity.class);
                intent.putExtra("image_count", mMaxPictureAddNum);
                intent.putExtra("request_code", 2);
                intent.putParcelableArrayListExtra("image_list", mCompanyPictureBitmapList);
                startActivity(intent);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on the main thread because it changes views. Result code 2 matches the request_code
     * extra sent to RegisterAddImageActivity, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResult(Event.ForResultEvent forResultEvent) {
        switch (forResultEvent.getResultCode()) {
            case 2:
                // The old list is emptied and the field is then pointed at the returned list, so
                // the new selection fully replaces the old one.
                mCompanyPictureBitmapList.clear();
                mCompanyPictureBitmapList = forResultEvent.getBundle().getParcelableArrayList("bitmap_list");

                // 选择了照片
                if (mCompanyPictureBitmapList.size() > 0) {
                    mCompanyAddPictureIv.setVisibility(View.GONE);
                } else { // 如果都没选择照片，则恢复原样
                    mCompanyAddPictureIv.setVisibility(View.VISIBLE);
                }
                // Thumbnails are rebuilt from scratch, and at most three are shown. A list of five
                // draws items 0 to 2, a list of two draws both, and an empty list draws none while
                // the add icon becomes visible again.
                mCompanyPictureShowll.removeAllViews();
                if (mCompanyPictureBitmapList.size() < 4) {
                    for (int i = 0; i < mCompanyPictureBitmapList.size(); i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Glide loads the file path into the view asynchronously, tied to this
                        // activity.
                        Glide.with(this).load(mCompanyPictureBitmapList.get(i).getPath()).into(imageView);
                        mCompanyPictureShowll.addView(imageView, i);
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(mParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(this).load(mCompanyPictureBitmapList.get(i).getPath()).into(imageView);
                        mCompanyPictureShowll.addView(imageView, i);
                    }
                }
                break;
        }
    }

    /**
     * Called once from initData, and each call appends to the list. Item 0 is read afterwards, so
     * the array must hold at least one title.
     */
    public void initCompanyTypeData() {
        String[] companyTypeTitles = getResources().getStringArray(R.array.company_type_array);
        for (int i = 0; i < companyTypeTitles.length; i++) {
            mCompanyTypeList.add(companyTypeTitles[i]);
        }
        mCompanyTypeTv.setText(mCompanyTypeList.get(0));
    }

    /**
     * Acts as a toggle. A showing pop-up is dismissed; otherwise a new full-screen focusable
     * pop-up with a wheel over mCompanyTypeList is built and shown from the top-left corner.
     */
    private void showCompanyTypePopupWindow() {

        if (mCompanyTypePopupWindow != null && mCompanyTypePopupWindow.isShowing()) {
            mCompanyTypePopupWindow.dismiss();

        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            final TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            final TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mCompanyTypeList));
            wheelView.setWheelBackground(R.color.colorBg);

            // 一开始的临时变量
            mTempCompanyTypeIndex = 0;
            // Listener
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCompanyTypePopupWindow.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // OK copies the wheel's last position into the current index and shows that
                    // title. The temp index is reset to 0 whenever the pop-up is built, so OK
                    // without moving the wheel picks the first type, not the previous choice.
                    mCompanyTypePopupWindow.dismiss();

                    // 改变当前公司类型index
                    mCurrentCompanyTypeIndex = mTempCompanyTypeIndex;
                    // 更改TV_显示
                    mCompanyTypeTv.setText(mCompanyTypeList.get(mCurrentCompanyTypeIndex));
                }
            });
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    // Tracks every position change, so the temp index holds the wheel's item when
                    // OK is pressed.
                    mTempCompanyTypeIndex = wheel.getCurrentItem();
                }
            });
            // For Touch Others Dismiss
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Any touch that reaches the pop-up's root view dismisses it. Returning false
                    // leaves the event unconsumed.
                    if (mCompanyTypePopupWindow != null && mCompanyTypePopupWindow.isShowing()) {
                        mCompanyTypePopupWindow.dismiss();
                    }
                    return false;
                }
            });

            // 创建出来
            mCompanyTypePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Show
            mCompanyTypePopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Uses the same toggle and temp-index pattern as the company type pop-up. Here the wheel shows
     * names copied from mBusinessScopeList, and OK stores the scope position, which submit maps to
     * an id.
     */
    private void showBusinessScopePopupWindow() {

        if (mBusinessScopePopupWindow != null && mBusinessScopePopupWindow.isShowing()) {
            mBusinessScopePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            final TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            final TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            // Names are copied again on each opening, so a reload between openings shows up in the
            // wheel.
            List<String> businessScopeNameList = new ArrayList<>();
            for (int i = 0; i < mBusinessScopeList.size(); i++) {
                businessScopeNameList.add(mBusinessScopeList.get(i).getName());
            }
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, businessScopeNameList));
            wheelView.setWheelBackground(R.color.colorBg);

            // 一开始的临时变量
            mTempBusinessScopeIndex = 0;
            // Listener
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBusinessScopePopupWindow.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // OK without moving the wheel selects position 0, the first scope in the
                    // loaded list.
                    mBusinessScopePopupWindow.dismiss();

                    // 改变当前经营范围index
                    mCurrentBusinessScopeIndex = mTempBusinessScopeIndex;
                    // 更改TV_显示
                    mBusinessScopeTv.setText(mBusinessScopeList.get(mCurrentBusinessScopeIndex).getName());
                }
            });
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempBusinessScopeIndex = wheel.getCurrentItem();
                }
            });
            // For Touch Others Dismiss
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (mBusinessScopePopupWindow != null && mBusinessScopePopupWindow.isShowing()) {
                        mBusinessScopePopupWindow.dismiss();
                    }
                    return false;
                }
            });
            // 创建出来
            mBusinessScopePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Show
            mBusinessScopePopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    // 服务器请求
    public void getRegionAddressAndBusinessScope() {
        // Posts the encrypted user id. On code 0 it replaces mBusinessScopeList with the
        // company_bareas entries under data and sets the load flag; code 1 and any other code only
        // show a toast. Called from initData and again from the business-scope row while the flag
        // is false.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GET_USER_RENZHENG3_SETTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden on every response because the retry path shows a progress dialog before
                // calling this.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        // The flag is set before data is parsed, and a JSONException during
                        // parsing is only printed.
                        mLoadAddressAndBusinessScopeSuccess = true;
                        JSONObject data = res.getJSONObject("data");

                        JSONArray businessScopeArray = data.getJSONArray("company_bareas");
                        // Clearing first keeps a reload from appending the same scopes twice.
                        mBusinessScopeList.clear();
                        for (int i = 0; i < businessScopeArray.length(); i++) {
                            JSONObject item = businessScopeArray.getJSONObject(i);
                            BusinessScope businessScope = new BusinessScope();
                            businessScope.setId(item.getLong("id"));
                            businessScope.setName(item.getString("name"));
                            mBusinessScopeList.add(businessScope);
                        }
                    } else if (code == 1) {
                        ToastUtil.showShort("获取地址数据失败");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                // Errors are reported as "no connection" or "other network failure", using
                // CommonUtil.isNet to tell them apart.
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
                // user_id comes from the global MyVariable.sUserBean, so a user must be set before
                // this request runs. ApiUtil.encryptParams builds the map that is actually posted.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(map);
            }
        };
        // Added to the shared global queue. Volley delivers both listeners on the main thread by
        // default.
        MyVariable.sRequestQueue.add(stringRequest);
    }


    /**
     * Posts both JSON strings with the user id. Code 0 opens ApplyCompanyMemberSecondActivity and
     * finishes this one so back does not return to the form. Codes 1 and 2 show the failure and
     * incomplete-data toasts and keep the form.
     */
    public void submitInfo(final String userInfoData, final String companyInfoData) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.REN_ZHENG_STEP3, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response is logged before parsing.
                Log.e(TAG, response);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("提交信息成功");
                        startActivity(new Intent(mContext, ApplyCompanyMemberSecondActivity.class));
                        finish();

                    } else if (code == 1) {
                        ToastUtil.showShort("提交信息失败");
                    } else if (code == 2) {
                        ToastUtil.showShort("请填写完整资料信息");
                    } else {
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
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
                // The JSON strings are captured as final parameters because getParams runs later,
                // when Volley builds the request body.
                map.put("user_data", userInfoData);
                map.put("company_data", companyInfoData);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. The handler only swaps
     * the list reference and touches no views.
     */
    @Subscribe
    public void onEventMainThread(Event.UpdateQualificationEvent updateQualificationEvent) {
        Log.e(TAG, "onEventMainThread");
        // The next qualification click and the next submit both use this new list.
        mQualificationList = updateQualificationEvent.getQualificationList();
    }

    /**
     * Decodes the image through ImageUtil with an 80dp by 80dp target, compresses it as JPEG at
     * quality 100, and returns the bytes as Base64 text. The DEFAULT flag wraps the output into
     * lines, so the result contains newline characters.
     */
    public String imgPathToBase64Str(String imgPath) {
        Bitmap img = ImageUtil.decodeSampledBitmapByPath(imgPath, (int) DisplayUtil.dpToPx(80), (int) DisplayUtil.dpToPx(80));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return base64;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the object registered in initData, so EventBus stops delivering to this
        // finished activity.
        EventBus.getDefault().unregister(mContext);
    }
}
