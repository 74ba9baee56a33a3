/*
 * Lists search results that mix rooms and users in one list. RoomBean items get view type 2, but
 * both types are inflated from the same row layout into UserViewHolder, which checks the bean's
 * class when binding and when clicked. Binding also shows a section label on a room at position 0
 * and on a user that directly follows a room. Clicking a user row opens the profile screen;
 * clicking a room row or a visible room icon opens the voice room.
 */
package com.talrevo.mm.adapter;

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
import com.talrevo.mm.activity.SearchActivity;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.bean.room.AbsBean;
import com.talrevo.mm.bean.room.RoomBean;
import com.talrevo.mm.util.ActivityUtil;

import java.util.List;

public class FindFriendAdapter extends AbstractListAdapter<AbsBean> {
    /**
     * View type returned for RoomBean items; other items keep the superclass type.
     */
    public static final int ROOM_ITEM = 2;
    AcceptClickListener mAcceptClickListener;

    SearchActivity activity;

    public FindFriendAdapter(SearchActivity context, List<AbsBean> data) {
        super(context, data);
        activity = context;
    }

    @Override public int getItemViewType(int position) {
        AbsBean bean = list.get(position);
        if (bean instanceof RoomBean) return ROOM_ITEM;
        return super.getItemViewType(position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ROOM_ITEM) return createRoomViewHolder(parent);
        return super.onCreateViewHolder(parent, viewType);
    }

    public ItemViewHolder createRoomViewHolder(ViewGroup parent) {
        // Same layout and holder as createCustomViewHolder; rooms and users differ only in how
        // bind fills the row.
        final View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find, null);
        return new UserViewHolder(itemLayout);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        final View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find, null);
        return new UserViewHolder(itemLayout);
    }

    public void setAcceptClickListener(AcceptClickListener listener) {
        mAcceptClickListener = listener;
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        holder.bind(list.get(position), position);
    }

    boolean preIsUserItem = false;

    public class UserViewHolder extends ItemViewHolder<AbsBean> {
        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.room_status_icon)
        public ImageView roomStatus;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;
        @BindView(R.id.receive)
        public TextView receive;
        @BindView(R.id.search_flag)
        public TextView searchFlag;

        AbsBean data;
        public int position;
        public long roomId;  //房间号

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Anything that is not a User is cast to RoomBean, so the list may hold only
                    // these two kinds.
                    if (data instanceof User) {
                        User user = (User) data;
                        Intent intent = new Intent(context, NewProfileActivity.class);
                        intent.putExtra("uid_key", user.getUid());
                        context.startActivity(intent);
                    } else {
                        RoomBean user = (RoomBean) data;
                        ActivityUtil.gotoNewVoiceRoomActivity(view.getContext(), String.valueOf(user.getRoomId()), "");
                    }
                }
            });

            roomStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data instanceof User) {
                        // For a user, this uses the roomId parsed in the last bind; the icon is
                        // visible only when that value was above zero.
                        ActivityUtil.gotoNewVoiceRoomActivity(context, roomId + "","");
                    } else if (data instanceof RoomBean) {
                        ActivityUtil.gotoNewVoiceRoomActivity(view.getContext(), String.valueOf(((RoomBean) data).getRoomId()), "");
                    }
                }
            });
        }

        @Override
        public void bind(AbsBean data, int position) {
            this.data = data;
            // Reset first because holders are reused; each branch below turns the label back on
            // only at a section start.
            searchFlag.setVisibility(View.GONE);
            if (data instanceof User) {
                User user = (User) data;
                Glide.with(VactorApplication.getInstance())
                        .load(user.getAvatar())
                        .placeholder(R.drawable.default_img)
                        .into(roomImg);
                title.setText(user.getNick());
                // Example: for items room, room, user, user, position 2 gets the user label
                // because position 1 is a room, while position 3 does not.
                if (position > 0 && list.get(position - 1) instanceof RoomBean) {
                    searchFlag.setVisibility(View.VISIBLE);
                    searchFlag.setText("用户");
                }
                preIsUserItem = false;
                try{
                    // Long.decode also accepts hex and octal forms, so "0x10" gives 16. "12" gives
                    // 12 and shows the icon, "0" hides it, and null or non-numeric text throws and
                    // hides it.
                    roomId = Long.decode(user.getRoomId());
                    if(roomId > 0){
                        roomStatus.setVisibility(View.VISIBLE);
                    }else{
                        roomStatus.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    roomStatus.setVisibility(View.GONE);
                }

            } else {
                RoomBean user = (RoomBean) data;
                Glide.with(VactorApplication.getInstance())
                        .load(user.getCover())
                        .placeholder(R.drawable.default_img)
                        .into(roomImg);
                title.setText(user.getTitle());
                preIsUserItem = true;
                // Only a room at position 0 gets the room label, so rooms that appear further down
                // get none.
                if(position == 0){
                    searchFlag.setVisibility(View.VISIBLE);
                    searchFlag.setText("房间");
                }
                // A live flag of 1 shows the room icon; any other value hides it.
                if (user.getIsLive() == 1) {
                    roomStatus.setVisibility(View.VISIBLE);
                } else {
                    roomStatus.setVisibility(View.GONE);
                }
            }

        }
    }

    public interface AcceptClickListener {
        public void onAcceptClick(long uid);
    }
}
