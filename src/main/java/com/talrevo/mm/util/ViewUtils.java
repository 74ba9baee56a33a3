/*
 * Shows a DialogFragment under a tag without stacking duplicates: it reuses a fragment already
 * registered with that tag, or instantiates one by class name. It returns null without showing
 * anything when the activity is finishing or destroyed, or when the manager or class is null.
 */
package com.talrevo.mm.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ViewUtils {

    public static Fragment showPopupComponent(final Activity activity, final FragmentManager fragmentManager,
                                              Bundle data, Class<? extends DialogFragment> cl, String tag) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // above JELLY_BEAN_MR1 get the activity.isDestroyed() for pre-checks
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return null;
        }

        if (fragmentManager == null || cl == null) {
            return null;
        }

        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            if (data != null) {
                f = Fragment.instantiate(activity, cl.getCanonicalName(), data);
            } else {
                f = Fragment.instantiate(activity, cl.getCanonicalName());
            }
        }
        // For a reused fragment, data is merged into its existing arguments and overwrites
        // matching keys. If that fragment has no arguments, data is dropped.
        if (data != null) {
            Bundle bundle = f.getArguments();
            if (bundle != null) {
                bundle.putAll(data);
            }
        }
        // Skips show when the fragment is already attached, so repeated calls with the same tag
        // open one dialog. Any fragment found under the tag is cast to DialogFragment.
        if (!f.isAdded()) {
            ((DialogFragment) f).show(fragmentManager, tag);
        }
        // Returns the fragment whether it was just shown or already present.
        return f;
    }

}
