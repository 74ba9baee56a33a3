package com.talrevo.mm.voiceroom.widget.chatlib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrevo.mm.R;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.util.PixelUtil;
import com.talrevo.mm.voiceroom.bean.ChannelMessage;

import java.util.List;

public class SimpleChatManager implements ISimpleChat {

    /**
     * 唯一性
     */
    private Context mContext;
    private RecyclerView mChatView;
    private BaseChatAdapter mAdapter;
    private IBufferChat iBufferChat;
    private LinearLayoutManager mLinearManager;

    private static final int DEFAULT_BUFFER_TIME = 400;
    private static final int DEFAULT_MAX_CHAT_NUM = 200;
    private static final int DEFAULT_SCROLL_ITEM_NUM = 10;
    private static final int DEFAULT_ITEM_SPACE = PixelUtil.dp2Px(VactorApplication.getInstance().getBaseContext(), 6);

    /**
     * 可自定义属性
     */
    private int mBufferTime = DEFAULT_BUFFER_TIME;
    private int mItemSpace = DEFAULT_ITEM_SPACE;
    private int mScrollItemNum = DEFAULT_SCROLL_ITEM_NUM;


    boolean isKeyBoardShow = false;
    int mCount = 0;

    SimpleChatManager(Context context, @NonNull RecyclerView recyclerView) {
        this.mContext = context;
        this.mChatView = recyclerView;
    }

    /**
     * 1. 初始化发送数据
     */
    private void initBufferChat() {
        iBufferChat = new BufferChat(this, mBufferTime);
        iBufferChat.play();
    }


    /**
     * 2. 添加滚动监听
     */
    private void addScrollListener() {
        mChatView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * 3. 初始化 recycler view
     */
    private void initChatView() {
        int decorationWidth = mItemSpace;
        mChatView.addItemDecoration(new ChatDecoration(decorationWidth));
        mLinearManager = new LinearLayoutManager(mContext);
        mChatView.setLayoutManager(mLinearManager);
        mChatView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mChatView.setAdapter(mAdapter);
    }


    @Override
    public void sendMultiMsg(List<ChannelMessage> messageList) {
        if (iBufferChat != null) {
            iBufferChat.addChat(messageList);
        }
    }

    @Override
    public void sendSingleMsg(ChannelMessage message) {
        if (iBufferChat != null) {
            iBufferChat.addChat(message);
        }
    }

    @Override
    public void updateChatView(List<ChannelMessage> messageList) {
        if (!isAtBottom()) {
            mAdapter.addItemList(messageList);
            removeOverItems();
        } else {
            mAdapter.addItemList(messageList);
            removeOverItems();
            runToBottom();
        }
    }

    @Override
    public void clearAllMessage() {
        if (iBufferChat != null) {
            iBufferChat.clearAllChat();
        }
        mAdapter.clearAllItem();

    }

    @Override
    public void release() {
        if (iBufferChat != null) {
            iBufferChat.release();
        }

    }

    private void removeOverItems() {
        final int itemNum = getDataSize();
        if (itemNum > DEFAULT_MAX_CHAT_NUM) {
            mAdapter.removeItems(0, itemNum - DEFAULT_MAX_CHAT_NUM);
        }
    }

    private boolean isAtBottom() {
        return mLinearManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1;
    }

    public void runToBottom() {
        mChatView.post(new Runnable() {
            @Override
            public void run() {
                int lastPos = mAdapter.getItemCount() - 1;
                int visibleLastPos = mLinearManager.findLastVisibleItemPosition();
                if (lastPos - visibleLastPos >= mScrollItemNum) {     // 防止太多Message，滚屏时间过长
                    mChatView.scrollToPosition(lastPos - mScrollItemNum); // 快速滚屏
                }
                mChatView.smoothScrollToPosition(lastPos); // 滚屏
            }
        });
    }


    private void addNewsView(int itemNum) {
        mCount += itemNum;
        ViewGroup vp = (ViewGroup) mChatView.getParent();
        RelativeLayout newsView = (RelativeLayout) vp.findViewById(R.id.chat_news_id);
        if (newsView == null) {
            newsView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_news, null);
            newsView.setId(R.id.chat_news_id);
            TextView textView = newsView.findViewById(R.id.tv_chat_num);
            textView.setText(mCount + "");

            int insertIndex = vp.getChildCount();
            for (int i = 0; i < vp.getChildCount(); i++) {
                if (vp.getChildAt(i).equals(mChatView)) {
                    insertIndex = i;
                }
            }
            vp.addView(newsView, insertIndex + 1);

            (newsView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runToBottom();
                }
            });
            ViewGroup.LayoutParams p = newsView.getLayoutParams();
            if (p instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) p).bottomToBottom = mChatView.getId();
                ((ConstraintLayout.LayoutParams) p).leftToLeft = mChatView.getId();
                newsView.setLayoutParams(p);
            } else if (p instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                int myHeight = mChatView.getBottom();
                int vpHeight = vp.getHeight();
                ((RelativeLayout.LayoutParams) p).bottomMargin = vpHeight - myHeight;
                newsView.setLayoutParams(p);
            } else if (p instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) p).gravity = Gravity.BOTTOM;
                int myHeight = mChatView.getBottom();
                int vpHeight = vp.getHeight();
                ((FrameLayout.LayoutParams) p).bottomMargin = vpHeight - myHeight;
                ((FrameLayout.LayoutParams) p).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((FrameLayout.LayoutParams) p).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                newsView.setLayoutParams(p);
            } else if (p instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) p).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams) p).height = PixelUtil.dp2Px(mContext, 24);
                ((LinearLayout.LayoutParams) p).topMargin = -((LinearLayout.LayoutParams) p).height;
                newsView.setLayoutParams(p);
            }
        }

        TextView textView = newsView.findViewById(R.id.tv_chat_num);
        textView.setText(mCount + "");
        newsView.setVisibility(View.VISIBLE);
    }

    private int getLastVisibleIndex() {
        return mLinearManager.findLastCompletelyVisibleItemPosition();
    }


    private int getItemSize() {
        return mAdapter.getItemCount();
    }

    private int getDataSize() {
        return mAdapter.getItemCount() - 1;
    }

    public void setAdapter(BaseChatAdapter adapter) {
        mAdapter = adapter;
    }

    public void ready() {
        initChatView();
        addScrollListener();
        initBufferChat();
    }

    public void setBufferTime(int time) {
        mBufferTime = time < 0 ? DEFAULT_BUFFER_TIME : time;
    }

    public void setKeyBoardShow(boolean keyboardShow) {
        this.isKeyBoardShow = keyboardShow;
    }


}
