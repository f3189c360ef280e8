/*
 * Plain stand-in for the Hyphenate EaseUI kit (com.hyphenate.easeui.ui.EaseConversationListFragment),
 * which isn't served. The logged-in user's conversations, newest first: the other user's nickname (from
 * EaseUI's user profile provider), the last message and the unread count. Views are made in code.
 * Only the members the app calls (and those the stand-in's own pieces use); written from the app's calls.
 */
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

    protected ListView conversationListView;

    private final List<EMConversation> mConversationList = new ArrayList<>();
    private BaseAdapter mAdapter;
    private EaseConversationListItemClickListener mItemClickListener;

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike EaseUI's fragment, which inflates its own layout, this stub shows a bare ListView
        // built in code.
        conversationListView = new ListView(getActivity());
        return conversationListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    /** 显示会话列表，点击一项交给 setConversationListItemClickListener 设的监听 */
    protected void setUpView() {
        mAdapter = new ConversationAdapter();
        conversationListView.setAdapter(mAdapter);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onListItemClicked(mConversationList.get(position));
                }
            }
        });
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** 重新读取会话并刷新列表 */
    public void refresh() {
        if (mAdapter == null) {
            return;
        }
        mConversationList.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                mConversationList.add(conversation);
            }
        }
        Collections.sort(mConversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        mItemClickListener = listener;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mConversationList.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return mConversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMConversation conversation = getItem(position);
            // Rows are built anew on each call and show no avatar or message time, unlike EaseUI's
            // rows, which show both.
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(24, 16, 24, 16);

            LinearLayout top = new LinearLayout(parent.getContext());
            TextView name = new TextView(parent.getContext());
            name.setText(EaseChatFragment.nickOf(conversation.getUserName()));
            name.setTextColor(Color.BLACK);
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            int unread = conversation.getUnreadMsgCount();
            if (unread > 0) {
                TextView unreadView = new TextView(parent.getContext());
                unreadView.setText(String.valueOf(unread));
                unreadView.setTextColor(Color.RED);
                top.addView(unreadView);
            }
            item.addView(top);

            TextView last = new TextView(parent.getContext());
            last.setText(conversation.getLastMessage().getText());
            last.setSingleLine(true);
            item.addView(last);
            return item;
        }
    }
}
