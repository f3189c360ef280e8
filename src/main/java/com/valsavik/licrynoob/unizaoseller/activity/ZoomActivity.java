/*
 * Shows a list of image URLs full screen, one swipeable page each, with a "current / total"
 * counter. startThis puts the list and a start index into the Intent. initData reads them back,
 * builds one zoomable page per URL through getView, gives the pages to the pager adapter and sets
 * the counter. The pager listener added in initEvent keeps the counter in step with the selected
 * page. initData needs the views bound in initView.
 */
package com.valsavik.licrynoob.unizaoseller.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyPagerAdapter;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.widget.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片放大展示Activity
 */

public class ZoomActivity extends BaseActivity {

    private ViewPager mViewPager;

    private List<View> mViewList = new ArrayList<>();

    private ArrayList<String> mImageList = new ArrayList<>();

    private TextView mTextView;

    private LinearLayout.LayoutParams mParams;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zoom;
    }

    @Override
    public void initView() {
        mViewPager = byId(R.id.vp_activity_zoom);
        mTextView = byId(R.id.tv_activity_zoom);

    }

    @Override
    public void initData() {
        //获取Intent数据
        int position = getIntent().getIntExtra("image_position", 1);
        // Uses the same keys that startThis writes; if no position extra is present, the start
        // index falls back to 1, the second page.
        mImageList = getIntent().getStringArrayListExtra("image_list");

        //设置属性
        mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        //ViewList添加数据
        for (int i = 0; i < mImageList.size(); i++) {
            // Each getView call starts its own Glide load, so all images are requested here rather
            // than when their page is shown.
            mViewList.add(getView(i));
        }

        //ViewPager配置
        mViewPager.setAdapter(new MyPagerAdapter(mViewList));
        // Called after setAdapter so the target page exists; the index is zero-based.
        mViewPager.setCurrentItem(position);

        //提示当前页和总页数文本设置
        mTextView.setText((position + 1) + " / " + mImageList.size());

    }

    @Override
    public void initEvent() {
        //ViewPager滑动监听器，用来同步提示当前页和总页数
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Turns the zero-based index into a one-based count, e.g. position 0 of 5 images
                // shows "1 / 5".
                mTextView.setText((position + 1) + " / " + mImageList.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 启动该Activity
     */
    public static void startThis(Context context, ArrayList<String> imageList, int position) {
        Intent intent = new Intent(context, ZoomActivity.class);
        intent.putExtra("image_position", position);
        intent.putStringArrayListExtra("image_list", imageList);
        context.startActivity(intent);
    }

    /**
     * 获取ZoomImageView控件实例
     */
    private View getView(int position) {
        //线性布局
        LinearLayout linearLayout = new LinearLayout(mContext);
        // mParams is built in initData before this loop runs, and the same instance is shared by
        // both views.
        linearLayout.setLayoutParams(mParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //ZoomImageView
        ZoomImageView zoomImageView = new ZoomImageView(mContext);
        zoomImageView.setLayoutParams(mParams);
        // MATRIX draws the image through the view's image matrix instead of a fixed fit.
        zoomImageView.setScaleType(ImageView.ScaleType.MATRIX);

        //Glide设置网络图片
        Glide.with(this)
                .load(mImageList.get(position))
                .into(zoomImageView);

        linearLayout.addView(zoomImageView);

        return linearLayout;
    }

}
