/*
 * Connects the holder's count field to the red_point TextView inside the given source view, and
 * unbind clears it again.
 */
package com.talrevo.mm.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class AddApplayAdapter$ReqViewHolder_ViewBinding implements Unbinder {
  private AddApplayAdapter.ReqViewHolder target;

  @UiThread
  public AddApplayAdapter$ReqViewHolder_ViewBinding(AddApplayAdapter.ReqViewHolder target,
      View source) {
    this.target = target;

    target.count = Utils.findRequiredViewAsType(source, R.id.red_point, "field 'count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddApplayAdapter.ReqViewHolder target = this.target;
    // A second unbind throws IllegalStateException, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.count = null;
  }
}
