/*
 * Centered dialog that shows one gift's icon, name and price from a UserGiftInfoItem, with a send
 * button and a close button. The item is passed to the constructor and only read in onCreate. Send
 * clicks are reported to a listener set with setItemClickListener. Any button click, or any touch
 * that no view consumes, dismisses the dialog.
 */
package com.talrevo.mm.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.talrevo.mm.R;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.room.UserGiftInfoItem;

public class GiftDetailDialog extends Dialog implements View.OnClickListener{
    @BindView(R.id.gift_icon)
    ImageView giftIcon;
    @BindView(R.id.gift_name)
    TextView giftName;
    @BindView(R.id.gift_piece)
    TextView giftPiece;
    @BindView(R.id.send)
    TextView send;
    @BindView(R.id.close)
    ImageView close;

    /**
     * Gift shown by the dialog; if it is null, onCreate dismisses the dialog right after building
     * the window.
     */
    UserGiftInfoItem data;

    //提供item点击事件接口
    private ItemClickListener mItemClickListener;

    //创建ItemClickListener的set方法
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    //暴露item点击事件的接口
    public interface ItemClickListener {
        void onSendClick();
    }

    public GiftDetailDialog(Context context, UserGiftInfoItem data) {
        super(context, R.style.dialogFullscreen);
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_detail_layout);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Assigning flags replaces every existing window flag with dim-behind alone, and a
        // dimAmount of 0.5 darkens the screen behind the dialog by half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Binding must come after setContentView, or the views looked up under the decor view
        // would not exist yet.
        ButterKnife.bind(this, getWindow().getDecorView());

        send.setOnClickListener(this);
        close.setOnClickListener(this);

        // A null item leaves the icon, name and price unset, and the dialog closes instead of
        // showing empty fields.
        if (data == null) {
            dismiss();
            return;
        }

        // Joining the price to an empty string turns it into text whatever its numeric type, so 30
        // shows as 30.
        giftPiece.setText(""+data.getPrice());
        giftName.setText(data.getName());
        Glide.with(VactorApplication.getInstance())
                .load(data.getIcon())
                .placeholder(R.drawable.default_pic)
                .into(giftIcon);

        // State 0 marks a gift that can no longer be sent: the send button is disabled and
        // relabelled, so onSendClick cannot fire for it.
        if (data.getState() == 0) {
            send.setEnabled(false);
            send.setText("礼物已过期");
            send.setBackgroundResource(R.drawable.send_gift_btn_enable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
       int  id= v.getId();
       // Every click closes the dialog first, so the listener runs after dismissal, and the close
       // branch only repeats the dismiss.
       dismiss();
       if (id == R.id.send) {
           if (null != mItemClickListener)
               mItemClickListener.onSendClick();
       } else if (id == R.id.close) {
           dismiss();
       }
    }
}
