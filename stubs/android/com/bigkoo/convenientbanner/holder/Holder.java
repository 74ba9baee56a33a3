/*
 * Small stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner), not the library itself.
 * Written from the project's calls (PhotoDetailActivity.PhotoHolder, RoomListAdapter.BannerHolder,
 * RoomActHolder).
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes one banner page: createView once per page, then UpdateUI with that page's data. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
