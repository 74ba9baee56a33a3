/*
 * Small stand-in for VerificationCodeInput (com.dalimao.corelibrary), not the library itself.
 * Written from the project's calls (CommonSmsCodeInputDialog: setOnCompleteListener, Listener).
 *
 * A row of one-digit boxes (4 unless the layout sets app:box, declared in res/values/stubs.xml
 * and looked up by name so the stand-in needs no R class). Typing a digit moves to the next box,
 * delete on an empty box goes back one, and once every box holds a digit the whole code is
 * passed to Listener.onComplete.
 */
package com.dalimao.corelibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class VerificationCodeInput extends LinearLayout {

    public interface Listener {
        void onComplete(String content);
    }

    private static final int DEFAULT_BOX = 4;

    private final List<EditText> boxes = new ArrayList<>();
    private Listener listener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int count = DEFAULT_BOX;
        // Only app:box is read in this stub, so each box is fixed at 40dp wide with 8dp gaps. In
        // the library, further layout attributes set the box backgrounds, size and spacing.
        int boxAttr = context.getResources().getIdentifier("box", "attr", context.getPackageName());
        if (attrs != null && boxAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{boxAttr});
            count = a.getInt(0, DEFAULT_BOX);
            a.recycle();
        }
        for (int i = 0; i < count; i++) {
            addBox(context, i);
        }
    }

    private void addBox(Context context, final int index) {
        final EditText box = new EditText(context);
        box.setGravity(Gravity.CENTER);
        box.setInputType(InputType.TYPE_CLASS_NUMBER);
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        box.setSingleLine(true);
        int size = dp(40);
        LayoutParams lp = new LayoutParams(size, LayoutParams.WRAP_CONTENT);
        if (index > 0) lp.leftMargin = dp(8);
        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                if (index + 1 < boxes.size()) {
                    boxes.get(index + 1).requestFocus();
                }
                checkComplete();
            }
        });
        box.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && box.length() == 0 && index > 0) {
                    EditText previous = boxes.get(index - 1);
                    previous.setText("");
                    previous.requestFocus();
                    return true;
                }
                return false;
            }
        });
        boxes.add(box);
        addView(box, lp);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void checkComplete() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            if (box.length() == 0) return;
            code.append(box.getText());
        }
        if (listener != null) listener.onComplete(code.toString());
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }
}
