/*
 * Builds one key and value row from item_profile, with an optional click handler.
 */
package com.talrevo.mm.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevo.mm.R;

public class ProfileItemFactory {
    public static View newInstance(LayoutInflater inflater, String key, String value, boolean disableTouch, View.OnClickListener onClickListener) {
        final View view = inflater.inflate(R.layout.item_profile, null);
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        ((TextView)view.findViewById(R.id.info_key)).setText(key);
        ((TextView)view.findViewById(R.id.info_value)).setText(value);
        // disableTouch hides the detail indicator and makes the row not clickable.
        // setClickable(false) must come after setOnClickListener, because setOnClickListener turns
        // clickable back on.
        if (disableTouch) {
            ((ImageView)view.findViewById(R.id.info_detail)).setVisibility(View.GONE);
            view.setClickable(false);
        }
        return view;
    }
}
