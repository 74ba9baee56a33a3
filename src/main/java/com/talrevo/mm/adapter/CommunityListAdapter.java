/*
 * Shows community posts as list rows. createCustomViewHolder inflates one row per holder, and
 * bindCustomViewHolder passes the post at a position, together with that position, to the holder.
 * The holder then fills in avatar, title, time, text, tags and images. Each holder keeps the last
 * post it was bound to, so its report button reports that post's author.
 */
package com.talrevo.mm.adapter;

import android.app.Activity;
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
import com.talrevo.mm.activity.ReportActivity;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.room.CommunityItemBean1;
import com.talrevo.mm.fragment.room.FilterTagLayout;
import com.talrevo.mm.fragment.room.SelfAdapterRelateLayout;
import com.talrevo.mm.util.PixelUtil;

import java.util.List;

public class CommunityListAdapter extends AbstractListAdapter<CommunityItemBean1> {
    public CommunityListAdapter(Context context, List<CommunityItemBean1> data) {
        super(context, data);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the row root's layout parameters are not applied from a
        // parent container.
        View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community, null);
        return new RoomViewHolder(itemLayout);
    }

    @Override
    public void bindCustomViewHolder(ItemViewHolder holder, int position) {
        // position must be a valid index into the inherited list; an out-of-range position throws.
        holder.bind(list.get(position), position);
    }

    public class RoomViewHolder extends ItemViewHolder<CommunityItemBean1> {
        @BindView(R.id.avatar_iv)
        public ImageView avatar;
        @BindView(R.id.title)
        public TextView title;
        @BindView(R.id.time_tv)
        public TextView time;
        @BindView(R.id.content_tv)
        public TextView content;
        @BindView(R.id.like_count)
        public TextView likeCount;
        @BindView(R.id.filter_container)
        public FilterTagLayout tagLayout;
        @BindView(R.id.image_container)
        public SelfAdapterRelateLayout gridLayout;
        @BindView(R.id.like_iv)
        public ImageView likeIv;
        @BindView(R.id.divider)
        public View divider;
        @BindView(R.id.report_iv)
        public ImageView reportImage;

        /**
         * Post last passed to bind; it stays null until the first bind, which the report click
         * checks.
         */
        CommunityItemBean1 data;
        public int position;

        public RoomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener is set once per holder and reads data at click time, so after recycling
            // it reports whoever the row shows now. The context is cast to Activity, so the
            // adapter must be built with an Activity context.
            reportImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data != null) {
                        ReportActivity.reportUser((Activity) context, data.getUid());
                    }
                }
            });
        }

        @Override
        public void bind(CommunityItemBean1 data, int position) {
            // Loaded through the application context, so the image request is not tied to the
            // lifecycle of the list's screen.
            Glide.with(VactorApplication.getInstance()).load(data.getUser().getAvatar()).into(avatar);
            this.data = data;
            title.setText(data.getTitle());
            time.setText(data.getFormatTime());
            content.setText(data.getContent());
            likeCount.setText("99");

            tagLayout.addTag(data.getTags());
            gridLayout.bind(data.getImgs());

            // Leaves five dp between the title text and the sex icon drawn at its end.
            title.setCompoundDrawablePadding(PixelUtil.dp2Px(context, 5.0F));
            // A sex value of 1 picks the female icon; every other value, including 0, picks the
            // male one.
            int sexResId = data.getUser().getSex() == 1 ? R.drawable.icon_community_sex_female : R.drawable.icon_community_sex_male;
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, sexResId, 0);
            // The first row hides its divider so no line appears above the list; because rows are
            // recycled, the else branch must show it again.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

}
