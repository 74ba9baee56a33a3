/*
 * Lists friend requests for RequestAddFriendActivity. Each row shows the sender's avatar, nick and
 * remark, and a tap opens the sender's profile. The accept and ignore buttons pass the choice and
 * the request id back to the activity's dealwithApplay. Rows are built by the base class, which
 * calls createCustomViewHolder and then bindCustomViewHolder with the list entry. A second view
 * type, CUSTOM_ITEM, yields a holder that shows a count badge.
 */
package com.talrevo.mm.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.RequestAddFriendActivity;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.room.FriendApplayItemBean;
import com.talrevo.mm.fragment.message.FriendsListFragment;

import java.util.List;

public class AddApplayAdapter extends AbstractListAdapter<FriendApplayItemBean> {
    RequestAddFriendActivity activity;
    /**
     * View type handled in onCreateViewHolder; any other type falls through to the base class for
     * items and the footer.
     */
    public static final int CUSTOM_ITEM = 2;

    public AddApplayAdapter(RequestAddFriendActivity activity, List<FriendApplayItemBean> list) {
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CUSTOM_ITEM) {
            return createAddReqItemViewHolder(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public ItemViewHolder createAddReqItemViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so layout params from the XML root are not applied by the
        // inflater.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_msg,
                null);
        return new ReqViewHolder(view);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_request,
                null);
        return new RoomViewHolder(view);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, final int position) {
        // Passes the list entry to the holder's bind, which each holder subclass overrides for its
        // own item type.
        holder.bind(list.get(position));
    }



    /**
     * 添加好友view
     */
    public class ReqViewHolder extends ItemViewHolder<FriendsListFragment.AddFriendReq> {
        @BindView(R.id.red_point)
        public TextView count;
        public ReqViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(FriendsListFragment.AddFriendReq item) {
            // Hides the badge for a null item or a count of zero or less; e.g. a count of 3 shows
            // the text 3.
            if (item == null || item.count <= 0) {
                count.setVisibility(View.GONE);
            } else {
                count.setVisibility(View.VISIBLE);
                count.setText("" + item.count);
            }
        }
    }


    public class RoomViewHolder extends ItemViewHolder<FriendApplayItemBean> {
        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;
        @BindView(R.id.receive)
        public TextView receive;
        @BindView(R.id.ignore)
        public TextView ignore;
        public int position;
        public FriendApplayItemBean mRoomBean;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The listeners are attached once per holder and read mRoomBean when clicked, so they
            // act on whichever item bind last stored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewProfileActivity.class);
                    intent.putExtra("uid_key", mRoomBean.getFromUid());
                    context.startActivity(intent);
                }
            });
            receive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.dealwithApplay(true, mRoomBean.getId());
                }
            });
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.dealwithApplay(false, mRoomBean.getId());
                }
            });
        }

        @Override
        public void bind(FriendApplayItemBean item) {
            // Every control is reset to the pending look first, because a recycled holder may
            // still carry the accepted or rejected state of its previous item.
            mRoomBean = item;
            receive.setEnabled(true);
            ignore.setEnabled(true);
            receive.setText("接受");
            receive.setBackgroundResource(R.drawable.red_circle);
            ignore.setVisibility(View.VISIBLE);
            Glide.with(VactorApplication.getInstance()).load(item.getFromUser().getAvatar()).placeholder(R.drawable.default_img).into(roomImg);
            title.setText(item.getFromUser().getNick());
            // A null or empty remark falls back to the default request text.
            if (TextUtils.isEmpty(item.getRemark())) {
                anchorNick.setText("请求添加你为好友");
            } else {
                anchorNick.setText(item.getRemark());
            }
            // Results 1 and 2 both lock the buttons, gray the receive button and hide ignore,
            // differing only in the label; any other result keeps the pending look set above.
            if (item.getResult() == 1) {
                ignore.setEnabled(false);
                receive.setEnabled(false);
                receive.setText("已接受");
                receive.setBackgroundResource(R.drawable.gray_circle);
                ignore.setVisibility(View.GONE);
            } else if (item.getResult() == 2) {
                ignore.setEnabled(false);
                receive.setEnabled(false);
                receive.setText("已拒绝");
                receive.setBackgroundResource(R.drawable.gray_circle);
                ignore.setVisibility(View.GONE);
            }
        }
    }
}
