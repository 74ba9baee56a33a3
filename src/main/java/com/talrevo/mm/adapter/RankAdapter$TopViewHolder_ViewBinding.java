/*
 * Fills the six views of the top-three header row, one nickname and one avatar per place, from a
 * row view. It uses ButterKnife's required lookup, which throws when an id is missing or the view
 * has another type. unbind releases the same six fields, and because target is cleared first, a
 * second call throws.
 */
package com.talrevo.mm.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class RankAdapter$TopViewHolder_ViewBinding implements Unbinder {
  private RankAdapter.TopViewHolder target;

  @UiThread
  public RankAdapter$TopViewHolder_ViewBinding(RankAdapter.TopViewHolder target, View source) {
    this.target = target;

    target.no2Nick = Utils.findRequiredViewAsType(source, R.id.no2_nick, "field 'no2Nick'", TextView.class);
    target.no1Nick = Utils.findRequiredViewAsType(source, R.id.no1_nick, "field 'no1Nick'", TextView.class);
    target.no3Nick = Utils.findRequiredViewAsType(source, R.id.no3_nick, "field 'no3Nick'", TextView.class);
    // Image fields pair with the noN_avatar ids and nickname fields with the noN_nick ids. The
    // order of the assignments does not matter, since each lookup is independent.
    target.no3Img = Utils.findRequiredViewAsType(source, R.id.no3_avatar, "field 'no3Img'", ImageView.class);
    target.no1Img = Utils.findRequiredViewAsType(source, R.id.no1_avatar, "field 'no1Img'", ImageView.class);
    target.no2Img = Utils.findRequiredViewAsType(source, R.id.no2_avatar, "field 'no2Img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankAdapter.TopViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.no2Nick = null;
    target.no1Nick = null;
    target.no3Nick = null;
    target.no3Img = null;
    target.no1Img = null;
    target.no2Img = null;
  }
}
