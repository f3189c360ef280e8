/*
 * Shows one text-entry screen whose title, starting text and hint come from intent extras, and
 * whose save button acts according to the title string. "意见反馈" posts the text with the user id to
 * the suggestion endpoint and closes on success. "举报" only shows a toast and closes, and "商品介绍"
 * posts the text through EventBus and closes. When the "is_edit" extra is false the screen is
 * read-only. A text watcher keeps a character counter against a limit of 200 and recolours the
 * save label as text appears or disappears.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置、编辑
 */

public class UserCommitActivity extends BaseActivity {

    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private TextView mSaveTextView;
    private EditText mContentEditText;
    private TextView mNumTextView;

    private String mTitle;
    private String mContent;
    /**
     * Read from the "is_edit" extra with a default of true; startThis never sets that extra, so
     * screens opened through it are always editable.
     */
    private boolean mIsEdit;

    /**
     * @param title       标题（意见反馈/举报/商品介绍）
     * @param content     内容
     * @param contentHint 内容hint
     */
    public static void startThis(Context context, String title, String content, String contentHint) {
        Intent intent = new Intent(context, UserCommitActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("content_hint", contentHint);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_commit;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_user_commit_back);
        mTitleTextView = byId(R.id.tv_activity_user_commit_title);
        mSaveTextView = byId(R.id.tv_activity_user_commit_save);
        mContentEditText = byId(R.id.et_activity_user_commit_content);
        mNumTextView = byId(R.id.tv_activity_user_commit_num);
    }

    @Override
    public void initData() {
        mTitle = getIntent().getStringExtra("title");
        mTitleTextView.setText(mTitle);
        mContentEditText.setHint(getIntent().getStringExtra("content_hint"));
        mContent = getIntent().getStringExtra("content");
        mContentEditText.setText(mContent);
        mIsEdit = getIntent().getBooleanExtra("is_edit", true);

        if (!TextUtils.isEmpty(mContent)) {
            // Fills the counter for prefilled content, so 12 characters shows "(12/200)"; with
            // empty content the layout's own text stays until the user types.
            mNumTextView.setText("(" + mContent.length() + "/" + 200 + ")");
        }
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The choice is made once, when the listeners are set up, so mIsEdit must already hold its
        // value from initData.
        if (mIsEdit) {
            mSaveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed before the empty check, so input of only spaces counts as empty,
                    // while the counter below counts the untrimmed text.
                    String content = mContentEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showShort("保存内容不能为空");
                    } else {
                        // A title that matches none of the cases leaves the screen open with no
                        // feedback.
                        switch (mTitle) {
                            case "意见反馈":
                                DialogUtil.showProgressDialog(mContext, "保存中");
                                saveSuggest(content);
                                break;

                            case "举报":
                                // No request is made on this path.
                                ToastUtil.showShort("举报成功");
                                finish();
                                break;

                            case "商品介绍":
                                //通过EventBus回传商品介绍
                                Event.ForResultEvent forResultEvent = new Event.ForResultEvent();
                                // Receivers pick out this result by result code 3 and read the
                                // text from the "goods_introduce" bundle key.
                                forResultEvent.setResultCode(3);

                                Bundle bundle = new Bundle();
                                bundle.putString("goods_introduce", content);
                                forResultEvent.setBundle(bundle);

                                EventBus.getDefault().post(forResultEvent);
                                finish();
                                break;
                        }
                    }
                }
            });
        } else {
            // Read-only mode greys the save label, removes its listener and disables the text box.
            mSaveTextView.setTextColor(getResources().getColor(R.color.colorFontDark));
            mSaveTextView.setOnClickListener(null);
            mContentEditText.setEnabled(false);
        }

        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //textView 输入字符不为0，更改字体颜色
                int num = s.length();
                // The save label turns red while any character is present, spaces included, and
                // goes back to the dark colour when the box is empty.
                if (num > 0) {
                    CommonUtil.setTextColorByRes(mSaveTextView, R.color.colorRed);
                } else {
                    CommonUtil.setTextColorByRes(mSaveTextView, R.color.colorFontDark);
                }
                //textView 显示已输入字符数
                mNumTextView.setText("(" + num + "/" + 200 + ")");
                // Above 200, at 201 say, only the counter turns red; the input is not cut and save
                // is not blocked here.
                if (num > 200) {
                    CommonUtil.setTextColorByRes(mNumTextView, R.color.colorRed);
                } else {
                    CommonUtil.setTextColorByRes(mNumTextView, R.color.colorFontDark);
                }
            }
        });
    }

    /**
     * 保存意见反馈
     */
    private void saveSuggest(final String suggest) {
        // Posts the feedback with the user id; a JSON "code" of 0 shows a toast and closes, 1
        // means failed, any other value gives a generic error, and a body that isn't JSON shows a
        // data error.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.SAVE_SUGGEST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShort("提交成功");
                        finish();
                    } else if (code == 1) {
                        ToastUtil.showShort("操作失败");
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
                // Network failures are split by CommonUtil.isNet into offline and other errors;
                // both leave the screen open with the typed text.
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
                // user_id is read from MyVariable.sUserBean when Volley builds the body, and the
                // map goes through ApiUtil.encryptParams before sending.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("user_msg", suggest);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

}
