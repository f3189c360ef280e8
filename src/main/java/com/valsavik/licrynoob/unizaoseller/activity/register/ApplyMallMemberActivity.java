/*
 * Collects a seller's personal details and optional company details, then posts them to the server
 * as two JSON strings. One request, started at setup, loads provinces, cities and business scopes;
 * these fill wheel pickers shown in full-screen popup windows, and the chosen service area decides
 * whether province and city ids are sent. Images picked in ActivitySelectPicture come back as file
 * paths kept in two lists and shown in grids; on submit each path is shrunk, JPEG-encoded and
 * Base64-joined with commas. Company fields are all-or-nothing: once any company input is present,
 * red markers appear and validateCompanyInfo requires every company field.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.AddImageBean;
import com.valsavik.licrynoob.unizaoseller.bean.AddressBean;
import com.valsavik.licrynoob.unizaoseller.bean.BusinessScope;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ImageUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.widget.MyGridView;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.OnWheelChangedListener;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the BaseActivity hooks for layout id, view lookup, data loading and listener setup, and
 * keeps all form state in fields that the listeners, the network callbacks and the activity-result
 * callbacks read and write on the UI thread.
 */
public class ApplyMallMemberActivity extends BaseActivity {

    //titleBar相关
    private LinearLayout mBackLinearLayout;
    /**
     * Set in initView to the title for this step; the back row beside it also serves as the anchor
     * view for both popup windows.
     */
    private TextView mTopBarTitleTv;

    //个人信息
    private EditText mNameEditText;

    //公司信息
    private EditText mCompanyNameEt;
    /**
     * The four required-marker views for the company section are shown or hidden together by
     * setRequiredSymbolTextViewStyle.
     */
    private TextView mCompanyNameReqSymbolTv;
    private LinearLayout mBusinessScopell;
    private TextView mBusinessScopeTv;
    private TextView mBusinessScopeReqSymbolTv;
    private LinearLayout mNationLinearLayout;
    private ImageView mNationSelectIv;
    private LinearLayout mRegionLinearLayout;
    private ImageView mRegionSelectIv;
    private TextView mAddressTextView;

    //身份信息
    private EditText mIdCardNoEditText;
    private TextView mIdCardSelectTv;
    private MyGridView mIdCardGridView;

    //营业执照
    private EditText mBusinessLicenseNoEt;
    private TextView mBusinessLicenseNoReqSymbolTv;
    private TextView mBusinessLicenseBitmapReqSymbolTv;
    private TextView mBusinessLicenseSelectTv;
    private MyGridView mBusinessLicenseGridView;

    //用户协议
    private ImageView mAgreementIv;
    private TextView mUserAggrementTv;

    //完成
    private TextView mCompleteTextView;

    /**
     * Refilled from the "company_bareas" array on each successful load; mCurrentBusinessScopeIndex
     * indexes into it, and the wheel shows names in the same order.
     */
    private List<BusinessScope> mBusinessScopeList = new ArrayList<BusinessScope>();
    /**
     * Each popup is rebuilt on every open, and the field keeps only the latest one so a second tap
     * can dismiss it and its buttons can close it.
     */
    private PopupWindow mBusinessScopePopupWindow;
    private PopupWindow mAddressPopupWindow;

    /**
     * Temporary indexes follow the wheels while a popup is open and are copied to the current
     * indexes only on OK, so Cancel or a dismiss keeps the earlier choice.
     */
    private int mTempBusinessScopeIndex;
    private int mTempProvinceIndex;
    private int mTempCityIndex;

    /**
     * -1 means no business scope chosen yet; submit then sends an empty "company_barea", and
     * validateCompanyInfo rejects it once any company field is filled.
     */
    private int mCurrentBusinessScopeIndex = -1;
    private int mCurrentProvinceIndex;
    private int mCurrentCityIndex;

    /**
     * Holds provinces, each with the cities whose "father" matched the province id when the load
     * response was parsed.
     */
    private AddressBean mAddressBean = new AddressBean();
    /**
     * True until the first load response or error arrives; the first load, started from initData,
     * does not open the region popup, but a retry started from a tap does.
     */
    private boolean mIsFirstLoadAddress = true;
    /**
     * Set only when the load returns code 0; until then, taps on business scope or region start a
     * new load instead of opening a picker.
     */
    private boolean mLoadAddressAndBusinessScopeSuccess = false;

    /**
     * 1 for licence pictures, 2 for ID card pictures; it is set before any permission request so
     * onRequestPermissionsResult can still tell which picker to open.
     */
    private int mPictureRequestCode;

    private MyAdapter<AddImageBean> mBusinessLicenseAdapter;
    /**
     * Paths of picked licence images, capped at mMaxAddPictureNum by the count passed to the
     * picker.
     */
    private List<AddImageBean> mBusinessLicenseBitmapList = new ArrayList<>();

    private MyAdapter<AddImageBean> mIdCardAdapter;
    /**
     * Paths of the ID card images; submit requires at least two, front and back.
     */
    private List<AddImageBean> mIdCardBitmapList = new ArrayList<>();

    /**
     * 0 selects the nation option and sends empty province and city; 1 selects the region option
     * and sends mProvinceId and mCityId. It starts at 0.
     */
    private int mServiceArea;
    /**
     * Filled with the first province and its first city when data loads, then replaced on OK in
     * the region popup; mCityId is -1 when the province has no cities.
     */
    private long mProvinceId;
    private long mCityId;

    /**
     * Starts true, matching the initial red agreement icon state assumed by the toggle; submit is
     * blocked while false.
     */
    private boolean mIsAgree = true;

    private String TAG = "ApplyMallMemberActivity";

    /**
     * Licence image limit; the ID card limit of two is written inline where the picker count is
     * computed.
     */
    private static final int mMaxAddPictureNum = 3;

    @Override
    protected int getContentViewId() {
        // Layout id handed to BaseActivity, which inflates it before initView looks up the views.
        return R.layout.activity_apply_mall_member;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        // byId returns the view already typed, so no casts are needed in this method.
        mTopBarTitleTv.setText(getResources().getString(R.string.authentication_info));

        mNameEditText = byId(R.id.et_activity_apply_mall_member_name);

        mCompanyNameEt = byId(R.id.et_activity_apply_mall_member_company_name);
        mCompanyNameReqSymbolTv = byId(R.id.tv_activity_apply_mall_member_company_name_required_symbol);
        mBusinessScopell = byId(R.id.ll_activity_apply_mall_member_business_scope);
        mBusinessScopeTv = byId(R.id.tv_activity_apply_mall_member_business_scope);
        mBusinessScopeReqSymbolTv = byId(R.id.tv_activity_apply_mall_member_business_scope_required_symbol);
        mNationLinearLayout = byId(R.id.ll_activity_apply_mall_member_nation);
        mNationSelectIv = byId(R.id.iv_activity_apply_mall_member_nation_select);
        mRegionLinearLayout = byId(R.id.ll_activity_apply_mall_member_region);
        mRegionSelectIv = byId(R.id.iv_activity_apply_mall_member_region_select);
        mAddressTextView = byId(R.id.tv_activity_apply_mall_member_address);

        mIdCardNoEditText = byId(R.id.et_activity_apply_mall_member_idcard_no);
        // setRawInputType brings up a numeric keyboard without filtering what is typed, so ID and
        // licence numbers can still hold letters if entered another way.
        mIdCardNoEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mBusinessLicenseNoEt = byId(R.id.et_activity_apply_mall_member_business_license_no);
        mBusinessLicenseNoEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mBusinessLicenseNoReqSymbolTv = byId(R.id.tv_activity_apply_mall_member_business_license_no_required_symbol);
        mBusinessLicenseBitmapReqSymbolTv = byId(R.id.tv_activity_apply_mall_member_business_license_picture_required_symbol);
        mBusinessLicenseSelectTv = byId(R.id.tv_activity_apply_mall_member_business_license_select);
        mBusinessLicenseGridView = byId(R.id.gv_activity_apply_mall_member_business_license);
        mIdCardSelectTv = byId(R.id.tv_activity_apply_mall_member_idcard_picture_select);
        mIdCardGridView = byId(R.id.gv_activity_apply_mall_member_idcard_picture);

        mAgreementIv = byId(R.id.iv_activity_apply_mall_member_agreement);
        mUserAggrementTv = byId(R.id.tv_activity_apply_mall_member_user_aggrement);

        mCompleteTextView = byId(R.id.tv_activity_apply_mall_member_complete);
    }

    @Override
    public void initData() {
        // Starts the async load first, then paints the service-area markers for the default
        // mServiceArea of 0, so the nation option starts marked.
        getRegionAddressAndBusinessScope();
        // The default style greys both markers and must run before setCurrentServiceAreaStyle,
        // which reddens only the selected one.
        setDefaultServiceAreaStyle();
        setCurrentServiceAreaStyle(mServiceArea);
    }

    @Override
    public void initEvent() {
        // Leaving asks for confirmation because the form is held only in this activity; the
        // negative listener is empty and just lets the dialog close.
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The company section's markers follow the three company inputs; when this field becomes
        // empty, markers stay visible if the licence number or any licence image remains, e.g.
        // name cleared with one image still picked keeps them shown.
        mCompanyNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    setRequiredSymbolTextViewStyle(true);
                } else {
                    String businessLicenseNo = mBusinessLicenseNoEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(businessLicenseNo) || mBusinessLicenseBitmapList.size() > 0) {
                        setRequiredSymbolTextViewStyle(true);
                    } else {
                        setRequiredSymbolTextViewStyle(false);
                    }
                }
            }
        });

        // Mirror of the company-name watcher: markers hide only when licence number, company name
        // and licence images are all empty.
        mBusinessLicenseNoEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    setRequiredSymbolTextViewStyle(true);
                } else {
                    String companyName = mCompanyNameEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(companyName) || mBusinessLicenseBitmapList.size() > 0) {
                        setRequiredSymbolTextViewStyle(true);
                    } else {
                        setRequiredSymbolTextViewStyle(false);
                    }
                }
            }
        });

        // Without loaded data the tap shows a progress dialog and reloads; the load's callbacks
        // hide that dialog.
        mBusinessScopell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadAddressAndBusinessScopeSuccess) {
                    showBusinessScopePopupWindow();
                } else {
                    DialogUtil.showProgressDialog(mContext, "正在获取地址数据");
                    getRegionAddressAndBusinessScope();
                }
            }
        });

        // Both picture buttons request read and write storage with the same request code 1;
        // mPictureRequestCode, set first, tells the result handler which list to fill.
        mBusinessLicenseSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPictureRequestCode = 1;
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyMallMemberActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    // Remaining slots, floored at 0: with one licence image already picked, 3 - 1
                    // = 2 more may be selected.
                    int tempCount = mMaxAddPictureNum - mBusinessLicenseBitmapList.size();
                    if (tempCount > 0) {
                        intent.putExtra("max_select_count", tempCount);
                    } else {
                        intent.putExtra("max_select_count", 0);
                    }
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, mPictureRequestCode);
                }
            }
        });

        mNationLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing nation hides the address line; the province and city ids stay in their
                // fields but are not sent while mServiceArea is 0.
                mServiceArea = 0;
                setDefaultServiceAreaStyle();
                setCurrentServiceAreaStyle(mServiceArea);
                mAddressTextView.setVisibility(View.GONE);
            }
        });

        mRegionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing region shows the address line, filled at load time with the first
                // province and city, and opens the picker or starts a reload.
                mServiceArea = 1;
                setDefaultServiceAreaStyle();
                setCurrentServiceAreaStyle(mServiceArea);
                mAddressTextView.setVisibility(View.VISIBLE);
                if (mLoadAddressAndBusinessScopeSuccess) {
                    showRegionAddressPopupWindow();
                } else {
                    DialogUtil.showProgressDialog(mContext, "正在获取地址数据");
                    getRegionAddressAndBusinessScope();
                }
            }
        });

        mIdCardSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPictureRequestCode = 2;
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyMallMemberActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    // Two ID images are expected: with none picked the picker allows 2, with both
                    // picked it allows 0.
                    int tempCount = 2 - mIdCardBitmapList.size();
                    if (tempCount > 0) {
                        intent.putExtra("max_select_count", tempCount);
                    } else {
                        intent.putExtra("max_select_count", 0);
                    }
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, mPictureRequestCode);
                }
            }
        });

        mAgreementIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the agreement flag and swaps the icon to match; the flag is checked only
                // on submit.
                mIsAgree = !mIsAgree;
                if (mIsAgree) {
                    mAgreementIv.setImageResource(R.drawable.select_red);
                } else {
                    mAgreementIv.setImageResource(R.drawable.select_gray);
                }
            }
        });

        mUserAggrementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, UserAgreementActivity.class));
            }
        });

        mCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All text inputs are trimmed, so fields holding only spaces count as empty in
                // every check below.
                String name = mNameEditText.getText().toString().trim();
                String companyName = mCompanyNameEt.getText().toString().trim();
                String idCardNo = mIdCardNoEditText.getText().toString().trim();
                String businessLicenseNo = mBusinessLicenseNoEt.getText().toString().trim();

                // Checks run in order (name, company block, ID number, ID format, two ID images,
                // agreement) and only the first failure is toasted.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort("请输入姓名");
                } else {
                    if (validateCompanyInfo()) {
                        if (TextUtils.isEmpty(idCardNo)) {
                            ToastUtil.showShort("请输入身份证号码");
                        } else if (!CommonUtil.isIdCardNo(idCardNo)){
                            ToastUtil.showShort("请输入正确的身份证号码");
                        } else if (mIdCardBitmapList.size() < 2) { //身份证正反面
                            ToastUtil.showShort("请上传身份证正反面");
                        } else if (!mIsAgree) {
                            ToastUtil.showShort("请同意有意招用户协议");
                        } else {
                            //提交信息
                            JSONObject userInfoDataObject = new JSONObject();
                            JSONObject companyInfoDataObject = new JSONObject();

                            try {
                                userInfoDataObject.put("user_nicename", name);
                                userInfoDataObject.put("user_sfz", idCardNo);

                                // Only values 0 and 1 are handled; any other mServiceArea would
                                // send no province or city keys at all.
                                if (mServiceArea == 0) {
                                    userInfoDataObject.put("province", "");
                                    userInfoDataObject.put("city", "");
                                } else if (mServiceArea == 1) {
                                    // The province id may still be the default from the load if
                                    // the user picked region but never pressed OK in the picker.
                                    userInfoDataObject.put("province", mProvinceId);
                                    if (mCityId == -1) {
                                        userInfoDataObject.put("city", "");
                                    } else {
                                        userInfoDataObject.put("city", mCityId);
                                    }
                                }

                                // Joins encoded images with commas and no trailing comma: two
                                // images give "A,B". Base64.DEFAULT wraps lines with newline
                                // characters inside each part.
                                String zs = "";
                                for (int i = 0; i < mIdCardBitmapList.size(); i++) {
                                    if (i == mIdCardBitmapList.size() - 1) {
                                        zs = zs + imgPathToBase64Str(mIdCardBitmapList.get(i).getPath());
                                    } else {
                                        zs = zs + imgPathToBase64Str(mIdCardBitmapList.get(i).getPath()) + ",";
                                    }
                                }
                                userInfoDataObject.put("user_picture_zs", zs);

                                companyInfoDataObject.put("company_name", companyName);

                                // The chosen scope is sent by its server id, not its list index.
                                if (mCurrentBusinessScopeIndex == -1) {
                                    companyInfoDataObject.put("company_barea", "");
                                } else {
                                    companyInfoDataObject.put("company_barea", mBusinessScopeList.get(mCurrentBusinessScopeIndex).getId());
                                }

                                companyInfoDataObject.put("company_licence", businessLicenseNo);

                                // Same comma join for licence images; with no licence images,
                                // possible when the company block is empty, an empty string is
                                // sent.
                                String text = "";
                                for (int i = 0; i < mBusinessLicenseBitmapList.size(); i++) {
                                    if (i == mBusinessLicenseBitmapList.size() - 1) {
                                        text = text + imgPathToBase64Str(mBusinessLicenseBitmapList.get(i).getPath());
                                    } else {
                                        text = text + imgPathToBase64Str(mBusinessLicenseBitmapList.get(i).getPath()) + ",";
                                    }
                                }
                                companyInfoDataObject.put("company_zj_photo", text);

                                // The progress dialog is hidden by submitInfo's success or error
                                // callback.
                                DialogUtil.showProgressDialog(mContext, "正在提交信息");
                                submitInfo(userInfoDataObject.toString(), companyInfoDataObject.toString());
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is shared by both picture buttons, so the branch on mPictureRequestCode
        // below picks the limit and the picker's result code.
        if (requestCode == 1) {
            // Only the first entry, read storage, decides whether to proceed.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int imgCount = 0;
                if (mPictureRequestCode == 1) {
                    // Slot counts are recomputed here because the list sizes may differ from when
                    // the button was tapped.
                    int tempCount = mMaxAddPictureNum - mBusinessLicenseBitmapList.size();
                    if (tempCount > 0) {
                        imgCount = tempCount;
                    } else {
                        imgCount = 0;
                    }
                }else if (mPictureRequestCode == 2) {
                    int tempCount = 2 - mIdCardBitmapList.size();
                    if (tempCount > 0) {
                        imgCount = tempCount;
                    } else {
                        imgCount = 0;
                    }
                }
                Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count",imgCount);
                intent.putExtra("select_count_mode", 1);
                // The result code equals mPictureRequestCode, so onActivityResult routes the paths
                // to the matching list.
                startActivityForResult(intent, mPictureRequestCode);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; on OK the picker returns its paths under "select_result".
        if (resultCode == Activity.RESULT_OK) {
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            switch (requestCode) {
                case 1: //营业执照
                    // New paths are appended after any kept images, so earlier picks stay until
                    // deleted in the grid.
                    if (listImagePath.size() != 0) {
                        for (int i = 0; i < listImagePath.size(); i++) {
                            AddImageBean addImageBean = new AddImageBean();
                            addImageBean.setPath(listImagePath.get(i));
                            mBusinessLicenseBitmapList.add(addImageBean);
                        }
                        showBusinessLicenseGridView();
                        setRequiredSymbolTextViewStyle(true);
                    } else {
                        // An empty selection leaves the list unchanged, so the markers are
                        // recomputed from the two text fields alone.
                        String companyName = mCompanyNameEt.getText().toString().trim();
                        String businessLicenseNo = mBusinessLicenseNoEt.getText().toString().trim();
                        if (!TextUtils.isEmpty(companyName) || !TextUtils.isEmpty(businessLicenseNo)) {
                            setRequiredSymbolTextViewStyle(true);
                        } else {
                            setRequiredSymbolTextViewStyle(false);
                        }
                    }
                    break;
                case 2: //身份证照片
                    if (listImagePath.size() != 0) {
                        for (int i = 0; i < listImagePath.size(); i++) {
                            AddImageBean addImageBean = new AddImageBean();
                            addImageBean.setPath(listImagePath.get(i));
                            mIdCardBitmapList.add(addImageBean);
                        }
                        // Picking ID images does not touch the company markers, which only track
                        // company inputs.
                        showIdCardGridView();
                    }
                    break;
            }
        }
    }

    /**
     * Greys both service-area markers; callers then mark one red with setCurrentServiceAreaStyle.
     */
    public void setDefaultServiceAreaStyle() {
        mNationSelectIv.setImageResource(R.drawable.select_gray);
        mRegionSelectIv.setImageResource(R.drawable.select_gray);
    }

    /**
     * Values other than 0 and 1 leave both markers grey.
     */
    public void setCurrentServiceAreaStyle(int serviceArea) {
        switch (serviceArea) {
            case 0:
                mNationSelectIv.setImageResource(R.drawable.select_red);
                break;
            case 1:
                mRegionSelectIv.setImageResource(R.drawable.select_red);
                break;
        }
    }

    /**
     * Builds the adapter once over mIdCardBitmapList; later calls only ask it to refresh from the
     * same list.
     */
    private void showIdCardGridView() {
        if (mIdCardAdapter == null) {
            mIdCardAdapter = new MyAdapter<AddImageBean>(mContext, mIdCardBitmapList, R.layout.layout_picture_and_delete) {
                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    // Three square cells per row: screen width less 2×10dp and 2×8dp padding and
                    // 3×20dp gaps, divided by 3; on a 360px screen at 1px per dp that is (360 - 20
                    // - 16 - 60) / 3 = 88px.
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(10) * 2 - DisplayUtil.dpToPx(8) * 2 - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext).load(item.getPath()).into(mPictureImageView);
                    ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured when this cell was bound, then
                            // refreshes the grid from the list.
                            mIdCardBitmapList.remove(position);
                            mIdCardAdapter.notifyData(mIdCardBitmapList);
                        }
                    });
                }
            };
            mIdCardGridView.setAdapter(mIdCardAdapter);
        } else {
            mIdCardAdapter.notifyData(mIdCardBitmapList);
        }
    }

    /**
     * Same grid setup as the ID grid, but deleting a licence image also refreshes the company
     * markers.
     */
    private void showBusinessLicenseGridView() {
        if (mBusinessLicenseAdapter == null) {
            mBusinessLicenseAdapter = new MyAdapter<AddImageBean>(mContext, mBusinessLicenseBitmapList, R.layout.layout_picture_and_delete) {
                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(10) * 2 - DisplayUtil.dpToPx(8) * 2 - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext).load(item.getPath()).into(mPictureImageView);
                    ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBusinessLicenseBitmapList.remove(position);
                            mBusinessLicenseAdapter.notifyData(mBusinessLicenseBitmapList);
                            // After the last licence image is removed, markers stay only if
                            // company name or licence number is still filled.
                            if (mBusinessLicenseBitmapList.size() <= 0) {
                                String companyName = mCompanyNameEt.getText().toString().trim();
                                String businessLicenseNo = mBusinessLicenseNoEt.getText().toString().trim();
                                if (!TextUtils.isEmpty(companyName) || !TextUtils.isEmpty(businessLicenseNo)) {
                                    setRequiredSymbolTextViewStyle(true);
                                } else {
                                    setRequiredSymbolTextViewStyle(false);
                                }
                            } else {
                                setRequiredSymbolTextViewStyle(true);
                            }
                        }
                    });
                }
            };
            mBusinessLicenseGridView.setAdapter(mBusinessLicenseAdapter);
        } else {
            mBusinessLicenseAdapter.notifyData(mBusinessLicenseBitmapList);
        }
    }

    /**
     * A second call while the picker is showing closes it; otherwise a new view and window are
     * built each time.
     */
    private void showBusinessScopePopupWindow() {
        if (mBusinessScopePopupWindow != null && mBusinessScopePopupWindow.isShowing()) {
            mBusinessScopePopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);

            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);

            // Wheel rows follow the order of mBusinessScopeList, so a wheel index maps directly to
            // a list index.
            List<String> businessScopeNameList = new ArrayList<String>();
            for (int i = 0; i < mBusinessScopeList.size(); i++) {
                businessScopeNameList.add(mBusinessScopeList.get(i).getName());
            }

            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, businessScopeNameList));

            wheelView.setWheelBackground(R.color.colorBg);

            // Reset to 0 so pressing OK without scrolling picks the first scope.
            mTempBusinessScopeIndex = 0;

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBusinessScopePopupWindow.dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBusinessScopePopupWindow.dismiss();
                    // Commits the wheel choice and shows its name; the index later picks the scope
                    // id sent on submit.
                    mCurrentBusinessScopeIndex = mTempBusinessScopeIndex;
                    mBusinessScopeTv.setText(mBusinessScopeList.get(mCurrentBusinessScopeIndex).getName());
                }
            });

            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempBusinessScopeIndex = wheel.getCurrentItem();
                }
            });

            // A touch delivered to the inflated root dismisses the picker; returning false leaves
            // the event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mBusinessScopePopupWindow != null && mBusinessScopePopupWindow.isShowing()) {
                        mBusinessScopePopupWindow.dismiss();
                    }
                    return false;
                }
            });

            // Full-screen focusable window placed at the top-left of the anchor's window, so it
            // covers the form until closed.
            mBusinessScopePopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            mBusinessScopePopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Two linked wheels, province then city; the city wheel is rebuilt whenever the province wheel
     * moves.
     */
    public void showRegionAddressPopupWindow() {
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

            // Both temporary indexes start at 0 to match the wheels' first rows, so setCity below
            // loads the first province's cities.
            mTempProvinceIndex = 0;
            mTempCityIndex = 0;

            List<String> provinceNameList = new ArrayList<>();
            for (int i = 0; i < mAddressBean.getProvinceList().size(); i++) {
                provinceNameList.add(mAddressBean.getProvinceList().get(i).getName());
            }
            wheelView1.setViewAdapter(new ArrayWheelAdapter<String>(mContext, provinceNameList));
            wheelView1.setCurrentItem(0);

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
                    // Commits both wheel positions, then resolves them to ids and names; a
                    // province with no cities gives mCityId -1 and an empty city name.
                    mCurrentProvinceIndex = mTempProvinceIndex;
                    mCurrentCityIndex = mTempCityIndex;
                    mAddressPopupWindow.dismiss();

                    AddressBean.Province currentProvince = mAddressBean.getProvinceList().get(mCurrentProvinceIndex);
                    mProvinceId = currentProvince.getId();
                    String provinceName = currentProvince.getName();
                    String cityName = "";

                    List<AddressBean.City> cityList = currentProvince.getCityList();
                    mCityId = -1;
                    if (cityList != null && cityList.size() > 0) {
                        AddressBean.City currentCity = cityList.get(mCurrentCityIndex);
                        mCityId = currentCity.getId();
                        cityName = currentCity.getName();
                    }

                    // Text is province and city separated by a space, e.g. a province with no
                    // cities shows its name plus a trailing space.
                    mAddressTextView.setText(provinceName + " " + cityName);
                }
            });

            wheelView1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Changing province resets the city index to 0 before rebuilding the city
                    // wheel, so the old index cannot point past the new city list.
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

            mAddressPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            mAddressPopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Reads mTempProvinceIndex and mTempCityIndex, so callers must set both before calling; it
     * swaps in a new adapter for the city wheel.
     */
    public void setCity(WheelView wheelView1, WheelView wheelView2) {
        List<AddressBean.City> cityList = mAddressBean.getProvinceList().get(mTempProvinceIndex).getCityList();
        List<String> cityNameList = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            cityNameList.add(cityList.get(i).getName());
        }
        if (cityNameList != null) {
            wheelView2.setViewAdapter(new ArrayWheelAdapter<String>(mContext, cityNameList));
            wheelView2.setCurrentItem(mTempCityIndex);
        }
    }

    /**
     * POSTs the user id through ApiUtil.encryptParams; code 0 carries "provinces", "citys" and
     * "company_bareas", code 1 means the load failed and other codes are treated as errors.
     */
    public void getRegionAddressAndBusinessScope() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GET_USER_RENZHENG3_SETTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        // The flag is set before parsing, so it reflects the response code rather
                        // than a full parse.
                        mLoadAddressAndBusinessScopeSuccess = true;

                        JSONObject data = res.getJSONObject("data");

                        JSONArray provinceArray = data.getJSONArray("provinces");
                        JSONArray cityArray = data.getJSONArray("citys");

                        List<AddressBean.Province> provinceList = new ArrayList<>();

                        // Groups cities by scanning every city for every province and keeping
                        // those whose "father" equals the province id, e.g. cities with father 5
                        // go under province id 5.
                        for (int i = 0; i < provinceArray.length(); i++) {
                            JSONObject provinceItem = provinceArray.getJSONObject(i);
                            AddressBean.Province province = new AddressBean.Province();
                            province.setId(provinceItem.getLong("id"));
                            province.setName(provinceItem.getString("name"));
                            List<AddressBean.City> cityList = new ArrayList<AddressBean.City>();
                            for (int j = 0; j < cityArray.length(); j++) {
                                JSONObject cityItem = cityArray.getJSONObject(j);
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

                        // Replaces the whole province list, so a reload discards earlier
                        // groupings.
                        mAddressBean.setProvinceList(provinceList);

                        // Defaults the address to the first province and its first city, so region
                        // submits valid ids even if the picker's OK is never pressed.
                        AddressBean.Province currentProvince = mAddressBean.getProvinceList().get(0);
                        mProvinceId = currentProvince.getId();
                        String provinceName = currentProvince.getName();
                        String cityName = "";
                        List<AddressBean.City> cityList = currentProvince.getCityList();
                        mCityId = -1;
                        if (cityList != null && cityList.size() > 0) {
                            AddressBean.City currentCity = cityList.get(0);
                            mCityId = currentCity.getId();
                            cityName = currentCity.getName();
                        }
                        mAddressTextView.setText(provinceName + " " + cityName);

                        // After a retry from a tap, the region picker opens as soon as data
                        // arrives.
                        if (!mIsFirstLoadAddress) {
                            showRegionAddressPopupWindow();
                        }

                        JSONArray businessScopeArray = data.getJSONArray("company_bareas");
                        // Cleared before refilling so a reload does not duplicate scopes.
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
                // Any response, success or not, ends the first-load state, so later loads may open
                // the region picker.
                mIsFirstLoadAddress = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors end the first-load state as well and tell offline apart from other
                // network failures via CommonUtil.isNet.
                mIsFirstLoadAddress = false;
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
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(request);
    }

    /**
     * Asks ImageUtil for a bitmap sampled toward 80dp by 80dp in pixels, compresses it as JPEG at
     * quality 100 and returns the bytes as Base64 text.
     */
    public String imgPathToBase64Str(String imgPath) {
        Bitmap img = ImageUtil.decodeSampledBitmapByPath(imgPath, (int) DisplayUtil.dpToPx(80), (int) DisplayUtil.dpToPx(80));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imgBytes = baos.toByteArray();
        String imgStr = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        return imgStr;
    }

    /**
     * Both JSON strings travel as form fields next to the user id; code 0 opens the review screen
     * and closes this one, codes 1 and 2 and others show their own messages.
     */
    public void submitInfo(final String userInfoData, final String companyInfoData) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.REN_ZHENG_STEP3, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("提交信息成功");
                        Intent intent = new Intent(mContext, MemberReviewActivity.class);
                        // The review screen gets "from" 0 and "memberType" 3; finish removes this
                        // form from the back stack.
                        intent.putExtra("from", 0);
                        intent.putExtra("memberType", 3);
                        startActivity(intent);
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
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("user_data", userInfoData);
                map.put("company_data", companyInfoData);
                return ApiUtil.encryptParams(map);
            }
        };

        MyVariable.sRequestQueue.add(request);
    }

    /**
     * Company data is optional: with name, licence number and licence images all empty it returns
     * true. Once any is present, checks run in order (name, licence number, scope, licence image)
     * and only the first gap is toasted, e.g. a name alone fails on the licence number.
     */
    public boolean validateCompanyInfo() {
        boolean result = true;
        String companyName = mCompanyNameEt.getText().toString().trim();
        String businessLicenseNo = mBusinessLicenseNoEt.getText().toString().trim();
        if (!TextUtils.isEmpty(companyName) || !TextUtils.isEmpty(businessLicenseNo) || mBusinessLicenseBitmapList.size() > 0) {
            if (TextUtils.isEmpty(companyName)) {
                ToastUtil.showShort("请输入公司名称");
                result = false;
            } else if (TextUtils.isEmpty(businessLicenseNo)) {
                ToastUtil.showShort("请输入营业执照号");
                result = false;
            } else if (mCurrentBusinessScopeIndex == -1) {
                ToastUtil.showShort("请选择经营范围");
                result = false;
            } else if (mBusinessLicenseBitmapList.size() <= 0) {
                ToastUtil.showShort("请上传营业执照");
                result = false;
            }
        }
        return result;
    }

    /**
     * INVISIBLE rather than GONE keeps the markers' space, so the rows do not shift as the markers
     * toggle.
     */
    public void setRequiredSymbolTextViewStyle(boolean isShow) {
        if (isShow) {
            mCompanyNameReqSymbolTv.setVisibility(View.VISIBLE);
            mBusinessScopeReqSymbolTv.setVisibility(View.VISIBLE);
            mBusinessLicenseNoReqSymbolTv.setVisibility(View.VISIBLE);
            mBusinessLicenseBitmapReqSymbolTv.setVisibility(View.VISIBLE);
        } else {
            mCompanyNameReqSymbolTv.setVisibility(View.INVISIBLE);
            mBusinessScopeReqSymbolTv.setVisibility(View.INVISIBLE);
            mBusinessLicenseNoReqSymbolTv.setVisibility(View.INVISIBLE);
            mBusinessLicenseBitmapReqSymbolTv.setVisibility(View.INVISIBLE);
        }
    }
}
