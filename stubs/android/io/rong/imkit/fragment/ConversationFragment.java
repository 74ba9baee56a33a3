// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One conversation: its stored messages (own ones on the right, a body with a registered item
 * provider drawn and clicked through that provider, others as their summary text) and a text input
 * whose "发送" sends a TextMessage through RongIM.sendMessage (so the send-message listener sees it).
 * The URI is rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..; the list follows the message store
 * while the fragment is started.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView listView;
    private EditText input;
    private final List<Message> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();
    private final Runnable storeListener = this::refresh;

    public void setUri(Uri uri) {
        String type = uri.getLastPathSegment();
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type.toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        if (listView != null) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> clickItem(view, position, false));
        listView.setOnItemLongClickListener((parent, view, position, id) -> clickItem(view, position, true));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // The input bar here is only a text field and a send button; the kit's own conversation
        // screen uses its extension bar, where the emoticon board and the "+" plugin panel are
        // filled from the registered extension modules, and this stub shows neither.
        input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIMClient.getInstance().addOnStoreChangeListener(storeListener);
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        RongIMClient.getInstance().removeOnStoreChangeListener(storeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        input = null;
    }

    private void refresh() {
        messages.clear();
        if (conversationType != null && targetId != null) {
            messages.addAll(RongIMClient.getInstance().getMessages(conversationType, targetId));
        }
        adapter.notifyDataSetChanged();
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || conversationType == null || targetId == null) {
            return;
        }
        input.setText("");
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
            }

            @Override
            public void onSuccess(Message m) {
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean clickItem(View row, int position, boolean longClick) {
        Message message = messages.get(position);
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
        if (provider == null) {
            return false;
        }
        View itemView = ((ViewGroup) row).getChildAt(0);
        if (longClick) {
            provider.onItemLongClick(itemView, position, message.getContent(), UIMessage.obtain(message));
        } else {
            provider.onItemClick(itemView, position, message.getContent(), UIMessage.obtain(message));
        }
        return true;
    }

    private final class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            Message message = messages.get(position);
            IContainerItemProvider.MessageProvider<?> provider = RongIM.getMessageTemplate(message.getContent().getClass());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(context);
            row.setPadding(pad, pad, pad, pad);
            View item;
            boolean center = false;
            if (provider != null) {
                item = provider.newView(context, row);
                provider.bindView(item, position, UIMessage.obtain(message));
                ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
                center = tag != null && tag.centerInHorizontal();
            } else {
                TextView text = new TextView(context);
                text.setText(ContentSummary.of(message.getContent()));
                item = text;
            }
            // Rows here show only the message body, aligned by sender; the kit's conversation
            // screen also shows the sender's portrait beside each message.
            boolean own = message.getSenderUserId() != null
                    && message.getSenderUserId().equals(RongIMClient.getInstance().getCurrentUserId());
            row.setGravity(center ? Gravity.CENTER_HORIZONTAL : own ? Gravity.END : Gravity.START);
            row.addView(item);
            return row;
        }
    }
}
