/*
 * Attaches the four views of a friend row to FollowAdapter.RoomViewHolder and detaches them again.
 * The constructor finds the image, title, intro text and room icon by id in the row and stores
 * them in the holder; any missing or wrongly typed view makes the lookup throw. unbind nulls the
 * four fields and works only once.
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

public class FollowAdapter$RoomViewHolder_ViewBinding implements Unbinder {
    private FollowAdapter.RoomViewHolder target;

    @UiThread
    public FollowAdapter$RoomViewHolder_ViewBinding(final FollowAdapter.RoomViewHolder target,
            View source) {
        this.target = target;
        target.roomImg = Utils.findRequiredViewAsType(source,
                R.id.room_img, "field 'roomImg'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source,
                R.id.title, "field 'title'", TextView.class);
        target.anchorNick = Utils.findRequiredViewAsType(source,
                R.id.anchor_nick, "field 'anchorNick'", TextView.class);
        target.roomStatus = Utils.findRequiredViewAsType(source,
                R.id.room_status_icon, "field 'roomStatus'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowAdapter.RoomViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target first means a repeated unbind finds nothing and throws instead of
        // clearing the fields again.
        this.target = null;

        target.roomImg = null;
        target.title = null;
        target.anchorNick = null;
        target.roomStatus = null;
    }
}
