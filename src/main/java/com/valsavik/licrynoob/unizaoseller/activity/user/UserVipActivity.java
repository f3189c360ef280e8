/*
 * Shows the signed-in user's membership details. initView binds the category, credit and period
 * text views, initData fills them from the shared MyVariable.sUserBean, and initEvent makes the
 * back image close the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

public class UserVipActivity extends BaseActivity {
    private ImageView mBackImageView;
    private TextView mCategoryTextView, mScoreTextView, mTimeTextView;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_vip;
    }

    @Override
    public void initView() {
        mBackImageView=byId(R.id.iv_activity_user_vip_back);
        mCategoryTextView=byId(R.id.tv_activity_user_vip_category);
        mScoreTextView=byId(R.id.tv_activity_user_vip_score);
        mTimeTextView=byId(R.id.tv_activity_user_vip_time);
    }

    @Override
    public void initData() {
        // sUserBean must be set before this screen opens, because it is read here with no null
        // check. Types 0, 1 and 2 map to the ordinary, enterprise and personal member labels; any
        // other value leaves the category text as the layout set it.
        int category=MyVariable.sUserBean.getType();
        switch (category) {
            case 0:
                mCategoryTextView.setText("普通会员");
                break;
            case 1:
                mCategoryTextView.setText("企业会员");
                break;
            case 2:
                mCategoryTextView.setText("个人会员");
                break;
        }
        mScoreTextView.setText(MyVariable.sUserBean.getCredit());
        // Shows the VIP period as the begin and end values joined by "至".
        mTimeTextView.setText(MyVariable.sUserBean.getBeginVip()+"至"+MyVariable.sUserBean.getEndVip());
    }

    @Override
    public void initEvent() {
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
