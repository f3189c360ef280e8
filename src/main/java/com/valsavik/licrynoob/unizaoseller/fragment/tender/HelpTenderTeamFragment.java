/*
 * Shows and edits a team's six details (name, type, number, address, contact, phone) as one page
 * of the help-tender flow. The starting text and editable state come from the fragment arguments.
 * An EventBus event can later switch editing on or off, and onEditContent gathers the current text
 * into a map for the caller. The map keys match the argument keys, so collected values can be
 * passed back in as arguments unchanged.
 */
package com.valsavik.licrynoob.unizaoseller.fragment.tender;

import android.os.Bundle;
import android.widget.EditText;

import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.base.BaseFragment;
import com.valsavik.licrynoob.unizaoseller.bean.Event;
import com.valsavik.licrynoob.unizaoseller.interf.OnEditContentCallBack;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpTenderTeamFragment extends BaseFragment {

    private EditText mNameEditText;
    private EditText mTypeEditText;
    private EditText mNumEditText;
    private EditText mAddressEditText;
    private EditText mContactEditText;
    private EditText mPhoneEditText;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_help_tender_team;
    }

    @Override
    public void initView() {
        mNameEditText = byId(R.id.et_fragment_help_tender_team_name);
        mTypeEditText = byId(R.id.et_fragment_help_tender_team_type);
        mNumEditText = byId(R.id.et_fragment_help_tender_team_num);
        mAddressEditText = byId(R.id.et_fragment_help_tender_team_address);
        mContactEditText = byId(R.id.et_fragment_help_tender_team_contact);
        mPhoneEditText = byId(R.id.et_fragment_help_tender_team_phone);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // With no arguments the fields stay empty and keep their layout default enabled state.
        if (bundle != null) {
            //是否可编辑
            boolean isEdit = bundle.getBoolean("is_edit");
            // Bundle.getBoolean returns false for a missing "is_edit", so the fields are read-only
            // unless the caller asks for editing.
            mNameEditText.setEnabled(isEdit);
            mTypeEditText.setEnabled(isEdit);
            mNumEditText.setEnabled(isEdit);
            mAddressEditText.setEnabled(isEdit);
            mContactEditText.setEnabled(isEdit);
            mPhoneEditText.setEnabled(isEdit);

            mNameEditText.setText(bundle.getString("name"));
            mTypeEditText.setText(bundle.getString("type"));
            mNumEditText.setText(bundle.getString("num"));
            mAddressEditText.setText(bundle.getString("address"));
            mContactEditText.setText(bundle.getString("contact"));
            mPhoneEditText.setText(bundle.getString("phone"));
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in onCreate is paired with unregistration in onDestroy, so the fragment
        // receives toggle events for its whole life, not just while visible.
        super.onCreate(savedInstanceState);
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes view state; it toggles the same six fields as
     * initData but leaves their text alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.HelpTenderTeamEvent event) {
        //是否可编辑
        boolean isEdit = event.isEdit();
        mNameEditText.setEnabled(isEdit);
        mTypeEditText.setEnabled(isEdit);
        mNumEditText.setEnabled(isEdit);
        mAddressEditText.setEnabled(isEdit);
        mContactEditText.setEnabled(isEdit);
        mPhoneEditText.setEnabled(isEdit);
    }

    /**
     * Builds the map synchronously and passes it to the given callback before returning, so the
     * caller gets a snapshot of the text at call time.
     */
    public void onEditContent(OnEditContentCallBack onEditContentCallBack) {
        Map<String, String> map = new HashMap<>();
        // Each value is trimmed, so " Team A " is stored as "Team A", and a field holding only
        // spaces yields an empty string.
        map.put("name", mNameEditText.getText().toString().trim());
        map.put("type", mTypeEditText.getText().toString().trim());
        map.put("num", mNumEditText.getText().toString().trim());
        map.put("address", mAddressEditText.getText().toString().trim());
        map.put("contact", mContactEditText.getText().toString().trim());
        map.put("phone", mPhoneEditText.getText().toString().trim());
        onEditContentCallBack.onEditContent(map);
    }
}
