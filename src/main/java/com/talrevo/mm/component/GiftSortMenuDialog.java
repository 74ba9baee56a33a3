/*
 * Full-width dialog pinned to the bottom of the screen that offers a value sort, a count sort and
 * a cancel button. A listener set with setItemClickListener learns which sort was picked; the
 * dialog does no sorting itself. Any click, or any touch that no view consumes, closes it.
 */
package com.talrevo.mm.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrevo.mm.R;

public class GiftSortMenuDialog extends Dialog implements View.OnClickListener{
    @BindView(R.id.value_sort)
    Button valueSort;
    @BindView(R.id.count_sort)
    Button countSort;
    @BindView(R.id.cancelBtn)
    Button cancelBtn;

    //提供item点击事件接口
    private ItemClickListener mItemClickListener;

    //创建ItemClickListener的set方法
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    //暴露item点击事件的接口
    public interface ItemClickListener {
        void onValueSortClick();
        void onCountSortClick();
    }


    public GiftSortMenuDialog(Context context) {
        super(context, R.style.dialogFullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_sort_layout);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        // Bottom gravity combined with the MATCH_PARENT width below pins the menu to the bottom
        // edge across the full screen width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ButterKnife.bind(this, getWindow().getDecorView());

        cancelBtn.setOnClickListener(this);
        valueSort.setOnClickListener(this);
        countSort.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        int  id= v.getId();
        // Dismissing before dispatch means callbacks run after the menu has closed; with no
        // listener set, the sort buttons only close the menu.
        dismiss();
        if (id == R.id.value_sort) {
            if (null != mItemClickListener)
                mItemClickListener.onValueSortClick();
        } else if (id == R.id.count_sort) {
            if (null != mItemClickListener)
                mItemClickListener.onCountSortClick();
        } else if (id == R.id.cancelBtn) {
            dismiss();
        }
    }
}
