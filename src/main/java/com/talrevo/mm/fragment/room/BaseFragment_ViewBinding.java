/*
 * Connects a BaseFragment to its inflated view. The constructor finds content_layout and
 * error_layout in the source view, stores them in the fragment's fields and sends clicks on the
 * error layout to onClickError. unbind undoes each of these steps.
 */
package com.talrevo.mm.fragment.room;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  private View errorLayoutView;

  @UiThread
  public BaseFragment_ViewBinding(final BaseFragment target, View source) {
    this.target = target;

    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", ViewGroup.class);
    View view;
    // findRequiredView throws when the id is absent, so a layout without error_layout fails at
    // bind time rather than later.
    view = Utils.findRequiredView(source, R.id.error_layout, "field 'errorView' and method 'onClickError'");
    target.errorView = Utils.castView(view, R.id.error_layout, "field 'errorView'", ErrorView.class);
    errorLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickError();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragment target = this.target;
    // A null target means the bindings are already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentLayout = null;
    target.errorView = null;

    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;
  }
}
