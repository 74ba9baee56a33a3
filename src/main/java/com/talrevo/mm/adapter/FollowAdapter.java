/*
 * Shows the friends list, where an AddFriendReq item is a request entry and every other item is a
 * friend. getItemViewType gives requests type 2, which onCreateViewHolder routes to a
 * ReqViewHolder with its own layout, while friends go through createCustomViewHolder into
 * RoomViewHolder. The request holder hands its count badge to the adapter's redPoint field, so
 * showRedPoint and hideRedPoint can change the badge outside of a bind.
 */
package com.talrevo.mm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.talrevo.mm.bean.FollowItemBean;
import com.talrevo.mm.fragment.message.FriendsListFragment;
import com.talrevo.mm.util.ActivityUtil;

import java.util.List;

public class FollowAdapter extends AbstractListAdapter<FollowItemBean> {
    public static final int CUSTOM_ITEM = 2;
    /**
     * Badge of the most recently created request holder. It is null until one exists, so the show
     * and hide methods do nothing before then.
     */
    public TextView redPoint;

    public FollowAdapter(Context context, List<FollowItemBean> data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        FollowItemBean bean = list.get(position);
        if (bean instanceof FriendsListFragment.AddFriendReq) return CUSTOM_ITEM;
        return super.getItemViewType(position);
    }

    public void showRedPoint() {
        if (redPoint != null) {
            redPoint.setVisibility(View.VISIBLE);
            // Empty text leaves the badge visible as a dot without a number.
            redPoint.setText("");
        }

    }

    public void hideRedPoint() {
        if (redPoint != null) {
            redPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CUSTOM_ITEM) return createAddReqItemViewHolder(parent);
        return super.onCreateViewHolder(parent, viewType);
    }

    public ItemViewHolder createAddReqItemViewHolder(ViewGroup parent) {
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_msg, null);
        return new ReqViewHolder(itemLayout);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, null);
        return new RoomViewHolder(itemLayout);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        // The holders here take only the item; the position is not passed on.
        holder.bind(list.get(position));
    }

    public class ReqViewHolder extends ItemViewHolder<FriendsListFragment.AddFriendReq> {
        @BindView(R.id.red_point)
        public TextView count;

        public ReqViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RequestAddFriendActivity.class);
                    context.startActivity(intent);
                }
            });
            // Stored after ButterKnife.bind, so count is already set; each new request holder
            // replaces the previous one in redPoint.
            redPoint = count;
        }

        @Override
        public void bind(FriendsListFragment.AddFriendReq data) {
            // Example: a count of 3 shows "3"; a null item, or a count of 0 or less, hides the
            // badge.
            if (data != null && data.count > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText("" + data.count);
            } else {
                count.setVisibility(View.GONE);
            }
        }
    }

    public class RoomViewHolder extends ItemViewHolder<FollowItemBean> {
        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;
        @BindView(R.id.room_status_icon)
        public ImageView roomStatus;

        public int position;
        public FollowItemBean mRoomBean;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // mRoomBean is set by bind and read at click time, so bind must run before the row is
            // clicked, and the click opens the profile of the friend the row shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewProfileActivity.class);
                    intent.putExtra("uid_key", mRoomBean.getUid());
                    context.startActivity(intent);
                }
            });
            roomStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the friend's room by id; the icon is visible only when that id is
                    // above zero.
                    ActivityUtil.gotoNewVoiceRoomActivity(context, mRoomBean.getRoomId() + "", "");
                }
            });
        }

        @Override
        public void bind(FollowItemBean data) {
            mRoomBean = data;
            Glide.with(VactorApplication.getInstance())
                    .load(data.getAvatar())
                    .placeholder(R.drawable.default_img)
                    .into(roomImg);
            title.setText(data.getNick());
            anchorNick.setText(data.getIntro());
            // A room id of 0 or less hides the icon, so a friend without a room shows no way into
            // one.
            if (data.getRoomId() > 0) {
                roomStatus.setVisibility(View.VISIBLE);
            } else {
                roomStatus.setVisibility(View.GONE);
            }
        }
    }
}
