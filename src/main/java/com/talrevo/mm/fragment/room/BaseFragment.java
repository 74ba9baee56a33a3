/*
 * Wraps each subclass's content in a shared room layout that also holds an error/empty view. The
 * three-argument onCreateView inflates and binds that layout, then gets the subclass content from
 * the two-argument overload and adds it to contentLayout. Showing or hiding the empty view also
 * re-applies the error view's top margin from onGetActionBarHeight.
 */
package com.talrevo.mm.fragment.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrevo.mm.R;
import com.talrevo.mm.fragment.UmengBaseFragment;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFragment extends UmengBaseFragment {

    @BindView(R.id.error_layout)
    ErrorView errorView;

    @BindView(R.id.content_layout)
    ViewGroup contentLayout;

    /**
     * Top margin for the error view. It is zero unless a subclass returns a bar height.
     */
    public int onGetActionBarHeight() {
        return 0;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_room_fragment, container, false);
        // Binding has to happen first, because contentLayout stays null until ButterKnife fills
        // it, and the next call passes it as the container.
        ButterKnife.bind(this,view);
        View contentView = onCreateView(inflater,contentLayout);
        contentLayout.addView(contentView);
        return view;
    }

    public void showEmptyView() {
        errorView.show(R.drawable.empty_icn,"");
        setPadding();
    }

    public void showEmptyView(int drawable) {
        errorView.show(drawable,"");
        setPadding();
    }

    public void showEmptyView(int drawable,String tip) {
        errorView.show(drawable,tip);
        setPadding();
    }

    public void hideEmptyView() {
        errorView.hide();
        setPadding();
    }

    private void setPadding() {
        // The cast requires the error view's parent in base_room_fragment to be a RelativeLayout;
        // any other parent throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
        layoutParams.topMargin = onGetActionBarHeight();
        errorView.requestLayout();
    }

    @OnClick(R.id.error_layout)
    public void onClickError() {

    }
}
