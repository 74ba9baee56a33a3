/*
 * Connects PhotoDetailActivity's banner, label and content fields to views in its layout, and
 * clears them again on unbind.
 */
package com.talrevo.mm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.talrevo.mm.R;

public class PhotoDetailActivity_ViewBinding implements Unbinder {
  private PhotoDetailActivity target;

  @UiThread
  public PhotoDetailActivity_ViewBinding(PhotoDetailActivity target) {
    // Uses the window's decor view as the root when searching for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoDetailActivity_ViewBinding(PhotoDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or, for typed lookups, has another type, naming the
    // field in the message.
    target.banner = Utils.findRequiredViewAsType(source, R.id.head_banner, "field 'banner'", ConvenientBanner.class);
    target.positionIndex = Utils.findRequiredViewAsType(source, R.id.index_tv, "field 'positionIndex'", TextView.class);
    target.content = Utils.findRequiredView(source, R.id.content_layout, "field 'content'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoDetailActivity target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.positionIndex = null;
    target.content = null;
  }
}
