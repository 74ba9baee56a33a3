/*
 * Small stand-in for PictureSelector (com.luck.picture.lib), not the library itself: its R class,
 * written from the project's calls. The project reads only com.luck.picture.lib.R.id.toolbar
 * (BlacklistActivity, CacheManagerActivity, NewSettingActivity, EditRequestActivity_ViewBinding,
 * AvatarImageBehavior) to find the Toolbar of its own layouts. In an app build a library's R ids
 * are the app's ids, so this one is the app's R.id.toolbar.
 */
package com.luck.picture.lib;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int toolbar = com.talrevo.mm.R.id.toolbar;
    }
}
