/*
 * Turns a list of voice-room gift records into rows, in one of two modes fixed at construction: in
 * send mode each row shows the recipient, otherwise the sender. The base adapter gets a holder
 * from createCustomViewHolder and then calls bindCustomViewHolder. That hands the record at the
 * position to RoomViewHolder.bind, which fills the avatar, nickname, gift icon, tip text, amount,
 * price and time.
 */
package com.talrevo.mm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.talrevo.mm.R;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.core.room.bean.VoiceRoomGiftRecordInfo;
import com.talrevo.mm.util.CommonUtils;

import java.util.List;

public class GiftInfoAdapter extends AbstractListAdapter<VoiceRoomGiftRecordInfo> {

    boolean isSendMode;

    /**
     * isSendMode must not be null, because it is unboxed into the primitive field.
     */
    public GiftInfoAdapter(Context context, Boolean isSendMode, List<VoiceRoomGiftRecordInfo> list) {
        super(context, list);
        this.isSendMode = isSendMode;
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_info_item, null);
        return new GiftInfoAdapter.RoomViewHolder(itemView);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.bind(list.get(position));
    }

    public class RoomViewHolder extends ItemViewHolder<VoiceRoomGiftRecordInfo> {

        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.gift_icon)
        public ImageView giftIcon;
        @BindView(R.id.gift_name)
        public TextView giftName;
        @BindView(R.id.gift_piece)
        public TextView giftPiece;

        @BindView(R.id.gift_time)
        public TextView giftTime;

        @BindView(R.id.tip_tv)
        public TextView tipTv;


        public int position;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bind(VoiceRoomGiftRecordInfo roomPubBean) {
            // Picks the other party of the gift: the recipient when showing sent gifts, the sender
            // when showing received ones. A missing user gives an empty avatar model, so the
            // placeholder shows, and an empty nickname.
            User user = isSendMode ? roomPubBean.getToUser() : roomPubBean.getFromUser();
            String sendTip = isSendMode ? "收到您送出的礼物" : "送给您的礼物";
            Glide.with(VactorApplication.getInstance())
                    .load(user != null ? user.getAvatar() : "")
                    .placeholder(R.drawable.default_img).into(roomImg);
            title.setText(user != null ? user.getNick() : "");

            Glide.with(VactorApplication.getInstance())
                    .load(roomPubBean.getGift() != null ? roomPubBean.getGift().getImage() : "")
                    .placeholder(R.drawable.default_img).into(giftIcon);
            tipTv.setText(sendTip);
            // Text is the prefix, then name, " x", amount and unit, with an empty name and unit
            // when the gift is missing. For example, name "Rose", amount 3 and unit "pcs" give
            // "Rose x3pcs" after the prefix, and no gift gives just " x3".
            giftName.setText("礼物：" + (roomPubBean.getGift() != null ? roomPubBean.getGift().getName() : "") + " x" + roomPubBean.getAmount() + (roomPubBean.getGift() != null ? roomPubBean.getGift().getUnit() : ""));
            giftPiece.setText("价格：" + roomPubBean.getTotal() + "钻");
            giftTime.setText(CommonUtils.formatDate(roomPubBean.getCreateTime()));

        }
    }
}
