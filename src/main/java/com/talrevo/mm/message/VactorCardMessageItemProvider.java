/*
 * Renders VactorCardMessage items as horizontally centered rows without a portrait. newView
 * inflates the card layout and collects its views into a ViewHolder kept in the view's tag. It
 * also attaches one click listener to the chat view. bindView then fills in the nick, logo and
 * intro for each message and stores that message in the chat view's tag. The conversation summary
 * is a fixed label that ignores the message's fields.
 */
package com.talrevo.mm.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrevo.mm.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = VactorCardMessage.class, showPortrait = false, centerInHorizontal = true)
public class VactorCardMessageItemProvider extends IContainerItemProvider.MessageProvider<VactorCardMessage> {

    @Override
    public void bindView(View v, int position, final VactorCardMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Each field falls back to an empty text or a null drawable when the content or the field
        // is missing. A row reused for another message therefore shows nothing left over from its
        // previous message.
        if (null != content && !TextUtils.isEmpty(content.getNick())) {
            holder.nickTextView.setText(content.getNick());
        } else {
            holder.nickTextView.setText("");
        }
        if (null != content && !TextUtils.isEmpty(content.getLogo())) {
            holder.logoImage.setAvatar(content.getLogo(), 0);
        } else {
            holder.logoImage.setImageDrawable(null);
        }
        if (null != content && !TextUtils.isEmpty(content.getIntro())) {
            holder.introTextView.setText(content.getIntro());
        } else {
            holder.introTextView.setText("");
        }
        // newView creates the click listener once per inflated view. It therefore reads the
        // current message from this tag at click time instead of capturing a particular message.
        holder.chatTextView.setTag(content);
    }

    @Override
    public Spannable getContentSummary(VactorCardMessage data) {
        return new SpannableString("[声优名片]");
    }

    @Override
    public void onItemClick(View view, int position, VactorCardMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, VactorCardMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_vactor_card, null);
        ViewHolder holder = new ViewHolder();
        holder.logoImage = view.findViewById(R.id.rc_img);
        holder.nickTextView = view.findViewById(R.id.nick);
        holder.introTextView = view.findViewById(R.id.introduction);
        holder.chatTextView = view.findViewById(R.id.chat);
        view.setTag(holder);

        // The listener finds its card through the view's tag, which bindView updates on every
        // bind, so the same listener keeps working as the row is rebound.
        holder.chatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VactorCardMessage content = (VactorCardMessage) view.getTag();
            }
        });

        return view;
    }

    private static class ViewHolder {
        public AsyncImageView logoImage;

        public TextView nickTextView;

        public TextView introTextView;

        public TextView chatTextView;

    }
}
