/*
 * Renders a normal chat row as "nickname: content" plus a strip of medal icons. The message text
 * is first tried as JSON carrying content, nickname color and medal list; if parsing throws, the
 * raw text becomes the content. The nickname part is a clickable span tied to the sender's uid,
 * and the content part is drawn white.
 */
package com.talrevo.mm.voiceroom.chatcomponent.holders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talrevo.mm.R;
import com.talrevo.mm.util.FP;
import com.talrevo.mm.util.ImageUtil;
import com.talrevo.mm.util.PixelUtil;
import com.talrevo.mm.util.StringUtil;
import com.talrevo.mm.voiceroom.bean.ChannelMessage;
import com.talrevo.mm.voiceroom.bean.ChannelNormalChatInfo;
import com.talrevo.mm.voiceroom.widget.chatlib.BaseChatViewHolder;
import com.talrevo.mm.voiceroom.widget.chatlib.NickClickableSpan;

/**
 *  聊天消息
 */

public class NormalChatHolder extends BaseChatViewHolder {
    public static final String TAG = "NormalChatHolder";

    public NormalChatHolder(View itemView) {
        super(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindData(ChannelMessage channelMsg, int position) {

        long uid = channelMsg.uid;
        ChannelNormalChatInfo channelNormalChatInfo;
        try {
            // Parse failures are caught below, so plain, non-JSON text still displays as the
            // message body.
            channelNormalChatInfo = JSON.parseObject(channelMsg.text, ChannelNormalChatInfo.class);
        } catch (Exception e) {
            channelNormalChatInfo = new ChannelNormalChatInfo();
            channelNormalChatInfo.content = channelMsg.text;
        }

        TextView chatView = (TextView) getView(R.id.txt);
        chatView.setTextDirection(View.TEXT_DIRECTION_LTR);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // Nicknames longer than 8 characters are cut by getLimitString before the colon is added.
        spannable.append(getLimitString(channelMsg.nickname));
        spannable.append(": ");
        // mark is the end of "nickname: ", splitting the nickname span from the content span.
        int mark = spannable.length();
        // Colorless payloads fall back to grey #89898c; the span also covers the ": " separator.
        spannable.setSpan(new NickClickableSpan(uid, FP.empty(channelNormalChatInfo.nickNameColor) ? "#89898c" : channelNormalChatInfo.nickNameColor),
                0, mark, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannable.append(channelNormalChatInfo.content);
        int len = spannable.length();
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                mark, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //开启文本单项点击事件
        chatView.setMovementMethod(LinkMovementMethod.getInstance());
        chatView.setText(spannable);

        //勋章
        LinearLayout layout = (LinearLayout) getView(R.id.ll_nick_medal_container);
        // Holders are reused, so medals from the previously bound message must be cleared before
        // adding this message's icons.
        layout.removeAllViews();
        if (!FP.empty(channelNormalChatInfo.medalIconList)) {
            for (String id : channelNormalChatInfo.medalIconList) {
                ImageView imageView = new ImageView(layout.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageUtil.loadImage(layout.getContext(), id, -1, imageView);
                // Each medal is a 15dp square, vertically centred, with a 4dp end margin before
                // the next one.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PixelUtil.dp2Px(layout.getContext(), 15), PixelUtil.dp2Px(layout.getContext(), 15));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.setMarginEnd(PixelUtil.dp2Px(layout.getContext(), 4));
                layout.addView(imageView, layoutParams);
            }
        }

    }

    /**
     * Returns "" for empty names and keeps the first 8 characters otherwise, e.g. "Alexandrina"
     * becomes "Alexandr".
     */
    private String getLimitString(String nickname) {
        if (StringUtil.isEmpty(nickname)) {
            return "";
        }
        return nickname.length() > 8 ? nickname.substring(0, 8) : nickname;
    }
}
