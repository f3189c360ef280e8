/*
 * Builds the tender screen: tabs for each tender category fetched from the server, with a
 * swipeable page per category and a search popup. initData opens a progress dialog and calls
 * getTitleData, which POSTs the user id. On code 0 it fills mTenderTitleBeanList and the static
 * category list of UserHelpTenderAddActivity, then showViewPager creates one TenderChildFragment
 * per category and binds the tabs to the pager. Error paths here close the dialog, while on
 * success it stays open for a child's first response to close. The search icon toggles a
 * full-screen popup that hands the typed text to TenderSearchActivity.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderSearchActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserHelpTenderAddActivity;
import com.valsavik.licrynoob.unizaoseller.adapter.MyFragmentStateAdapter;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.bean.TenderTitleBean;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DialogUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.ext.titles.ScaleTransitionPagerTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenderFragment extends BaseFragment {
    private ImageView mSearchImageView;
    private ImageView mAddImageView;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;

    /**
     * Holds categories in server order, and index i is tab i, page i and child fragment i.
     * showViewPager and the navigator adapter both read it.
     */
    private ArrayList<TenderTitleBean> mTenderTitleBeanList = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Null until the first search tap. A new window replaces it each time the popup opens.
     */
    private PopupWindow mSearchPopupWindow;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_tender;
    }

    @Override
    public void initView() {
        mSearchImageView = byId(R.id.iv_fragment_tender_search);
        mAddImageView = byId(R.id.iv_fragment_tender_add);
        mMagicIndicator = byId(R.id.mi_fragment_tender);
        mViewPager = byId(R.id.vp_fragment_tender);
    }

    @Override
    public void initData() {
        DialogUtil.showProgressDialog(mActivity, "加载中");
        getTitleData();
    }

    @Override
    public void initEvent() {
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPopupWindow();
            }
        });
        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, UserHelpTenderAddActivity.class));
            }
        });
    }

    private void getTitleData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiUtil.URL + ApiUtil.TENDER_TITLE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONArray dataJSONArray = jsonObject.getJSONArray("data");
                                int length = dataJSONArray.length();
                                // The static list is cleared before refilling so that a repeated
                                // fetch does not duplicate entries.
                                UserHelpTenderAddActivity.sTenderTitleBeanArrayList.clear();
                                for (int x = 0; x < length; x++) {
                                    JSONObject dataJSONObject = dataJSONArray.getJSONObject(x);
                                    TenderTitleBean tenderTitleBean = new TenderTitleBean();
                                    tenderTitleBean.setId(dataJSONObject.getLong("bidtype_id"));
                                    tenderTitleBean.setTitle(dataJSONObject.getString("bidtype_name"));
                                    mTenderTitleBeanList.add(tenderTitleBean);
                                    // The first category is kept out of the add-activity list.
                                    // Example: four categories give four tabs here but only
                                    // entries 1 to 3 in sTenderTitleBeanArrayList.
                                    if (x != 0) {
                                        UserHelpTenderAddActivity.sTenderTitleBeanArrayList.add(tenderTitleBean);
                                    }
                                }
                                // The progress dialog is left open here; TenderChildFragment's
                                // response handling closes it.
                                showViewPager();
                            } else {
                                DialogUtil.hideProgressDialog();
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException e) {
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
                Map<String, String> map = new HashMap<>();
                // Unlike the child list, this request sends the logged-in user's id from
                // MyVariable.sUserBean.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    private void showViewPager() {
        // Each child gets its category under the "tender_title" key that
        // TenderChildFragment.beforeInflateView reads.
        for (int x = 0; x < mTenderTitleBeanList.size(); x++) {
            TenderChildFragment tenderChildFragment = new TenderChildFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("tender_title", mTenderTitleBeanList.get(x));
            tenderChildFragment.setArguments(bundle);
            mFragmentList.add(tenderChildFragment);
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new MyFragmentStateAdapter
                (getChildFragmentManager(), mFragmentList));

        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count comes from the same list the fragments were built from, so tabs and
                // pages stay the same in number.
                return mTenderTitleBeanList == null ? 0 : mTenderTitleBeanList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ScaleTransitionPagerTitleView changes the title's scale as the pager moves
                // between tabs.
                SimplePagerTitleView simplePagerTitleView
                        = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTenderTitleBeanList.get(index).getTitle());
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.colorFontLight));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorRed));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so that each tab's listener keeps its own position.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                BezierPagerIndicator bezierPagerIndicator = new BezierPagerIndicator(context);
                bezierPagerIndicator.setColors(getResources().getColor(R.color.colorRed));
                return bezierPagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator's position and selected tab in step with the pager's scroll and page
        // changes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    private void showSearchPopupWindow() {
        // Toggles the popup: when none is showing, a new layout and window are built and shown;
        // otherwise the open one is dismissed.
        if (mSearchPopupWindow == null || !mSearchPopupWindow.isShowing()) {
            View view = mInflater.inflate(R.layout.popup_window_search, null);
            final EditText editText = view.findViewById(R.id.et_popup_window_search_content);
            TextView textView = view.findViewById(R.id.tv_popup_window_search_cancel);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled. Returning false leaves other
                    // handling of the action to the framework.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String content = editText.getText().toString().trim();
                        // Text is trimmed first, so whitespace-only input counts as empty and the
                        // popup stays open with a toast.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.showShort("搜索内容不能为空");
                        } else {
                            mSearchPopupWindow.dismiss();
                            Intent intent = new Intent(mActivity, TenderSearchActivity.class);
                            intent.putExtra("title", "搜索结果");
                            intent.putExtra("content", content);
                            startActivity(intent);
                        }
                    }
                    return false;
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchPopupWindow.dismiss();
                }
            });
            // A touch that reaches the popup's root view closes the popup. Returning false does
            // not consume the event.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mSearchPopupWindow != null && mSearchPopupWindow.isShowing()) {
                        mSearchPopupWindow.dismiss();
                    }
                    return false;
                }
            });
            // The popup fills the screen, and focusable is true so the EditText can take keyboard
            // input.
            mSearchPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Shown at the top-left of the window that holds mRootView, with no gravity applied.
            mSearchPopupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            mSearchPopupWindow.dismiss();
        }
    }
}
