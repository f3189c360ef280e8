/*
 * Loads one help-tender record by the id passed in the launching intent and shows it in a form
 * fragment chosen by its tender type. From there the user can switch to edit mode, change the
 * type, save changes or delete the record. initData shows a progress dialog and calls getData,
 * whose response picks the type entry and adds the matching fragment. The more menu turns editing
 * on or starts deleteHelpTender. The save button asks the current fragment for its field map,
 * checks it and passes the values to reviseHelpTender. These steps share the current type,
 * fragment and edit flag, plus the static type list in UserHelpTenderAddActivity and the global
 * user and request queue in MyVariable.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.bean.TenderTitleBean;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.HelpTenderProjectFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.HelpTenderRefinanceFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.HelpTenderTalentFragment;
import com.valsavik.licrynoob.unizaoseller.fragment.tender.HelpTenderTeamFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.interf.OnEditContentCallBack;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.OnWheelChangedListener;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.WheelView;
import com.valsavik.licrynoob.unizaoseller.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要找标页详情界面
 */
public class UserHelpTenderDetailActivity extends BaseActivity {

    /**
     * Header and category views bound in initView; setIsEdit switches the category row's click
     * behaviour, its arrow icon and the save text.
     */
    private ImageView mBackImageView;
    private ImageView mMoreImageView;
    private LinearLayout mCategoryLinearLayout;
    private TextView mCategoryTextView;
    private ImageView mCategoryImageView;
    private TextView mSaveTextView;

    /**
     * Read from the help_tender_id intent extra and sent as bidwt_id in the detail, delete and
     * revise requests.
     */
    private long mHelpTenderId; // 我要找标的 id
    /**
     * Starts false, so the screen opens read-only; only the more menu's edit entry sets it true,
     * and getData copies its value into each fragment's is_edit argument.
     */
    private boolean mIsEdit = false; // 是否可编辑

    /**
     * Set either by getData or by the category OK button; the save handler casts it to the class
     * that matches the current type title, so the two must agree.
     */
    private Fragment mCurrentFragment; // 当前 Fragment
    private PopupWindow mMorePopupWindow; // 更多 popup window
    private PopupWindow mCategoryPopupWindow; // 招标类型 popup window

    /**
     * Stays null until getData finds the server's type title in the shared list; reviseHelpTender
     * sends its id, not its title, as btype.
     */
    private TenderTitleBean mCurrentTenderTitleBean; // 当前招标标题 bean
    /**
     * Reset to the list's first entry each time the category popup is built, and copied into the
     * current type only when OK is pressed.
     */
    private TenderTitleBean mSelectedTenderTitleBean; // 滚轮中选中但尚未确定的类型

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_help_tender_detail;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_user_help_tender_detail_back);
        mMoreImageView = byId(R.id.iv_activity_user_help_tender_detail_more);
        mCategoryLinearLayout = byId(R.id.ll_activity_user_help_detail_category);
        mCategoryTextView = byId(R.id.tv_activity_user_help_detail_category);
        mCategoryImageView = byId(R.id.iv_activity_user_help_detail_category);
        mSaveTextView = byId(R.id.tv_activity_user_help_detail_save);
    }

    @Override
    public void initData() {
        // A missing extra yields 0, which is still sent as the record id.
        mHelpTenderId = getIntent().getLongExtra("help_tender_id", 0);
        // Runs with the initial false flag, hiding the category arrow and save text and clearing
        // the row's click listener; it touches views bound in initView, so initView must have run
        // first.
        setIsEdit();
        // Both listeners of the request started in getData hide this dialog.
        DialogUtil.showProgressDialog(mContext, "加载中");
        getData();
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopupWindow();
            }
        });

        // The save text is visible only after setIsEdit has run with the flag set.
        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the current type title and casts the fragment to the class that
                // getData or the category popup created for that title; the fragment hands its
                // field values back through the callback. A title outside the listed cases does
                // nothing.
                switch (mCurrentTenderTitleBean.getTitle()) {
                    case "项目融资":
                        ((HelpTenderRefinanceFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> params) {
                                // Checks run in order, and the first empty field shows its toast
                                // and stops the save; TextUtils.isEmpty treats a missing key,
                                // which gives null, the same as an empty string.
                                if (TextUtils.isEmpty(params.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(params.get("price"))) {
                                    ToastUtil.showShort("融资金额不能为空");
                                } else if (TextUtils.isEmpty(params.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(params.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(params.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    // Hidden by either listener of the revise request.
                                    DialogUtil.showProgressDialog(mContext, "修改中");
                                    reviseHelpTender(params.get("name"), params.get("price"),
                                            params.get("address"), params.get("contact"), params.get("phone"), null);
                                }
                            }
                        });
                        break;
                    // The three project-style types share one fragment and the same checks; only
                    // the toast for the price field differs from the financing branch.
                    case "工程招标":
                    case "材料招标":
                    case "服务招标":
                        ((HelpTenderProjectFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> params) {
                                if (TextUtils.isEmpty(params.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(params.get("price"))) {
                                    ToastUtil.showShort("投资预算不能为空");
                                } else if (TextUtils.isEmpty(params.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(params.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(params.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "修改中");
                                    reviseHelpTender(params.get("name"), params.get("price"),
                                            params.get("address"), params.get("contact"), params.get("phone"), null);
                                }
                            }
                        });
                        break;
                    case "人才招聘":
                        ((HelpTenderTalentFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> params) {
                                // The talent form requires a company name and a job title in place
                                // of the project name and amount.
                                if (TextUtils.isEmpty(params.get("name"))) {
                                    ToastUtil.showShort("企业名称不能为空");
                                } else if (TextUtils.isEmpty(params.get("post"))) {
                                    ToastUtil.showShort("职务不能为空");
                                } else if (TextUtils.isEmpty(params.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(params.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(params.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "修改中");
                                    // The job title travels in the price slot and is posted as
                                    // bbudget, matching getData, which reads bbudget into the post
                                    // argument.
                                    reviseHelpTender(params.get("name"), params.get("post"),
                                            params.get("address"), params.get("contact"), params.get("phone"), null);
                                }
                            }
                        });
                        break;
                    case "班组招募":
                        ((HelpTenderTeamFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> params) {
                                // The team form checks six fields, adding work type and headcount
                                // after the name.
                                if (TextUtils.isEmpty(params.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(params.get("type"))) {
                                    ToastUtil.showShort("工种不能为空");
                                } else if (TextUtils.isEmpty(params.get("num"))) {
                                    ToastUtil.showShort("招募人数不能为空");
                                } else if (TextUtils.isEmpty(params.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(params.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(params.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "修改中");
                                    // Headcount goes in the price slot and is posted as bbudget,
                                    // and the work type fills the last slot, which no other branch
                                    // fills. For example, num 5 with type carpenter posts
                                    // bbudget=5 and worktype=carpenter.
                                    reviseHelpTender(params.get("name"), params.get("num"),
                                            params.get("address"), params.get("contact"), params.get("phone"), params.get("type"));
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * 获取我要找标详情
     */
    private void getData() {
        // Posts the user id and record id to the detail endpoint; Volley delivers the response to
        // these listeners on the main thread, which is why they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.HELP_TENDER_DETAIL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden first, so every outcome, including a JSON error, clears the
                        // dialog.
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A code of 0 means success; any other code only shows a toast and
                            // adds no fragment.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject tenderObject = jsonObject.getJSONObject("data");
                                // btype comes back as the type title, while reviseHelpTender later
                                // sends the type's id under the same key.
                                String tenderType = tenderObject.getString("btype");
                                // Finds the shared entry whose title equals the returned title to
                                // recover its id, and copies just the id and title into a new
                                // bean. With no match the current type stays null, and the more
                                // menu's edit entry then shows the data-error toast instead.
                                for (int i = 0; i < UserHelpTenderAddActivity.sTenderTitleBeanArrayList.size(); i++) {
                                    if (UserHelpTenderAddActivity.sTenderTitleBeanArrayList.get(i).getTitle().equals(tenderType)) {
                                        mCurrentTenderTitleBean = new TenderTitleBean();
                                        mCurrentTenderTitleBean.setId(UserHelpTenderAddActivity.sTenderTitleBeanArrayList.get(i).getId());
                                        mCurrentTenderTitleBean.setTitle(tenderType);
                                        break;
                                    }
                                }
                                // The label shows the server's title even when no list entry
                                // matched.
                                mCategoryTextView.setText(tenderType);
                                Bundle bundle = new Bundle();
                                // Server fields map onto argument keys: bproject to name, bbudget
                                // to price, post or num depending on the type, baddress to
                                // address, bname to contact, bphone to phone, and for team
                                // recruiting worktype to type. Each getString throws JSONException
                                // if its field is missing, which ends in the data-error toast.
                                switch (tenderType) {
                                    case "项目融资":
                                        mCurrentFragment = new HelpTenderRefinanceFragment();
                                        // On the single call from initData this flag is still
                                        // false, because edit mode needs the current type, which
                                        // is first set earlier in this same callback; the fragment
                                        // therefore starts read-only.
                                        bundle.putBoolean("is_edit", mIsEdit);
                                        bundle.putString("name", tenderObject.getString("bproject"));
                                        bundle.putString("price", tenderObject.getString("bbudget"));
                                        bundle.putString("address", tenderObject.getString("baddress"));
                                        bundle.putString("contact", tenderObject.getString("bname"));
                                        bundle.putString("phone", tenderObject.getString("bphone"));
                                        break;
                                    case "工程招标":
                                    case "材料招标":
                                    case "服务招标":
                                        mCurrentFragment = new HelpTenderProjectFragment();
                                        bundle.putBoolean("is_edit", mIsEdit);
                                        bundle.putString("name", tenderObject.getString("bproject"));
                                        bundle.putString("price", tenderObject.getString("bbudget"));
                                        bundle.putString("address", tenderObject.getString("baddress"));
                                        bundle.putString("contact", tenderObject.getString("bname"));
                                        bundle.putString("phone", tenderObject.getString("bphone"));
                                        break;
                                    case "人才招聘":
                                        mCurrentFragment = new HelpTenderTalentFragment();
                                        bundle.putBoolean("is_edit", mIsEdit);
                                        bundle.putString("name", tenderObject.getString("bproject"));
                                        bundle.putString("post", tenderObject.getString("bbudget"));
                                        bundle.putString("address", tenderObject.getString("baddress"));
                                        bundle.putString("contact", tenderObject.getString("bname"));
                                        bundle.putString("phone", tenderObject.getString("bphone"));
                                        break;
                                    case "班组招募":
                                        mCurrentFragment = new HelpTenderTeamFragment();
                                        bundle.putBoolean("is_edit", mIsEdit);
                                        bundle.putString("name", tenderObject.getString("bproject"));
                                        bundle.putString("type", tenderObject.getString("worktype"));
                                        bundle.putString("num", tenderObject.getString("bbudget"));
                                        bundle.putString("address", tenderObject.getString("baddress"));
                                        bundle.putString("contact", tenderObject.getString("bname"));
                                        bundle.putString("phone", tenderObject.getString("bphone"));
                                        break;
                                }
                                // The fragment is added with its simple class name as the tag.
                                // commitAllowingStateLoss lets the transaction run even if the
                                // response lands after the activity has saved its state, where
                                // commit would throw.
                                mCurrentFragment.setArguments(bundle);
                                getSupportFragmentManager().beginTransaction().add(R.id.fl_activity_user_help_tender_detail_container, mCurrentFragment,
                                        mCurrentFragment.getClass().getSimpleName()).commitAllowingStateLoss();
                            } else {
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort("数据异常");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.hideProgressDialog();
                        // Tells a missing connection apart from any other Volley failure.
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
                // Volley calls getParams when it builds the body, so the user id and record id are
                // read then, not when the request object is created.
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                params.put("bidwt_id", "" + mHelpTenderId);
                // The plain map passes through ApiUtil.encryptParams, and what that returns is
                // what gets posted.
                return ApiUtil.encryptParams(params);
            }
        };
        // Queued on the shared global Volley queue held in MyVariable.
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 设置是否可编辑
     */
    private void setIsEdit() {
        // With the flag on, the category row opens the type picker and the arrow and save text
        // appear; with it off, the listener is cleared, so taps on the row do nothing.
        if (mIsEdit) {
            mCategoryLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategoryPopupWindow();
                }
            });
            mCategoryImageView.setVisibility(View.VISIBLE);
            mSaveTextView.setVisibility(View.VISIBLE);
        } else {
            mCategoryLinearLayout.setOnClickListener(null);
            mCategoryImageView.setVisibility(View.GONE);
            mSaveTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示更多 popup window
     */
    private void showMorePopupWindow() {
        // Tapping the more icon while the menu shows closes it; otherwise a fresh popup and
        // adapter are built on every open.
        if (null != mMorePopupWindow && mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        } else {
            View morePopupWindowView = mInflater.inflate(R.layout.popup_window_list, null);
            ListView moreListView = (ListView) morePopupWindowView.findViewById(R.id.lv_pop_window_list);

            // List position decides the action below: 0 edits, 1 deletes, 2 cancels.
            List<String> infoList = new ArrayList<>();
            infoList.add("编辑");
            infoList.add("删除");
            infoList.add("取消");

            MyAdapter myAdapter = new MyAdapter<String>(mContext, infoList, R.layout.item_popup_window_list) {
                @Override
                public void convert(final int position, ViewHolder holder, String info) {
                    holder.setText(R.id.tv_item_popup_window_list, info);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissed before acting, so every entry, cancel included, closes the
                            // menu.
                            mMorePopupWindow.dismiss();
                            switch (position) {
                                case 0:
                                    if (mCurrentTenderTitleBean == null) { // 详情或招标类型还没有取到
                                        ToastUtil.showShort("数据异常");
                                        break;
                                    }
                                    // Enables this activity's own controls first, then posts an
                                    // edit event of the class tied to the current type and
                                    // carrying the flag, so the form for that type can change its
                                    // fields too.
                                    mIsEdit = true;
                                    setIsEdit();
                                    switch (mCurrentTenderTitleBean.getTitle()) {
                                        case "项目融资":
                                            Event.HelpTenderRefinanceEvent helpTenderRefinanceEvent = new Event.HelpTenderRefinanceEvent();
                                            helpTenderRefinanceEvent.setEdit(mIsEdit);
                                            EventBus.getDefault().post(helpTenderRefinanceEvent);
                                            break;
                                        case "工程招标":
                                        case "材料招标":
                                        case "服务招标":
                                            Event.HelpTenderProjectEvent helpTenderProjectEvent = new Event.HelpTenderProjectEvent();
                                            helpTenderProjectEvent.setEdit(mIsEdit);
                                            EventBus.getDefault().post(helpTenderProjectEvent);
                                            break;
                                        case "人才招聘":
                                            Event.HelpTenderTalentEvent helpTenderTalentEvent = new Event.HelpTenderTalentEvent();
                                            helpTenderTalentEvent.setEdit(mIsEdit);
                                            EventBus.getDefault().post(helpTenderTalentEvent);
                                            break;
                                        case "班组招募":
                                            Event.HelpTenderTeamEvent helpTenderTeamEvent = new Event.HelpTenderTeamEvent();
                                            helpTenderTeamEvent.setEdit(mIsEdit);
                                            EventBus.getDefault().post(helpTenderTeamEvent);
                                            break;
                                    }
                                    break;
                                case 1:
                                    // Delete starts with no confirmation step; the delete
                                    // request's listeners hide this dialog.
                                    DialogUtil.showProgressDialog(mContext, "删除中");
                                    deleteHelpTender();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            };
            moreListView.setAdapter(myAdapter);
            // Full-screen and focusable, so it takes touches and the back key; the back image only
            // supplies the window to attach to, and NO_GRAVITY with offsets 0,0 places it at the
            // top-left.
            mMorePopupWindow = new PopupWindow(morePopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mMorePopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
            // Touches that no child view consumes, such as those on the backdrop around the list,
            // reach this listener and close the menu; returning false leaves the event unconsumed.
            morePopupWindowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != mMorePopupWindow && mMorePopupWindow.isShowing()) {
                        mMorePopupWindow.dismiss();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 删除我要找标
     */
    private void deleteHelpTender() {
        // Same request shape and error handling as getData, sent to the delete endpoint.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.DELETE_HELP_TENDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // On success RESULT_OK goes back to the launching activity and this
                            // screen closes; other codes keep the screen open and show an error
                            // toast.
                            if (code == 0) {
                                ToastUtil.showShort("删除成功");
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
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                // Only the user id and the record id identify what to delete.
                params.put("bidwt_id", "" + mHelpTenderId);
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 显示招标类型 popup window
     */
    private void showCategoryPopupWindow() {
        // Reachable only in edit mode, since setIsEdit attaches the row's listener only then.
        if (null != mCategoryPopupWindow && mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.dismiss();
        } else {
            View categoryPopupWindowView = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancelTextView = (TextView) categoryPopupWindowView.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView okTextView = (TextView) categoryPopupWindowView.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView categoryWheelView = (WheelView) categoryPopupWindowView.findViewById(R.id.wv_pop_window_wheel_1);
            // Needs at least one entry in the shared type list; the wheel starts on item 0, so
            // pressing OK without scrolling picks the first type.
            mSelectedTenderTitleBean = UserHelpTenderAddActivity.sTenderTitleBeanArrayList.get(0);
            List<String> tenderTitleList = new ArrayList<>();
            for (int i = 0; i < UserHelpTenderAddActivity.sTenderTitleBeanArrayList.size(); i++) {
                tenderTitleList.add(UserHelpTenderAddActivity.sTenderTitleBeanArrayList.get(i).getTitle());
            }
            // Wheel items are the titles in list order, so a wheel index is also an index into the
            // shared list, which the change listener relies on.
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, tenderTitleList);
            categoryWheelView.setViewAdapter(adapter);
            categoryWheelView.setWheelBackground(R.color.colorBg);

            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryPopupWindow.dismiss();
                }
            });
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked type becomes current only here; cancel and backdrop taps leave
                    // the old type.
                    mCategoryPopupWindow.dismiss();
                    mCurrentTenderTitleBean = mSelectedTenderTitleBean;
                    mCategoryTextView.setText(mCurrentTenderTitleBean.getTitle());
                    switch (mCurrentTenderTitleBean.getTitle()) {
                        case "项目融资":
                            mCurrentFragment = new HelpTenderRefinanceFragment();
                            break;
                        case "工程招标":
                        case "材料招标":
                        case "服务招标":
                            mCurrentFragment = new HelpTenderProjectFragment();
                            break;
                        case "人才招聘":
                            mCurrentFragment = new HelpTenderTalentFragment();
                            break;
                        case "班组招募":
                            mCurrentFragment = new HelpTenderTeamFragment();
                            break;
                    }
                    // replace removes the fragment in the container and puts in a new one created
                    // without an arguments bundle, unlike the one built in getData; later saves
                    // cast this fragment using the new title.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_activity_user_help_tender_detail_container, mCurrentFragment,
                            mCurrentFragment.getClass().getSimpleName()).commit();
                }
            });
            categoryWheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Reads the wheel's current item after each change, so the last position
                    // reached before OK is the one applied.
                    mSelectedTenderTitleBean = UserHelpTenderAddActivity.sTenderTitleBeanArrayList.get(wheel.getCurrentItem());
                }
            });

            categoryPopupWindowView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (null != mCategoryPopupWindow && mCategoryPopupWindow.isShowing()) {
                        mCategoryPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            // The listeners above read this field, and it is assigned before the popup is shown,
            // so it is set before any of their clicks can fire.
            mCategoryPopupWindow = new PopupWindow(categoryPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mCategoryPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 修改我要招标
     *
     * @param name    项目名称
     * @param price   投资预算
     * @param address 项目地址
     * @param contact 联系人
     * @param phone   联系电话
     * @param type    工种
     */
    private void reviseHelpTender(final String name, final String price, final String address, final String contact, final String phone, final String type) {
        // Posts the whole edited record; its listeners mirror those of deleteHelpTender.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.REVISE_HELP_TENDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int responseCode = jsonObject.getInt("code");
                            if (responseCode == 0) {
                                ToastUtil.showShort("修改成功");
                                // Success reports RESULT_OK and closes the screen, the same as
                                // delete.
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
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + MyVariable.sUserBean.getId());
                params.put("bidwt_id", "" + mHelpTenderId);
                // Sends the current type's id, which differs from the loaded type if another was
                // picked in the category popup; like the rest of the map, it is read when Volley
                // builds the body.
                params.put("btype", "" + mCurrentTenderTitleBean.getId());
                // Key names mirror those read in getData, so each value goes back under the key it
                // was loaded from.
                params.put("bproject", name);
                params.put("bbudget", price);
                params.put("baddress", address);
                params.put("bname", contact);
                params.put("bphone", phone);
                // worktype is added only when type is non-empty, and only the team-recruiting save
                // path passes one.
                if (!TextUtils.isEmpty(type)) {
                    params.put("worktype", type);
                }
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }
}
