/*
 * Shows the user agreement page in a WebView under a top bar titled from a string resource, with a
 * back button that closes the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;

public class UserAgreementActivity extends BaseActivity {

    private WebView mWebView;
    /**
     * Agreement page address built from the API host, with fixed query parameters.
     */
    private static final String USER_AGGREMEN_URL = ApiUtil.HOST + "/index.php?g=Weixin&m=Index&a=agreement";
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        // The top-bar layout is shared, so the title is set in code for this screen.
        mTopBarTitleTv.setText(getResources().getString(R.string.user_agreement_2));
        mWebView = byId(R.id.wb_activity_user_agreement);
    }

    @Override
    public void initData() {

        mWebView.loadUrl(USER_AGGREMEN_URL);
    }

    @Override
    public void initEvent() {

        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
