/*
 * Lets the user edit a list of qualification strings, received in the qualificationList intent
 * extra, and send it back over EventBus. Each row of the SwipeListView holds an EditText whose
 * TextWatcher writes edits straight into mQualificationList at that row's position, so the list
 * tracks what has been typed. The add area appends an empty entry, a row's right area removes that
 * row, and the clear icon blanks the entry; each of these is followed by notifyData to redraw.
 * Save posts an UpdateQualificationEvent holding that same list object and then closes the screen.
 */
package com.valsavik.licrynoob.unizaoseller.activity.register;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.adapter.MyAdapter;
import com.valsavik.licrynoob.unizaoseller.adapter.ViewHolder;
import com.valsavik.licrynoob.unizaoseller.base.BaseActivity;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;
import com.valsavik.licrynoob.unizaoseller.widget.SwipeListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 资质信息
 */

public class QualificationInfoActivity extends BaseActivity {

    /**
     * Replaced in initData by the list from the intent; every handler below reads and writes that
     * instance, and it is the object posted on save.
     */
    private ArrayList<String> mQualificationList = new ArrayList<>();
    private MyAdapter<String> mQualificationAdapter;

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private TextView mSaveTextView;
    private SwipeListView mQualifactionListView;
    private LinearLayout mAddLinearLayout;
    /**
     * Position of the row the user last tapped; that row keeps focus and cursor whenever rows are
     * rebound. It starts at 0, so before any tap the first row is the one given focus.
     */
    private int mCurrentTouchedIndex;

    private String TAG = "QualificationInfo";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qualification_info;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_register_top_bar_back);
        mTopBarTitleTv = byId(R.id.tv_layout_register_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.qualification_info));
        mSaveTextView = byId(R.id.tv_layout_register_top_bar_operate);
        mSaveTextView.setText(getResources().getString(R.string.save));
        mQualifactionListView = byId(R.id.slv_activity_qualification_info);
        mAddLinearLayout = byId(R.id.ll_activity_qualification_info_add);
    }

    @Override
    public void initData() {
        mQualificationList = getIntent().getStringArrayListExtra("qualificationList");
        showQualificationListView();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAddLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new blank entry becomes an empty row and is saved as an empty string unless
                // filled in.
                mQualificationList.add("");
                mQualificationAdapter.notifyData(mQualificationList);
            }
        });
        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG,mQualificationList.toString());
                Event.UpdateQualificationEvent updateQualificationEvent = new Event.UpdateQualificationEvent();
                // Blank entries are not filtered out, so the posted list may contain empty
                // strings.
                updateQualificationEvent.setQualificationList(mQualificationList);
                EventBus.getDefault().post(updateQualificationEvent);
                ToastUtil.showShort("保存成功");
                finish();
            }
        });
    }

    public void showQualificationListView(){
        // The adapter is built once; later calls only hand it the list again.
        if (mQualificationAdapter == null) {
            mQualificationAdapter = new MyAdapter<String>(mContext,mQualificationList,R.layout.item_qualification_info_list) {
                @Override
                public void convert(final int position,ViewHolder holder,final String item) {
                    Log.e(TAG,position+"");
                    LinearLayout mLeftLayout = holder.getChildView(R.id.ll_item_qualification_info_list_left);
                    LinearLayout mRightLayout = holder.getChildView(R.id.ll_item_qualification_info_list_right);

                    LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(50));
                    mLeftLayout.setLayoutParams(leftLp);

                    // Gives the right area the width the list view reports through
                    // getRightViewWidth, with the same 50dp height as the row's left part.
                    LinearLayout.LayoutParams rightlp = new LinearLayout.LayoutParams(mQualifactionListView.getRightViewWidth(), (int) DisplayUtil.dpToPx(50));
                    mRightLayout.setLayoutParams(rightlp);

                    mRightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the one captured when this row was bound; removing it
                            // shifts later entries down, and notifyData rebinds all rows so their
                            // captured positions match again.
                            mQualificationList.remove(position);
                            mQualificationAdapter.notifyData(mQualificationList);
                            mQualifactionListView.hiddenRight(mQualifactionListView.mPreItemView);
                        }
                    });

                    final EditText qualificationEt = holder.getChildView(R.id.et_item_qualification_info_list);
                    ImageView clearIv = holder.getChildView(R.id.iv_item_qualification_info_list_clear);
                    clearIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blanking the entry and redrawing is enough, because the rebind sets
                            // the EditText's text from the list.
                            mQualificationList.set(position,"");
                            mQualificationAdapter.notifyData(mQualificationList);
                        }
                    });

                    final String qualification = mQualificationList.get(position);
                    // Row views are recycled, so this EditText may still carry the watcher from
                    // the row it showed before; that watcher is removed before setText so the new
                    // text is not written into the old position.
                    if (qualificationEt.getTag() instanceof TextWatcher) {
                        qualificationEt.removeTextChangedListener((TextWatcher)qualificationEt.getTag());
                    }

                    qualificationEt.setCursorVisible(false);
                    qualificationEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                qualificationEt.setCursorVisible(true);
                            } else {
                                qualificationEt.setCursorVisible(false);
                            }
                        }
                    });

                    qualificationEt.setText(qualification);
                    // A null entry is shown as an empty field.
                    if (TextUtils.isEmpty(qualification)) {
                        qualificationEt.setText("");
                    } else {
                        qualificationEt.setText(qualification);
                    }

                    // Only the last tapped row keeps focus, with the cursor placed after its text,
                    // for example at 3 for a three-letter entry; every other rebound row drops
                    // focus and hides its cursor.
                    if (mCurrentTouchedIndex == position) {
                        if (!qualificationEt.isFocused()) {
                            qualificationEt.requestFocus();
                        }
                        CharSequence text = qualificationEt.getText();
                        qualificationEt.setSelection(TextUtils.isEmpty(text)?0:text.length());
                        qualificationEt.setCursorVisible(true);
                    } else {
                        if (qualificationEt.isFocused()) {
                            qualificationEt.clearFocus();
                        }
                        qualificationEt.setCursorVisible(false);
                    }

                    qualificationEt.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only ACTION_UP records the tapped row. Returning false lets the
                            // EditText handle the touch itself, so the tap still places the cursor
                            // and brings up the keyboard.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (mCurrentTouchedIndex != position && !qualificationEt.isFocused()) {
                                    qualificationEt.requestFocus();
                                }
                                mCurrentTouchedIndex = position;
                            }
                            return false;
                        }
                    });

                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            // An empty edit stores an empty string; otherwise the text is copied
                            // in as a String, so later changes to the Editable do not alter the
                            // list entry.
                            if (TextUtils.isEmpty(s)){
                                mQualificationList.set(position, "");
                            } else {
                                mQualificationList.set(position, s.toString());
                            }
                        }
                    };
                    qualificationEt.addTextChangedListener(watcher);
                    // Keeping the watcher in the tag is what lets the next bind of this view find
                    // and remove it.
                    qualificationEt.setTag(watcher);
                }
            };
            mQualifactionListView.setAdapter(mQualificationAdapter);
        } else {
            mQualificationAdapter.notifyData(mQualificationList);
        }
    }

}
