/*
 * Runs the password-reset screen for the phone number passed in the "phone" intent extra. initView
 * binds the views, initData reads the phone and builds a 30-second countdown, and initEvent wires
 * the click handlers that use both. Tapping the send-code label starts the countdown and posts the
 * phone to the send-code endpoint. Tapping the confirm label checks the fields, then posts the
 * phone, the code and the new password. Both requests go through MyVariable.sRequestQueue with
 * their params passed through ApiUtil.encryptParams, and each maps the server's numeric "code" to
 * a toast; only a 0 from the reset endpoint closes the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {
	private TextView mPhoneTextView;

	private EditText mCodeEditText;

	private TextView mSendCodeTextView;

	private EditText mPassword1EditText;

	private ImageView mPassword1ImageView;

	private EditText mPassword2EditText;

	private ImageView mPassword2ImageView;

	/**
	 * Each flag records whether its password field currently shows plain text; starting at false
	 * means the first tap on the eye icon reveals the text.
	 */
	private boolean mIsShowPassword1 = false;

	private boolean mIsShowPassword2 = false;

	private TextView mRevisePasswordTextView;

	/**
	 * Read once in initData; the getParams of both requests reads it again at send time, so it
	 * must be set before any request is queued.
	 */
	private String phone;

	private ImageView mBackImageView;

	private CountDownTimer mTimer;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_forget;
	}

	@Override
	public void initView() {
		mBackImageView = byId(R.id.iv_activity_forget_back);
		mPhoneTextView = byId(R.id.tv_activity_forget_phone);
		mCodeEditText = byId(R.id.et_activity_forget_code);
		mSendCodeTextView = byId(R.id.tv_activity_forget_send_code);
		mPassword1EditText = byId(R.id.et_activity_forget_password_1);
		mPassword1ImageView = byId(R.id.iv_activity_forget_password_1);
		mPassword2EditText = byId(R.id.et_activity_forget_password_2);
		mPassword2ImageView = byId(R.id.iv_activity_forget_password_2);
		mRevisePasswordTextView = byId(R.id.tv_activity_forget_revise_password);
	}

	@Override
	public void initData() {
		phone = getIntent().getStringExtra("phone");
		mPhoneTextView.setText(phone);
		// Counts down 30000 ms in 1000 ms steps, and the label shows whole seconds left by integer
		// division, e.g. 29800 ms gives "29 秒". onTick keeps the label unclickable so a second tap
		// can't restart the countdown mid-way; onFinish restores clickability and the original
		// text. This relies on initView having already bound mSendCodeTextView.
		mTimer = new CountDownTimer(30000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mSendCodeTextView.setClickable(false);
				mSendCodeTextView.setText(millisUntilFinished / 1000 + " 秒");
			}

			@Override
			public void onFinish() {
				mSendCodeTextView.setClickable(true);
				mSendCodeTextView.setText(R.string.forget_send_code);
			}
		};
	}

	@Override
	public void initEvent() {
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSendCodeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown starts before the request is queued, so the label stays locked for
				// the full 30 seconds whatever the server answers.
				mTimer.start();
				DialogUtil.showProgressDialog(mContext, "发送验证码中");
				sendCode();
			}
		});
		mPassword1ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch works from the state before the tap: if the text is shown, masking is
				// restored with the closed icon; otherwise HideReturnsTransformationMethod shows
				// it with the open icon. The flag is flipped only after the branch.
				if (mIsShowPassword1) {
					mPassword1EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mPassword1ImageView.setImageResource(R.drawable.close_gray);
				} else {
					mPassword1EditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mPassword1ImageView.setImageResource(R.drawable.open_red);
				}
				mIsShowPassword1 = !mIsShowPassword1;
				// Swapping the transformation method can move the cursor, so it is put back at the
				// end of the text so typing continues there.
				mPassword1EditText.setSelection(mPassword1EditText.getText().toString().length());
			}
		});
		// Same toggle as the first field, with its own flag, field and icon.
		mPassword2ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsShowPassword2) {
					mPassword2EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mPassword2ImageView.setImageResource(R.drawable.close_gray);
				} else {
					mPassword2EditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mPassword2ImageView.setImageResource(R.drawable.open_red);
				}
				mIsShowPassword2 = !mIsShowPassword2;
				mPassword2EditText.setSelection(mPassword2EditText.getText().toString().length());
			}
		});
		mRevisePasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are trimmed, so whitespace-only input counts as empty. Checks run in
				// order: code, then either password, then equality. E.g. code "1234" with
				// passwords "abc" and "abd" only shows the mismatch toast, and no dialog or
				// request follows.
				final String code = mCodeEditText.getText().toString().trim();
				final String password1 = mPassword1EditText.getText().toString().trim();
				String password2 = mPassword2EditText.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showShort("验证码不能为空");
				} else if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
					ToastUtil.showShort("密码不能为空");
				} else if (!password1.equals(password2)) {
					ToastUtil.showShort("两次密码不一致");
				} else {
					DialogUtil.showProgressDialog(mContext, "修改密码中");
					revisePassword(code, password1);
				}
			}
		});
	}

	/**
	 * Cancelling here stops further ticks once the screen is closing, including when
	 * revisePassword's success branch calls finish. The null check covers a finish before initData
	 * has built the timer.
	 */
	@Override
	public void finish() {
		super.finish();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * The caller shows the progress dialog, and each listener here hides it. Response code 0 means
	 * sent, 1 means failed, 2 means the phone is not registered, and any other value gets a
	 * generic error.
	 */
	private void sendCode() {
		StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.SEND_CODE_2, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DialogUtil.hideProgressDialog();
				try {
					JSONObject res = new JSONObject(response);
					int code = res.getInt("code");
					if (code == 0) {
						ToastUtil.showShort("发送成功");
					}else if(code == 1) {
						ToastUtil.showShort("发送失败");
					}else if (code == 2) {
						ToastUtil.showShort("该手机未注册");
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
			public void onErrorResponse(VolleyError error) {
				DialogUtil.hideProgressDialog();
				// CommonUtil.isNet separates having no connection from other request failures, so
				// the user gets a different toast for each.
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
				return ApiUtil.encryptParams(map);
			}
		};
		MyVariable.sRequestQueue.add(request);
	}

	/**
	 * Inside onResponse the local int "code" hides the String parameter of the same name.
	 * getParams is a separate method, so it still sends the parameter. Codes 1, 2, 3, 5 and 6 each
	 * have their own toast; 4 and any other value get the generic error.
	 */
	private void revisePassword(final String code, final String password) {
		StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.FORGET_PASSWORD, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DialogUtil.hideProgressDialog();
				try {
					JSONObject res = new JSONObject(response);
					int code = res.getInt("code");
					if (code == 0) {
						ToastUtil.showShort("修改成功");
						finish();
					} else if (code == 1) {
						ToastUtil.showShort("操作失败");
					} else if (code == 2) {
						ToastUtil.showShort("该手机还没注册");
					} else if (code == 3) {
						ToastUtil.showShort("请点击获取验证码");
					} else if (code == 5) {
						ToastUtil.showShort("超过15分钟有效期");
					} else if (code == 6) {
						ToastUtil.showShort("其他原因");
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
				map.put("code", code);
				map.put("new_pass", password);
				return ApiUtil.encryptParams(map);
			}
		};
		MyVariable.sRequestQueue.add(request);
	}
}
