/*
 * Connects the six views of a search result row to a FindFriendAdapter.UserViewHolder and later
 * clears them. The constructor looks up each view by id in the row and assigns it to the holder's
 * field. unbind nulls those fields and may be called only once, because the second call throws.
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

public class FindFriendAdapter$UserViewHolder_ViewBinding implements Unbinder {
    private FindFriendAdapter.UserViewHolder target;

    @UiThread
    public FindFriendAdapter$UserViewHolder_ViewBinding(final FindFriendAdapter.UserViewHolder target,
            View source) {
        this.target = target;
        // A missing id or a view of another class makes the lookup throw with the field name in
        // its message, so the row layout must contain all six.
        target.roomImg = Utils.findRequiredViewAsType(source,
                R.id.room_img, "field 'roomImg'", ImageView.class);
        target.roomStatus = Utils.findRequiredViewAsType(source,
                R.id.room_status_icon, "field 'roomStatus'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source,
                R.id.title, "field 'title'", TextView.class);
        target.anchorNick = Utils.findRequiredViewAsType(source,
                R.id.anchor_nick, "field 'anchorNick'", TextView.class);
        target.receive = Utils.findRequiredViewAsType(source,
                R.id.receive, "field 'receive'", TextView.class);
        target.searchFlag = Utils.findRequiredViewAsType(source,
                R.id.search_flag, "field 'searchFlag'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FindFriendAdapter.UserViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target is what makes a repeated unbind throw.
        this.target = null;

        target.roomImg = null;
        target.roomStatus = null;
        target.title = null;
        target.anchorNick = null;
        target.receive = null;
        target.searchFlag = null;
    }
}
