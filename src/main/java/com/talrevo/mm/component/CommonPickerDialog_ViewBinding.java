/*
 * Binds CommonPickerDialog's numberPicker field and attaches debounced listeners to the cancel and
 * OK buttons, which call cancelClick and ok. unbind clears the field and the listeners, and throws
 * if it is called twice.
 */
package com.talrevo.mm.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aigestudio.wheelpicker.WheelPicker;
import com.talrevo.mm.R;

public class CommonPickerDialog_ViewBinding implements Unbinder {
  private CommonPickerDialog target;

  private View cancelBtnView;
  private View okBtnView;

  @UiThread
  public CommonPickerDialog_ViewBinding(CommonPickerDialog target) {
    // Uses the dialog's decor view, so the content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonPickerDialog_ViewBinding(final CommonPickerDialog target, View source) {
    this.target = target;

    View view;
    // This lookup checks the type and fails if num_picker is missing or is not a WheelPicker.
    target.numberPicker = Utils.findRequiredViewAsType(source, R.id.num_picker, "field 'numberPicker'", WheelPicker.class);
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'cancelClick'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_btn, "method 'ok'");
    okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonPickerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberPicker = null;

    // Detaching the listeners lets the buttons drop their references to the dialog.
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    okBtnView.setOnClickListener(null);
    okBtnView = null;
  }
}
