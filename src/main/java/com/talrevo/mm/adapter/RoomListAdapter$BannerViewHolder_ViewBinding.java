/*
 * Connects the banner holder's ConvenientBanner field to the head_banner view in the item layout,
 * and nulls that field again when unbind is called.
 */
package com.talrevo.mm.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.talrevo.mm.R;

public class RoomListAdapter$BannerViewHolder_ViewBinding implements Unbinder {
  private RoomListAdapter.BannerViewHolder target;

  @UiThread
  public RoomListAdapter$BannerViewHolder_ViewBinding(RoomListAdapter.BannerViewHolder target,
      View source) {
    this.target = target;

    target.banner = Utils.findRequiredViewAsType(source, R.id.head_banner, "field 'banner'", ConvenientBanner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomListAdapter.BannerViewHolder target = this.target;
    // Because target is nulled below, a second unbind throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
  }
}
