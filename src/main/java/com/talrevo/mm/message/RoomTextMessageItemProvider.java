/*
 * Renders RoomTextMessage items in the conversation list without a portrait. newView inflates a
 * row and stores a ViewHolder in its tag, and bindView later reads that tag to set the message
 * text. The same emoji-processed text from getSpannableString serves as both the row content and
 * the conversation summary.
 */
package com.talrevo.mm.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrevo.mm.R;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = RoomTextMessage.class, showPortrait = false)
public class RoomTextMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomTextMessage> {

    @Override
    public void bindView(View v, int position, RoomTextMessage textMessage, UIMessage message) {
        // Only newView sets this tag, so bindView relies on receiving a view that newView created.
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.msg.setText(getSpannableString(textMessage));
    }

    private SpannableStringBuilder getSpannableString(RoomTextMessage textMessage) {
        // Each call builds a fresh builder, so the row text and the summary never share span
        // state.
        SpannableStringBuilder spannable = new SpannableStringBuilder(textMessage.getMsg());
        AndroidEmoji.ensure(spannable);
        return spannable;
    }

    @Override
    public Spannable getContentSummary(RoomTextMessage textMessage) {
        return getSpannableString(textMessage);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder holder = new ViewHolder();
        holder.msg = view.findViewById(R.id.msg_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, RoomTextMessage content, UIMessage message) {

    }

    private static class ViewHolder {
        TextView msg;
    }
}
