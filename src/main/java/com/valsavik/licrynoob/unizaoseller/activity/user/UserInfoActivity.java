/*
 * Shows the signed-in user's nickname, avatar and sex from the global MyVariable state and lets
 * each be changed through a dialog, an image picker or a wheel popup. Every edit path ends in
 * reviseInfo, which posts the user id plus only the one changed field. The global state and the
 * on-screen views change only after the server replies with code 0. The avatar flow needs storage
 * permission first, so both the click handler and onRequestPermissionsResult launch the same
 * picker with request code 1, and onActivityResult turns the chosen file into a Base64 JPEG.
 * mPhoto and mCurrentSexIndex carry the pending values from the editing step to the response
 * handler.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.fragment.EditDialogFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.image.ActivitySelectPicture;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ImageUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.widget.CircleImageView;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.OnWheelChangedListener;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    private LinearLayout mRootLinearLayout;
    private ImageView mBackImageView;
    private LinearLayout mNameLinearLayout;
    private TextView mNameTextView;
    private LinearLayout mPhotoLinearLayout;
    private CircleImageView mPhotoCircleImageView;
    /**
     * Avatar decoded from the picked file; it is kept here until the server accepts it, then
     * copied to MyVariable.sUserBitmap.
     */
    private Bitmap mPhoto;
    private LinearLayout mSexLinearLayout;
    private TextView mSexTextView;

    private PopupWindow mSexPopupWindow;

    private EditDialogFragment mNameDialog;

    /**
     * Display labels whose list position is the sex value stored in sUserBean and sent as
     * user_sex, so the add order in initData defines that mapping.
     */
    private List<String> mSexList = new ArrayList<>();
    /**
     * Index into mSexList. It is set from the stored user, reset to 0 when the wheel opens,
     * changed by wheel scrolling, and read again by the success handler in reviseInfo.
     */
    private int mCurrentSexIndex;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView() {
        mRootLinearLayout = byId(R.id.ll_activity_user_info_root_view);
        mBackImageView = byId(R.id.iv_activity_user_info_back);
        mNameLinearLayout = byId(R.id.ll_activity_user_info_name);
        mNameTextView = byId(R.id.tv_activity_user_info_name);
        mPhotoLinearLayout = byId(R.id.ll_activity_user_info_photo);
        mPhotoCircleImageView = byId(R.id.civ_activity_user_info_photo);
        mSexLinearLayout = byId(R.id.ll_activity_user_info_sex);
        mSexTextView = byId(R.id.tv_activity_user_info_sex);
    }

    @Override
    public void initData() {
        mNameTextView.setText(CommonUtil.setNoNullStr(MyVariable.sUserBean.getName(), "有意招超级会员"));
        if (MyVariable.sUserBitmap == null) {
            mPhotoCircleImageView.setImageResource(R.drawable.default_photo);
        } else {
            mPhotoCircleImageView.setImageBitmap(MyVariable.sUserBitmap);
        }
        mSexList.add("保密");
        mSexList.add("男");
        mSexList.add("女");
        // getSex must return 0, 1 or 2 because it indexes the three-entry list directly; any other
        // value makes the next line throw IndexOutOfBoundsException.
        mCurrentSexIndex = MyVariable.sUserBean.getSex();
        mSexTextView.setText(mSexList.get(mCurrentSexIndex));
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mNameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameDialog();
            }
        });
        mPhotoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only READ_EXTERNAL_STORAGE is checked, but read and write are both requested;
                // the answer arrives in onRequestPermissionsResult under code 1.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                } else {
                    // The picker extras ask for a single image with the camera option; the same
                    // intent is built again after a permission grant.
                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    startActivityForResult(intent, 1);
                }
            }
        });
        mSexLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexPopupWindow();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here without sending any request or showing a progress dialog.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    DialogUtil.showProgressDialog(mContext, "修改头像中");
                    // Only the first path is used, which matches max_select_count 1.
                    List<String> imagePathList = data.getStringArrayListExtra("select_result");
                    // Decodes at the size dpToPx(80) gives for both width and height, so the
                    // bitmap held in mPhoto stays small before it is encoded for upload.
                    mPhoto = ImageUtil.decodeSampledBitmapByPath(imagePathList.get(0), (int)DisplayUtil.dpToPx(80), (int)DisplayUtil.dpToPx(80));
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG setting. The bytes are then Base64 encoded
                    // with DEFAULT flags, which insert line breaks into the string sent as
                    // user_img.
                    mPhoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    String photoStr = Base64.encodeToString(bytes, Base64.DEFAULT);
                    // Only the photo argument is set, so getParams adds just user_id and user_img.
                    reviseInfo(null, photoStr, null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as from an interrupted request, counts as denied;
                // only the first result, the read permission, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(mContext, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.showShort("Permission Denied");
                }
                break;
            default:
                // Request codes other than 1 go to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showNameDialog() {
        // The fragment is created once and reused, and its listener is replaced each time the
        // dialog is shown.
        if (mNameDialog == null) {
            mNameDialog = new EditDialogFragment();
        }
        mNameDialog.show(getSupportFragmentManager(), "mNameDialog");
        mNameDialog.setOnEditDialogListener(new EditDialogFragment.OnEditDialogListener() {
            @Override
            public void setEditTitle(TextView editTitle) {
                editTitle.setText("修改昵称");
            }

            @Override
            public void setEditContent(EditText editContent) {
                editContent.setHint("请输入新昵称");
            }

            @Override
            public void setEditOk(TextView editOk, final EditText editContent) {
                editOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String str = editContent.getText().toString();
                        if (TextUtils.isEmpty(str)) {
                            ToastUtil.showShort("新昵称不能为空");
                        } else if (str.equals(MyVariable.sUserBean.getName())) {
                            ToastUtil.showShort("昵称重复");
                        } else {
                            mNameDialog.dismiss();
                            DialogUtil.showProgressDialog(mContext, "修改昵称中");
                            reviseInfo(str, null, null);
                        }
                    }
                });
            }

            @Override
            public void setEditCancel(TextView editCancel) {
                editCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mNameDialog.dismiss();
                    }
                });
            }
        });
    }

    private void showSexPopupWindow() {
        // A second tap while the popup is showing closes it instead of building another one.
        if ((mSexPopupWindow != null) && (mSexPopupWindow.isShowing())) {
            mSexPopupWindow.dismiss();
        } else {
            // The view tree is inflated fresh each time the popup opens, so wheel listeners never
            // pile up on one view.
            View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView wheelCancel = (TextView)view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView wheelOk = (TextView)view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheel = (WheelView)view.findViewById(R.id.wv_pop_window_wheel_1);
            wheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mSexList));
            wheel.setWheelBackground(R.color.colorBg);
            // Because of this reset, confirming without scrolling submits index 0; the changing
            // listener below updates the index as the wheel turns.
            mCurrentSexIndex = 0;

            wheelCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSexPopupWindow.dismiss();
                }
            });
            wheelOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSexPopupWindow.dismiss();
                    DialogUtil.showProgressDialog(mContext, "修改性别中");
                    // The index goes out as a string, so 2 becomes "2". Even "0" is non-empty, so
                    // user_sex is always sent from this path.
                    reviseInfo(null, null, mCurrentSexIndex + "");
                }
            });
            wheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mCurrentSexIndex = wheel.getCurrentItem();
                }
            });
            // Touches that reach the popup's root view dismiss it; returning false leaves the
            // event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((mSexPopupWindow != null) && (mSexPopupWindow.isShowing())) {
                        mSexPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            // The popup is full-screen and focusable, so it covers the activity and takes input
            // until dismissed. It is anchored at the origin of the root layout.
            mSexPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            mSexPopupWindow.showAtLocation(mRootLinearLayout, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Callers pass exactly one non-null argument. TextUtils.isEmpty skips both null and empty, so
     * the POST carries user_id plus only the changed field, and the success branch updates only
     * that field.
     */
    private void reviseInfo(final String strName, final String strPhoto, final String strSex) {
        final String url = ApiUtil.URL + ApiUtil.REVISE_INFO;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The progress dialog opened by the caller is closed first on both the success and
                // the error path.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Code 0 is success, codes 1 and 2 have their own messages, and any other code
                    // gets a generic error toast; local state changes only for 0.
                    if (code == 0) {
                        ToastUtil.showShort("修改成功");
                        if (!TextUtils.isEmpty(strName)) {
                            MyVariable.sUserBean.setName(strName);
                            mNameTextView.setText(strName);
                        }
                        if (!TextUtils.isEmpty(strPhoto)) {
                            MyVariable.sUserBitmap = mPhoto;
                            mPhotoCircleImageView.setImageBitmap(mPhoto);
                        }
                        if (!TextUtils.isEmpty(strSex)) {
                            // Sex is committed from the field, not from strSex, so the value
                            // stored and shown is whatever mCurrentSexIndex holds when the reply
                            // arrives.
                            MyVariable.sUserBean.setSex(mCurrentSexIndex);
                            mSexTextView.setText(mSexList.get(mCurrentSexIndex));
                        }
                    } else if (code == 1) {
                        ToastUtil.showShort("个人信息重复");
                    } else if (code == 2) {
                        ToastUtil.showShort("其他原因");
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks an integer code, ends up here and is
                    // reported with a toast.
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                // Connectivity is checked after the failure to choose between a no-network message
                // and a generic network-error message.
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
                // Requires sUserBean to be set; a null user would throw here while the request is
                // built.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                if (!TextUtils.isEmpty(strName)) {
                    map.put("user_nicename", strName);
                }
                if (!TextUtils.isEmpty(strPhoto)) {
                    map.put("user_img", strPhoto);
                }
                if (!TextUtils.isEmpty(strSex)) {
                    map.put("user_sex", strSex);
                }
                return ApiUtil.encryptParams(map);
            }
        };
        // The request joins the shared app-wide queue, and Volley delivers its callbacks later on
        // the main thread.
        MyVariable.sRequestQueue.add(request);
    }
}
