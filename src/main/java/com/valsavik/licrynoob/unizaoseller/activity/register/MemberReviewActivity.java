/*
 * Shows the review status of a membership application using values passed in the launching intent.
 * initView binds the header and detail views and sets the title. initData reads the from,
 * memberType, orderNum and orderPrice extras and fills those views, so it depends on initView
 * having run first. initEvent makes the back area close the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;

/**
 * 申请会员的审核
 */

public class MemberReviewActivity extends BaseActivity {

    /**
     * Read from the from extra: 0 shows the waiting prompt, and 1 shows the in-review prompt plus
     * the extra notice; any other value leaves both as the layout set them.
     */
    private int mFrom;

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private TextView mReviewPromptTextView;
    private ImageView mMemberTypeImageView;
    private TextView mMemberTypeTextView;
    private LinearLayout mOrderLinearLayout;
    private TextView mOrderNumTextView;
    private TextView mOrderPriceTextView;
    private TextView mInReviewPromptTv;
    private String mOrderNum;
    private double mOrderPrice;
    private int mMemberType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_member_review;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.apply_member));
        mReviewPromptTextView = byId(R.id.tv_activity_member_review_prompt);
        mMemberTypeImageView = byId(R.id.iv_activity_member_review_member_type);
        mMemberTypeTextView = byId(R.id.tv_activity_member_review_member_type);
        mOrderLinearLayout = byId(R.id.ll_activity_member_review_order);
        mOrderNumTextView = byId(R.id.tv_activity_member_review_order_num);
        mOrderPriceTextView = byId(R.id.tv_activity_member_review_order_price);
        mInReviewPromptTv = byId(R.id.tv_activity_member_review_in_review_prompt);
    }

    @Override
    public void initData() {
        mFrom = getIntent().getIntExtra("from",0);
        mMemberType = getIntent().getIntExtra("memberType",0);
        mOrderNum = getIntent().getStringExtra("orderNum");
        mOrderPrice = getIntent().getDoubleExtra("orderPrice",0);
        if (mFrom == 0) {
            mReviewPromptTextView.setText(getResources().getString(R.string.info_wait_review));
            // INVISIBLE rather than GONE keeps the notice's space in the layout.
            mInReviewPromptTv.setVisibility(View.INVISIBLE);
        } else if (mFrom == 1){
            mReviewPromptTextView.setText(getResources().getString(R.string.info_in_review));
            mInReviewPromptTv.setVisibility(View.VISIBLE);
        }
        mOrderNumTextView.setText(mOrderNum);
        // Concatenating with an empty string uses Java's default double formatting, so a price of
        // 99 shows as 99.0 and a missing extra shows as 0.0.
        mOrderPriceTextView.setText(""+mOrderPrice);
        // Member type 2 is personal, 1 is company and 3 is mall; only the mall type hides the
        // order row, and any other value keeps the layout's default icon and text.
        if (mMemberType == 2) {
            mMemberTypeImageView.setImageResource(R.drawable.personal);
            mMemberTypeTextView.setText(getResources().getString(R.string.personal_member));
        } else if (mMemberType == 1) {
            mMemberTypeImageView.setImageResource(R.drawable.company);
            mMemberTypeTextView.setText(getResources().getString(R.string.company_member));
        } else if (mMemberType == 3) {
            mMemberTypeImageView.setImageResource(R.drawable.mall);
            mMemberTypeTextView.setText(getResources().getString(R.string.mall_member));
            mOrderLinearLayout.setVisibility(View.GONE);
        }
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
