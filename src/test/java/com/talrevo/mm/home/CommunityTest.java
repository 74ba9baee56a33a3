package com.talrevo.mm.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.fragment.CommunityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/** The community tab (the home screen's first page): no app call writes an article, so the feed is empty. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Test
    public void anEmptyFeedShowsTheEmptyViewAlsoAfterRefresh() {
        AppTestSupport.server();
        AppTestSupport.signIn("13800004201");
        HomeActivity home = HomeTabs.open(0);
        View page = HomeTabs.fragment(home.getSupportFragmentManager(), CommunityFragment.class).getView();
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipelayout);
        View empty = page.findViewById(R.id.error_layout);
        HomeTabs.await(() -> empty.getVisibility() == View.VISIBLE && !refresh.isRefreshing());

        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        HomeTabs.await(() -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
