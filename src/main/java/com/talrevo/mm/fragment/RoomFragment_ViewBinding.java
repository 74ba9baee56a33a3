/*
 * Fills RoomFragment's bar and viewPager fields from a view tree, and clears them again on unbind.
 */
package com.talrevo.mm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrevo.mm.R;
import com.talrevo.mm.fragment.room.RoomToolBar;

public class RoomFragment_ViewBinding implements Unbinder {
  private RoomFragment target;

  @UiThread
  public RoomFragment_ViewBinding(RoomFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing or the view has
    // another type.
    target.bar = Utils.findRequiredViewAsType(source, R.id.action_bar, "field 'bar'", RoomToolBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bar = null;
    target.viewPager = null;
  }
}
