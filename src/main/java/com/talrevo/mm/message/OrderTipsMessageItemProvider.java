/*
 * Shows an OrderTipsMessage in the chat list as a centered line of text with no portrait, using
 * the layout of an information notice. newView inflates the layout and keeps its text view in a
 * ViewHolder set as the view's tag. bindView reads that holder and shows the message's
 * getMessage() text, or clears the text. getContentSummary returns the same text for the
 * conversation preview. Clicks and long clicks do nothing.
 */
package com.talrevo.mm.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrevo.mm.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 订单通知类
 */
@ProviderTag(messageContent = OrderTipsMessage.class, showPortrait = false, centerInHorizontal = true)
public class OrderTipsMessageItemProvider extends IContainerItemProvider.MessageProvider<OrderTipsMessage> {

    @Override
    public void bindView(View v, int position, OrderTipsMessage content, UIMessage message) {
        // The holder comes from the tag that newView set, so the view must have been created by
        // this provider.
        OrderTipsMessageItemProvider.ViewHolder holder = (OrderTipsMessageItemProvider.ViewHolder) v.getTag();

        if (content != null && !TextUtils.isEmpty(content.getMessage())) {
            holder.contentTextView.setText(content.getMessage());
        } else {
            // The text is cleared so that a rebound view does not show an earlier message's text.
            holder.contentTextView.setText("");
        }
    }

    @Override
    public Spannable getContentSummary(OrderTipsMessage data) {
        if (data != null && !TextUtils.isEmpty(data.getMessage())) {
            return new SpannableString(data.getMessage());
        }
        // With no message text, null is returned and no summary text is supplied.
        return null;
    }

    @Override
    public void onItemClick(View view, int position, OrderTipsMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, OrderTipsMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        OrderTipsMessageItemProvider.ViewHolder holder = new OrderTipsMessageItemProvider.ViewHolder();
        holder.contentTextView = (TextView) view.findViewById(R.id.rc_msg);
        // Lets clickable spans inside the message text react to taps. Plain text is unaffected.
        holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        view.setTag(holder);

        return view;
    }

    private static class ViewHolder {
        TextView contentTextView;//消息文本
    }
}
