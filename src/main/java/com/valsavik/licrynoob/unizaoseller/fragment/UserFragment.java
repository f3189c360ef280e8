/*
 * Fills the user page with the cached profile photo and name from MyVariable, and makes its
 * setting icon, photo and menu rows open their matching screens. initView binds the views,
 * initData copies the shared static user state into them, and initEvent attaches one click
 * listener per view. Because onResume calls initData again, the photo and name are reread from
 * MyVariable each time the fragment comes back to the foreground, so values changed on another
 * screen show here without extra wiring.
 */
package com.valsavik.licrynoob.unizaoseller.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.activity.tender.TenderSearchActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserHelpTenderActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserInfoActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserSetActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserTenderActivity;
import com.valsavik.licrynoob.unizaoseller.activity.user.UserVipActivity;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.widget.CircleImageView;

public class UserFragment extends BaseFragment {

    private ImageView mSetImageView;
    private CircleImageView mPhotoCircleImageView;
    private TextView mNameTextView;
    private LinearLayout mTenderLinearLayout;
    private LinearLayout mHelpTenderLinearLayout;
    private LinearLayout mCollectionLinearLayout;
    private LinearLayout mVipLinearLayout;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initView() {
        mSetImageView = byId(R.id.iv_fragment_user_set);
        mPhotoCircleImageView = byId(R.id.civ_fragment_user_photo);
        mNameTextView = byId(R.id.tv_fragment_user_name);
        mTenderLinearLayout = byId(R.id.ll_fragment_user_tender);
        mHelpTenderLinearLayout = byId(R.id.ll_fragment_user_help_tender);
        mCollectionLinearLayout = byId(R.id.ll_fragment_user_collection);
        mVipLinearLayout = byId(R.id.ll_fragment_user_vip);
    }

    /**
     * Reads only the static MyVariable fields, so it can run any number of times; onResume depends
     * on this to refresh the header.
     */
    @Override
    public void initData() {

        Bitmap bitmap = MyVariable.sUserBitmap;
        // When no bitmap is cached, the bundled default_photo drawable is set explicitly, so a
        // photo shown on an earlier pass is replaced rather than left in place.
        if (bitmap == null) {
            mPhotoCircleImageView.setImageResource(R.drawable.default_photo);
        } else {
            mPhotoCircleImageView.setImageBitmap(bitmap);
        }

        // The name goes through CommonUtil.setNoNullStr with a fixed fallback text, which the text
        // view receives in place of a missing name.
        mNameTextView.setText(CommonUtil.setNoNullStr(MyVariable.sUserBean.getName(), "有意招超级会员"));
    }

    /**
     * Each listener just starts a new activity from mActivity, and every tap starts a fresh one.
     */
    @Override
    public void initEvent() {
        mSetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, UserSetActivity.class));
            }
        });

        mPhotoCircleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, UserInfoActivity.class));
            }
        });

        mTenderLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, UserTenderActivity.class));
            }
        });

        mHelpTenderLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, UserHelpTenderActivity.class));
            }
        });

        mCollectionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // My collection has no screen of its own; the search screen is reused, with the
                // "title" extra carrying the heading it should show.
                Intent intent = new Intent(mActivity, TenderSearchActivity.class);
                intent.putExtra("title", "我的收藏");
                startActivity(intent);
            }
        });

        mVipLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, UserVipActivity.class));
            }
        });
    }

    /**
     * Calls initData after super.onResume so the header reflects whatever MyVariable holds at the
     * moment the page becomes visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}
