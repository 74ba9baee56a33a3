/*
 * Sets the five button fields of a MoreSettingMenuDialog from views found by id under a root view,
 * each cast to Button, and clears them again in unbind.
 */
package com.talrevo.mm.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class MoreSettingMenuDialog_ViewBinding implements Unbinder {
  private MoreSettingMenuDialog target;

  @UiThread
  public MoreSettingMenuDialog_ViewBinding(MoreSettingMenuDialog target) {
    // Defaults the root to the dialog's decor view, which holds the buttons only after
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreSettingMenuDialog_ViewBinding(MoreSettingMenuDialog target, View source) {
    this.target = target;

    target.songliBtn = Utils.findRequiredViewAsType(source, R.id.songli, "field 'songliBtn'", Button.class);
    target.reportBtn = Utils.findRequiredViewAsType(source, R.id.report_btn, "field 'reportBtn'", Button.class);
    // The breakLi id fills breakBtn, the blacklist toggle whose label onCreate chooses.
    target.breakBtn = Utils.findRequiredViewAsType(source, R.id.breakLi, "field 'breakBtn'", Button.class);
    target.friendBtn = Utils.findRequiredViewAsType(source, R.id.friend, "field 'friendBtn'", Button.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancelBtn, "field 'cancelBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreSettingMenuDialog target = this.target;
    // A repeated unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songliBtn = null;
    target.reportBtn = null;
    target.breakBtn = null;
    target.friendBtn = null;
    target.cancelBtn = null;
  }
}
