/*
 * Supplies the bottom tab bar's content. The constructor fills a list with three default tab
 * entries. As TabGroup's button factory, it turns each entry into a TabButton with a label, an
 * icon above the label, a small top padding and the entry's id. TabGroup also asks it to map a
 * selected position to a child index through adjustIndex.
 */
package com.calbera.pocketfitness.widget.bottomtab;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.calbera.pocketfitness.R;
import com.calbera.pocketfitness.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter implements TabGroup.TabButtonFactory {

    private List<TabItem> items = new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TabAdapter.this.context != null) {
            }
        }
    };

    public TabAdapter(Context context) {
        this.context = context;
        // Runs the default setup once per adapter, and the list starts empty, so after
        // construction it holds exactly the three default tabs.
        refresh();
    }

    /**
     * Appends the defaults without clearing the list, so each further call adds another three
     * entries.
     */
    public void refresh() {
        addDefaultTabs();
    }

    private void addDefaultTabs() {
        addTab(TabConstants.TAB_WORKOUT, R.string.main_tab_workout, R.drawable.main_tab_workout);
        addTab(TabConstants.TAB_INSTRUCTION, R.string.main_tab_instruction, R.drawable.main_tab_instruction);
        addTab(TabConstants.TAB_PROFILE, R.string.main_tab_profile, R.drawable.main_tab_profile);
    }

    public void addTab(int id, int textRes, int iconRes) {
        items.add(new TabItem(id, textRes, iconRes));
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public int adjustIndex(int originIndex) {
        if (items == null) {
            return originIndex;
        }

        int count = items.size();

        // positions past the last tab are shifted by one
        if (count > 1) {
            // With three tabs the bound is 3 / 1 - 1 = 2, so index 3 becomes 4 while 0 to 2 come
            // back unchanged; with zero or one tab nothing is shifted.
            if ((count / 1 - 1) < originIndex) {
                return originIndex + 1;
            }
        }
        return originIndex;
    }

    public List<TabItem> getItems() {
        return items;
    }

    @Override
    public TabButton createButton(TabItem item) {
        // Without a context no view can be built, so the factory yields null.
        if (context == null || items == null) {
            return null;
        }

        TabButton button = new TabButton(context);
        // A text resource of -1 marks a tab without a label.
        if (item.textRes != -1) {
            button.setText(item.textRes);
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0F);
        button.setPadding(0, DisplayUtils.dpToPx(context, 4.0F), 0, 0);

        // Only the top slot is filled, so the icon sits above the text.
        button.setCompoundDrawablesWithIntrinsicBounds(
                null,
                context.getResources().getDrawable(item.iconRes),
                null,
                null);

        button.setTextColor(context.getResources().getColorStateList(R.color.main_tab_txt_color));

        // The view id is the tab constant, which is what RadioGroup.check and the checked-change
        // callback refer to.
        button.setId(item.id);
        button.setOnClickListener(clickListener);

        return button;
    }

    public static class TabConstants {
        public static final int TAB_WORKOUT = 0;
        public static final int TAB_INSTRUCTION = 1;
        public static final int TAB_PROFILE = 2;

        /**
         * Icons listed in the same order as the tab constants, so a constant can index the array.
         */
        public static final int[] TAB_ICONS = new int[]{
                R.drawable.main_tab_workout,
                R.drawable.main_tab_instruction,
                R.drawable.main_tab_profile
        };
    }

}
