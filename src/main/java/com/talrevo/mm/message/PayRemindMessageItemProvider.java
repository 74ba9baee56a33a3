/*
 * Renders payment reminder messages in the chat list as centered cards without a portrait, showing
 * an avatar, the cost and the message text. newView inflates the layout and stores a ViewHolder in
 * the view's tag. bindView reads that holder back for each message, so it only works on views
 * created by newView. A tap posts a PayEvent on the default EventBus carrying the order id, title
 * and text.
 */
package com.talrevo.mm.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevo.mm.R;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.util.ImageUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.greenrobot.eventbus.EventBus;

@ProviderTag(messageContent = PayRemindMessage.class, showPortrait = false, centerInHorizontal = true)
public class PayRemindMessageItemProvider extends IContainerItemProvider.MessageProvider<PayRemindMessage> {

    private static class ViewHolder {
        ImageView avatar;
        TextView msg;
        TextView price;
    }

    @Override
    public void bindView(View view, int i, PayRemindMessage message, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (null!=message && !TextUtils.isEmpty(message.getAvatar())) {
            ImageUtil.loadImageWithRoundedCorners(view.getContext(),
                    message.getAvatar(),
                    R.drawable.image_place_hoder_round,
                    viewHolder.avatar, false);
        } else {
            // The placeholder is set explicitly so a reused row does not keep an image from a
            // different message when this one has no avatar.
            viewHolder.avatar.setImageResource(R.drawable.image_place_hoder_round);
        }

        // String concatenation uses Java's default double formatting, so a cost of 10 shows as
        // "10.0" and 12.5 shows as "12.5".
        viewHolder.price.setText(""+message.getCost());

        if(null!=message && !TextUtils.isEmpty(message.getMsg())) {
            viewHolder.msg.setText(message.getMsg());
        } else {
            // The text is cleared rather than left alone so that earlier text does not linger when
            // this message has none.
            viewHolder.msg.setText("");
        }

    }

    @Override
    public Spannable getContentSummary(PayRemindMessage consultationContent) {
        // Returns the same fixed summary text for every message, whatever its fields hold.
        return new SpannableString("订单支付邀请");
    }

    @Override
    public void onItemClick(View view, int i, PayRemindMessage consultationContent, UIMessage uiMessage) {
        // Subscribers to Event.PayEvent on the default bus receive the order id, title and text;
        // this provider does nothing else on a tap.
        EventBus.getDefault().post(new Event.PayEvent(consultationContent.getOrderId(), true, consultationContent.getTitle(), consultationContent.getMsg()));
    }

    @Override
    public void onItemLongClick(View view, int i, PayRemindMessage consultationContent, UIMessage uiMessage) {

    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_vactor_info, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.avatar = view.findViewById(R.id.avatar);
        viewHolder.msg = view.findViewById(R.id.msg);
        viewHolder.price = view.findViewById(R.id.price);

        view.setTag(viewHolder);
        return view;
    }
}
