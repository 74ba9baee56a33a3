/*
 * Small stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner), not the library itself.
 * Written from the project's calls (PhotoDetailActivity).
 */
package com.bigkoo.convenientbanner.listener;

/** A tap on a banner page; position is the index in the page data. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
