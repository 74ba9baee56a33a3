/*
 * Drives the community tab of the home screen under Robolectric. After a sign-in, it waits for the
 * first article row to bind and checks that row's title, tags and five pictures. It then taps one
 * picture and the report icon, and reads back the intents the home activity started.
 */
package com.talrevo.mm.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.PhotoDetailActivity;
import com.talrevo.mm.activity.ReportActivity;
import com.talrevo.mm.adapter.CommunityListAdapter;
import com.talrevo.mm.fragment.CommunityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The community tab (the home screen's first page): the server's articles, newest first, their pictures and the report icon. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Test
    public void theFeedListsTheArticlesOpensAPictureAndAReport() {
        AppTestSupport.server();
        AppTestSupport.signIn("13800004201");
        HomeActivity home = HomeTabs.open(0);
        RecyclerView list = HomeTabs.fragment(home.getSupportFragmentManager(), CommunityFragment.class)
                .getView().findViewById(R.id.room_list_view);
        // Rows bind only as frames pass, so the wait pumps the main looper until position 0 has a
        // holder. Reading the holder any sooner gives null.
        HomeTabs.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        CommunityListAdapter.RoomViewHolder row = (CommunityListAdapter.RoomViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("周末开黑缺一人", row.title.getText().toString());
        assertEquals("#游戏 #开黑", AppTestSupport.text(row.tagLayout, R.id.tag_tv));
        assertEquals(5, row.gridLayout.getChildCount());

        row.gridLayout.getChildAt(1).performClick();
        Intent photo = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
        // The second child of the grid (index 1) was tapped, yet the position extra must be 2. The
        // grid's child index and the detail screen's position therefore differ by one here.
        assertEquals(2, photo.getIntExtra(PhotoDetailActivity.KEY_FOR_POSITION, 0));
        assertEquals(5, photo.getStringArrayListExtra(PhotoDetailActivity.KEY_FOR_ARRAY).size());

        row.reportImage.performClick();
        // No wait is needed here: the report click starts its screen at once, and
        // getNextStartedActivity takes that intent off the queue.
        assertEquals(ReportActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
