/*
 * Shows blocked users as rows with avatar, nick, user number and a cancel button, and a tap on
 * cancel asks the server to remove that user from the blacklist. On a success response with code
 * 200 the user leaves the list and the adapter refreshes. Once no users remain, the fragment shows
 * its empty view.
 */
package com.talrevo.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talrevo.mm.R;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.fragment.message.BlackListFragment;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.UserService;

import java.io.IOException;
import java.util.List;

public class BlackListAdapter extends AbstractListAdapter<User> {

    /**
     * Shadows the base class's public context field with the same value.
     */
    private Context context;
    BlackListFragment view;

    public BlackListAdapter(Context context, List<User> list, BlackListFragment view) {
        super(context, list);
        this.context = context;
        this.view = view;

    }

    @Override
    public AbstractListAdapter.ItemViewHolder createCustomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_black, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void bindCustomViewHolder(AbstractListAdapter.ItemViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.position = position;
        User user = list.get(position);

        Glide.with(VactorApplication.getInstance()).load(user.getAvatar()).placeholder(R.drawable.default_img).into(viewHolder.avatar);
        viewHolder.name.setText(user.getNick());
        // The button's tag carries the bound user, so the listener set once in the holder acts on
        // the user last bound to this row.
        viewHolder.cancel.setTag(user);
        viewHolder.id.setText("" + user.getUserNum());
    }


    public class ItemViewHolder extends AbstractListAdapter.ItemViewHolder {
        public ImageView avatar;
        public TextView id;
        public TextView name;
        public Button cancel;
        /**
         * Stores the position from bind; it hides the base holder's position field.
         */
        public int position;

        public ItemViewHolder(View convertView) {
            super(convertView);

            avatar = (ImageView) convertView.findViewById(R.id.avatar_img);
            id = (TextView) convertView.findViewById(R.id.id_tv);
            name = (TextView) convertView.findViewById(R.id.tv_show_name);
            cancel = (Button) convertView.findViewById(R.id.black_cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing tag means nothing has been bound yet, so the click is ignored.
                    final User tagUser = (User) v.getTag();
                    if (null == tagUser) {
                        return;
                    }
                    UserService.removeFromBlacklist(String.valueOf(tagUser.getUid()), new RestRequestCallback() {
                        @Override
                        public void onFailure(IOException e) {
                            Toast.makeText(context, "移除黑名单失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // A reply that arrives with a code other than 200 is treated as a
                            // failure, the same as a network error.
                            if (response.getIntValue("code") != 200) {
                                Toast.makeText(context, "移除黑名单失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Removal is by object, so it works even if the row's position changed
                            // since binding; e.g. removing the only remaining user leaves size 0
                            // and shows the empty view.
                            list.remove(tagUser);
                            notifyDataSetChanged();
                            Toast.makeText(context, "移除黑名单成功", Toast.LENGTH_SHORT).show();
                            if (list.size() == 0 && view != null) {
                                view.showEmptyView();
                            }

                        }
                    });
                }
            });

        }
    }
}
