/*
 * Shows a pinned system-message row above an embedded RongIM conversation list, and keeps the
 * row's text, time and unread dot in step with the server and a local cache. When the view is
 * created, it adds the conversation list child once, pins the SYSTEM conversation, fills the row
 * from cached values and then asks the server for the current state. Each server answer goes
 * through showSystemMsgView, which redraws the row, rewrites the cache and posts a
 * SystemMsgUnreadStateEvent. Becoming visible in the pager requests again, and tapping the row
 * clears the unread state before opening the system message web page.
 */
package com.talrevo.mm.fragment.message;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.app.AppURLProvider;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.FollowDataBean;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.fragment.IViewpagerVisibleFragment;
import com.talrevo.mm.fragment.room.BaseFragment;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.SystemService;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.CommonPref;
import com.orhanobut.logger.Logger;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class MessageListFragment extends BaseFragment implements IMessageView, IViewpagerVisibleFragment {
    private static final String TAG = "MessageListFragment";

    /**
     * Keys of the cached row state in CommonPref; the unread key is public and is written here
     * both on tap and after each server answer.
     */
    private static final String KEY_SYSTEM_MSG_CONTENT = "key_system_msg_content";
    private static final String KEY_SYSTEM_MSG_TIME = "key_system_msg_time";
    public static final String KEY_SYSTEM_MSG_UNREAD = "key_system_msg_unread";


    private View systemMessageContainer = null;
    private TextView systemMessageContent = null;
    private TextView systemMessageTime = null;
    private View systemMessageUnread = null;

    public static MessageListFragment newInstance() {
        MessageListFragment fragment = new MessageListFragment();
        return fragment;
    }

    private ConversationListFragment createConversationListFragment() {
        Bundle args = new Bundle();
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(args);
        Uri uri = Uri.parse("rong://" + VactorApplication.getInstance().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                .build();
        fragment.setUri(uri);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        systemMessageContainer = view.findViewById(R.id.rl_system_message_container);
        // A tap marks the system messages read in the cache, broadcasts the unread=false state and
        // hides the dot at once without waiting for the server, then opens the web page whose URL
        // AppURLProvider gives.
        systemMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新状态
                CommonPref.instance(getContext()).putBoolean(KEY_SYSTEM_MSG_UNREAD, false);
                EventBus.getDefault().post(new Event.SystemMsgUnreadStateEvent(false));

                systemMessageUnread.setVisibility(View.GONE);

                //跳转到web页面
                String url = AppURLProvider.INSTANCE.getSystemMsgPageUrl();
                ActivityUtil.gotoWebViewActivity(getActivity(), url);
            }
        });

        systemMessageContent = view.findViewById(R.id.tv_system_msg_content);
        systemMessageTime = view.findViewById(R.id.tv_system_msg_time);
        systemMessageUnread = view.findViewById(R.id.fl_system_msg_unread_view);

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // The child is added only when the container holds none; after recreation the
        // FragmentManager restores the earlier conversation list, and adding another would stack a
        // second one in the same container.
        if (childFragmentManager.findFragmentById(R.id.fl_conversation_list_container) == null) {
            ConversationListFragment conversationListFragment = createConversationListFragment();
            transaction.add(R.id.fl_conversation_list_container, conversationListFragment);
        }
        // Committed even when nothing was added, and allowed after state is saved, so a late view
        // creation does not throw here.
        transaction.commitAllowingStateLoss();

        // Pins the SYSTEM conversation with target id "10000" to the top of the list; both the
        // success and the error callbacks do nothing.
        RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.SYSTEM, "10000", true, false, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

        // The cached values fill the row straight away, so it is not blank while the request runs;
        // with no cache the defaults are empty content, time 0 and no unread dot.
        CommonPref pref = CommonPref.instance(getContext());
        String content = pref.getString(KEY_SYSTEM_MSG_CONTENT, "");
        long time = pref.getLong(KEY_SYSTEM_MSG_TIME, 0);
        boolean isUnread = pref.getBoolean(KEY_SYSTEM_MSG_UNREAD, false);

        //显示置顶布局
        systemMessageContainer.setVisibility(View.VISIBLE);
        //设置消息内容
        systemMessageContent.setText(content);
        //设置消息时间
        systemMessageTime.setText(RongDateUtils.getConversationListFormatDate(time, getContext()));

        systemMessageUnread.setVisibility(isUnread ? View.VISIBLE : View.GONE);

        requestDataIfNeed();
    }


    @Override
    public void onVisible() {
        Log.i(TAG, "onVisible");
        requestDataIfNeed();
    }


    @Override
    public void onInvisible() {
        Log.i(TAG, "onInvisible");
    }

    /**
     * Sends the unread check on every call, from onViewCreated and from each onVisible, with no
     * test of whether data is already loaded.
     */
    private void requestDataIfNeed() {
        SystemService.checkSystemMsgUnread(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.json(response.toJSONString());
                boolean hasUnread = response.getJSONObject("data").getBoolean("hasUnread");
                JSONObject sysMsg = response.getJSONObject("data").getJSONObject("sysMsg");
                String content = "";
                // When the response has no sysMsg, the row shows empty content stamped with the
                // current time.
                long time = System.currentTimeMillis();
                if (sysMsg != null) {
                    content = sysMsg.getString("name");
                    time = sysMsg.getLongValue("createTime");
                }
                showSystemMsgView(hasUnread, content, time);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    private void showSystemMsgView(boolean hasUnread, String content, long time) {
        //显示置顶布局
        systemMessageContainer.setVisibility(View.VISIBLE);

        systemMessageUnread.setVisibility(hasUnread ? View.VISIBLE : View.GONE);

        //设置消息内容
        systemMessageContent.setText(content);
        //设置消息时间
        systemMessageTime.setText(RongDateUtils.getConversationListFormatDate(time, getContext()));

        // Content is cached on every answer but the time only when hasUnread is true; an answer
        // with hasUnread false and new content saves that content while the cached time keeps its
        // earlier value.
        CommonPref pref = CommonPref.instance(getContext());
        pref.putString(KEY_SYSTEM_MSG_CONTENT, content);

        if (hasUnread) {
            //只有更新未读时间
            pref.putLong(KEY_SYSTEM_MSG_TIME, time);
        }
        pref.putBoolean(KEY_SYSTEM_MSG_UNREAD, hasUnread);

        // Posted after the cache is written, so a subscriber that reads KEY_SYSTEM_MSG_UNREAD sees
        // the same value as the event.
        EventBus.getDefault().post(new Event.SystemMsgUnreadStateEvent(hasUnread));
    }


    @Override
    public String getTitle() {
        // Tab title used by MessageFragment's adapter; the text means "Messages".
        return "消息";
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void showNoMoreView() {

    }

    @Override
    public void update(FollowDataBean data) {

    }


    @Override
    public void selectTab(int index) {

    }

    @Override
    public Fragment asFragment() {
        return this;
    }


    @Override
    public void showEmptyView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
