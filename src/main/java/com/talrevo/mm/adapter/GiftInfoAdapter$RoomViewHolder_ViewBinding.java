/*
 * Looks up each view of a gift-record row by its resource id and stores it in the matching field
 * of the holder. It uses ButterKnife's required-view lookup, which throws if an id is absent or
 * the view has another type. unbind clears the same fields so the holder no longer keeps those
 * views alive.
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

public class GiftInfoAdapter$RoomViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, and that is how a later call knows the bindings
   * are already gone.
   */
  private GiftInfoAdapter.RoomViewHolder target;

  @UiThread
  public GiftInfoAdapter$RoomViewHolder_ViewBinding(GiftInfoAdapter.RoomViewHolder target,
      View source) {
    this.target = target;

    target.roomImg = Utils.findRequiredViewAsType(source, R.id.room_img, "field 'roomImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.giftIcon = Utils.findRequiredViewAsType(source, R.id.gift_icon, "field 'giftIcon'", ImageView.class);
    target.giftName = Utils.findRequiredViewAsType(source, R.id.gift_name, "field 'giftName'", TextView.class);
    target.giftPiece = Utils.findRequiredViewAsType(source, R.id.gift_piece, "field 'giftPiece'", TextView.class);
    target.giftTime = Utils.findRequiredViewAsType(source, R.id.gift_time, "field 'giftTime'", TextView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tip_tv, "field 'tipTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftInfoAdapter.RoomViewHolder target = this.target;
    // Unbinding works only once per binding: a second call finds target already null and throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roomImg = null;
    target.title = null;
    target.giftIcon = null;
    target.giftName = null;
    target.giftPiece = null;
    target.giftTime = null;
    target.tipTv = null;
  }
}
