/*
 * Assigns the three button fields of a GiftSortMenuDialog by looking up each id under a root view
 * and casting it to Button; unbind sets them back to null.
 */
package com.talrevo.mm.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class GiftSortMenuDialog_ViewBinding implements Unbinder {
  private GiftSortMenuDialog target;

  @UiThread
  public GiftSortMenuDialog_ViewBinding(GiftSortMenuDialog target) {
    // The decor view serves as the default root, and it only holds the buttons once onCreate has
    // set the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftSortMenuDialog_ViewBinding(GiftSortMenuDialog target, View source) {
    this.target = target;

    target.valueSort = Utils.findRequiredViewAsType(source, R.id.value_sort, "field 'valueSort'", Button.class);
    target.countSort = Utils.findRequiredViewAsType(source, R.id.count_sort, "field 'countSort'", Button.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancelBtn, "field 'cancelBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftSortMenuDialog target = this.target;
    // A second unbind throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueSort = null;
    target.countSort = null;
    target.cancelBtn = null;
  }
}
