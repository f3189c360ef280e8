/*
 * Lets a user pick a tender category from a wheel popup, shows the form fragment for that
 * category, and posts the filled-in form to the server. Picking happens in
 * showCategoryPopupWindow. The wheel tracks a tentative choice, and only its OK button commits it
 * to mCurrentTenderTitleBean, replaces the container fragment and makes the submit button visible.
 * Submitting asks the current fragment for its field map, checks that category's required fields
 * in a fixed order, and hands the values to addHelpTender, which sends a Volley POST and reports
 * the outcome. Category titles are matched as literal strings in two switches, so both switches
 * must list the same titles.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布帮标
 */
public class UserHelpTenderAddActivity extends BaseActivity {

    private LinearLayout mCategoryLinearLayout;
    private TextView mCategoryTextView;
    /**
     * Submit button; the popup's OK handler makes it visible once a category is confirmed.
     */
    private TextView mAddTextView;

    private PopupWindow mCategoryPopupWindow;

    /**
     * Supplies the wheel's titles and the bean picked by wheel index. It must hold at least one
     * entry before the popup opens, because showCategoryPopupWindow reads index 0.
     */
    public static ArrayList<TenderTitleBean> sTenderTitleBeanArrayList = new ArrayList<>();
    /**
     * The confirmed category. Only the popup's OK button sets it. It picks the fragment cast on
     * submit, and its id is sent as the btype parameter.
     */
    private TenderTitleBean mCurrentTenderTitleBean;
    //滚轮中选中但尚未确定的类别
    private TenderTitleBean mSelectedTenderTitleBean;

    /**
     * Form fragment shown for the confirmed category. Its concrete class must match the cast
     * chosen for the same title in the submit switch.
     */
    private Fragment mCurrentFragment;
    private ImageView mBackImageView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_help_tender_add;
    }

    @Override
    public void initView() {
        mBackImageView = byId(R.id.iv_activity_user_help_tender_add_back);
        mCategoryLinearLayout = byId(R.id.ll_activity_user_help_tender_add_category);
        mCategoryTextView = byId(R.id.tv_activity_user_help_tender_add_category);
        mAddTextView = byId(R.id.tv_activity_user_help_tender_add);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCategoryLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPopupWindow();
            }
        });
        mAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the confirmed title, so a category must first be chosen through
                // the popup; until then mCurrentTenderTitleBean is null. Example: if the second
                // project-style title was confirmed, mCurrentFragment is a
                // HelpTenderProjectFragment and falls through to the first branch.
                switch (mCurrentTenderTitleBean.getTitle()) {
                    case "工程招标":
                    case "材料招标":
                    case "服务招标":
                        ((HelpTenderProjectFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                // The fragment passes back its field values. Each key is checked
                                // in order and only the first empty one is reported, so with both
                                // name and price blank the user sees only the name message.
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("price"))) {
                                    ToastUtil.showShort("投资预算不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    // Either listener in addHelpTender hides this dialog again,
                                    // whether the request succeeds, the server reports an error,
                                    // or the network fails.
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // Project-style forms pass null for type, so no worktype
                                    // parameter is sent.
                                    addHelpTender(map.get("name")
                                            , map.get("price")
                                            , map.get("address")
                                            , map.get("contact")
                                            , map.get("phone")
                                            , null);
                                }
                            }
                        });
                        break;
                    case "项目融资":
                        ((HelpTenderRefinanceFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("price"))) {
                                    ToastUtil.showShort("融资金额不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // The financing amount travels in the price slot and is sent
                                    // as bbudget.
                                    addHelpTender(map.get("name")
                                            , map.get("price")
                                            , map.get("address")
                                            , map.get("contact")
                                            , map.get("phone")
                                            , null);
                                }
                            }
                        });
                        break;
                    case "人才招聘":
                        ((HelpTenderTalentFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("企业名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("post"))) {
                                    ToastUtil.showShort("职务不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // The job title ("post") travels in the price slot, so it is
                                    // sent as bbudget.
                                    addHelpTender(map.get("name")
                                            , map.get("post")
                                            , map.get("address")
                                            , map.get("contact")
                                            , map.get("phone")
                                            , null);
                                }
                            }
                        });
                        break;
                    case "班组招募":
                        ((HelpTenderTeamFragment) mCurrentFragment).onEditContent(new OnEditContentCallBack() {
                            @Override
                            public void onEditContent(Map<String, String> map) {
                                if (TextUtils.isEmpty(map.get("name"))) {
                                    ToastUtil.showShort("项目名称不能为空");
                                } else if (TextUtils.isEmpty(map.get("type"))) {
                                    ToastUtil.showShort("工种不能为空");
                                } else if (TextUtils.isEmpty(map.get("num"))) {
                                    ToastUtil.showShort("招募人数不能为空");
                                } else if (TextUtils.isEmpty(map.get("address"))) {
                                    ToastUtil.showShort("项目地址不能为空");
                                } else if (TextUtils.isEmpty(map.get("contact"))) {
                                    ToastUtil.showShort("联系人不能为空");
                                } else if (TextUtils.isEmpty(map.get("phone"))) {
                                    ToastUtil.showShort("联系电话不能为空");
                                } else {
                                    DialogUtil.showProgressDialog(mContext, "发布中");
                                    // Head count goes in the price slot (bbudget) and the work
                                    // type in the last slot. This is the only branch that passes a
                                    // non-null type.
                                    addHelpTender(map.get("name")
                                            , map.get("num")
                                            , map.get("address")
                                            , map.get("contact")
                                            , map.get("phone")
                                            , map.get("type"));
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    private void showCategoryPopupWindow() {
        // Tapping the category row while the popup is showing closes it. Otherwise a fresh view
        // and PopupWindow are built each time, so the wheel starts over at its first item.
        if (mCategoryPopupWindow != null && mCategoryPopupWindow.isShowing()) {
            mCategoryPopupWindow.dismiss();
        } else {
            final View view = mInflater.inflate(R.layout.popup_window_wheel_1, null);
            TextView cancel = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_cancel);
            TextView ok = (TextView) view.findViewById(R.id.tv_pop_window_wheel_1_ok);
            WheelView wheelView = (WheelView) view.findViewById(R.id.wv_pop_window_wheel_1);

            // Matches the wheel's starting item, so pressing OK without scrolling picks the first
            // category. An empty list throws IndexOutOfBoundsException here.
            mSelectedTenderTitleBean = sTenderTitleBeanArrayList.get(0);

            // Titles are copied in list order, so a wheel position is also an index into
            // sTenderTitleBeanArrayList.
            List<String> tenderTitleList = new ArrayList<>();
            for (int i = 0; i < sTenderTitleBeanArrayList.size(); i++) {
                tenderTitleList.add(sTenderTitleBeanArrayList.get(i).getTitle());
            }
            wheelView.setViewAdapter(new ArrayWheelAdapter<>(mContext, tenderTitleList));
            wheelView.setWheelBackground(R.color.colorBg);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel discards the tentative choice; mCurrentTenderTitleBean and the shown
                    // form stay as they were.
                    mCategoryPopupWindow.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only here does the tentative pick become the confirmed category.
                    mCurrentTenderTitleBean = mSelectedTenderTitleBean;
                    mCategoryPopupWindow.dismiss();
                    mAddTextView.setVisibility(View.VISIBLE);
                    mCategoryTextView.setText(mCurrentTenderTitleBean.getTitle());

                    // The three project-style titles share one form. Each title needs a case here
                    // and a matching case in the submit switch in initEvent.
                    switch (mCurrentTenderTitleBean.getTitle()) {
                        case "工程招标":
                        case "材料招标":
                        case "服务招标":
                            mCurrentFragment = new HelpTenderProjectFragment();
                            break;
                        case "项目融资":
                            mCurrentFragment = new HelpTenderRefinanceFragment();
                            break;
                        case "人才招聘":
                            mCurrentFragment = new HelpTenderTalentFragment();
                            break;
                        case "班组招募":
                            mCurrentFragment = new HelpTenderTeamFragment();
                            break;
                    }
                    // replace drops the previous form, so confirming a category again, even the
                    // same one, shows a new empty fragment and what was typed is gone.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_activity_user_help_tender_add_container, mCurrentFragment
                                    , mCurrentFragment.getClass().getSimpleName())
                            .commit();
                }
            });
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Reads the wheel's current item rather than newValue and relies on the index
                    // alignment with the list built above.
                    mSelectedTenderTitleBean = sTenderTitleBeanArrayList.get(wheel.getCurrentItem());
                }
            });
            // Any touch that reaches the popup's root view closes the popup. Returning false
            // leaves the event unconsumed, so the view still handles it itself.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mCategoryPopupWindow != null && mCategoryPopupWindow.isShowing()) {
                        mCategoryPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            //创建PopWindow对象
            mCategoryPopupWindow = new PopupWindow(view
                    , ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, true);
            // The back image only supplies the window to attach to. With NO_GRAVITY and offsets
            // 0,0, the full-screen popup covers the activity from its top-left corner.
            mCategoryPopupWindow.showAtLocation(mBackImageView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 上传帮标
     */
    private void addHelpTender(final String name, final String price, final String address, final String contact, final String phone, final String type) {
        // Sends the form as a POST to ApiUtil.URL plus the add path. Depending on the category,
        // price holds the budget, the amount, the job title or the head count, and type is only
        // set for team recruitment.
        StringRequest request = new StringRequest(Request.Method.POST
                , ApiUtil.URL + ApiUtil.ADD_HELP_TENDER
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Hidden first so the progress dialog closes whatever the body contains.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Code 0 means the tender was accepted. Any other code gets one generic toast
                    // with no server detail.
                    if (code == 0) {
                        DialogUtil.showDialog(mContext
                                , "发布招标成功"
                                , "请在【我的委托招标】中查看\n稍后客服人员会与您联系！"
                                , "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // RESULT_OK tells a caller that started this screen for a
                                        // result that a tender was added, then the screen closes.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, "", null);
                    } else {
                        ToastUtil.showShort("请求出错");
                    }
                } catch (JSONException e) {
                    // A body that isn't JSON, or has no integer "code", ends here.
                    e.printStackTrace();
                    ToastUtil.showShort("数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                // Separates having no connection from other Volley failures, such as timeouts or
                // server errors, using CommonUtil.isNet.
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
                // Needs a logged-in user in MyVariable.sUserBean; a null bean would throw while
                // the body is built.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                // Read when getParams runs to build the body, not when submit was pressed, so it
                // uses whatever category is confirmed at that moment.
                map.put("btype", mCurrentTenderTitleBean.getId() + "");
                map.put("bproject", name);
                map.put("bbudget", price);
                map.put("baddress", address);
                map.put("bname", contact);
                map.put("bphone", phone);
                // An empty or null type leaves worktype out entirely instead of sending a blank
                // value.
                if (!TextUtils.isEmpty(type)) {
                    map.put("worktype", type);
                }
                // The server receives whatever encryptParams returns, not this raw map.
                return ApiUtil.encryptParams(map);
            }
        };

        // Queued on the shared request queue; the listeners above run when it completes.
        MyVariable.sRequestQueue.add(request);
    }
}
