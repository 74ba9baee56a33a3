/*
 * Ranking list adapter with two row kinds in one list: a TopRankUser item, which holds the first
 * three places, renders as a three-slot header, and every other RankUserBean renders as a numbered
 * row. getItemViewType tags TopRankUser items with CUSTOM_ITEM, and onCreateViewHolder builds a
 * TopViewHolder for that tag and leaves other types to the base adapter. bindCustomViewHolder
 * passes the item and its position to the holder's two-argument bind. Each holder keeps the last
 * bound bean, so its click listeners open the profile of the user it currently shows.
 */
package com.talrevo.mm.adapter;

import android.content.Context;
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
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.room.RankUserBean;
import com.talrevo.mm.fragment.message.RankListFragment;
import com.talrevo.mm.util.ActivityUtil;

import java.util.List;

public class RankAdapter extends AbstractListAdapter<RankUserBean> {


    /**
     * View-type tag for the header row. It has to stay distinct from the types the base adapter
     * returns, or header and normal rows would share recycled holders.
     */
    public static final int CUSTOM_ITEM = 2;

    @Override
    public int getItemViewType(int position) {
        // Only the runtime type decides the row kind, so a TopRankUser anywhere in the list, not
        // only at index 0, gets the header layout.
        if (list.get(position) instanceof RankListFragment.TopRankUser) {
            return CUSTOM_ITEM;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CUSTOM_ITEM) {
            return createAddReqItemViewHolder(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public ItemViewHolder createAddReqItemViewHolder(ViewGroup viewGroup) {
        // Inflated against the parent with attachToRoot false, so the header layout's own layout
        // params apply while RecyclerView stays in charge of attaching the view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_top_rank, viewGroup, false);
        return new RankAdapter.TopViewHolder(view);
    }

    public class TopViewHolder extends ItemViewHolder<RankListFragment.TopRankUser> {

        @BindView(R.id.no1_nick)
        public TextView no1Nick;
        @BindView(R.id.no2_nick)
        public TextView no2Nick;
        @BindView(R.id.no3_nick)
        public TextView no3Nick;
        @BindView(R.id.no1_avatar)
        public ImageView no1Img;
        @BindView(R.id.no2_avatar)
        public ImageView no2Img;
        @BindView(R.id.no3_avatar)
        public ImageView no3Img;
        /**
         * Bean from the latest bind. The avatar listeners read it at click time, so they follow
         * holder recycling without being registered again.
         */
        public RankListFragment.TopRankUser mRoomBean;

        public TopViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            no1Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each avatar checks the list size and its entry before indexing, so a header
                    // with fewer than three users ignores taps on empty places. For example, with
                    // two users, tapping the third avatar does nothing.
                    if (mRoomBean.topUsers != null && mRoomBean.topUsers.size() > 0 && mRoomBean.topUsers.get(0) != null) {
                        ActivityUtil.gotoUserProfileActivity(context, mRoomBean.topUsers.get(0).getUid());
                    }
                }
            });
            no2Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRoomBean.topUsers != null && mRoomBean.topUsers.size() > 1 && mRoomBean.topUsers.get(1) != null) {
                        ActivityUtil.gotoUserProfileActivity(context, mRoomBean.topUsers.get(1).getUid());
                    }
                }
            });
            no3Img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mRoomBean.topUsers != null && mRoomBean.topUsers.size() > 2 && mRoomBean.topUsers.get(2) != null) {
                        ActivityUtil.gotoUserProfileActivity(context, mRoomBean.topUsers.get(2).getUid());
                    }
                }
            });
        }

        @Override
        public void bind(RankListFragment.TopRankUser roomPubBean, int position) {
            mRoomBean = roomPubBean;
            if (roomPubBean.topUsers != null && roomPubBean.topUsers.size() > 0 && roomPubBean.topUsers.get(0) != null && roomPubBean.topUsers.get(0).getUser() != null) {
                no1Nick.setText(roomPubBean.topUsers.get(0).getUser().getNick());
                Glide.with(VactorApplication.getInstance())
                        .load(roomPubBean.topUsers.get(0).getUser().getAvatar())
                        .placeholder(R.drawable.default_img).into(no1Img);
            }

            if (roomPubBean.topUsers != null && roomPubBean.topUsers.size() > 1 && roomPubBean.topUsers.get(1) != null && roomPubBean.topUsers.get(1).getUser() != null) {
                no2Nick.setText(roomPubBean.topUsers.get(1).getUser().getNick());
                Glide.with(VactorApplication.getInstance())
                        .load(roomPubBean.topUsers.get(1).getUser().getAvatar())
                        .placeholder(R.drawable.default_img).into(no2Img);
            }

            if (roomPubBean.topUsers != null && roomPubBean.topUsers.size() > 2 && roomPubBean.topUsers.get(2) != null && roomPubBean.topUsers.get(2).getUser() != null) {
                no3Nick.setText(roomPubBean.topUsers.get(2).getUser().getNick());
                Glide.with(VactorApplication.getInstance())
                        .load(roomPubBean.topUsers.get(2).getUser().getAvatar())
                        .placeholder(R.drawable.default_img).into(no3Img);
            }
        }
    }

    public RankAdapter(Context context, List<RankUserBean> list) {
        super(context, list);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_normal_rank, null);
        return new RankAdapter.RoomViewHolder(itemView);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder itemViewHolder, int position) {
        // Passes the raw list index, which RoomViewHolder turns into the rank it displays.
        itemViewHolder.bind(list.get(position), position);
    }

    public class RoomViewHolder extends ItemViewHolder<RankUserBean> {

        @BindView(R.id.room_img)
        public ImageView roomImg;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.anchor_nick)
        public TextView anchorNick;
        @BindView(R.id.rank_tv)
        public TextView positionTv;
        /**
         * Bean from the latest bind. The row click reads its uid at click time, so the profile
         * opened matches the row currently shown.
         */
        public RankUserBean mRoomBean;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtil.gotoUserProfileActivity(context, mRoomBean.getUid());
                }
            });
        }

        public void bind(RankUserBean roomPubBean, int position) {
            mRoomBean = roomPubBean;
            // Even with no user, the holder resets every view. Loading a null model makes Glide
            // show the placeholder instead of a recycled avatar, both texts are cleared, and the
            // rank is still written.
            if (roomPubBean.getUser() == null) {
                Glide.with(VactorApplication.getInstance())
                        .load((String) null)
                        .placeholder(R.drawable.default_img).into(roomImg);
                title.setText("");
                anchorNick.setText("");
                // Displayed rank is the list index plus three. For example, position 1 shows "4"
                // and position 2 shows "5".
                positionTv.setText((position + 3) + "");
                return;
            }
            Glide.with(VactorApplication.getInstance())
                    .load(roomPubBean.getUser().getAvatar())
                    .placeholder(R.drawable.default_img).into(roomImg);
            title.setText(roomPubBean.getUser().getNick());
            // Second text line shows the user's intro, not a nickname.
            anchorNick.setText(roomPubBean.getUser().getIntro());
            positionTv.setText((position + 3) + "");
        }
    }
}
