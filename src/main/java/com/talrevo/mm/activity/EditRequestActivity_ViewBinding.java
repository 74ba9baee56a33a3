/*
 * Wires EditRequestActivity's toolbar and remark fields and its next_step click to commit. The
 * view is kept so that unbind can remove its listener. unbind nulls the target's fields and may
 * run only once.
 */
package com.talrevo.mm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.luck.picture.lib.R;

public class EditRequestActivity_ViewBinding implements Unbinder {
  private EditRequestActivity target;

  private View view2131296860;

  @UiThread
  public EditRequestActivity_ViewBinding(EditRequestActivity target) {
    // Uses the activity window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditRequestActivity_ViewBinding(final EditRequestActivity target, View source) {
    this.target = target;

    View view;
    // The toolbar id comes from the imported R class, while the other two ids are written with the
    // fully qualified app R class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.remark = Utils.findRequiredViewAsType(source, com.talrevo.mm.R.id.remark, "field 'remark'", EditText.class);
    // next_step is bound only as a click target, and a tap calls commit.
    view = Utils.findRequiredView(source, com.talrevo.mm.R.id.next_step, "method 'commit'");
    view2131296860 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.commit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRequestActivity target = this.target;
    // A second call throws, because the target reference was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.remark = null;

    // The listener is removed so that the view no longer calls back into the activity.
    view2131296860.setOnClickListener(null);
    view2131296860 = null;
  }
}
