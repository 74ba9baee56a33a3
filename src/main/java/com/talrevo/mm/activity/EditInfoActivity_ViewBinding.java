/*
 * Connects EditInfoActivity's annotated fields and click methods to views under a given root and
 * undoes this on unbind. The constructor looks each view up, assigns the bound fields and sets
 * debounced click listeners. These call addAlbumClick for avatar, commit for commit, close for
 * iv_close and onSelectAge for pop_layout. The view fields keep the clicked views so unbind can
 * remove their listeners.
 */
package com.talrevo.mm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrevo.mm.R;

public class EditInfoActivity_ViewBinding implements Unbinder {
    private EditInfoActivity target;
    private View view2131296305;
    private View view2131296417;
    private View view2131296759;
    private View view2131296939;

    @UiThread
    public EditInfoActivity_ViewBinding(EditInfoActivity target) {
        // The one-argument form binds against the window's decor view, so the whole content
        // hierarchy is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditInfoActivity_ViewBinding(final EditInfoActivity target, View source) {
        this.target = target;
        // findRequiredView throws when the id is missing from source, so a layout without one of
        // these views fails at bind time rather than later.
        View view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'addAlbumClick'");
        target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
        this.view2131296305 = view;
        // DebouncingOnClickListener ignores a click that follows too closely on another, so a
        // double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addAlbumClick();
            }
        });
        target.ageTv = Utils.findRequiredViewAsType(source, R.id.age_edit, "field 'ageTv'", TextView.class);
        target.nickEdit = Utils.findRequiredViewAsType(source, R.id.nick_edit, "field 'nickEdit'", EditText.class);
        View view2 = Utils.findRequiredView(source, R.id.commit, "field 'commit' and method 'commit'");
        target.commit = Utils.castView(view2, R.id.commit, "field 'commit'", TextView.class);
        this.view2131296417 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.commit();
            }
        });
        this.view2131296759 = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
        this.view2131296759.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        this.view2131296939 = Utils.findRequiredView(source, R.id.pop_layout, "method 'onSelectAge'");
        this.view2131296939.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectAge();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditInfoActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.avatar = null;
        target.ageTv = null;
        target.nickEdit = null;
        target.commit = null;
        // Listeners are removed before the views are dropped, so the views no longer hold
        // callbacks into the activity.
        this.view2131296305.setOnClickListener(null);
        this.view2131296305 = null;
        this.view2131296417.setOnClickListener(null);
        this.view2131296417 = null;
        this.view2131296759.setOnClickListener(null);
        this.view2131296759 = null;
        this.view2131296939.setOnClickListener(null);
        this.view2131296939 = null;
    }
}
