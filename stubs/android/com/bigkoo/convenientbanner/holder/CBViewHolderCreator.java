/*
 * Small stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner), not the library itself.
 * Written from the project's calls (ConvenientBanner.setPages(creator, data)).
 */
package com.bigkoo.convenientbanner.holder;

/** Makes a new page holder; called once for every page the banner builds. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
