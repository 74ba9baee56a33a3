/*
 * Wires EditNumberActivity's annotated fields and click handlers to its views. The constructor
 * looks up each view under source, assigns it to the target's fields, and attaches click listeners
 * that call the target's handler methods. It keeps the four clickable views in fields so that
 * unbind can detach their listeners. unbind nulls the target's view fields and may run only once.
 */
package com.talrevo.mm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class EditNumberActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; null after unbind, which is how a second unbind is detected.
   */
  private EditNumberActivity target;

  private View view2131296531;

  private View view2131296532;

  private View view2131296860;

  private View view2131296338;

  @UiThread
  public EditNumberActivity_ViewBinding(EditNumberActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditNumberActivity_ViewBinding(final EditNumberActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups fail with an error naming the field when the id is absent from the
    // layout.
    target.editLayout = Utils.findRequiredView(source, R.id.edit_layout, "field 'editLayout'");
    target.bindLayout = Utils.findRequiredView(source, R.id.bind_layout, "field 'bindLayout'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This view is both a field and a click target, so it is looked up once and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.getcode_btn, "field 'getCodeForEdit' and method 'doGetCodeForEdit'");
    target.getCodeForEdit = Utils.castView(view, R.id.getcode_btn, "field 'getCodeForEdit'", TextView.class);
    view2131296531 = view;
    // The debouncing listener suppresses rapid repeat clicks before calling the target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doGetCodeForEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.getcode_btn_for_bind, "field 'getCodeForBind' and method 'doGetCodeForBind'");
    target.getCodeForBind = Utils.castView(view, R.id.getcode_btn_for_bind, "field 'getCodeForBind'", TextView.class);
    view2131296532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doGetCodeForBind();
      }
    });
    target.phoneBind = Utils.findRequiredViewAsType(source, R.id.phone_bind, "field 'phoneBind'", TextView.class);
    target.codeBind = Utils.findRequiredViewAsType(source, R.id.code_bind, "field 'codeBind'", TextView.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", TextView.class);
    target.codeEdit = Utils.findRequiredViewAsType(source, R.id.code_edit, "field 'codeEdit'", TextView.class);
    // next_step and commit are bound only as click targets and have no field on the activity.
    view = Utils.findRequiredView(source, R.id.next_step, "method 'nextStep'");
    view2131296860 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
    view = Utils.findRequiredView(source, R.id.commit, "method 'commit'");
    view2131296338 = view;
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
    EditNumberActivity target = this.target;
    // A second call throws, because the target reference was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editLayout = null;
    target.bindLayout = null;
    target.toolbar = null;
    target.getCodeForEdit = null;
    target.getCodeForBind = null;
    target.phoneBind = null;
    target.codeBind = null;
    target.phoneEdit = null;
    target.codeEdit = null;

    // Removing the listeners drops the views' references to the activity through the handler
    // callbacks.
    view2131296531.setOnClickListener(null);
    view2131296531 = null;
    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    view2131296860.setOnClickListener(null);
    view2131296860 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
  }
}
