/*
 * A MultiItemTypeAdapter with a single delegate that accepts every item, inflates the given layout
 * and sends binding to the subclass's convert. The data list is installed through setData while
 * the constructor runs, so it is shown from the start.
 */
package com.calbera.pocketfitness.widget.recycler;

import android.content.Context;

import java.util.List;

/**
 * A MultiItemTypeAdapter with one row layout for every item; subclasses bind rows in convert.
 */
public abstract class SimpleAdapter<T> extends MultiItemTypeAdapter<T> {

    public SimpleAdapter(Context context, final int layoutId, List<T> data) {
        super(context);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                // Binding goes to the outer class's convert, which subclasses implement.
                SimpleAdapter.this.convert(holder, item, position);
            }

            @Override
            public void onViewHolderCreated(ViewHolder holder) {
            }
        });
        setData(data);
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
