/*
 * Shows an EvaluateRemindMessage in the chat list as a centered card with no portrait. It reuses a
 * layout that has avatar, text, price and tip fields. newView inflates that layout once and caches
 * the child views in a ViewHolder stored as the view's tag. bindView later takes that holder from
 * the tag and fills in the card: a cover image, the message text and fixed labels. Tapping the
 * card posts an EvaluateEvent with the order id on the default EventBus. The conversation summary
 * is always the same fixed text.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevo.mm.R;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.util.ImageUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天窗口评价通知item显示
 */
@ProviderTag(messageContent = EvaluateRemindMessage.class, showPortrait = false, centerInHorizontal = true)
public class EvaluateRemindMessageItemProvider extends IContainerItemProvider.MessageProvider<EvaluateRemindMessage> {

    @Override
    public void bindView(View v, int position, EvaluateRemindMessage content, UIMessage message) {
        // The tag is set only in newView, so bindView expects a view created by this provider.
        ViewHolder holder = (ViewHolder) v.getTag();

        // The else branch puts back the placeholder. If the view is bound again, it will not keep
        // a previous card's cover.
        if (content != null && !TextUtils.isEmpty(content.getAvatar())) {
            ImageUtil.loadImageWithRoundedCorners(v.getContext(), content.getAvatar(), R.drawable.image_place_hoder_round, holder.avatar, false);
        } else {
            holder.avatar.setImageResource(R.drawable.image_place_hoder_round);
        }
        // The price and tip fields of the shared layout are reused for fixed labels instead of a
        // price. The unit field is cleared here, and newView also hides it.
        holder.price.setText("评价");
        holder.priceUnit.setText("");
        holder.payTips.setText("求点赞");
        // The text is cleared when empty, for the same rebinding reason as the cover image.
        if (content != null && !TextUtils.isEmpty(content.getMsg())) {
            holder.msg.setText(content.getMsg());
        } else {
            holder.msg.setText("");
        }

        holder.backgroundContainer.setBackgroundResource(R.color.logo_blue);

    }

    @Override
    public Spannable getContentSummary(EvaluateRemindMessage data) {
        return new SpannableString("订单评价邀请");
    }

    @Override
    public void onItemClick(View view, int position, EvaluateRemindMessage content, UIMessage message) {
        // Sends the order id with a true flag to EventBus subscribers of EvaluateEvent. This
        // provider does not open any screen itself.
        EventBus.getDefault().post(new Event.EvaluateEvent(content.getOrderId(), true));
    }

    @Override
    public void onItemLongClick(View view, int position, EvaluateRemindMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent, so the list decides where the view is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_vactor_info, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.msg = (TextView) view.findViewById(R.id.msg);
        holder.price = (TextView) view.findViewById(R.id.price);
        holder.priceUnit = (TextView) view.findViewById(R.id.price_unit);
        // Hidden once at creation. bindView only empties its text and never shows it again.
        holder.priceUnit.setVisibility(View.GONE);
        holder.payTips = (TextView) view.findViewById(R.id.pay_tips);
        holder.backgroundContainer = (LinearLayout) view.findViewById(R.id.background_container);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        ImageView avatar;//封面
        TextView msg;
        TextView price;
        TextView priceUnit;
        TextView payTips;
        LinearLayout backgroundContainer; //背景容器
    }
}
