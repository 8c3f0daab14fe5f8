/*
 * Describes one row type for MultiItemTypeAdapter: the layout to inflate, a test that picks the
 * items it draws, a hook when each holder is created, and the binding of an item into a holder.
 */
package com.calbera.pocketfitness.widget.recycler;

/**
 * One row type of a MultiItemTypeAdapter: its layout, which items it takes, and how it binds them.
 */
public interface ItemViewDelegate<T> {

    int getLayoutId();

    /**
     * Delegates are asked in the order they were added, so the first one to return true for an
     * item wins it.
     */
    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);

    /** Called once for each holder this delegate creates, before any convert. */
    void onViewHolderCreated(ViewHolder holder);
}
