// Stand-in for the EaseUI kit's chat screen: the conversation with argument "userId" and a box to send it text.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

public class EaseChatFragment extends Fragment {
	private String toChatUsername;
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		Bundle args = getArguments();
		toChatUsername = args == null ? null : args.getString("userId");
		adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		final EditText input = new EditText(context);
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(v -> {
			String text = input.getText().toString().trim();
			if (text.isEmpty()) {
				return;
			}
			try {
				EMClient.getInstance().chatManager().sendTextMessage(toChatUsername, text);
				input.setText("");
				refresh();
			} catch (HyphenateException e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		LinearLayout bar = new LinearLayout(context);
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(send);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		refresh();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		String me = EMClient.getInstance().getCurrentUser();
		adapter.clear();
		for (EMMessage m : EMClient.getInstance().chatManager().getConversation(toChatUsername)) {
			adapter.add((m.getFrom().equals(me) ? "我" : m.getFrom()) + ": " + m.getText());
		}
	}
}
