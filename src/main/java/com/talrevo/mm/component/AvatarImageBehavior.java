/*
 * CoordinatorLayout behaviour that keeps a RelativeLayout aligned to the bottom edge of an
 * AppBarLayout and fades its avatar images as the bar scrolls up. layoutDependsOn caches the
 * toolbar height. onDependentViewChanged then moves the child and derives an alpha from how far
 * the bar has moved, compared with a maximum travel distance. That distance subtracts the toolbar
 * height, the platform status bar height and a third of the child's height.
 */
package com.talrevo.mm.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.luck.picture.lib.R;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {

    private final Context mContext;
    private float startPosition;
    private int toolbarHeight;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull RelativeLayout child, @NonNull View dependency) {
        // The height is cached only once it is non-zero; if the toolbar has not been measured yet,
        // the lookup repeats on later calls.
        if (toolbarHeight == 0) {
            toolbarHeight = parent.findViewById(R.id.toolbar).getHeight();
        }
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull RelativeLayout child, @NonNull View dependency) {
        // Places the child's bottom on the bar's bottom edge; for example, a bar at y 0 with
        // height 600 and a child of height 200 puts the child at y 400.
        child.setY(dependency.getY() + dependency.getHeight() - child.getHeight());

        // fade the avatar as the app bar collapses
        float maxPosition = dependency.getHeight() - toolbarHeight - getStatusBarHeight() - child.getHeight()/3;
        // The bar's y goes negative as it scrolls up, so this is the distance scrolled.
        float positionChangeAmount = 0 - dependency.getY();
        // This is the fraction of travel left; for example, maxPosition 300 with 150 scrolled
        // gives 0.5 and alpha 127. Past maxPosition the fraction is clamped to 0.
        float positionPer = 1-positionChangeAmount / maxPosition;
        if (positionPer <= 0) {
            positionPer = 0;
        }
        int alp = (int) (positionPer * 255);
        // The avatar needs both a background and a drawable, and avatar_set needs a drawable,
        // because these getters are dereferenced without checks.
        ImageView avatar = child.findViewById(com.talrevo.mm.R.id.mine_avatar);
        avatar.getBackground().setAlpha(alp);
        avatar.getDrawable().setAlpha(alp);
        ImageView set = child.findViewById(com.talrevo.mm.R.id.avatar_set);
        set.getDrawable().setAlpha(alp);

        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // A resource id of 0 means the platform dimension was not found, which leaves the height
        // at 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
