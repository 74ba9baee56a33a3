/*
 * Connects NewLoginActivity's annotated fields and click methods to views in its layout, and
 * undoes that in unbind. The constructor looks up each view under the given root, assigns the four
 * fields, and attaches debouncing listeners that call doGetCode, doLogin, wxLogin and qqLogin. The
 * four clicked views are kept in fields so unbind can detach their listeners.
 */
package com.talrevo.mm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class NewLoginActivity_ViewBinding implements Unbinder {
  private NewLoginActivity target;

  private View view2131296530;

  private View view2131296815;

  private View view2131297778;

  private View view2131296981;

  @UiThread
  public NewLoginActivity_ViewBinding(NewLoginActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewLoginActivity_ViewBinding(final NewLoginActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired* lookups fail with the quoted field description if the id is absent or the
    // view has the wrong type.
    target.accountText = Utils.findRequiredViewAsType(source, R.id.account_text, "field 'accountText'", EditText.class);
    target.codeText = Utils.findRequiredViewAsType(source, R.id.code_text, "field 'codeText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'doGetCode'");
    target.getCode = Utils.castView(view, R.id.get_code, "field 'getCode'", TextView.class);
    view2131296530 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap cannot
    // start two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doGetCode();
      }
    });
    target.privacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'privacy'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'doLogin'");
    view2131296815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_login_btn, "method 'wxLogin'");
    view2131297778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wxLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.qq_login_btn, "method 'qqLogin'");
    view2131296981 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewLoginActivity target = this.target;
    // unbind may run only once; the nulled target makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountText = null;
    target.codeText = null;
    target.getCode = null;
    target.privacy = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    view2131296530.setOnClickListener(null);
    view2131296530 = null;
    view2131296815.setOnClickListener(null);
    view2131296815 = null;
    view2131297778.setOnClickListener(null);
    view2131297778 = null;
    view2131296981.setOnClickListener(null);
    view2131296981 = null;
  }
}
