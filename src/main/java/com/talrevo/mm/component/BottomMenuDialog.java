/*
 * Shows a three-button sheet anchored to the bottom of the screen. Its two upper labels are string
 * resource ids chosen at construction and applied in onCreate. Listeners may be set at any time
 * before a tap, because onClick reads the fields only when a button is pressed. Every tap
 * dismisses first and then routes by view id; cancel has no listener and only closes.
 */
package com.talrevo.mm.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talrevo.mm.R;

/**
 * Bottom sheet for picking a picture: "choose from album" (confirm), "take photo" (middle) and
 * "cancel". A button closes the sheet, then runs its listener.
 */
public class BottomMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * These are string resource ids, not text; subclasses such as AlbumSettingMenuDialog pass
     * their own through the protected constructor.
     */
    private final int mConfirmText;
    private final int mMiddleText;

    /**
     * A null listener leaves its button closing the sheet and doing nothing else.
     */
    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mMiddleListener;

    public BottomMenuDialog(Context context) {
        this(context, R.string.views_menu_choose_album, R.string.views_menu_take_photo);
    }

    protected BottomMenuDialog(Context context, int confirmText, int middleText) {
        super(context, R.style.dialogFullscreen);
        this.mConfirmText = confirmText;
        this.mMiddleText = middleText;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.mConfirmListener = listener;
    }

    public void setMiddleListener(View.OnClickListener listener) {
        this.mMiddleListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bottom_menu_dialog);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // This is a plain assignment, so FLAG_DIM_BEHIND becomes the only flag in these
        // attributes; dimAmount 0.5 takes effect through that flag.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setAttributes(lp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button confirmBtn = findViewById(R.id.btn_bottom_menu_confirm);
        Button middleBtn = findViewById(R.id.btn_bottom_menu_middle);
        Button cancelBtn = findViewById(R.id.btn_bottom_menu_cancel);
        confirmBtn.setText(mConfirmText);
        middleBtn.setText(mMiddleText);
        confirmBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before dispatch means the sheet is already closed when the listener runs,
        // whichever button was pressed.
        dismiss();
        int id = v.getId();
        if (id == R.id.btn_bottom_menu_confirm) {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(v);
            }
        } else if (id == R.id.btn_bottom_menu_middle) {
            if (mMiddleListener != null) {
                mMiddleListener.onClick(v);
            }
        }
    }
}
