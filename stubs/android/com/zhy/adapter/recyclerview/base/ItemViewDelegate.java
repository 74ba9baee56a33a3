/*
 * Small stand-in for hongyang's baseAdapter-recyclerview (com.zhy.adapter), not the library
 * itself. Written from the project's calls (the anonymous delegates of the project's adapters).
 */
package com.zhy.adapter.recyclerview.base;

/** One kind of row of a MultiItemTypeAdapter: its layout, which items it shows, how it binds. */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
