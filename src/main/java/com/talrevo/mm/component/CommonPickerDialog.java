/*
 * Bottom-anchored wheel picker dialog over a generic list. The wheel's selection listener keeps
 * the current position and item. OK passes them to the PickerCallback before dismissing, while
 * cancel only dismisses. The starting item comes from the constructor's position.
 */
package com.talrevo.mm.component;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aigestudio.wheelpicker.WheelPicker;
import com.talrevo.mm.R;

import java.util.List;

public class CommonPickerDialog<T> extends Dialog {
    @BindView(R.id.num_picker)
    WheelPicker numberPicker;

    private PickerCallback pickerCallback;
    private T selection;
    private int position = 0;

    public CommonPickerDialog(@NonNull Context context, List<T> data, PickerCallback pickerCallback) {
        // Starts the wheel on the first item.
        this(context, data, 0, pickerCallback);
    }

    public CommonPickerDialog(@NonNull Context context, List<T> data, int currentPosition, PickerCallback pickerCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.duration_picker);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);

        // With null or empty data the wheel is left unset and selection stays null, so OK reports
        // position 0 and null.
        if (null != data && data.size() > 0) {
            numberPicker.setData(data);
            numberPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker wheelPicker, Object selectedObject, int position) {
                    CommonPickerDialog.this.position = position;
                    // This cast is unchecked, but the items come from the list passed in, so they
                    // are of type T.
                    selection = (T)selectedObject;
                }
            });

            numberPicker.setSelectedItemPosition(currentPosition);

            // Sets selection up front so that pressing OK without scrolling returns the item at
            // currentPosition; data.get throws IndexOutOfBoundsException if currentPosition is out
            // of range.
            selection = data.get(currentPosition);
        }

        this.pickerCallback = pickerCallback;
    }

    @OnClick(R.id.cancel_btn)
    void cancelClick() {
        dismiss();

    }

    @OnClick(R.id.ok_btn)
    void ok() {
        if (null != pickerCallback) {
            pickerCallback.onConfirm(position, selection);
        }

        dismiss();
    }

    public interface PickerCallback {
        /**
         * selection arrives as Object, so callers cast it back to the list's item type.
         */
        void onConfirm(int position, Object selection);
    }
}
