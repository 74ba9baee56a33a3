/*
 * Builds the tab and control views for a bottom bar. The first factory inflates a tab, styles its
 * label with a colour selector, and records its position as a tag. Its click handler then clears
 * the selection on every sibling, selects itself and moves the pager to that position. The second
 * factory builds a control that is not tied to a pager and only runs the caller's listener.
 */
package com.talrevo.mm.component;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevo.mm.R;

public class TabFactory {

    public static View newInstance(Activity activity, final ViewGroup parent, final ViewPager pager, int icon, String label, boolean last) {
        // Inflated with attachToRoot false, so the caller must add the tab to parent itself.
        final View tab = LayoutInflater.from(activity).inflate(R.layout.item_tab, parent, false);

        // image
        ((ImageView) tab.findViewById(R.id.tab_image)).setImageResource(icon);

        // text
        TextView tabLable = tab.findViewById(R.id.tab_label);
        tabLable.setText(label);
        // The colour follows the selected state that the click handler toggles.
        tabLable.setTextColor(ContextCompat.getColorStateList(activity, R.drawable.selector_blue));

        // pos
        tab.setTag(parent.getChildCount());

        // setOnclickListener
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every child so that exactly one tab shows as selected after the click.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    child.setSelected(false);
                }
                v.setSelected(true);
                // Unboxes the Integer stored by setTag.
                int item = (int) v.getTag();
                pager.setCurrentItem(item);
            }
        });
        return tab;
    }

    public static View newInstance(Activity activity, ViewGroup parent, int icon, String label, View.OnClickListener listener) {
        View ctrl = LayoutInflater.from(activity).inflate(R.layout.item_ctrl, parent, false);
        ((ImageView) ctrl.findViewById(R.id.tab_image)).setImageResource(icon);
        ((TextView) ctrl.findViewById(R.id.tab_label)).setText(label);
        // With a null listener, no click handler is attached.
        if (listener != null) ctrl.setOnClickListener(listener);
        return ctrl;
    }
}
