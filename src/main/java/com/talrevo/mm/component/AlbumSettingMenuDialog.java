package com.talrevo.mm.component;

import android.content.Context;

import com.talrevo.mm.R;

/**
 * Bottom sheet for one album picture in profile edit mode: "set as avatar" (confirm),
 * "delete picture" (middle) and "cancel".
 */
public class AlbumSettingMenuDialog extends BottomMenuDialog {

    public AlbumSettingMenuDialog(Context context) {
        super(context, R.string.views_menu_set_avatar, R.string.views_menu_delete_picture);
    }
}
