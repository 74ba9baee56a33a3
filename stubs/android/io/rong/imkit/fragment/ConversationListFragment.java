// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: one row per conversation (name, time, last message), pinned ones first,
 * newest first; a tap opens the conversation screen, a long press offers "置顶会话" (or "取消置顶")
 * and "删除会话". The URI (rong://&lt;package&gt;/conversationlist)
 * names the shown types as query parameters (?private=false&amp;system=false; the value asks for
 * non-aggregated rows, which is how every row is shown here); without any, private and system
 * conversations are shown. The list follows the message store while the fragment is started.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ListView listView;
    private final List<Conversation> conversations = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    private final Runnable storeListener = this::refresh;

    public void setUri(Uri uri) {
        this.uri = uri;
        if (listView != null) {
            refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        TextView empty = new TextView(context);
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Conversation conversation = conversations.get(position);
            RongIM.getInstance().startConversation(requireContext(), conversation.getConversationType(),
                    conversation.getTargetId(), titleOf(conversation));
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            showOptions(conversations.get(position));
            return true;
        });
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
    }

    private void refresh() {
        conversations.clear();
        conversations.addAll(RongIMClient.getInstance().getConversationList(shownTypes()));
        adapter.notifyDataSetChanged();
    }

    private void showOptions(Conversation conversation) {
        String[] items = {conversation.isTop() ? "取消置顶" : "置顶会话", "删除会话"};
        new AlertDialog.Builder(requireContext())
                .setTitle(titleOf(conversation))
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        RongIMClient.getInstance().setConversationToTop(conversation.getConversationType(),
                                conversation.getTargetId(), !conversation.isTop(), false, null);
                    } else {
                        RongIMClient.getInstance().removeConversation(conversation.getConversationType(),
                                conversation.getTargetId());
                    }
                })
                .show();
    }

    private Conversation.ConversationType[] shownTypes() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        if (uri != null) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (uri.getQueryParameter(type.getName()) != null) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }

    private static String titleOf(Conversation conversation) {
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
            if (info != null && !TextUtils.isEmpty(info.getName())) {
                return info.getName();
            }
        }
        return conversation.getTargetId();
    }

    private final class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Conversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            RowViews row;
            if (convertView == null) {
                row = new RowViews(context);
                convertView = row.root;
                convertView.setTag(row);
            } else {
                row = (RowViews) convertView.getTag();
            }
            Conversation conversation = conversations.get(position);
            // Each row here has only a title, a time and a summary; the kit's conversation list
            // also shows the conversation's portrait and an unread-count badge.
            row.title.setText(titleOf(conversation));
            row.time.setText(RongDateUtils.getConversationListFormatDate(conversation.getSentTime(), context));
            row.summary.setText(ContentSummary.of(conversation.getLatestMessage()));
            return convertView;
        }
    }

    private static final class RowViews {
        final LinearLayout root;
        final TextView title;
        final TextView time;
        final TextView summary;

        RowViews(Context context) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            title = new TextView(context);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setSingleLine(true);
            time = new TextView(context);
            top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            top.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            summary = new TextView(context);
            summary.setSingleLine(true);
            summary.setEllipsize(TextUtils.TruncateAt.END);
            root.addView(top);
            root.addView(summary);
        }
    }
}
