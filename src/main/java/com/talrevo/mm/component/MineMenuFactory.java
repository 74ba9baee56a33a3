/*
 * Builds rows for a settings-style menu from the item_mine_menu layout, filling in the title, an
 * optional description and the icon, and wiring a click action. The overloads differ in what a
 * click does: start an activity, call a given listener, or show a given AlertDialog. They also
 * differ in which of the icon, description and arrow they show. Each call inflates a new row that
 * the caller must add to a parent itself.
 */
package com.talrevo.mm.component;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevo.mm.R;
import com.talrevo.mm.util.InputUtil;

public class MineMenuFactory {
    /**
     * A click starts the given activity class with a plain Intent built from the passed context.
     * Inflating with a null parent drops the row root's layout_ width and height attributes, so
     * the parent that later receives the row decides its size.
     */
    public static View newInstance(final Context context, LayoutInflater inflater, int imgResId, String desc, final Class activity) {
        final View view = inflater.inflate(R.layout.item_mine_menu, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, activity);
                context.startActivity(intent);
            }
        });
        ((TextView)view.findViewById(R.id.mine_item_text)).setText(desc);
        ((ImageView)view.findViewById(R.id.mine_item_image)).setImageResource(imgResId);
        return view;
    }

    /**
     * Same as the first overload, but it also colors the title with textColor, which is a color
     * value, not a resource id.
     */
    public static View newInstance(final Context context, LayoutInflater inflater, int imgResId, String desc, @ColorInt int textColor, final Class activity) {
        final View view = inflater.inflate(R.layout.item_mine_menu, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, activity);
                context.startActivity(intent);
            }
        });
        ((TextView)view.findViewById(R.id.mine_item_text)).setText(desc);
        ((TextView)view.findViewById(R.id.mine_item_text)).setTextColor(textColor);
        ((ImageView)view.findViewById(R.id.mine_item_image)).setImageResource(imgResId);
        return view;
    }

    /**
     * Here descColor is a color resource id resolved through getResources, unlike textColor above.
     * The arrow is made visible, and the icon is hidden when withImage is false.
     */
    public static View newInstance(final Context context, LayoutInflater inflater, int imgResId, String desc, final Class activity, boolean withImage, int descColor) {
        // Inflating against a throwaway LinearLayout without attaching keeps the root's layout_
        // attributes as LinearLayout params, unlike the overloads that pass a null parent.
        final View view = inflater.inflate(R.layout.item_mine_menu, new LinearLayout(context), false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, activity);
                context.startActivity(intent);
            }
        });
        ((TextView)view.findViewById(R.id.mine_item_desc)).setTextColor(context.getResources().getColor(descColor));
        ((TextView)view.findViewById(R.id.mine_item_text)).setText(desc);
        ((ImageView)view.findViewById(R.id.mine_item_image)).setImageResource(imgResId);
        view.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        if (!withImage) {
            view.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Clicks go to the caller's listener. A null content keeps whatever description text the
     * layout defines, and the icon is hidden while the arrow is shown.
     */
    public static View newInstance(final Context context, LayoutInflater inflater, int imgResId, String desc, String content, View.OnClickListener listener) {
        final View view = inflater.inflate(R.layout.item_mine_menu, new LinearLayout(context), false);
        view.setOnClickListener(listener);
        ((TextView)view.findViewById(R.id.mine_item_text)).setText(desc);
        if (content != null) {
            ((TextView)view.findViewById(R.id.mine_item_desc)).setText(content);
        }
        view.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        view.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        return view;
    }

    public static View newInstance(final Context context, LayoutInflater inflater, int imgResId, String desc, String content, View.OnClickListener listener, boolean withArrow) {
        final View view = inflater.inflate(R.layout.item_mine_menu, new LinearLayout(context), false);
        view.setOnClickListener(listener);
        ((TextView)view.findViewById(R.id.mine_item_text)).setText(desc);
        if (content != null) {
            ((TextView)view.findViewById(R.id.mine_item_desc)).setText(content);
        }
        view.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        // The arrow is only hidden on request; when withArrow is true it keeps the layout's
        // default visibility rather than being forced visible.
        if (!withArrow) {
            view.findViewById(R.id.right_arrow).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * A click shows the supplied dialog and, when needKeyboard is true, asks InputUtil to show the
     * soft keyboard. The icon is hidden.
     */
    public static View newInstance(final Context context, LayoutInflater inflater, int imgResId, String desc, final AlertDialog dialog, final boolean needKeyboard) {
        final View view = inflater.inflate(R.layout.item_mine_menu, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                if (needKeyboard) {
                    InputUtil.showInput(context);
                }
            }
        });
        ((TextView)view.findViewById(R.id.mine_item_text)).setText(desc);
        view.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        return view;
    }
}
