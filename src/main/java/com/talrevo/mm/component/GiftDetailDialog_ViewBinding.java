/*
 * Fills and clears the five view fields of a GiftDetailDialog. The constructor looks up each view
 * by id under a root view and casts it to the field's type, failing if a view is missing. unbind
 * sets the fields back to null.
 */
package com.talrevo.mm.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class GiftDetailDialog_ViewBinding implements Unbinder {
  private GiftDetailDialog target;

  @UiThread
  public GiftDetailDialog_ViewBinding(GiftDetailDialog target) {
    // Without an explicit root, views are searched under the dialog's window decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftDetailDialog_ViewBinding(GiftDetailDialog target, View source) {
    this.target = target;

    target.giftIcon = Utils.findRequiredViewAsType(source, R.id.gift_icon, "field 'giftIcon'", ImageView.class);
    target.giftName = Utils.findRequiredViewAsType(source, R.id.gift_name, "field 'giftName'", TextView.class);
    target.giftPiece = Utils.findRequiredViewAsType(source, R.id.gift_piece, "field 'giftPiece'", TextView.class);
    target.send = Utils.findRequiredViewAsType(source, R.id.send, "field 'send'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftDetailDialog target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.giftIcon = null;
    target.giftName = null;
    target.giftPiece = null;
    target.send = null;
    target.close = null;
  }
}
