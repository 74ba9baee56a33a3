/*
 * Connects ChargeDialog's four product tiles and its pay button to debounced click listeners that
 * call selectProduct or doCharge. It then fills the products and prices arrays in tile order 1 to
 * 4. Each clicked view is kept in its own field so unbind can detach its listener. unbind also
 * nulls both arrays on the dialog and refuses a second call.
 */
package com.talrevo.mm.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class ChargeDialog_ViewBinding implements Unbinder {
  private ChargeDialog target;

  private View product1View;
  private View product2View;
  private View product3View;
  private View product4View;
  private View payBtnView;

  @UiThread
  public ChargeDialog_ViewBinding(ChargeDialog target) {
    // Looks views up in the dialog's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChargeDialog_ViewBinding(final ChargeDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout, naming the bound method in the
    // message.
    view = Utils.findRequiredView(source, R.id.product_1, "method 'selectProduct'");
    product1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because selectProduct matches it by id against the
        // products array.
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_2, "method 'selectProduct'");
    product2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_3, "method 'selectProduct'");
    product3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.product_4, "method 'selectProduct'");
    product4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectProduct(p0);
      }
    });
    // pay_btn is bound only to a click handler and not to any field.
    view = Utils.findRequiredView(source, R.id.pay_btn, "method 'doCharge'");
    payBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doCharge();
      }
    });
    // This order must match the prices array below, because selectProduct pairs products[i] with
    // prices[i].
    target.products = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.product_1, "field 'products'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.product_2, "field 'products'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.product_3, "field 'products'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.product_4, "field 'products'", LinearLayout.class));
    target.prices = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.price_1, "field 'prices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_2, "field 'prices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_3, "field 'prices'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.price_4, "field 'prices'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargeDialog target = this.target;
    // Guards against a double unbind, which would otherwise reach view fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.products = null;
    target.prices = null;

    // Dropping the listeners breaks the references from the views back to the dialog.
    product1View.setOnClickListener(null);
    product1View = null;
    product2View.setOnClickListener(null);
    product2View = null;
    product3View.setOnClickListener(null);
    product3View = null;
    product4View.setOnClickListener(null);
    product4View = null;
    payBtnView.setOnClickListener(null);
    payBtnView = null;
  }
}
