/*
 * Ties each fragment to Umeng page timing and to EventBus across its lifecycle. Registration in
 * onCreate is matched by unregistration in onDestroy, and a page starts in onResume and ends in
 * onPause. The ViewPager hooks do nothing unless a subclass overrides them.
 */
package com.talrevo.mm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrevo.mm.activity.UmengBaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: Umeng page statistics, EventBus registration of the fragments that
 * subscribe, and the ViewPager visibility hooks of {@link IViewpagerVisibleFragment}.
 */
public class UmengBaseFragment extends Fragment implements IViewpagerVisibleFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus.register throws for an object with no @Subscribe methods, so registration
        // happens only when this check passes.
        if (UmengBaseActivity.hasSubscribers(this, UmengBaseFragment.class)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The runtime subclass name is used as the page name, so each fragment class is counted as
        // its own page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // This check matches the conditional registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** The fragment's view, which must exist (onCreateView has returned one). */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onInvisible() {
    }

    @Override
    public void selectTab(int subTabPosition) {
    }

    @Override
    public Fragment asFragment() {
        return this;
    }
}
