package com.talrevo.mm.voiceroom.widget.chatlib;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder implements IChatHolder {
    protected View mView;
    @NonNull
    private SparseArray<View> mViews;

    public BaseChatViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        mViews = new SparseArray<>();
    }


    private View findViewById(@IdRes int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * 获取 view ,没有id的 view 是获取不正确的
     *
     * @param id 必须设置 id
     */
    public View getView(@IdRes int id) {
        return findViewById(id);
    }
}
