/*
 * Backs a RecyclerView with a list in which each null entry stands for a footer row that shows a
 * loading or no-more state, and each non-null entry is an item row built by the subclass.
 * getItemViewType picks the row kind from nullness. onCreateViewHolder either asks the subclass
 * for a holder or inflates the footer and keeps it. onBindViewHolder either asks the load-more
 * listener for the next page or binds the item and its click handler. Because the footer holder is
 * kept, showLoading, showNoMore and setData can change the footer state from outside.
 */
package com.talrevo.mm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrevo.mm.R;
import com.talrevo.mm.fragment.room.LoadMoreLayout;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractListAdapter<T> extends RecyclerView.Adapter {
    static final String TAG = AbstractListAdapter.class.getSimpleName();
    public static final int VIEW_PROG = 0;
    public static final int VIEW_ITEM = 1;
    /**
     * Most recently created footer holder; the footer methods below do nothing until one exists.
     */
    private ProgressViewHolder footerViewHolder;

    protected List<T> list;

    public Context context;

    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener loadMoreListener;

    /**
     * Last requested page number; setData resets it to 1 and each footer bind increments it before
     * passing it on.
     */
    int pageIndex = 1;

    public AbstractListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void showNoMore() {
        if (footerViewHolder != null) {
            footerViewHolder.footerCtrl.showNoMore();
        }
    }

    public T getItemData(int position) {
        if (list != null) {
            return list.get(position);
        } else {
            return null;
        }
    }

    public void showNoMore(String text) {
        if (footerViewHolder != null) {
            footerViewHolder.footerCtrl.showNoMore(text);
        }
    }

    public void showLoading() {
        if (footerViewHolder != null) {
            footerViewHolder.footerCtrl.showLoading();
        }
    }

    /**
     * Keeps the given list itself and clears the footer's no-more flag, so the next footer bind
     * starts loading again.
     */
    public void setData(@NotNull List<T> lists) {
        list = lists;
        pageIndex = 1;
        if (footerViewHolder != null) {
            footerViewHolder.footerCtrl.setNoMore(false);
        }
    }

    /**
     * Only the first null is dropped, so at most one footer row goes before the new page is
     * appended; this method does not notify the adapter.
     */
    public void addData(List<T> l) {
        try {
            //加载更多时移除了null，即进度条
            list.remove(null);
        } catch (Exception e) {
            Log.e("Vactor", "", e);
        }

        list.addAll(l);
    }

    public void clear() {
        if (list != null) {
            list.clear();
        }
    }

    public List<T> getDatas() {
        return list;
    }

    public abstract ItemViewHolder createCustomViewHolder(ViewGroup parent);

    public abstract void bindCustomViewHolder(ItemViewHolder<T> holder, int position);

    @Override
    public int getItemViewType(int position) {
        // E.g. a list [a, b, null] yields item, item, footer.
        return list.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {

            return createCustomViewHolder(parent);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_footer, parent, false);

            footerViewHolder = new ProgressViewHolder(v);
            return footerViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProgressViewHolder) {
            final ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // With no-more set the footer only shows that state. Otherwise, right after setData,
            // pageIndex goes from 1 to 2 and page 2 is requested, and each later bind asks for the
            // following page.
            if (progressViewHolder.footerCtrl.isNoMore()) {
                progressViewHolder.footerCtrl.showNoMore();
            } else {
                progressViewHolder.footerCtrl.showLoading();
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadNextPage(++pageIndex, progressViewHolder.footerCtrl);
                }
            }
        } else {
            ItemViewHolder myViewHolder = (ItemViewHolder) holder;
            if (onItemClickListener != null) {
                // The listener reports the position given to this bind, and it is only attached if
                // a listener was set before binding.
                myViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(v, position);
                    }
                });
            }

            bindCustomViewHolder(myViewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreLayout footerCtrl;

        public ProgressViewHolder(View v) {
            super(v);
            // The footer layout's root must be a LoadMoreLayout, or this cast throws
            // ClassCastException.
            footerCtrl = (LoadMoreLayout) v;
        }
    }

    public static class ItemViewHolder<T> extends RecyclerView.ViewHolder {
        public View rootView;
        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        public ItemViewHolder(View itemView, int position) {
            super(itemView);
            rootView = itemView;
            this.position = position;
        }

        public void bind(T t) {
        }

        public void bind(T t, int position) {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadNextPage(int pageIndex, LoadMoreLayout loadMore);
    }
}
