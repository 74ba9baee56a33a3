/*
 * Custom top bar holding a tab strip and two icon buttons. Fixed click listeners on the icons
 * forward to handler fields, so handlers can be set, replaced or left null at any time. init ties
 * the tab strip to a ViewPager, and the tab-selection callbacks do nothing.
 */
package com.talrevo.mm.fragment.room;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrevo.mm.R;

public class RoomToolBar extends RelativeLayout implements TabLayout.OnTabSelectedListener{

    private ImageView leftIv;
    private ImageView rightIv;
    private TabLayout tabLayout;

    View.OnClickListener leftBtnClickListener;
    View.OnClickListener rightBtnClickListener;

    public RoomToolBar(Context context) {
        super(context);
    }

    public RoomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Passing this as root attaches room_bar_layout to the bar itself, so the lookups below
        // search the bar's new children. These views exist only after Android calls
        // onFinishInflate, which happens when the bar is inflated from XML.
        View barLayout = LayoutInflater.from(getContext()).inflate(R.layout.room_bar_layout,this);
        tabLayout = barLayout.findViewById(R.id.tab_layout);
        rightIv = barLayout.findViewById(R.id.search_iv);
        leftIv = barLayout.findViewById(R.id.rank_iv);
        leftIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler set, a click does nothing.
                if (leftBtnClickListener != null) {
                    leftBtnClickListener.onClick(v);
                }
            }
        });
        rightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightBtnClickListener != null) {
                    rightBtnClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Must run after onFinishInflate, since tabLayout is null before it. The tabs take their
     * titles from the pager's adapter.
     */
    public void init(ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public void setRightIv(int id) {
        rightIv.setImageResource(id);
    }

    /**
     * Also makes the left icon visible, undoing hideLeftNav. The right icon needs showRightNav for
     * that.
     */
    public void setLeftIv(int id) {
        leftIv.setImageResource(id);
        leftIv.setVisibility(VISIBLE);
    }

    public void hideRightNav() {
        rightIv.setVisibility(GONE);
    }

    public void hideLeftNav() {
        leftIv.setVisibility(GONE);
    }

    public void showRightNav() {
        rightIv.setVisibility(VISIBLE);
    }

    public void setLeftBtnClickListener(OnClickListener leftBtnClickListener) {
        this.leftBtnClickListener = leftBtnClickListener;
    }

    public void setRightBtnClickListener(OnClickListener rightBtnClickListener) {
        this.rightBtnClickListener = rightBtnClickListener;
    }
}
