/*
 * Displays a title and a body of text passed in as Intent extras, with a back icon that closes the
 * screen. startThis is the entry point that fills those extras.
 */
package com.valsavik.licrynoob.unizaoseller.activity.tender;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;

public class TenderContentActivity extends BaseActivity {

    private ImageView mBackImageView;
    private TextView mTitleTextView;
    private TextView mTextView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_tender_content;
    }

    @Override
    public void initView() {

        mBackImageView = byId(R.id.iv_activity_tender_content_back);
        mTitleTextView = byId(R.id.tv_activity_tender_content_title);
        mTextView = byId(R.id.tv_activity_tender_content);
    }

    @Override
    public void initData() {

        // Reads the extras that startThis writes under the keys "title" and "content".
        mTitleTextView.setText(getIntent().getStringExtra("title"));
        mTextView.setText(getIntent().getStringExtra("content"));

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

    /**
     * Starts this screen from any Context. The extra keys used here must stay in step with
     * initData.
     */
    public static void startThis(Context context, String title, String content) {

        Intent intent = new Intent(context, TenderContentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }
}
