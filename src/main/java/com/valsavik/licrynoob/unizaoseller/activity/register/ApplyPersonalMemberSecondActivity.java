/*
 * Collects the second step of a personal member application: two ID-card photos, an optional
 * certificate photo, and either no team or a region plus one or more team-member forms. initData
 * loads the province and city list, which also fills the default region text, and adds the first
 * team-member form. Each photo set is uploaded on its own as a JSON array of Base64 JPEG strings;
 * a successful ID-card upload sets the flag that the complete button checks. The complete button
 * then validates the forms, copies their text into beans and posts them as JSON, and opens the
 * review screen on success. Team-member forms live in two parallel lists of views and beans, and
 * each view is tagged with its 1-based position, which also forms the 1000 + n codes used for
 * permission requests and for the EventBus picture results.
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
import com.valsavik.licrynoob.unizaoseller.bean.AddressBean;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.bean.TeamGroupBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the BaseActivity hooks getContentViewId, initView, initData and initEvent; byId,
 * mContext and mInflater are inherited from that base class.
 */
public class ApplyPersonalMemberSecondActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;

    private TextView mTopBarTitleTv;

    private TextView mSelectIdCardTv;
    private TextView mIdCardUploadTv;
    private MyGridView mIdCardGridView;
    private MyAdapter<AddImageBean> mIdCardAdapter;
    /**
     * ID-card photos picked so far, in the order they were picked; the upload button needs at
     * least two, and the picker is limited so the total stays at two.
     */
    private List<AddImageBean> mIdCardPictureBitmapList = new ArrayList<>();
    /**
     * Set only when an upload with keyword user_picture_zm returns code 0, and cleared when any
     * ID-card photo is deleted; the complete button refuses to submit while it is false.
     */
    private boolean mIsIdcardUploadSuccess = false;

    private TextView mSelectCertificateTv;
    private TextView mCertificateUploadTv;
    private MyGridView mCertificateGridView;
    private MyAdapter<AddImageBean> mCertificateAdapter;
    /**
     * Certificate photos picked so far; the picker limit of mMaxAddPictureNum keeps this list to
     * at most one entry.
     */
    private List<AddImageBean> mCertificatePictureBitmapList = new ArrayList<>();
    /**
     * Set when an upload with keyword user_picture_zs succeeds; the complete button does not check
     * it, so the certificate stays optional.
     */
    private boolean mIsCertificateUploadSuccess = false;

    /**
     * Container into which every inflated team-member form is added and from which it is removed.
     */
    private LinearLayout mTeamGroupLinearLayout;

    private LinearLayout mTeamGroupAddDeletell;
    private TextView mTeamGroupAddTv;
    private TextView mTeamGroupDeleteTv;

    private LinearLayout mHaveTeamGroupll;
    private ImageView mHaveTeamGroupIv;
    private LinearLayout mNoTeamGroupll;
    private ImageView mNoTeamGroupIv;

    private LinearLayout mTeamGroupAddressll;
    private TextView mTeamGroupAddressTv;

    private TextView mCompleteTextView;

    /**
     * Records which picker was asked for (1 for ID card, 2 for certificate) so that
     * onRequestPermissionsResult can open the same picker after the storage permission is granted,
     * and so onActivityResult can route the returned paths to the right list.
     */
    private int mPictureRequestCode;
    /**
     * Upper limit for certificate photos; the ID-card picker uses one more than this, which gives
     * the front and back pair.
     */
    private static final int mMaxAddPictureNum = 1;

    //Address
    private int mCurrentProvinceIndex;
    /**
     * Committed wheel positions are set only when the popup's OK is pressed; the temp pair tracks
     * the wheels while the popup is open, so Cancel leaves the committed address unchanged.
     */
    private int mCurrentCityIndex;
    private int mTempProvinceIndex;
    private int mTempCityIndex;
    private long mProvinceId;
    /**
     * Id of the chosen city, or -1 when the chosen province has no cities; at -1 the submit sends
     * an empty user_taddress.
     */
    private long mCityId;
    private PopupWindow mAddressPopupWindow;

    //Team Group
    private int mIsHaveTeamGroup = 1;
    private AddressBean mAddressBean = new AddressBean();
    /**
     * The first region load, started from initData, only fills the default address text; once any
     * response has arrived this is false, so a later reload started by tapping the region row
     * opens the picker when it succeeds.
     */
    private boolean mIsFirstLoadAddress = true;
    /**
     * Becomes true when a region response with code 0 has been parsed; until then, tapping the
     * region row reloads instead of opening the popup.
     */
    private boolean mLoadAddressSuccess = false;
    /**
     * Beans for the team-member forms, kept parallel to mTeamGroupViewList: index i in both lists
     * is the same form, and that form's view tag is i + 1.
     */
    private List<TeamGroupBean> mTeamGroupBeanList = new ArrayList<>();
    private List<View> mTeamGroupViewList = new ArrayList<>();
    /**
     * Shared layout for the picture thumbnails built in onResult: 64dp square with 2dp margins on
     * the left and right.
     */
    private LinearLayout.LayoutParams mParams;
    private String TAG = "ApplyPerMemberSecond";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_personal_member_second;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.apply_member));

        //身份证
        mSelectIdCardTv = byId(R.id.tv_activity_apply_personal_member_second_select_idcard_picture);
        mIdCardUploadTv = byId(R.id.tv_activity_apply_personal_member_second_idcard_picture_upload);
        mIdCardGridView = byId(R.id.gv_activity_apply_personal_member_second_idcard_picture);

        //证书
        mSelectCertificateTv = byId(R.id.tv_activity_apply_personal_member_second_select_certificate);
        mCertificateUploadTv = byId(R.id.tv_activity_apply_personal_member_second_certificate_upload);
        mCertificateGridView = byId(R.id.gv_activity_apply_personal_member_second_certificate);

        //团队信息
        mTeamGroupLinearLayout = byId(R.id.ll_activity_apply_personal_member_second_team_group);
        mTeamGroupAddDeletell = byId(R.id.ll_activity_apply_personal_member_second_team_group_add_delete);
        mTeamGroupAddTv = byId(R.id.tv_activity_apply_personal_member_second_add);
        mTeamGroupDeleteTv = byId(R.id.tv_activity_apply_personal_member_second_delete);
        mHaveTeamGroupll = byId(R.id.ll_activity_apply_personal_member_second_have_team_group);
        mHaveTeamGroupIv = byId(R.id.iv_activity_apply_personal_member_second_have_team_group);
        mNoTeamGroupll = byId(R.id.ll_activity_apply_personal_member_second_no_team_group);
        mNoTeamGroupIv = byId(R.id.iv_activity_apply_personal_member_second_no_team_group);
        mTeamGroupAddressll = byId(R.id.ll_activity_apply_personal_member_second_team_group_address);
        mTeamGroupAddressTv = byId(R.id.tv_activity_apply_personal_member_second_team_group_address);

        mCompleteTextView = byId(R.id.tv_activity_apply_personal_member_second_complete);
    }

    @Override
    public void initData() {
        // Registration is needed for onResult to receive ForResultEvent; the matching unregister
        // is in onDestroy.
        EventBus.getDefault().register(mContext);

        mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.width = (int) DisplayUtil.dpToPx(64);
        mParams.height = (int) DisplayUtil.dpToPx(64);
        mParams.setMargins((int) DisplayUtil.dpToPx(2), 0, (int) DisplayUtil.dpToPx(2), 0);

        //初始化是否有班组信息的UI
        setDefaultTeamGroupSelectStyle();
        setCurrentTeamGroupSelectStyle(mIsHaveTeamGroup);

        //获取区域地址信息并显示默认区域地址
        getRegionAddress();

        // Gives the default "has team" state its first blank form.
        addTeamGroup();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the user to confirm leaving because the entered data will be lost; only the
                // positive button finishes the activity, and the negative one does nothing.
                DialogUtil.showPNDialog(mContext, "现在返回，填写的信息将会丢失，是否返回？",
                        new DialogInterface.OnClickListener() {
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

        //选择身份证
        mSelectIdCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is stored before the permission check because, if permission has to be
                // requested, the picker is launched later from onRequestPermissionsResult, which
                // reads this field.
                mPictureRequestCode = 1;
                // Without read access, both storage permissions are requested with request code 1,
                // and the picker is not opened here; it opens from the permission callback if
                // access is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyPersonalMemberSecondActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    // Remaining slots are 1 + 1 - size, for example 2 with no photo, 1 with one,
                    // and 0 with two; the clamp below turns a negative result into 0.
                    int num = mMaxAddPictureNum + 1 - mIdCardPictureBitmapList.size();
                    intent.putExtra("max_select_count", num > 0 ? num : 0);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, mPictureRequestCode);
                }
            }
        });

        //上传身份证图片
        mIdCardUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sides of the ID card are needed, so fewer than two photos only shows a
                // toast.
                if (mIdCardPictureBitmapList.size() < 2) {
                    ToastUtil.showShort("请选择身份证正反面");
                } else {
                    final String keyword = "user_picture_zm";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    // Each photo is downsampled, compressed to JPEG and Base64-encoded by
                    // imgPathToBase64Str, then the JSON array's string form is sent as
                    // images_data.
                    for (int i = 0; i < mIdCardPictureBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mIdCardPictureBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }
                    // uploadPicture hides this dialog in both its success and error callbacks.
                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        //选择证书
        mSelectCertificateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 routes the permission callback and onActivityResult to the certificate
                // list.
                mPictureRequestCode = 2;
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyPersonalMemberSecondActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    // Remaining slots are mMaxAddPictureNum - size, so 1 when empty and 0 once a
                    // certificate is chosen.
                    int num = mMaxAddPictureNum - mCertificatePictureBitmapList.size();
                    intent.putExtra("max_select_count", num > 0 ? num : 0);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, mPictureRequestCode);
                }
            }
        });

        //上传证书图片
        mCertificateUploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading needs at least one chosen certificate photo.
                if (mCertificatePictureBitmapList.size() <= 0) {
                    ToastUtil.showShort("请选择图片");
                } else {
                    final String keyword = "user_picture_zs";
                    JSONArray imgDataArray = new JSONArray();
                    String imgData = "";
                    for (int i = 0; i < mCertificatePictureBitmapList.size(); i++) {
                        imgData = imgPathToBase64Str(mCertificatePictureBitmapList.get(i).getPath());
                        imgDataArray.put(imgData);
                    }
                    DialogUtil.showProgressDialog(mContext, "正在上传图片");
                    uploadPicture(keyword, imgDataArray.toString());
                }
            }
        });

        //是否有班组信息
        mHaveTeamGroupll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to "no team" cleared both lists, so switching back adds one blank
                // form; if the state is already 1, nothing is added, so repeated taps do not stack
                // forms.
                if (mIsHaveTeamGroup == 0) {
                    addTeamGroup();
                }
                setDefaultTeamGroupSelectStyle();
                mIsHaveTeamGroup = 1;
                setCurrentTeamGroupSelectStyle(mIsHaveTeamGroup);

                // The region row, the forms container and the add/delete row are shown or hidden
                // together with the team choice.
                mTeamGroupAddressll.setVisibility(View.VISIBLE);
                mTeamGroupLinearLayout.setVisibility(View.VISIBLE);
                mTeamGroupAddDeletell.setVisibility(View.VISIBLE);
            }
        });

        mNoTeamGroupll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the state is already 0 there are no forms left to lose, so the change is
                // applied without asking; clearing empty lists does nothing.
                if (mIsHaveTeamGroup == 0) {
                    removeAllTeamGrroup();
                    setDefaultTeamGroupSelectStyle();
                    mIsHaveTeamGroup = 0;
                    setCurrentTeamGroupSelectStyle(mIsHaveTeamGroup);

                    mTeamGroupAddressll.setVisibility(View.GONE);
                    mTeamGroupLinearLayout.setVisibility(View.GONE);
                    mTeamGroupAddDeletell.setVisibility(View.GONE);
                } else {
                    // With forms present, the user must confirm, because removeAllTeamGrroup
                    // discards every form and bean.
                    DialogUtil.showPNDialog(mContext, "之前填写的班组信息将被清空，是否进行此操作？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeAllTeamGrroup();
                            setDefaultTeamGroupSelectStyle();
                            mIsHaveTeamGroup = 0;
                            setCurrentTeamGroupSelectStyle(mIsHaveTeamGroup);

                            mTeamGroupAddressll.setVisibility(View.GONE);
                            mTeamGroupLinearLayout.setVisibility(View.GONE);
                            mTeamGroupAddDeletell.setVisibility(View.GONE);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        });

        mTeamGroupAddressll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a successful load there is no province list to show, so the tap shows a
                // progress dialog and reloads; because mIsFirstLoadAddress is already false by
                // then, a successful reload opens the popup by itself.
                if (mLoadAddressSuccess) {
                    showRegionAddressPopupWindow();
                } else {
                    DialogUtil.showProgressDialog(mContext, "正在获取地址数据");
                    getRegionAddress();
                }
            }
        });

        mTeamGroupAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new form is added only when every existing form passes validation;
                // validateTeamGroupInfo shows a toast for the first problem it finds.
                if (validateTeamGroupInfo()) {
                    addTeamGroup();
                }
            }
        });

        mTeamGroupDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last form is removed, so the remaining views keep tags equal to their
                // 1-based positions, which the picture handlers and onResult use as indexes; every
                // form can be removed, leaving zero.
                if (mTeamGroupViewList.size() > 0) {
                    mTeamGroupLinearLayout.removeView(mTeamGroupViewList.get(mTeamGroupViewList.size() - 1));
                    mTeamGroupViewList.remove(mTeamGroupViewList.size() - 1);
                    mTeamGroupBeanList.remove(mTeamGroupBeanList.size() - 1);
                }
            }
        });

        mCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ID-card upload is required here, so the certificate can be skipped.
                if (!mIsIdcardUploadSuccess) {
                    ToastUtil.showShort("请上传身份证正反面");
                } else if (validateTeamGroupInfo()) {
                    // Form text lives only in the EditTexts until this call copies it into the
                    // beans that are serialised below.
                    getTeamGroupInfo();
                    String user_isteam = "";
                    String user_taddress = "";
                    String team_data;

                    // The only values assigned to mIsHaveTeamGroup in this class are 0 and 1; any
                    // other value would fall through to the last branch, which sends empty team
                    // data.
                    if (mIsHaveTeamGroup == 0) {
                        user_isteam = "0";
                        team_data = "";
                    } else if (mIsHaveTeamGroup == 1) {
                        user_isteam = "1";
                        // -1 marks a province without cities, in which case the address is sent as
                        // an empty string.
                        if (mCityId != -1) {
                            user_taddress = "" + mCityId;
                        }

                        // Each form becomes an object with keys name, phone, idcard, office, exper
                        // and img, in the same order as the forms on screen.
                        JSONArray teamGroupArray = new JSONArray();
                        for (int i = 0; i < mTeamGroupBeanList.size(); i++) {
                            JSONObject teamGroupObject = new JSONObject();
                            TeamGroupBean teamGroupBean = mTeamGroupBeanList.get(i);
                            try {
                                teamGroupObject.put("name", teamGroupBean.getName());
                                teamGroupObject.put("phone", teamGroupBean.getPhone());
                                teamGroupObject.put("idcard", teamGroupBean.getIdCardNo());
                                teamGroupObject.put("office", teamGroupBean.getWorkType());
                                teamGroupObject.put("exper", teamGroupBean.getWorkExperience());

                                String img = "";
                                ArrayList<AddImageBean> pictureBitmapList = teamGroupBean.getPictureBitmapList();
                                // The member's pictures are joined with commas and no trailing
                                // comma; for three pictures A, B and C the value is "A,B,C", and
                                // with no pictures it is the empty string.
                                for (int j = 0; j < pictureBitmapList.size(); j++) {
                                    if (j == pictureBitmapList.size() - 1) {
                                        img += imgPathToBase64Str(pictureBitmapList.get(j).getPath());
                                    } else {
                                        img += imgPathToBase64Str(pictureBitmapList.get(j).getPath()) + ",";
                                    }
                                }
                                teamGroupObject.put("img", img);
                                teamGroupArray.put(teamGroupObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        team_data = teamGroupArray.toString();
                    } else {
                        team_data = "";
                    }

                    // No progress dialog is opened before this request, although submitInfo's
                    // callbacks hide one.
                    submitInfo(user_isteam, user_taddress, team_data);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves both photo lists as they were.
        if (resultCode == RESULT_OK) {
            // Paths chosen in ActivitySelectPicture come back in the select_result string list.
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            switch (requestCode) {
                case 1:
                    // New paths are appended after earlier picks, and the picker's
                    // max_select_count keeps the totals within two and one.
                    if (listImagePath.size() != 0) {

                        for (int i = 0; i < listImagePath.size(); i++) {
                            AddImageBean addImageBean = new AddImageBean();
                            addImageBean.setPath(listImagePath.get(i));
                            mIdCardPictureBitmapList.add(addImageBean);
                        }
                        showIdCardGridView();
                    }
                    break;
                case 2:
                    if (listImagePath.size() != 0) {
                        for (int i = 0; i < listImagePath.size(); i++) {
                            AddImageBean addImageBean = new AddImageBean();
                            addImageBean.setPath(listImagePath.get(i));
                            mCertificatePictureBitmapList.add(addImageBean);
                        }
                        showCertificateGridView();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 comes from the ID-card and certificate pickers; codes above 1000 come from the
        // team-member forms.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int num = 0;
                if (mPictureRequestCode == 1) {
                    // 2 - size equals the mMaxAddPictureNum + 1 - size used in the click handler,
                    // so both launch paths allow the same number of ID-card photos.
                    num = 2 - mIdCardPictureBitmapList.size();
                    num = num > 0 ? num : 0;
                } else if (mPictureRequestCode == 2) {
                    num = mMaxAddPictureNum - mCertificatePictureBitmapList.size();
                    num = num > 0 ? num : 0;
                }

                Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", num);
                intent.putExtra("select_count_mode", 1);
                startActivityForResult(intent, mPictureRequestCode);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else if (requestCode - 1000 > 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, RegisterAddImageActivity.class);
                intent.putExtra("image_count", 1);
                intent.putExtra("request_code", requestCode);
                // The form's current pictures are passed so the picture screen can start from
                // them.
                intent.putParcelableArrayListExtra("image_list", mTeamGroupBeanList.get(requestCode - 1000 - 1).getPictureBitmapList());
                startActivity(intent);
            } else {
                ToastUtil.showShort("Permission Denied");
            }
        } else {
            // Codes that match neither scheme are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The adapter is created once and bound to the list itself; later calls only ask it to refresh
     * with the same list.
     */
    private void showIdCardGridView() {
        if (mIdCardAdapter == null) {
            mIdCardAdapter = new MyAdapter<AddImageBean>(mContext, mIdCardPictureBitmapList, R.layout.layout_picture_and_delete) {
                @Override
                public void convert(final int position, ViewHolder holder, final AddImageBean item) {
                    ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    // Three cells share the width left after 10dp and 8dp on each side and 20dp
                    // three times; if those came to 30, 24 and 60 px on a 1080 px screen, each
                    // cell would be (1080 - 60 - 48 - 180) / 3 = 264 px, and the height is set
                    // equal to give a square.
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    Log.e(TAG, lp.width + "");
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    // Glide loads the picture straight from the stored file path.
                    Glide.with(mContext).load(item.getPath()).into(mPictureImageView);

                    ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position captured when the cell was bound picks the photo to
                            // delete; notifyData then rebinds the cells, so the remaining ones get
                            // positions that match the shortened list.
                            mIdCardPictureBitmapList.remove(position);
                            // Removing a photo voids the earlier upload and makes the upload
                            // button clickable again, so the new pair has to be uploaded before
                            // the form can be completed.
                            mIsIdcardUploadSuccess = false;
                            setPictureUploadTextViewStyle(mIdCardUploadTv, true);
                            mIdCardAdapter.notifyData(mIdCardPictureBitmapList);
                        }
                    });
                }
            };
            mIdCardGridView.setAdapter(mIdCardAdapter);

        } else {
            mIdCardAdapter.notifyData(mIdCardPictureBitmapList);
        }
    }

    /**
     * Builds the certificate grid the same way as the ID-card grid, creating its adapter once and
     * refreshing it afterwards.
     */
    public void showCertificateGridView() {
        if (mCertificateAdapter == null) {
            mCertificateAdapter = new MyAdapter<AddImageBean>(mContext, mCertificatePictureBitmapList, R.layout.layout_picture_and_delete) {
                @Override
                public void convert(final int position, ViewHolder holder, final AddImageBean item) {
                    ImageView mPictureImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_picture);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPictureImageView.getLayoutParams();
                    lp.width = (int) ((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(10) * 2
                            - DisplayUtil.dpToPx(8) * 2
                            - DisplayUtil.dpToPx(20) * 3) / 3);
                    Log.e(TAG, lp.width + "");
                    lp.height = lp.width;
                    mPictureImageView.setLayoutParams(lp);
                    Glide.with(mContext).load(item.getPath()).into(mPictureImageView);

                    ImageView mDeleteImageView = holder.getChildView(R.id.iv_layout_picture_and_delete_delete);
                    mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCertificatePictureBitmapList.remove(position);
                            // Deleting re-enables the certificate upload button so a replacement
                            // can be uploaded.
                            setPictureUploadTextViewStyle(mCertificateUploadTv, true);
                            mCertificateAdapter.notifyData(mCertificatePictureBitmapList);
                        }
                    });
                }
            };
            mCertificateGridView.setAdapter(mCertificateAdapter);
        } else {
            mCertificateAdapter.notifyData(mCertificatePictureBitmapList);
        }
    }

    /**
     * Resets both team-choice marks to grey; it is called before setCurrentTeamGroupSelectStyle so
     * that only one mark ends up red.
     */
    public void setDefaultTeamGroupSelectStyle() {
        mHaveTeamGroupIv.setImageResource(R.drawable.select_gray);
        mNoTeamGroupIv.setImageResource(R.drawable.select_gray);
    }

    /**
     * 0 marks the "no team" option and 1 marks the "has team" option; any other value leaves both
     * grey.
     */
    public void setCurrentTeamGroupSelectStyle(int isHaveTeamGroup) {
        switch (isHaveTeamGroup) {
            case 0:
                mNoTeamGroupIv.setImageResource(R.drawable.select_red);
                break;
            case 1:
                mHaveTeamGroupIv.setImageResource(R.drawable.select_red);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one team-member form, appends it to the container, and adds a blank bean and the
     * view to the two parallel lists.
     */
    public void addTeamGroup() {
        final View teamGroupView = LayoutInflater.from(mContext).inflate(R.layout.layout_team_group, null);
        mTeamGroupLinearLayout.addView(teamGroupView);
        TeamGroupBean teamGroupBean = new TeamGroupBean();
        mTeamGroupBeanList.add(teamGroupBean);

        // The tag is the 1-based index of this group; request codes are 1000 + tag
        teamGroupView.setTag(mTeamGroupBeanList.size());
        // The view is appended in the same order as its bean, so the same index in both lists
        // refers to the same form.
        mTeamGroupViewList.add(teamGroupView);
        EditText mIdCardEditText = teamGroupView.findViewById(R.id.et_layout_team_group_idcard_no);
        // setRawInputType changes only the content type, so the keyboard shows digits while the
        // field's other input handling stays as it is.
        mIdCardEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        final LinearLayout pictureAddll = teamGroupView.findViewById(R.id.ll_layout_team_group_picture);
        pictureAddll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request code 1000 + tag lets onRequestPermissionsResult find this
                // form and open its picture screen once access is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ApplyPersonalMemberSecondActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000 + (int) teamGroupView.getTag());
                } else {
                    // The picture screen is started with startActivity rather than for a result;
                    // onResult handles a ForResultEvent whose result code has this same 1000 + n
                    // form.
                    Intent intent = new Intent(mContext, RegisterAddImageActivity.class);
                    intent.putExtra("image_count", 1);
                    intent.putExtra("request_code", 1000 + (int) teamGroupView.getTag());
                    // Tag n maps to bean index n - 1, so the picture screen receives this form's
                    // current picture list.
                    ArrayList<AddImageBean> addImageBeanList = mTeamGroupBeanList.get((int) teamGroupView.getTag() - 1).getPictureBitmapList();
                    intent.putParcelableArrayListExtra("image_list", addImageBeanList);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Removes every form view from the container and then clears both lists together, so they stay
     * parallel and the next addTeamGroup gets tag 1 again.
     */
    public void removeAllTeamGrroup() {
        for (int i = 0; i < mTeamGroupViewList.size(); i++) {
            mTeamGroupLinearLayout.removeView(mTeamGroupViewList.get(i));
        }
        mTeamGroupViewList.clear();
        mTeamGroupBeanList.clear();
    }

    /**
     * Runs on the main thread, so it can change views directly; it handles only result codes above
     * 1000, which name the form tagged code - 1000.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResult(Event.ForResultEvent forResultEvent) {
        if (forResultEvent.getResultCode() - 1000 > 0) {
            // For a code of 1003, index 2 is used: the third form's bean and view.
            ArrayList<AddImageBean> teamGroupPictureBitmapList = mTeamGroupBeanList.get(forResultEvent.getResultCode() - 1000 - 1).getPictureBitmapList();
            teamGroupPictureBitmapList.clear();
            // The cleared list is then replaced by the bitmap_list carried in the event bundle,
            // and the bean is given the new list.
            teamGroupPictureBitmapList = forResultEvent.getBundle().getParcelableArrayList("bitmap_list");
            mTeamGroupBeanList.get(forResultEvent.getResultCode() - 1000 - 1).setPictureBitmapList(teamGroupPictureBitmapList);

            ImageView mTeamGroupAddPictureIv = mTeamGroupViewList.get(forResultEvent.getResultCode() - 1000 - 1).findViewById(R.id.iv_layout_team_group_picture_add);
            // The add-picture icon is hidden once the form has at least one picture and shown
            // again when the list is empty.
            if (teamGroupPictureBitmapList.size() > 0) {
                mTeamGroupAddPictureIv.setVisibility(View.GONE);
            } else {
                mTeamGroupAddPictureIv.setVisibility(View.VISIBLE);
            }

            LinearLayout mTeamGroupPictureShowll = mTeamGroupViewList.get(forResultEvent.getResultCode() - 1000 - 1).findViewById(R.id.ll_layout_team_group_picture_show);
            // The thumbnail row is rebuilt from scratch each time, and at most three pictures are
            // shown; for example, with five pictures only the first three appear.
            mTeamGroupPictureShowll.removeAllViews();
            if (teamGroupPictureBitmapList.size() < 4) {
                for (int i = 0; i < teamGroupPictureBitmapList.size(); i++) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(mParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(this).load(teamGroupPictureBitmapList.get(i).getPath()).into(imageView);
                    mTeamGroupPictureShowll.addView(imageView, i);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(mParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(this).load(teamGroupPictureBitmapList.get(i).getPath()).into(imageView);
                    mTeamGroupPictureShowll.addView(imageView, i);
                }
            }
        }
    }

    /**
     * Posts one set of Base64 images; keyword tells the server which set it is and decides which
     * success flag and upload button change on code 0.
     */
    public void uploadPicture(final String keyword, final String imgData) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiUtil.URL + ApiUtil.UPLOAD_REN_ZHENG_STEP4_IMAGES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            // Code 0 is success, while codes 1, 2 and 3 and any other code each
                            // show their own toast and leave the flags unchanged.
                            if (code == 0) {
                                ToastUtil.showShort("上传图片成功");
                                if (keyword.equals("user_picture_zm")) {
                                    mIsIdcardUploadSuccess = true;
                                    // Greying out the upload button blocks a repeat upload until a
                                    // photo is deleted, which makes the button clickable again.
                                    setPictureUploadTextViewStyle(mIdCardUploadTv, false);
                                } else if (keyword.equals("user_picture_zs")) {
                                    mIsCertificateUploadSuccess = true;
                                    setPictureUploadTextViewStyle(mCertificateUploadTv, false);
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
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        // The error toast depends on CommonUtil.isNet, which separates a missing
                        // connection from other request failures.
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("网路错误");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("keyword", keyword);
                map.put("images_data", imgData);
                LogUtil.LogShitou(TAG, map.toString());
                return ApiUtil.encryptParams(map);
            }
        };
        // The request goes onto the shared queue held in MyVariable, and the result arrives later
        // through the listeners above.
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * true makes the button clickable with the red background; false makes it unclickable with the
     * pale red background, which is the state used after a successful upload.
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
     * Decodes the file through ImageUtil with an 80dp by 80dp target, compresses it at JPEG
     * quality 100, and Base64-encodes it; Base64.DEFAULT inserts line breaks into long output.
     */
    public String imgPathToBase64Str(String imgPath) {
        Bitmap img = ImageUtil.decodeSampledBitmapByPath(imgPath,
                (int) DisplayUtil.dpToPx(80),
                (int) DisplayUtil.dpToPx(80));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Loads provinces and cities for the user, builds the province tree in mAddressBean, and sets
     * the default address to the first province and its first city.
     */
    public void getRegionAddress() {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiUtil.URL + ApiUtil.GET_USER_RENZHENG3_SETTING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject res = new JSONObject(s);
                            int code = res.getInt("code");
                            if (code == 0) {
                                mLoadAddressSuccess = true;
                                JSONObject data = res.getJSONObject("data");
                                // Provinces and cities arrive as two flat arrays; each city is
                                // attached to the province whose id equals its father field.
                                JSONArray provinceArray = data.getJSONArray("provinces");
                                JSONArray cityArray = data.getJSONArray("citys");
                                List<AddressBean.Province> provinceList = new ArrayList<>();

                                for (int i = 0; i < provinceArray.length(); i++) {
                                    JSONObject provinceItem = provinceArray.getJSONObject(i);
                                    AddressBean.Province province = new AddressBean.Province();
                                    province.setId(provinceItem.getLong("id"));
                                    province.setName(provinceItem.getString("name"));

                                    List<AddressBean.City> cityList = new ArrayList<>();
                                    // Every city is scanned for every province, so 30 provinces
                                    // and 300 cities take 9000 checks.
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
                                mAddressBean.setProvinceList(provinceList);

                                // The default choice is always index 0 of each list, which is also
                                // where the wheel popup opens.
                                AddressBean.Province currentProvince = mAddressBean.getProvinceList().get(0);
                                mProvinceId = currentProvince.getId();
                                String provinceName = currentProvince.getName();
                                List<AddressBean.City> cityList = currentProvince.getCityList();
                                String cityName = "";
                                // -1 stays as the city id when the first province has no cities,
                                // and the city name is then empty.
                                mCityId = -1;

                                if (cityList != null && cityList.size() > 0) {
                                    AddressBean.City currentCity = cityList.get(0);
                                    mCityId = currentCity.getId();
                                    cityName = currentCity.getName();
                                }

                                mTeamGroupAddressTv.setText(provinceName + " " + cityName);
                                // Only a load that follows the first one opens the picker, so the
                                // silent load from initData does not pop it up.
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
                        }
                        // Cleared after every success-listener run, including error codes and
                        // parse failures, so any later load counts as user-initiated.
                        mIsFirstLoadAddress = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The error path also clears the first-load flag, so a reload from the
                        // region row can open the popup.
                        mIsFirstLoadAddress = false;
                        DialogUtil.hideProgressDialog();
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("网络错误");
                        }
                    }
                }
        ) {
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
     * Refills the city wheel with the cities of the province at mTempProvinceIndex and selects
     * mTempCityIndex.
     */
    public void setCity(WheelView wheelView1, WheelView wheelView2) {
        List<AddressBean.City> cityList = mAddressBean.getProvinceList().get(mTempProvinceIndex).getCityList();
        final List<String> cityNameList = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            cityNameList.add(cityList.get(i).getName());
        }
        if (cityNameList != null) {
            ArrayWheelAdapter<String> cityAdapter = new ArrayWheelAdapter<String>(mContext, cityNameList);
            wheelView2.setViewAdapter(cityAdapter);
            wheelView2.setCurrentItem(mTempCityIndex);
        }
    }

    /**
     * Acts as a toggle: a showing popup is dismissed; otherwise a new popup is built, given two
     * wheels filled from mAddressBean, and shown.
     */
    public void showRegionAddressPopupWindow() {
        if (mAddressPopupWindow != null && mAddressPopupWindow.isShowing()) {
            mAddressPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popup_window_wheel_2, null);
            final TextView cancel = view.findViewById(R.id.tv_pop_window_wheel_2_cancel);
            TextView ok = view.findViewById(R.id.tv_pop_window_wheel_2_ok);
            final WheelView wheelView1 = view.findViewById(R.id.wv_pop_window_wheel_2_first);
            final WheelView wheelView2 = view.findViewById(R.id.wv_pop_window_wheel_2_second);

            wheelView1.setWheelBackground(R.color.colorBg);
            wheelView1.setVisibleItems(5);
            wheelView2.setWheelBackground(R.color.colorBg);
            wheelView2.setVisibleItems(5);

            // The temp indices are reset on every open, so the wheels start on the first province
            // and city rather than on the last committed choice.
            mTempProvinceIndex = 0;
            mTempCityIndex = 0;
            List<String> provinceNameList = new ArrayList<>();
            for (int i = 0; i < mAddressBean.getProvinceList().size(); i++) {
                provinceNameList.add(mAddressBean.getProvinceList().get(i).getName());
            }
            ArrayWheelAdapter<String> provinceAdapter = new ArrayWheelAdapter<String>(mContext, provinceNameList);
            wheelView1.setViewAdapter(provinceAdapter);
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
                    // OK copies the wheel positions into the committed indices and resolves the
                    // province id, city id and address text from them.
                    mCurrentProvinceIndex = mTempProvinceIndex;
                    mCurrentCityIndex = mTempCityIndex;
                    mAddressPopupWindow.dismiss();
                    AddressBean.Province currentProvince = mAddressBean.getProvinceList().get(mCurrentProvinceIndex);
                    mProvinceId = currentProvince.getId();
                    String provinceName = currentProvince.getName();
                    List<AddressBean.City> cityList = currentProvince.getCityList();
                    String cityName = "";
                    mCityId = -1;
                    // A province without cities leaves the city id at -1 and the city name empty.
                    if (cityList != null && cityList.size() > 0) {
                        AddressBean.City currentCity = cityList.get(mCurrentCityIndex);
                        mCityId = currentCity.getId();
                        cityName = currentCity.getName();
                    }
                    mTeamGroupAddressTv.setText(provinceName + " " + cityName);
                    Log.e(TAG, "" + mProvinceId + "," + mCityId);
                }
            });

            wheelView1.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Changing province resets the city index to 0 before the city wheel is
                    // refilled, so a city position from a longer list is never applied to a
                    // shorter one.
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

            // Any touch that reaches the root view dismisses the popup; returning false leaves the
            // touch unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mAddressPopupWindow != null && mAddressPopupWindow.isShowing()) {
                        mAddressPopupWindow.dismiss();
                    }
                    return false;
                }
            });

            // The popup fills the screen, is focusable, and is placed at the window origin through
            // the back button's window.
            mAddressPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mAddressPopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Copies the trimmed text of each form into the bean at the same index; pictures are not
     * touched here, because onResult already stored them in the beans.
     */
    public void getTeamGroupInfo() {
        for (int i = 0; i < mTeamGroupViewList.size(); i++) {
            View teamGroupView = mTeamGroupViewList.get(i);
            EditText mNameEditText = teamGroupView.findViewById(R.id.et_layout_team_group_name);
            EditText mPhoneEditText = teamGroupView.findViewById(R.id.et_layout_team_group_phone);
            EditText mIdCardEditText = teamGroupView.findViewById(R.id.et_layout_team_group_idcard_no);
            EditText mWorkTypeEditText = teamGroupView.findViewById(R.id.et_layout_team_group_work_type);
            EditText mWorkExperienceEditText = teamGroupView.findViewById(R.id.et_layout_team_group_work_experience);

            mTeamGroupBeanList.get(i).setName(mNameEditText.getText().toString().trim());
            mTeamGroupBeanList.get(i).setPhone(mPhoneEditText.getText().toString().trim());
            mTeamGroupBeanList.get(i).setIdCardNo(mIdCardEditText.getText().toString().trim());
            mTeamGroupBeanList.get(i).setWorkType(mWorkTypeEditText.getText().toString().trim());
            mTeamGroupBeanList.get(i).setWorkExperience(mWorkExperienceEditText.getText().toString().trim());

        }
    }

    /**
     * Checks each form in order for a name, a phone number, a phone format accepted by
     * CommonUtil.isPhone, and a work type, and returns false at the first failure after showing a
     * toast; work experience is not checked, and an empty form list returns true.
     */
    public boolean validateTeamGroupInfo() {
        for (int i = 0; i < mTeamGroupBeanList.size(); i++) {
            View teamGroupView = mTeamGroupViewList.get(i);
            EditText mNameEditText = teamGroupView.findViewById(R.id.et_layout_team_group_name);
            EditText mPhoneEditText = teamGroupView.findViewById(R.id.et_layout_team_group_phone);
            EditText mIdCardEditText = teamGroupView.findViewById(R.id.et_layout_team_group_idcard_no);
            EditText mWorkTypeEditText = teamGroupView.findViewById(R.id.et_layout_team_group_work_type);
            EditText mWorkExperienceEditText = teamGroupView.findViewById(R.id.et_layout_team_group_work_experience);

            String name = mNameEditText.getText().toString().trim();
            String phone = mPhoneEditText.getText().toString().trim();
            String idCardNo = mIdCardEditText.getText().toString().trim();
            // Work type is not trimmed, so text made only of spaces counts as filled in.
            String workType = mWorkTypeEditText.getText().toString();
            String workExperience = mWorkExperienceEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShort("请输入姓名");
                return false;
            } else if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort("请输入手机号");
                return false;
            } else if (!CommonUtil.isPhone(phone)) {
                ToastUtil.showShort("请输入正确的手机号");
                return false;
            } else if (TextUtils.isEmpty(workType)) {
                ToastUtil.showShort("请输入工种");
                return false;
            } else if (TextUtils.isEmpty(idCardNo) || CommonUtil.isIdCardNo(idCardNo)) {

            } else {
                ToastUtil.showShort("请输入正确的身份证号");
                return false;
            }

        }
        return true;
    }

    /**
     * Posts the team choice, the city id and the team JSON; on code 0 it opens the review screen
     * with the returned order data.
     */
    private void submitInfo(final String user_isteam, final String user_taddress, final String team_data) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiUtil.URL + ApiUtil.REN_ZHENG_STEP4,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            // The success data supplies orderid and pmoney, which are passed to
                            // MemberReviewActivity with from 0 and memberType 2; finish removes
                            // this screen from the back stack.
                            if (code == 0) {
                                ToastUtil.showShort("提交信息成功");
                                JSONObject data = res.getJSONObject("data");
                                String orderNum = data.getString("orderid");
                                double orderPrice = data.getDouble("pmoney");

                                Intent intent = new Intent(mContext, MemberReviewActivity.class);
                                intent.putExtra("from", 0);
                                intent.putExtra("memberType", 2);
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("orderPrice", orderPrice);
                                startActivity(intent);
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
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("网络错误");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this for the POST body; the four fields go through
                // ApiUtil.encryptParams like the other requests.
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("user_isteam", user_isteam);
                map.put("user_taddress", user_taddress);
                map.put("team_data", team_data);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initData, so events posted after this screen is destroyed no
        // longer reach onResult.
        EventBus.getDefault().unregister(mContext);
    }
}
