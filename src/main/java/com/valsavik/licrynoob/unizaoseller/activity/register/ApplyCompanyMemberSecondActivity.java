/*
 * Builds the second step of a company membership application: nine picture sections, each with a
 * toggle, a picker and an upload button, plus an editable list of enterprise team rows. For each
 * section, its select button calls openPictureSelector, and onActivityResult appends the returned
 * paths to that section's list and refreshes its grid. Its upload button Base64-encodes every
 * listed picture into a JSON array, and uploadPicture posts that array under the section's
 * keyword. Team rows live in two index-aligned lists, one of inflated views and one of
 * EnterpriseTeamBean. The complete button needs a successful business-license upload and valid
 * rows, copies the typed text into the beans and posts them. mPictureRequestCode carries the
 * chosen section across the permission prompt, and each upload success flag ties a server reply
 * back to its section.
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.valsavik.licrynoob.unizaoseller.bean.EnterpriseTeamBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ImageUtil;
import com.valsavik.licrynoob.unizaoseller.util.LogUtil;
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
 * Every picture section repeats the same set of fields: a toggle icon, a collapsible picture area,
 * a grid, select and upload buttons, a visibility flag, a list of chosen pictures, a lazily built
 * adapter and an upload flag.
 */
public class ApplyCompanyMemberSecondActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;

    /**
     * Business license section: request code 1, upload keyword company_zj_photo.
     */
    private ImageView mBusinessLicenseShowIv;
    private LinearLayout mBusinessLicensePicturell;
    private MyGridView mBusinessLicenseGridView;
    private TextView mBusinessLicenseSelectTv;
    private TextView mBusinessLicenseUploadTv;
    /**
     * True while the picture area is visible; the first tap on the toggle icon makes it visible
     * and switches the icon to the hide drawable.
     */
    private boolean mBusinessLicensellShow = false;
    /**
     * Holds the chosen picture paths in pick order. setBitmapListData appends to it, a grid delete
     * button removes from it, and the upload handler encodes it in this order.
     */
    private List<AddImageBean> mBusinessLicenseBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mBusinessLicenseAdapter;
    /**
     * Set only by a code 0 upload reply for this keyword, and cleared whenever this section's list
     * changes. The complete button refuses to submit while it is false, so this is the one section
     * that must be uploaded.
     */
    private boolean mIsBusinessLicenseUploadSuccess = false;

    /**
     * Qualification section: request code 2, upload keyword company_zz_photo.
     */
    private ImageView mQualificationShowIv;
    private LinearLayout mQualificationPicturell;
    private MyGridView mQualificationGridView;
    private TextView mQualificationSelectTv;
    private TextView mQualificationUploadTv;
    private boolean mQualificationShow;
    private List<AddImageBean> mQualificationBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mQualificationAdapter;
    private boolean mIsQualificationUploadSuccess = false;

    /**
     * Company honor section: request code 3, upload keyword company_ry_photo.
     */
    private ImageView mCompanyHonorShowIv;
    private MyGridView mCompnayHonorGridView;
    private TextView mCompanyHonorSelectTv;
    private TextView mCompanyHonorUploadTv;
    private LinearLayout mCompanyHonorPicturell;
    private boolean mCompanyHonorShow;
    private List<AddImageBean> mCompanyHonorBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mCompanyHonorAdapter;
    private boolean mIsCompanyHonorUploadSuccess = false;

    /**
     * Authorization section: request code 4, upload keyword company_sq_photo.
     */
    private ImageView mAuthorizationShowIv;
    private MyGridView mAuthorizationGridView;
    private TextView mAuthorizationSelectTv;
    private TextView mAuthorizationUploadTv;
    private LinearLayout mAuthorizationPicturell;
    private boolean mAuthorizationShow;
    private List<AddImageBean> mAuthorizationBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mAuthorizationAdapter;
    private boolean mIsAuthorizationUploadSucess = false;

    /**
     * Finance section: request code 5, upload keyword company_cw_photo.
     */
    private ImageView mFinanceShowIv;
    private MyGridView mFinanceGridView;
    private TextView mFinanceSelectTv;
    private TextView mFinanceUploadTv;
    private LinearLayout mFinancePicturell;
    private boolean mFinanceShow;
    private List<AddImageBean> mFinanceBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mFinanceAdapter;
    private boolean mIsFinanceUploadSuccess = false;

    /**
     * Brand section: request code 6, upload keyword company_pp_photo.
     */
    private ImageView mBrandShowIv;
    private MyGridView mBrandGridView;
    private TextView mBrandSelectTv;
    private TextView mBrandUploadTv;
    private LinearLayout mBrandPicturell;
    private boolean mBrandShow;
    private List<AddImageBean> mBrandBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mBrandAdapter;
    private boolean mIsBrandUploadSuccess = false;

    /**
     * Performance section: request code 7, upload keyword company_yj_photo.
     */
    private ImageView mPerformanceShowIv;
    private MyGridView mPerformanceGridView;
    private TextView mPerformanceSelectTv;
    private TextView mPerformanceUploadTv;
    private LinearLayout mPerformancePicturell;
    private boolean mPerformanceShow;
    private List<AddImageBean> mPerformanceBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mPerformanceAdapter;
    private boolean mPerformanceUploadSuccess = false;

    /**
     * Company photo section: request code 8, upload keyword company_photo.
     */
    private ImageView mPhotoShowIv;
    private MyGridView mPhotoGridView;
    private TextView mPhotoSelectTv;
    private TextView mPhotoUploadTv;
    private LinearLayout mPhotoPicturell;
    private boolean mPhotoShow;
    private List<AddImageBean> mPhotoBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mPhotoAdapter;
    private boolean mPhotoUploadSuccess = false;

    /**
     * Service personnel section: request code 9, upload keyword company_fw_photo.
     */
    private ImageView mServicePersonalIv;
    private LinearLayout mServicePersonalPicturell;
    private MyGridView mServicePersonalGridView;
    private TextView mServicePersonalSelectTv;
    private TextView mServicePersonalUploadTv;
    private boolean mServicePersonalShow;
    private List<AddImageBean> mServicePersonalBitmapList = new ArrayList<>();
    private MyAdapter<AddImageBean> mServicePersonalAdapter;
    private boolean mServicePersonalUploadSuccess = false;

    /**
     * Container that receives each inflated team row; rows are only appended at the end or removed
     * from the end.
     */
    private LinearLayout mEnterppriseTeamll;
    private TextView mEnterpriseTeamAddTv;
    private TextView mEnterpriseTeamDeleteTv;
    private TextView mCompleteTextView;

    /**
     * One entry per team row, in the order the rows appear in the container. getEnterpriseTeamInfo
     * and validateEnterpriseTeamInfo read the EditTexts through these views.
     */
    private List<View> mEnterpriseTeamViewList = new ArrayList<>();

    /**
     * Kept index-aligned with mEnterpriseTeamViewList: the add and delete paths always change both
     * lists together, so bean i describes the row at view i.
     */
    private List<EnterpriseTeamBean> mEnterpriseTeamBeanList = new ArrayList<>();
    /**
     * Upper bound on pictures per section, used to work out how many more the picker may return: 3
     * minus the pictures already chosen, never below 0.
     */
    private static final int mMaxAddPictureNum = 3;

    /**
     * Single shared wheel popup used for every team row. Its OK listener writes to whichever row
     * opened it.
     */
    private PopupWindow mEductionPopupWindow;
    /**
     * Wheel index last confirmed with OK. The bean stores this index plus one.
     */
    private int mCurrentEductionIndex;
    /**
     * Wheel index while the popup is open. It resets to 0 on each open and is only copied to
     * mCurrentEductionIndex when OK is pressed.
     */
    private int mTempEductionIndex;
    /**
     * Education labels from resources, in wheel order. Index 0 is also the default label of a new
     * team row.
     */
    private List<String> mEductionList = new ArrayList<>();

    /**
     * Section number, 1 to 9, of the last select button tapped. It serves as the activity request
     * code and lets the permission callback rebuild the picker request, since that callback gets
     * no list argument.
     */
    private int mPictureRequestCode;

    private String TAG = "ApplyComMemberSecond";

    @Override
    protected int getContentViewId() {
        // Layout inflated for this screen; initView looks up every view below from it.
        return R.layout.activity_apply_company_member_second;
    }

    @Override
    public void initView() {
        // Looks up every view once; the listeners in initEvent and the grid helpers rely on these
        // fields being set.
        mBackLinearLayout= byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv= byId(R.id.tv_layout_register_top_bar_title);
        // The top bar is shared with other register screens, so its title is set here.
        mTopBarTitleTv.setText(getResources().getString(R.string.apply_member));

        mBusinessLicenseShowIv= byId(R.id.iv_activity_apply_company_member_second_business_license_show);
        mBusinessLicensePicturell= byId(R.id.ll_activity_apply_company_member_first_business_license_picture);
        mBusinessLicenseSelectTv= byId(R.id.tv_activity_apply_company_member_second_business_license_select);
        mBusinessLicenseUploadTv= byId(R.id.tv_activity_apply_company_member_second_business_license_upload);
        mBusinessLicenseGridView= byId(R.id.gv_activity_apply_company_second_business_license);

        mQualificationShowIv= byId(R.id.iv_activity_apply_company_member_second_qualification_show);
        mQualificationPicturell= byId(R.id.ll_activity_apply_company_member_second_qualification_picture);
        mQualificationSelectTv= byId(R.id.tv_activity_apply_company_member_second_qualification_select);
        mQualificationUploadTv= byId(R.id.tv_activity_apply_company_member_second_qualification_upload);
        mQualificationGridView= byId(R.id.gv_activity_apply_company_second_qualification);

        mCompanyHonorShowIv= byId(R.id.iv_layout_company_certification_company_honor_show);
        mCompanyHonorPicturell= byId(R.id.ll_layout_company_certification_company_honor_picture);
        mCompanyHonorSelectTv= byId(R.id.tv_layout_company_certification_honor_select);
        mCompanyHonorUploadTv= byId(R.id.tv_layout_company_certification_authorization_honor_upload);
        mCompnayHonorGridView= byId(R.id.gv_layout_company_certification_honor);

        mAuthorizationShowIv= byId(R.id.iv_layout_company_certification_company_authorization_show);
        mAuthorizationPicturell= byId(R.id.ll_layout_company_certification_company_authorization_picture);
        mAuthorizationSelectTv= byId(R.id.tv_layout_company_certification_authorization_select);
        mAuthorizationUploadTv= byId(R.id.tv_layout_company_certification_authorization_upload);
        mAuthorizationGridView= byId(R.id.gv_layout_company_certification_authorization);

        mFinanceShowIv= byId(R.id.iv_layout_company_certification_company_finance_show);
        mFinancePicturell= byId(R.id.ll_layout_company_certification_company_finance_picture);
        mFinanceSelectTv= byId(R.id.tv_layout_company_certification_finance_select);
        mFinanceUploadTv= byId(R.id.tv_layout_company_certification_authorization_finance_upload);
        mFinanceGridView= byId(R.id.gv_layout_company_certification_finance);

        mBrandShowIv= byId(R.id.iv_layout_company_certification_brand_show);
        mBrandPicturell= byId(R.id.ll_layout_company_certification_brand_picture);
        mBrandSelectTv= byId(R.id.tv_layout_company_certification_brand_select);
        mBrandUploadTv= byId(R.id.tv_layout_company_certification_authorization_brand_upload);
        mBrandGridView= byId(R.id.gv_layout_company_certification_brand);

        mPerformanceShowIv= byId(R.id.iv_layout_company_certification_performance_show);
        mPerformancePicturell= byId(R.id.ll_layout_company_certification_performance_picture);
        mPerformanceSelectTv= byId(R.id.tv_layout_company_certification_performance_select);
        mPerformanceUploadTv= byId(R.id.tv_layout_company_certification_authorization_performance_upload);
        mPerformanceGridView= byId(R.id.gv_layout_company_certification_performance);

        mPhotoShowIv= byId(R.id.iv_layout_company_certification_company_photo_show);
        mPhotoPicturell= byId(R.id.ll_layout_company_certification_company_photo_picture);
        mPhotoSelectTv= byId(R.id.tv_layout_company_certification_company_photo);
        mPhotoUploadTv= byId(R.id.tv_layout_company_certification_authorization_company_photo_upload);
        mPhotoGridView= byId(R.id.gv_layout_company_certification_company_photo);

        mServicePersonalIv= byId(R.id.iv_layout_company_certification_service_personal_show);
        mServicePersonalPicturell= byId(R.id.ll_layout_company_certification_service_personal_picture);
        mServicePersonalSelectTv= byId(R.id.tv_layout_company_certification_service_personal);
        mServicePersonalUploadTv= byId(R.id.tv_layout_company_certification_authorization_service_personal_upload);
        mServicePersonalGridView= byId(R.id.gv_layout_company_certification_service_personal);

        mEnterppriseTeamll= byId(R.id.ll_activity_apply_company_member_second_enterprise_team);
        mEnterpriseTeamAddTv= byId(R.id.tv_activity_apply_company_member_second_enterprise_team_add);
        mEnterpriseTeamDeleteTv= byId(R.id.tv_activity_apply_company_member_second_enterprise_team_delete);
        mCompleteTextView= byId(R.id.tv_activity_apply_company_member_second_complete);
    }

    @Override
    public void initData() {
        // Must run before addEnterpriseTeam, which reads mEductionList.get(0) for the first row's
        // label; an empty resource array would make that call throw.
        initEductionData();
        // Starts the form with one blank team row, so the complete button always has at least one
        // row to validate unless the user deletes it.
        addEnterpriseTeam();
    }

    @Override
    public void initEvent() {
        // Back asks for confirmation because nothing entered on this screen is saved before
        // submission.
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Warns that going back now loses the entered information; the positive button
                // finishes the activity.
                DialogUtil.showPNDialog(mContext,
                        "现在返回，填写的信息将会丢失，是否返回？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            // The negative choice does nothing, so the form stays as it is.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
            }
        });

        // Shows or hides the business license picture area. The icon shows the action the next tap
        // will take: the hide drawable while visible, the show drawable while hidden.
        mBusinessLicenseShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBusinessLicensellShow) {
                    mBusinessLicensePicturell.setVisibility(View.GONE);
                    mBusinessLicenseShowIv.setImageResource(R.drawable.show);
                } else {
                    mBusinessLicensePicturell.setVisibility(View.VISIBLE);
                    mBusinessLicenseShowIv.setImageResource(R.drawable.hide);
                }
                // Flipped after the visibility change so it always matches the area's current
                // state.
                mBusinessLicensellShow = !mBusinessLicensellShow;
            }
        });

        mBusinessLicenseSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded before the call so that, if a permission prompt interrupts,
                // onRequestPermissionsResult knows which section to reopen.
                mPictureRequestCode = 1;
                openPictureSelector(mPictureRequestCode, mBusinessLicenseBitmapList);
            }
        });

        mBusinessLicenseUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no pictures chosen, only a toast is shown and no request is sent.
                if (mBusinessLicenseBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    // Keyword sent with the images; uploadPicture's reply handler compares it with
                    // the same literals to find which section's button to update.
                    final String keyword = "company_zj_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    // Each path is decoded, re-encoded as JPEG and Base64 text by
                    // imgPathToBase64Str, and appended in list order. The whole batch is sent
                    // again on every tap, including pictures sent before.
                    for (int i = 0; i < mBusinessLicenseBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mBusinessLicenseBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    // The progress dialog is hidden in both the success and the error listener of
                    // uploadPicture.
                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Qualification toggle, same show/hide pattern as the business license section.
        mQualificationShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mQualificationShow) {
                    mQualificationPicturell.setVisibility(View.GONE);
                    mQualificationShowIv.setImageResource(R.drawable.show);
                } else {
                    mQualificationPicturell.setVisibility(View.VISIBLE);
                    mQualificationShowIv.setImageResource(R.drawable.hide);
                }
                mQualificationShow = !mQualificationShow;
            }
        });

        mQualificationSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 2 goes to the picker; see the note on request code 1 for why the field
                // is set first.
                mPictureRequestCode = 2;
                openPictureSelector(mPictureRequestCode, mQualificationBitmapList);
            }
        });

        mQualificationUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same upload steps as the business license section, with keyword
                // company_zz_photo. A success here only disables the button; no flag gates
                // completion.
                if (mQualificationBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_zz_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mQualificationBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mQualificationBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Company honor toggle, same pattern as above.
        mCompanyHonorShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCompanyHonorShow) {
                    mCompanyHonorPicturell.setVisibility(View.GONE);
                    mCompanyHonorShowIv.setImageResource(R.drawable.show);
                } else {
                    mCompanyHonorPicturell.setVisibility(View.VISIBLE);
                    mCompanyHonorShowIv.setImageResource(R.drawable.hide);
                }
                mCompanyHonorShow = !mCompanyHonorShow;
            }
        });

        mCompanyHonorSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 3 request code.
                mPictureRequestCode = 3;
                openPictureSelector(mPictureRequestCode, mCompanyHonorBitmapList);
            }
        });

        mCompanyHonorUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads every company honor picture as one JSON array of Base64 strings.
                if (mCompanyHonorBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_ry_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mCompanyHonorBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mCompanyHonorBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Authorization toggle, same pattern as above.
        mAuthorizationShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuthorizationShow) {
                    mAuthorizationPicturell.setVisibility(View.GONE);
                    mAuthorizationShowIv.setImageResource(R.drawable.show);
                } else {
                    mAuthorizationPicturell.setVisibility(View.VISIBLE);
                    mAuthorizationShowIv.setImageResource(R.drawable.hide);
                }
                mAuthorizationShow = !mAuthorizationShow;
            }
        });

        mAuthorizationSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 4 request code.
                mPictureRequestCode = 4;
                openPictureSelector(mPictureRequestCode, mAuthorizationBitmapList);
            }
        });

        mAuthorizationUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads every authorization picture under keyword company_sq_photo.
                if (mAuthorizationBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_sq_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mAuthorizationBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mAuthorizationBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Finance toggle, same pattern as above.
        mFinanceShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFinanceShow) {
                    mFinancePicturell.setVisibility(View.GONE);
                    mFinanceShowIv.setImageResource(R.drawable.show);
                } else {
                    mFinancePicturell.setVisibility(View.VISIBLE);
                    mFinanceShowIv.setImageResource(R.drawable.hide);
                }
                mFinanceShow = !mFinanceShow;
            }
        });

        mFinanceSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 5 request code.
                mPictureRequestCode = 5;
                openPictureSelector(mPictureRequestCode, mFinanceBitmapList);
            }
        });

        mFinanceUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads every finance picture under keyword company_cw_photo.
                if (mFinanceBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_cw_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mFinanceBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mFinanceBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Brand toggle, same pattern as above.
        mBrandShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBrandShow) {
                    mBrandPicturell.setVisibility(View.GONE);
                    mBrandShowIv.setImageResource(R.drawable.show);
                } else {
                    mBrandPicturell.setVisibility(View.VISIBLE);
                    mBrandShowIv.setImageResource(R.drawable.hide);
                }
                mBrandShow = !mBrandShow;
            }
        });

        mBrandSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 6 request code.
                mPictureRequestCode = 6;
                openPictureSelector(mPictureRequestCode, mBrandBitmapList);
            }
        });

        mBrandUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads every brand picture under keyword company_pp_photo.
                if (mBrandBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_pp_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mBrandBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mBrandBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Performance toggle, same pattern as above.
        mPerformanceShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPerformanceShow) {
                    mPerformancePicturell.setVisibility(View.GONE);
                    mPerformanceShowIv.setImageResource(R.drawable.show);
                } else {
                    mPerformancePicturell.setVisibility(View.VISIBLE);
                    mPerformanceShowIv.setImageResource(R.drawable.hide);
                }
                mPerformanceShow = !mPerformanceShow;
            }
        });

        mPerformanceSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 7 request code.
                mPictureRequestCode = 7;
                openPictureSelector(mPictureRequestCode, mPerformanceBitmapList);
            }
        });

        mPerformanceUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads every performance picture under keyword company_yj_photo.
                if (mPerformanceBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_yj_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mPerformanceBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mPerformanceBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Company photo toggle, same pattern as above.
        mPhotoShowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPhotoShow) {
                    mPhotoPicturell.setVisibility(View.GONE);
                    mPhotoShowIv.setImageResource(R.drawable.show);
                } else {
                    mPhotoPicturell.setVisibility(View.VISIBLE);
                    mPhotoShowIv.setImageResource(R.drawable.hide);
                }
                mPhotoShow = !mPhotoShow;
            }
        });

        mPhotoSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 8 request code.
                mPictureRequestCode = 8;
                openPictureSelector(mPictureRequestCode, mPhotoBitmapList);
            }
        });

        mPhotoUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads every company photo under keyword company_photo.
                if (mPhotoBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mPhotoBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mPhotoBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // Service personnel toggle, same pattern as above.
        mServicePersonalIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mServicePersonalShow) {
                    mServicePersonalPicturell.setVisibility(View.GONE);
                    mServicePersonalIv.setImageResource(R.drawable.show);
                } else {
                    mServicePersonalPicturell.setVisibility(View.VISIBLE);
                    mServicePersonalIv.setImageResource(R.drawable.hide);
                }
                mServicePersonalShow = !mServicePersonalShow;
            }
        });

        mServicePersonalSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Section 9, the last request code in the switch of onRequestPermissionsResult and
                // onActivityResult.
                mPictureRequestCode = 9;
                openPictureSelector(mPictureRequestCode, mServicePersonalBitmapList);
            }
        });

        mServicePersonalUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads every service personnel picture under keyword company_fw_photo.
                if (mServicePersonalBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择上传图片");
                } else {
                    final String keyword = "company_fw_photo";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mServicePersonalBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mServicePersonalBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }

                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        // A new row is added only when every existing row has a name and a duty, so at most one
        // incomplete row exists at a time.
        mEnterpriseTeamAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateEnterpriseTeamInfo()) {
                    addEnterpriseTeam();
                }
            }
        });

        // Removes the newest row. The view is removed from the container and from both lists
        // together so they stay index-aligned; with no rows left, the tap does nothing.
        mEnterpriseTeamDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEnterpriseTeamViewList.size() > 0) {
                    mEnterppriseTeamll.removeView(mEnterpriseTeamViewList.get(mEnterpriseTeamViewList.size() - 1));
                    mEnterpriseTeamViewList.remove(mEnterpriseTeamViewList.size() - 1);
                    mEnterpriseTeamBeanList.remove(mEnterpriseTeamBeanList.size() - 1);
                }
            }
        });

        // Submission runs in this order: business license upload check, row validation, copying
        // text into beans, building JSON, then the POST.
        mCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the business license upload is required; none of the other sections is
                // checked here.
                if (!mIsBusinessLicenseUploadSuccess) {
                    ToastUtil.showShort("请上传营业执照图片");
                } else if (validateEnterpriseTeamInfo()) {
                    // Beans only hold the education choice until this call copies name, duty,
                    // major and work experience from each row's EditTexts.
                    getEnterpriseTeamInfo();
                    // Each bean becomes one object with keys name, title, edu, office and exper.
                    // For example, a row with name A, duty B and the second education label gives
                    // name A, title B, edu 2. A JSONException on a row skips only that row.
                    JSONArray enterpriseTeamArray = new JSONArray();
                    for (int i = 0; i < mEnterpriseTeamBeanList.size(); i++) {
                        EnterpriseTeamBean enterpriseTeamBean = mEnterpriseTeamBeanList.get(i);
                        JSONObject enterpriseObject = new JSONObject();
                        try {
                            enterpriseObject.put("name", enterpriseTeamBean.getName()); //姓名
                            enterpriseObject.put("title", enterpriseTeamBean.getDuty()); //职务
                            enterpriseObject.put("edu", enterpriseTeamBean.getEduction());//学历
                            enterpriseObject.put("office", enterpriseTeamBean.getMajor());//专业
                            enterpriseObject.put("exper", enterpriseTeamBean.getWorkExperience());//工作经验
                            enterpriseTeamArray.put(enterpriseObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Logs the bean list at error level so it shows under default log filters.
                    Log.e(TAG, mEnterpriseTeamBeanList.toString());

                    DialogUtil.showProgressDialog(mContext, "正在提交信息");
                    // The array goes as a single string parameter named team_data.
                    submitEnterpriseTeamInfo(enterpriseTeamArray.toString());
                }
            }
        });
    }

    public void initEductionData() {
        // Copies the resource array into the list, keeping its order, because both the wheel
        // adapter and the row labels read from mEductionList.
        String[] eductionTitleArray = getResources().getStringArray(R.array.education_array_2);
        for (int i = 0; i < eductionTitleArray.length; i++) {
            mEductionList.add(eductionTitleArray[i]);
        }
    }

    /**
     * Inflates one team row, appends it to the container and both lists, and binds its education
     * picker to the row's index.
     */
    private void addEnterpriseTeam() {
        // Inflated with a null parent, so the row's root layout params are not resolved against
        // the container.
        View enterpriseTeamView = LayoutInflater.from(mContext).inflate(R.layout.layout_enterprise_team, null);
        final TextView eductionTextView = (TextView) enterpriseTeamView.findViewById(R.id.tv_layout_enterprise_team_eduction);
        // A new row shows the first label, matching setEduction(1) below.
        eductionTextView.setText(mEductionList.get(0));
        mEnterppriseTeamll.addView(enterpriseTeamView);
        mEnterpriseTeamViewList.add(enterpriseTeamView);

        EnterpriseTeamBean enterpriseTeamBean = new EnterpriseTeamBean();
        // Education is stored as a 1-based number: label index 0 is stored as 1.
        enterpriseTeamBean.setEduction(1);
        mEnterpriseTeamBeanList.add(enterpriseTeamBean);

        // The index this row has in both lists at creation. It stays valid because rows are only
        // ever removed from the end, after any row at a higher index.
        final int position = mEnterpriseTeamViewList.size() - 1;
        // The tag holds the same index; no code in this class reads it back.
        enterpriseTeamView.setTag(position);
        LinearLayout eductionLinearLayout = (LinearLayout) enterpriseTeamView.findViewById(R.id.ll_layout_enterprise_team_eduction);
        // Tapping the row's education area opens the shared wheel popup, which writes its result
        // to bean position and this row's label.
        eductionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEductionPopupWindow(position, eductionTextView);
            }
        });
    }

    /**
     * Opens the shared education wheel for one row, or closes it if it is already showing.
     */
    private void showEductionPopupWindow(final int position, final TextView eductionTextView) {
        if(mEductionPopupWindow != null && mEductionPopupWindow.isShowing()){
            mEductionPopupWindow.dismiss();
        } else {
            // A new popup view and wheel are built on every open, so listeners always capture the
            // current row's position and label.
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);
            // The wheel shows the same labels as the row text, so a wheel index maps directly into
            // mEductionList.
            wheelView.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mEductionList));
            wheelView.setWheelBackground(R.color.colorBg);
            wheelView.setWheelForeground(R.color.colorRed);

            // Reset so that pressing OK without turning the wheel selects index 0.
            mTempEductionIndex = 0;
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEductionPopupWindow.dismiss();
                }
            });
            // OK stores the wheel index. For example, stopping on index 2 sets the bean's
            // education to 3 and the row label to mEductionList.get(2).
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEductionPopupWindow.dismiss();
                    // mCurrentEductionIndex is shared by all rows and only holds the most recent
                    // confirmation.
                    mCurrentEductionIndex = mTempEductionIndex;
                    mEnterpriseTeamBeanList.get(position).setEduction(mCurrentEductionIndex + 1);
                    eductionTextView.setText(mEductionList.get(mCurrentEductionIndex));
                }
            });

            // Tracks the wheel's current item while it turns; the value is only committed by OK.
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mTempEductionIndex = wheel.getCurrentItem();
                }
            });

            // A touch on the popup's root view closes it without saving; returning false lets the
            // touch continue to child views.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(mEductionPopupWindow != null && mEductionPopupWindow.isShowing()){
                        mEductionPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            // Full-screen and focusable (last argument true), so the popup receives touches over
            // the whole window.
            mEductionPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Anchored to the back button only to obtain a window token; NO_GRAVITY at 0,0 puts
            // the full-screen popup at the window origin.
            mEductionPopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Opens the picture picker for one section, or first asks for storage permission.
     */
    public void openPictureSelector(int pictureRequestCode, List<AddImageBean> bitmapList) {
        // Only read permission is checked here, while both read and write are requested below.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is checked in onRequestPermissionsResult, which then opens the picker
            // for mPictureRequestCode.
            ActivityCompat.requestPermissions(ApplyCompanyMemberSecondActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent(mContext, ActivitySelectPicture.class);
            intent.putExtra("show_camera", true);

            // Remaining slots for this section. For example, 2 chosen pictures leave 3 - 2 = 1,
            // and 3 or more leave 0.
            int tempCount = mMaxAddPictureNum - bitmapList.size();
            int imgCount = 0;
            // Clamps a negative remainder to 0, so the extra never goes below zero.
            if (tempCount > 0) {
                imgCount = tempCount;
            }
            // The remaining slot count goes in max_select_count.
            intent.putExtra("max_select_count", imgCount);
            // select_count_mode is passed as 1.
            intent.putExtra("select_count_mode", 1);
            // The section number doubles as the request code, so onActivityResult can route the
            // returned paths to the right list.
            startActivityForResult(intent, pictureRequestCode);
        }
    }

    /**
     * Resumes a picker request that was held back for the permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result, read storage, is checked; an empty result array counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int tempCount = 0;
                // Rebuilds the same slot count as openPictureSelector, using mPictureRequestCode
                // to choose the list. An unexpected code leaves tempCount at 0.
                switch (mPictureRequestCode) {
                    case 1:
                        tempCount = mMaxAddPictureNum - mBusinessLicenseBitmapList.size();
                        break;
                    case 2:
                        tempCount = mMaxAddPictureNum - mQualificationBitmapList.size();
                        break;
                    case 3:
                        tempCount = mMaxAddPictureNum - mCompanyHonorBitmapList.size();
                        break;
                    case 4:
                        tempCount = mMaxAddPictureNum - mAuthorizationBitmapList.size();
                        break;
                    case 5:
                        tempCount = mMaxAddPictureNum - mFinanceBitmapList.size();
                        break;
                    case 6:
                        tempCount = mMaxAddPictureNum - mBrandBitmapList.size();
                        break;
                    case 7:
                        tempCount = mMaxAddPictureNum - mPerformanceBitmapList.size();
                        break;
                    case 8:
                        tempCount = mMaxAddPictureNum - mPhotoBitmapList.size();
                        break;
                    case 9:
                        tempCount = mMaxAddPictureNum - mServicePersonalBitmapList.size();
                        break;
                    default:
                        break;
                }

                // Same clamp as in openPictureSelector: a full or over-full section asks for 0
                // more pictures.
                int imgCount;
                if (tempCount > 0) {
                    imgCount = tempCount;
                } else {
                    imgCount = 0;
                }

                Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", imgCount);
                intent.putExtra("select_count_mode", 1);
                // Uses the stored section number as the request code, just as openPictureSelector
                // does.
                startActivityForResult(intent, mPictureRequestCode);
            } else {
                // The picker is not opened; tapping select again will ask again.
                ToastUtil.showShort("Permission Denied");
            }
        }
    }

    /**
     * Routes picked picture paths to the section given by the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every list and button unchanged.
        if (resultCode == RESULT_OK) {
            // The picker returns paths under select_result; an empty selection changes nothing
            // below.
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            switch (requestCode) {
                case 1:
                    if (listImagePath.size() != 0) {
                        // New paths are appended after any pictures already in the list.
                        setBitmapListData(mBusinessLicenseBitmapList, listImagePath);
                        showBusinessLicenseGridView();
                        // New pictures invalidate an earlier business license upload, so
                        // completion is blocked until this section is uploaded again.
                        mIsBusinessLicenseUploadSuccess = false;
                        // Re-enables the upload button, which a successful upload had disabled.
                        setPictureUploadTextViewStyle(mBusinessLicenseUploadTv, true);
                    }
                    break;
                case 2:
                    if (listImagePath.size() != 0) {
                        // Qualification pictures are appended, the grid refreshed and its upload
                        // button re-enabled.
                        setBitmapListData(mQualificationBitmapList, listImagePath);
                        showQualificationGridView();
                        setPictureUploadTextViewStyle(mQualificationUploadTv, true);
                    }
                    break;
                case 3:
                    if (listImagePath.size() != 0) {
                        // Company honor pictures are appended, the grid refreshed and its upload
                        // button re-enabled.
                        setBitmapListData(mCompanyHonorBitmapList, listImagePath);
                        showCompanyHonorGridView();
                        setPictureUploadTextViewStyle(mCompanyHonorUploadTv, true);
                    }
                    break;
                case 4:
                    if (listImagePath.size() != 0) {
                        // Authorization pictures are appended, the grid refreshed and its upload
                        // button re-enabled.
                        setBitmapListData(mAuthorizationBitmapList, listImagePath);
                        showAuthorizationGridView();
                        setPictureUploadTextViewStyle(mAuthorizationUploadTv, true);
                    }
                    break;
                case 5:
                    if (listImagePath.size() != 0) {
                        // Finance pictures are appended, the grid refreshed and its upload button
                        // re-enabled.
                        setBitmapListData(mFinanceBitmapList, listImagePath);
                        showFinanceGridView();
                        setPictureUploadTextViewStyle(mFinanceUploadTv, true);
                    }
                    break;
                case 6:
                    if (listImagePath.size() != 0) {
                        // Brand pictures are appended, the grid refreshed and its upload button
                        // re-enabled.
                        setBitmapListData(mBrandBitmapList, listImagePath);
                        showBrandGridView();
                        setPictureUploadTextViewStyle(mBrandUploadTv, true);
                    }
                    break;
                case 7:
                    if (listImagePath.size() != 0) {
                        // Performance pictures are appended, the grid refreshed and its upload
                        // button re-enabled.
                        setBitmapListData(mPerformanceBitmapList, listImagePath);
                        showPerformanceGridView();
                        setPictureUploadTextViewStyle(mPerformanceUploadTv, true);
                    }
                    break;
                case 8:
                    if (listImagePath.size() != 0) {
                        // Company photos are appended, the grid refreshed and its upload button
                        // re-enabled.
                        setBitmapListData(mPhotoBitmapList, listImagePath);
                        showPhotoGridView();
                        setPictureUploadTextViewStyle(mPhotoUploadTv, true);
                    }
                    break;
                case 9:
                    if (listImagePath.size() != 0) {
                        // Service personnel pictures are appended, the grid refreshed and its
                        // upload button re-enabled.
                        setBitmapListData(mServicePersonalBitmapList, listImagePath);
                        showServicePersonalGridView();
                        setPictureUploadTextViewStyle(mServicePersonalUploadTv, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps each path in a new AddImageBean and appends it in the given order; duplicates are not
     * filtered, so the same path picked twice appears twice.
     */
    public void setBitmapListData(List<AddImageBean> originalBitmapList, List<String> listImagePath) {
        for (int i = 0; i < listImagePath.size(); i++) {
            AddImageBean addImageBean = new AddImageBean();
            addImageBean.setPath(listImagePath.get(i));
            originalBitmapList.add(addImageBean);
        }
    }

    /**
     * Builds the service personnel grid adapter on first use over the section's own list; later
     * calls only pass the list back through notifyData.
     */
    private void showServicePersonalGridView() {
        if (mServicePersonalAdapter == null) {
            mServicePersonalAdapter = new MyAdapter<AddImageBean>(mContext, mServicePersonalBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    // Fits three square thumbnails in a row: screen width minus 2 × 10dp, 2 × 8dp
                    // and 3 × 20dp, divided by 3. For example, if 1dp is 3px on a 1080px screen,
                    // (1080 - 60 - 48 - 180) / 3 = 264px.
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    // The height copies the width, so every thumbnail is square.
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes the item at the position this cell was bound with, then
                            // re-enables the upload button because the list no longer matches what
                            // was sent.
                            mServicePersonalBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mServicePersonalUploadTv, true);
                            mServicePersonalAdapter.notifyData(mServicePersonalBitmapList);
                        }
                    });
                }
            };
            mServicePersonalGridView.setAdapter(mServicePersonalAdapter);
        } else {
            mServicePersonalAdapter.notifyData(mServicePersonalBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for company photos; the sizing and delete behaviour match the
     * service personnel grid.
     */
    private void showPhotoGridView() {
        if (mPhotoAdapter == null) {
            mPhotoAdapter = new MyAdapter<AddImageBean>(mContext, mPhotoBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deleting a company photo re-enables its upload button.
                            mPhotoBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mPhotoUploadTv, true);
                            mPhotoAdapter.notifyData(mPhotoBitmapList);
                        }
                    });
                }
            };
            mPhotoGridView.setAdapter(mPhotoAdapter);
        } else {
            mPhotoAdapter.notifyData(mPhotoBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for performance pictures.
     */
    private void showPerformanceGridView() {
        if (mPerformanceAdapter == null) {
            mPerformanceAdapter = new MyAdapter<AddImageBean>(mContext, mPerformanceBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deleting a performance picture re-enables its upload button.
                            mPerformanceBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mPerformanceUploadTv, true);
                            mPerformanceAdapter.notifyData(mPerformanceBitmapList);
                        }
                    });
                }
            };
            mPerformanceGridView.setAdapter(mPerformanceAdapter);
        } else {
            mPerformanceAdapter.notifyData(mPerformanceBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for brand pictures.
     */
    private void showBrandGridView() {
        if (mBrandAdapter == null) {
            mBrandAdapter = new MyAdapter<AddImageBean>(mContext, mBrandBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deleting a brand picture re-enables its upload button.
                            mBrandBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mBrandUploadTv, true);
                            mBrandAdapter.notifyData(mBrandBitmapList);
                        }
                    });
                }
            };
            mBrandGridView.setAdapter(mBrandAdapter);
        } else {
            mBrandAdapter.notifyData(mBrandBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for finance pictures.
     */
    private void showFinanceGridView() {
        if (mFinanceAdapter == null) {
            mFinanceAdapter = new MyAdapter<AddImageBean>(mContext, mFinanceBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deleting a finance picture re-enables its upload button.
                            mFinanceBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mFinanceUploadTv, true);
                            mFinanceAdapter.notifyData(mFinanceBitmapList);
                        }
                    });
                }
            };
            mFinanceGridView.setAdapter(mFinanceAdapter);
        } else {
            mFinanceAdapter.notifyData(mFinanceBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for authorization pictures.
     */
    private void showAuthorizationGridView() {
        if (mAuthorizationAdapter == null) {
            mAuthorizationAdapter = new MyAdapter<AddImageBean>(mContext, mAuthorizationBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deleting an authorization picture re-enables its upload button.
                            mAuthorizationBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mAuthorizationUploadTv, true);
                            mAuthorizationAdapter.notifyData(mAuthorizationBitmapList);
                        }
                    });
                }
            };
            mAuthorizationGridView.setAdapter(mAuthorizationAdapter);
        } else {
            mAuthorizationAdapter.notifyData(mAuthorizationBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for company honor pictures.
     */
    private void showCompanyHonorGridView() {
        if (mCompanyHonorAdapter == null) {
            mCompanyHonorAdapter = new MyAdapter<AddImageBean>(mContext, mCompanyHonorBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deleting a company honor picture re-enables its upload button.
                            mCompanyHonorBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mCompanyHonorUploadTv, true);
                            mCompanyHonorAdapter.notifyData(mCompanyHonorBitmapList);
                        }
                    });
                }
            };
            mCompnayHonorGridView.setAdapter(mCompanyHonorAdapter);
        } else {
            mCompanyHonorAdapter.notifyData(mCompanyHonorBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for qualification pictures.
     */
    private void showQualificationGridView() {
        if (mQualificationAdapter == null) {
            mQualificationAdapter = new MyAdapter<AddImageBean>(mContext, mQualificationBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deleting a qualification picture re-enables its upload button.
                            mQualificationBitmapList.remove(position);
                            setPictureUploadTextViewStyle(mQualificationUploadTv, true);
                            mQualificationAdapter.notifyData(mQualificationBitmapList);
                        }
                    });
                }
            };
            mQualificationGridView.setAdapter(mQualificationAdapter);
        } else {
            mQualificationAdapter.notifyData(mQualificationBitmapList);
        }
    }

    /**
     * Same lazy adapter pattern for business license pictures, with the extra step of clearing the
     * upload flag on delete.
     */
    private void showBusinessLicenseGridView() {
        if (mBusinessLicenseAdapter == null) {
            mBusinessLicenseAdapter = new MyAdapter<AddImageBean>(mContext, mBusinessLicenseBitmapList, R.layout.layout_picture_and_delete) {

                @Override
                public void convert(final int position, ViewHolder holder, AddImageBean item) {
                    final ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth()
                            - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext)
                            .load(item.getPath())
                            .into(mPictureImageView);

                    final ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mBusinessLicenseBitmapList.remove(position);
                            // After a deletion, the uploaded set no longer matches the list, so
                            // completion is blocked until the section is uploaded again.
                            mIsBusinessLicenseUploadSuccess = false;
                            setPictureUploadTextViewStyle(mBusinessLicenseUploadTv, true);
                            mBusinessLicenseAdapter.notifyData(mBusinessLicenseBitmapList);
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
     * Copies the raw, untrimmed text of each row's four fields into the bean at the same index;
     * relies on both lists being the same length.
     */
    public void getEnterpriseTeamInfo() {
        for (int i = 0; i < mEnterpriseTeamViewList.size(); i++) {
            View enterpriseTeamView = mEnterpriseTeamViewList.get(i);
            EditText nameEditText = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_name);
            EditText dutyEditText = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_duty);
            EditText majorEditText = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_major);
            EditText workExperienceEt = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_work_experience);

            mEnterpriseTeamBeanList.get(i).setName(nameEditText.getText().toString());
            mEnterpriseTeamBeanList.get(i).setDuty(dutyEditText.getText().toString());
            mEnterpriseTeamBeanList.get(i).setMajor(majorEditText.getText().toString());
            mEnterpriseTeamBeanList.get(i).setWorkExperience(workExperienceEt.getText().toString());
        }
    }

    /**
     * Returns false and shows a toast at the first row whose trimmed name, or else trimmed duty,
     * is empty. With no rows, it returns true.
     */
    public boolean validateEnterpriseTeamInfo() {
        for (int i = 0; i < mEnterpriseTeamViewList.size(); i++) {
            View enterpriseTeamView = mEnterpriseTeamViewList.get(i);
            EditText nameEditText = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_name);
            EditText dutyEditText = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_duty);
            EditText majorEditText = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_major);
            EditText workExperienceEt = (EditText) enterpriseTeamView.findViewById(R.id.et_layout_enterprise_team_work_experience);

            String name = nameEditText.getText().toString().trim();
            String duty = dutyEditText.getText().toString().trim();
            String major = majorEditText.getText().toString().trim();
            String workExperience = workExperienceEt.getText().toString().trim();

            // Name is checked before duty, so a row missing both reports only the name.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShort("请输入姓名");
                return false;
            } else if (TextUtils.isEmpty(duty)) {
                ToastUtil.showShort("请输入职务");
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the team JSON and, on code 0, opens the review screen with the returned order data and
     * closes this one.
     */
    public void submitEnterpriseTeamInfo(final String enterpriseTeamInfo) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiUtil.URL + ApiUtil.REN_ZHENG_STEP4,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Hidden before parsing, so a malformed reply still clears the dialog; a
                        // JSONException then only prints a stack trace.
                        DialogUtil.hideProgressDialog();
                        JSONObject res;
                        try {
                            res = new JSONObject(s);
                            int code = res.getInt("code");
                            // code 0 is success, 1 is a failure toast, and any other value gets a
                            // generic error toast.
                            if (code == 0) {
                                ToastUtil.showShort("提交信息成功");
                                JSONObject data = res.getJSONObject("data");
                                // data.orderid and data.pmoney must both be present; if either is
                                // missing, getString or getDouble throws, the catch prints it, and
                                // the screen stays open.
                                String orderNum = data.getString("orderid");
                                double orderPrice = data.getDouble("pmoney");
                                Intent intent = new Intent(mContext, MemberReviewActivity.class);
                                // The review screen receives from = 0, memberType = 1, the order
                                // number and the price.
                                intent.putExtra("from", 0);
                                intent.putExtra("memberType", 1);
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("orderPrice", orderPrice);
                                startActivity(intent);
                                // Finishing removes this form from the back stack, so back from
                                // the review screen does not return here.
                                finish();
                            } else if (code == 1) {
                                ToastUtil.showShort("提交信息失败");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogUtil.hideProgressDialog();
                        // Tells a missing connection apart from other request failures by checking
                        // CommonUtil.isNet.
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("网路错误");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("team_data", enterpriseTeamInfo);
                return ApiUtil.encryptParams(map);
            }
        };
        // Queued on the shared queue; Volley runs both listeners on the main thread, so they can
        // touch views directly.
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * Posts one section's encoded pictures and, on success, disables that section's upload button,
     * matching the section by keyword.
     */
    public void uploadPicture(final String keyword, final String imgData) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiUtil.URL + ApiUtil.UPLOAD_REN_ZHENG_STEP4_IMAGES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Logs the raw reply before the progress dialog is hidden or the reply is
                        // parsed.
                        Log.e(TAG, s);
                        DialogUtil.hideProgressDialog();
                        JSONObject res;
                        try {
                            res = new JSONObject(s);
                            int code = res.getInt("code");
                            // Reply codes: 0 success, 1 upload failed, 2 images empty, 3 no
                            // enterprise information for this user; anything else gets a generic
                            // error toast.
                            if (code == 0) {
                                ToastUtil.showShort("上传图片成功");
                                // Only the business license keyword sets a success flag; the other
                                // keywords only change their button style.
                                if (keyword.equals("company_zj_photo")) {
                                    mIsBusinessLicenseUploadSuccess = true;
                                    setPictureUploadTextViewStyle(mBusinessLicenseUploadTv, false);
                                } else if (keyword.equals("company_zz_photo")) {
                                    setPictureUploadTextViewStyle(mQualificationUploadTv, false);
                                } else if (keyword.equals("company_ry_photo")) {
                                    setPictureUploadTextViewStyle(mCompanyHonorUploadTv, false);
                                } else if (keyword.equals("company_sq_photo")) {
                                    setPictureUploadTextViewStyle(mAuthorizationUploadTv, false);
                                } else if (keyword.equals("company_cw_photo")) {
                                    setPictureUploadTextViewStyle(mFinanceUploadTv, false);
                                } else if (keyword.equals("company_pp_photo")) {
                                    setPictureUploadTextViewStyle(mBrandUploadTv, false);
                                } else if (keyword.equals("company_yj_photo")) {
                                    setPictureUploadTextViewStyle(mPerformanceUploadTv, false);
                                } else if (keyword.equals("company_photo")) {
                                    setPictureUploadTextViewStyle(mPhotoUploadTv, false);
                                } else if (keyword.equals("company_fw_photo")) {
                                    setPictureUploadTextViewStyle(mServicePersonalUploadTv, false);
                                }
                            } else if (code == 1) {
                                ToastUtil.showShort("上传图片失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("上传图片不能为空");
                            } else if (code == 3) {
                                ToastUtil.showShort("该用户没有相关企业信息");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogUtil.hideProgressDialog();
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("网路错误");
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields: user_id from the shared user bean, keyword, and images_data as the
                // JSON array text.
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("keyword", keyword);
                map.put("images_data", imgData);
                // Logs the unencrypted parameter map, including the full Base64 image data.
                LogUtil.LogShitou(TAG, map.toString());
                return ApiUtil.encryptParams(map);
            }
        };
        // Added to the same shared queue as the team submission request.
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * true makes the upload button clickable on the red background, and false makes it unclickable
     * on the pale red background. A success sets false, and any change to the list sets true
     * again.
     */
    public void setPictureUploadTextViewStyle(TextView uploadTextView, boolean clickable) {
        if (clickable) {
            uploadTextView.setClickable(true);
            uploadTextView.setBackgroundColor(getResources().getColor(R.color.colorRed));
        } else {
            uploadTextView.setClickable(false);
            uploadTextView.setBackgroundColor(getResources().getColor(R.color.colorPaleRed));
        }
    }

    /**
     * Turns a picture file into Base64 text for the images_data array.
     */
    public String imgPathToBase64Str(String imgPath) {
        // Passes 80dp, converted to pixels, as both requested dimensions to
        // ImageUtil.decodeSampledBitmapByPath.
        Bitmap img = ImageUtil.decodeSampledBitmapByPath(imgPath, (int) DisplayUtil.dpToPx(80), (int) DisplayUtil.dpToPx(80));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG as close to the decoded bitmap as the format allows; the size
        // is bounded by the sampled decode above.
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Base64.DEFAULT inserts line breaks into the output, and these breaks are kept in each
        // string placed in the JSON array.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
