/*
 * Connects the room-grid row holder to its section header view, icon, section name and custom room
 * container. It uses ButterKnife's required lookup, which throws on a missing id or wrong view
 * type. unbind clears those four fields and throws if run twice.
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
import com.talrevo.mm.fragment.room.SelfAdapterRelateLayout;

public class RoomGridAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private RoomGridAdapter.ItemViewHolder target;

  @UiThread
  public RoomGridAdapter$ItemViewHolder_ViewBinding(RoomGridAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // typeTitle is fetched as a plain View with no type check, since the field is declared as View
    // and the shown code uses only its visibility.
    target.typeTitle = Utils.findRequiredView(source, R.id.type_title, "field 'typeTitle'");
    target.typeIcon = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeIcon'", ImageView.class);
    target.typeName = Utils.findRequiredViewAsType(source, R.id.type_name, "field 'typeName'", TextView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.other_item, "field 'itemContainer'", SelfAdapterRelateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomGridAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeTitle = null;
    target.typeIcon = null;
    target.typeName = null;
    target.itemContainer = null;
  }
}
