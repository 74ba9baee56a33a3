/*
 * Renders each ThirdTabBean as one section row: a header with a fixed hot icon and the bean's
 * title, followed by a SelfAdapterRelateLayout that receives the bean's room list.
 * createCustomViewHolder builds the nested ItemViewHolder, and bindCustomViewHolder casts back to
 * it before binding. That cast holds only for holders that came from this adapter's
 * createCustomViewHolder.
 */
package com.talrevo.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrevo.mm.R;
import com.talrevo.mm.bean.room.ThirdTabBean;
import com.talrevo.mm.fragment.room.SelfAdapterRelateLayout;

import java.util.List;

public class RoomGridAdapter extends AbstractListAdapter<ThirdTabBean> {

    public RoomGridAdapter(Context context, List<ThirdTabBean> list) {
        super(context, list);
    }

    @Override
    public ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_has_big_item, null);
        // This ItemViewHolder is the nested class below, which shadows the base adapter's holder
        // of the same name.
        return new ItemViewHolder(itemView);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder itemViewHolder, int position) {
        ((ItemViewHolder) itemViewHolder).bind(list.get(position));
    }

    public static class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {

        @BindView(R.id.type_icon)
        public ImageView typeIcon;
        @BindView(R.id.type_name)
        public TextView typeName;
        @BindView(R.id.other_item)
        public SelfAdapterRelateLayout itemContainer;
        @BindView(R.id.type_title)
        public View typeTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        public void bind(ThirdTabBean bean) {
            // Header is made visible on every bind and the icon is the same drawable for every
            // bean. Only the title text and the rooms handed to the container change with the
            // data.
            typeTitle.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.icon_hot);
            typeName.setText(bean.getTitle());
            itemContainer.bind(bean.getRooms());
        }
    }
}
