/*
 * A horizontal RadioGroup that holds the bottom tabs. setTabs asks the button factory for one
 * TabButton per item and spreads the buttons over equal widths, and selectTab checks a tab by
 * position. The group registers itself as its own checked-change listener and forwards each change
 * to the listener set by callers, so callers never replace that hookup. setTabFactory has to be
 * called before setTabs, which calls the factory without a null check.
 */
package com.calbera.pocketfitness.widget.bottomtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import java.util.List;

public class TabGroup extends RadioGroup implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private OnClickListener clickListener;
    private RadioGroup.OnCheckedChangeListener checkedListener;
    private TabButtonFactory tabFactory;

    public TabGroup(Context context) {
        this(context, null);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        // Calls the super version because the override below only stores the caller's listener.
        super.setOnCheckedChangeListener(this);
    }

    public void setTabs(List<TabItem> items) {
        // A null or empty list returns early and leaves any current tabs in place.
        if (items == null || items.isEmpty()) {
            return;
        }

        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Zero width with weight 1 gives every tab an equal share of the row.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
            TabButton button = tabFactory.createButton(items.get(i));
            this.addView(button, -1, params);
        }
    }

    public void selectTab(int position) {
        // Positions at or past the child count are ignored.
        if (position >= getChildCount()) {
            return;
        }

        int index = position;
        if (tabFactory instanceof TabAdapter) {
            index = ((TabAdapter) tabFactory).adjustIndex(position);
        }
        View view = getChildAt(index);
        // Checking by id fires onCheckedChanged, which passes the change on to the caller's
        // listener.
        check(view.getId());
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(group, checkedId);
        }
    }

    public TabGroup setTabFactory(TabButtonFactory builder) {
        this.tabFactory = builder;
        return this;
    }

    public interface TabButtonFactory {
        TabButton createButton(TabItem item);
    }
}
