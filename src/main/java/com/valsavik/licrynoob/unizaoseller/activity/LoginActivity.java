/*
 * Runs the login screen: it checks the typed phone and password, posts them, and copies the
 * returned profile into the shared MyVariable.sUserBean. On success a chain of requests follows.
 * If the profile has a photo URL, savePhoto downloads it, and either way getUserRengzhenDetail
 * runs next. Its "checked" status decides between MainActivity and ApplyMemberPromptActivity. The
 * progress dialog shown on the login tap stays up across these steps until one of them hides it.
 * The screen also opens ForgetActivity with the typed phone, opens registration, and requires a
 * second back press within two seconds to exit.
 */
package com.valsavik.licrynoob.unizaoseller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.register.ApplyMemberPromptActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserRegisterActivity;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.global.MyConstant;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ImageUtil;
import com.valsavik.licrynoob.unizaoseller.util.SPUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * volatile because a Timer background thread resets it while onBackPressed reads and clears it
	 * on the UI thread.
	 */
	private volatile boolean mIsFirstPressed = true;

	private EditText mPhoneEditText;

	private EditText mPasswordEditText;

	private TextView mLoginTextView;

	private TextView mForgetTextView;

	private TextView mRegisterTextView;

	private String TAG = "LoginActivity";

	@Override
	protected void beforeSetContentView() {
		// Fullscreen window flags are set in this hook, ahead of the content view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		mPhoneEditText = byId(R.id.et_activity_login_phone);
		mPasswordEditText = byId(R.id.et_activity_login_password);
		mLoginTextView = byId(R.id.tv_activity_login);
		mForgetTextView = byId(R.id.tv_activity_login_forget);
		mRegisterTextView = byId(R.id.tv_activity_login_register);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		mLoginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone is checked before password, so with both empty only the phone toast shows.
				// Trimming means a password with spaces at either end is sent without them.
				final String phone = mPhoneEditText.getText().toString().trim();
				final String password = mPasswordEditText.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showShort("手机号不能为空");
				} else if (TextUtils.isEmpty(password)) {
					ToastUtil.showShort("密码不能为空");
				} else {
					DialogUtil.showProgressDialog(mContext, "登录中");
					login(phone, password);
				}
			}
		});
		mForgetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ForgetActivity displays this value and sends it to both of its endpoints, so an
				// empty phone is refused here.
				final String phone = mPhoneEditText.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showShort("手机号不能为空");
				} else {
					Intent intent = new Intent(mContext, ForgetActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}
			}
		});
		mRegisterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, UserRegisterActivity.class));
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first press shows a toast, clears the flag and schedules a reset after 2000 ms. E.g.
		// presses at 0 ms and 1500 ms exit the app, while presses at 0 ms and 2500 ms only show
		// the toast twice.
		if (mIsFirstPressed) {
			ToastUtil.showShort("再按一次退出程序");
			mIsFirstPressed = false;
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					mIsFirstPressed = true;
				}
			}, 2000);
		} else {
			mActivityUtil.exitApp();
		}
	}

	private void login(final String phone, final String password) {
		StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.LOGIN, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject res = new JSONObject(response);
					int code = res.getInt("code");
					// An existing bean is reused, so fields from an earlier login are overwritten
					// one by one. If a key is missing, getX throws part-way, the catch below
					// handles it, and the fields set before the failing key stay in the bean. The
					// typed password and the server's "user_pass" are stored in separate fields.
					if (code == 0) {
						JSONObject userJson = res.getJSONObject("data");
						if (MyVariable.sUserBean == null) {
							MyVariable.sUserBean = new UserBean();
						}
						MyVariable.sUserBean.setId(userJson.getLong("user_id"));
						MyVariable.sUserBean.setPhone(userJson.getString("user_phone"));
						MyVariable.sUserBean.setPassword(password);
						MyVariable.sUserBean.setName(userJson.getString("user_nicename"));
						MyVariable.sUserBean.setSex(userJson.getInt("user_sex"));
						MyVariable.sUserBean.setEncryptedPassword(userJson.getString("user_pass"));
						MyVariable.sUserBean.setType(userJson.getInt("user_type"));
						MyVariable.sUserBean.setCredit(userJson.getString("user_credit"));
						MyVariable.sUserBean.setBeginVip(userJson.getString("account_bdate"));
						MyVariable.sUserBean.setEndVip(userJson.getString("account_edate"));
						String photoUrl = userJson.getString("user_img");
						MyVariable.sUserBean.setPhoto(photoUrl);
						// With a photo URL, the dialog stays up during the download and savePhoto
						// hides it. Without one, it is hidden here and the status query starts at
						// once.
						if (!TextUtils.isEmpty(photoUrl)) {
							savePhoto(photoUrl);
						} else {
							DialogUtil.hideProgressDialog();
							getUserRengzhenDetail();
						}
					} else if (code == 1) {
						DialogUtil.hideProgressDialog();
						ToastUtil.showShort("账号不存在");
					} else if (code == 2) {
						DialogUtil.hideProgressDialog();
						ToastUtil.showShort("密码错误");
					} else {
						DialogUtil.hideProgressDialog();
						ToastUtil.showShort("请求出错");
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					DialogUtil.hideProgressDialog();
					e.printStackTrace();
					ToastUtil.showShort("数据异常");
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
				final Map<String, String> map = new HashMap<>();
				map.put("user_phone", phone);
				map.put("user_password", password);
				return ApiUtil.encryptParams(map);
			}
		};
		MyVariable.sRequestQueue.add(request);
	}

	private void savePhoto(final String photoUrl) {
		// The image is requested at most 80 dp wide and high in ARGB_8888. On success it is cached
		// in MyVariable.sUserBitmap and written to sImagePath as "<phone>.jpg". On failure the
		// cached bitmap is cleared and a toast shows. Both paths then continue to
		// getUserRengzhenDetail, so a failed avatar doesn't stop the login.
		final ImageRequest request = new ImageRequest(photoUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				DialogUtil.hideProgressDialog();
				MyVariable.sUserBitmap = response;
				ImageUtil.saveBitmapToPath(response, MyVariable.sImagePath + File.separator + MyVariable.sUserBean.getPhone() + ".jpg");
				getUserRengzhenDetail();
			}
		}, (int) DisplayUtil.dpToPx(80), (int) DisplayUtil.dpToPx(80), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogUtil.hideProgressDialog();
				MyVariable.sUserBitmap = null;
				ToastUtil.showShort("获取头像异常");
				getUserRengzhenDetail();
			}
		});
		MyVariable.sRequestQueue.add(request);
	}

	public void getUserRengzhenDetail() {
		// Needs MyVariable.sUserBean filled by login, because getParams reads its id. Only a
		// response code of 0 reaches the "checked" value; any other code only shows an error
		// toast.
		StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.GET_USER_RENZHENG, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e(TAG, response);
				DialogUtil.hideProgressDialog();
				try {
					JSONObject res = new JSONObject(response);
					int code = res.getInt("code");
					if (code == 0) {
						JSONObject data = res.getJSONObject("data");
						int checked = data.getInt("checked");
						// only status 6 opens the main page and stores the user
						if (checked == 6) {
							// The bean is serialized to Base64 and saved under
							// MyConstant.USER_COOKIE before MainActivity opens. Only this branch
							// calls finish, so for other statuses the login screen stays beneath
							// ApplyMemberPromptActivity.
							String userStr = CommonUtil.objectToBase64(MyVariable.sUserBean);
							SPUtil.put(MyConstant.USER_COOKIE, userStr);
							startActivity(new Intent(mContext, MainActivity.class));
							finish();
						} else {
							startActivity(new Intent(mContext, ApplyMemberPromptActivity.class));
						}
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
				final Map<String, String> map = new HashMap<>();
				// The numeric id becomes a string by concatenation, e.g. 42 becomes "42".
				map.put("user_id", MyVariable.sUserBean.getId() + "");
				Log.e(TAG, map.toString());
				return ApiUtil.encryptParams(map);
			}
		};
		MyVariable.sRequestQueue.add(request);
	}

	public void modifyMemberType() {
		// Posts the user id to the CHOOSE_BACK endpoint and maps code 0, 1 and anything else to
		// three toasts. A JSON parse failure here is only printed and shows no toast.
		StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.CHOOSE_BACK, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DialogUtil.hideProgressDialog();
				try {
					JSONObject res = new JSONObject(response);
					int code = res.getInt("code");
					if (code == 0) {
						ToastUtil.showShort("返回认证成功");
					} else if (code == 1) {
						ToastUtil.showShort("返回认证失败");
					} else {
						ToastUtil.showShort("请求结果出错");
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				final Map<String, String> map = new HashMap<>();
				map.put("user_id", MyVariable.sUserBean.getId() + "");
				return ApiUtil.encryptParams(map);
			}
		};
		MyVariable.sRequestQueue.add(request);
	}
}
