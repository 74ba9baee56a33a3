/*
 * Bottom menu of actions on another user: the songli button, report, a blacklist toggle, a friend
 * toggle and cancel. The constructor takes the current friend and blacklist states, and onCreate
 * uses them only to pick the labels of the two toggle buttons. Clicks go to a listener set with
 * setItemClickListener, which must decide from its own state whether to add or remove. Every click
 * closes the menu first.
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

public class MoreSettingMenuDialog extends Dialog implements View.OnClickListener{
    @BindView(R.id.songli)
    Button songliBtn;
    @BindView(R.id.report_btn)
    Button reportBtn;
    @BindView(R.id.breakLi)
    Button breakBtn;
    @BindView(R.id.friend)
    Button friendBtn;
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
        /**
         * Callbacks carry no arguments; with no listener set, the action buttons only close the
         * menu.
         */
        void onGiftClick();
        void onReportClick();
        void onBlacklistClick();
        void onFriendClick();
    }
    /**
     * Both flags are read only in onCreate, which runs when the dialog is first shown, so changing
     * them afterwards does not relabel the buttons.
     */
    boolean isFriend = false;
    boolean isBreakList = false;

    public MoreSettingMenuDialog(Context context, boolean isFriend, boolean isBreakList) {
        super(context, R.style.dialogFullscreen);
        this.isFriend = isFriend;
        this.isBreakList = isBreakList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_setting_layout);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        // setAttributes pushes the edited flags and dim amount back to the window so that they
        // take effect.
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ButterKnife.bind(this, getWindow().getDecorView());
        // The labels follow the current state: true shows the delete-friend text and false the
        // add-friend text, and the blacklist button works the same way with isBreakList.
        if (isFriend) {
            friendBtn.setText("删除好友");
        } else {
            friendBtn.setText("添加好友");
        }
        if (isBreakList) {
            breakBtn.setText("移除黑名单");
        } else {
            breakBtn.setText("加入黑名单");
        }
        cancelBtn.setOnClickListener(this);
        songliBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        breakBtn.setOnClickListener(this);
        friendBtn.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        int  id= v.getId();
        // Dismiss runs before any callback, so callbacks run with this menu already closing, and
        // the cancel branch only repeats it.
        dismiss();
        if (id == R.id.songli) {
            if (null != mItemClickListener)
                mItemClickListener.onGiftClick();
        } else if (id == R.id.report_btn) {
            if (null != mItemClickListener)
                mItemClickListener.onReportClick();
        }
        else if (id == R.id. breakLi) {
            if (null != mItemClickListener)
                mItemClickListener.onBlacklistClick();
        }
        else if (id == R.id.friend) {
            if (null != mItemClickListener)
                mItemClickListener.onFriendClick();
        }
        else if (id == R.id. cancelBtn) {
            dismiss();
        }
    }
}
