/*
 * Binds AdImageViewDialog's imageView and closeView fields and wires their click handlers for
 * ButterKnife, and unbind reverses all of it. The one-argument constructor searches the dialog's
 * window decor view. Each listener debounces rapid repeat clicks and forwards to gotoUrl or close.
 * Both clicked views are kept in fields so unbind can detach their listeners.
 */
package com.talrevo.mm.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class AdImageViewDialog_ViewBinding implements Unbinder {
  private AdImageViewDialog target;

  private View imageClickView;
  private View closeClickView;

  @UiThread
  public AdImageViewDialog_ViewBinding(AdImageViewDialog target) {
    // The dialog's content must already be set, since views are looked up in its window decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdImageViewDialog_ViewBinding(final AdImageViewDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and uses the description string in its error
    // message.
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'gotoUrl'");
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", ImageView.class);
    imageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoUrl();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'closeView' and method 'close'");
    target.closeView = view;
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdImageViewDialog target = this.target;
    // A second unbind throws because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.closeView = null;

    // Removing the listeners stops the views from holding references back to the dialog.
    imageClickView.setOnClickListener(null);
    imageClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}
