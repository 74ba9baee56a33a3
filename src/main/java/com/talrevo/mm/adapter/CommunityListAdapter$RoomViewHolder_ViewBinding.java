/*
 * Wires the views of one community list row into a CommunityListAdapter.RoomViewHolder and
 * releases them again. The constructor looks up ten views by id in the row and stores each in the
 * matching public holder field, and unbind clears the same fields. The constructor must run before
 * unbind. unbind works only once: a second call throws because the target reference is already
 * gone.
 */
package com.talrevo.mm.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrevo.mm.R;
import com.talrevo.mm.fragment.room.FilterTagLayout;
import com.talrevo.mm.fragment.room.SelfAdapterRelateLayout;

public class CommunityListAdapter$RoomViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled; unbind sets it to null, and that null marks the bindings as
     * cleared.
     */
    private CommunityListAdapter.RoomViewHolder target;

    @UiThread
    public CommunityListAdapter$RoomViewHolder_ViewBinding(final CommunityListAdapter.RoomViewHolder target,
            View source) {
        this.target = target;
        // Each lookup throws an exception naming the field if the row has no view with that id or
        // the view is of another class, so the layout must contain all ten ids.
        target.avatar = Utils.findRequiredViewAsType(source,
                R.id.avatar_iv, "field 'avatar'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source,
                R.id.title, "field 'title'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source,
                R.id.time_tv, "field 'time'", TextView.class);
        target.content = Utils.findRequiredViewAsType(source,
                R.id.content_tv, "field 'content'", TextView.class);
        target.likeCount = Utils.findRequiredViewAsType(source,
                R.id.like_count, "field 'likeCount'", TextView.class);
        target.tagLayout = Utils.findRequiredViewAsType(source,
                R.id.filter_container, "field 'tagLayout'", FilterTagLayout.class);
        target.gridLayout = Utils.findRequiredViewAsType(source,
                R.id.image_container, "field 'gridLayout'", SelfAdapterRelateLayout.class);
        target.likeIv = Utils.findRequiredViewAsType(source,
                R.id.like_iv, "field 'likeIv'", ImageView.class);
        // The divider is kept as a plain View, so no class check is made for it.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.reportImage = Utils.findRequiredViewAsType(source,
                R.id.report_iv, "field 'reportImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommunityListAdapter.RoomViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target here makes any later unbind call fail the null check above.
        this.target = null;

        target.avatar = null;
        target.title = null;
        target.time = null;
        target.content = null;
        target.likeCount = null;
        target.tagLayout = null;
        target.gridLayout = null;
        target.likeIv = null;
        target.divider = null;
        target.reportImage = null;
    }
}
