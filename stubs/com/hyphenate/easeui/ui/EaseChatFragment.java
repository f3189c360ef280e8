/*
 * Plain stand-in for the Hyphenate EaseUI kit (com.hyphenate.easeui.ui.EaseChatFragment), which isn't
 * served. The chat with the user named by the argument EaseConstant.EXTRA_USER_ID: the other user's nickname,
 * the messages (opening marks them read) and a box with a "发送" button that sends a text message.
 * Views are made in code. Written from the app's use (ChatActivity hosts it).
 */
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;

import java.util.List;

public class EaseChatFragment extends Fragment {

    private String mToChatUsername;
    private ArrayAdapter<EMMessage> mAdapter;

    /** 用户的昵称：来自 EaseUI 的用户资料提供者，没有则为用户名 */
    static String nickOf(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        return provider == null ? username : provider.getUser(username).getNick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mToChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        EMClient.getInstance().chatManager().getConversation(mToChatUsername).markAllMessagesAsRead();

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getActivity());
        title.setText(nickOf(mToChatUsername));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title);

        ListView messageListView = new ListView(getActivity());
        mAdapter = new ArrayAdapter<EMMessage>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EMMessage message = getItem(position);
                boolean mine = !mToChatUsername.equals(message.getFrom());
                TextView text = new TextView(parent.getContext());
                text.setText(nickOf(message.getFrom()) + "：" + message.getText());
                text.setTextColor(mine ? Color.BLUE : Color.BLACK);
                text.setGravity(mine ? Gravity.END : Gravity.START);
                text.setPadding(24, 12, 24, 12);
                return text;
            }
        };
        messageListView.setAdapter(mAdapter);
        root.addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, mToChatUsername));
                    input.setText("");
                    showMessages();
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);

        showMessages();
        return root;
    }

    /**
     * Messages are reloaded only at opening and after this fragment's own send. EaseUI's
     * EaseChatFragment also listens for incoming messages and refreshes its list as they arrive;
     * this stub does not, so a reply shows only after the screen is opened again or the user
     * sends.
     */
    private void showMessages() {
        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(mToChatUsername).getAllMessages();
        mAdapter.clear();
        mAdapter.addAll(messages);
    }
}
