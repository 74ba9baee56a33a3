/*
 * Places and sizes dialog windows and shows a custom toast near the top of the screen. Both dialog
 * helpers change the window's layout params and write them back with setAttributes: one fills the
 * screen width at the bottom, the other is centered at a fraction of the width. The toast helper
 * inflates a layout and sets its text. It then tries through reflection to change the toast's
 * window flags before showing it, and can make the toast tappable.
 */
package com.talrevo.mm.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talrevo.mm.R;

import java.lang.reflect.Method;

public class DialogUtil {
    /**
     * 设置dialog在底部，并且定宽
     * @param dialog
     */
    public static void Dialog_WidthSetting(Dialog dialog){
        Window wd = dialog.getWindow();
        wd.setWindowAnimations(R.style.dialogBottom);
        wd.setBackgroundDrawableResource(android.R.color.transparent);
        // Changes to these attributes take effect only once they are passed back through
        // setAttributes.
        WindowManager.LayoutParams wl = wd.getAttributes();

        //宽度为屏幕宽度
        wl.width =wd.getWindowManager().getDefaultDisplay().getWidth() ;
        wl.gravity = Gravity.BOTTOM;
        if (wl.gravity == Gravity.BOTTOM){
            // With BOTTOM gravity, y is the offset from the bottom edge, so 0 keeps the dialog
            // flush against it.
            wl.y = 0;
        }
        wd.setAttributes(wl);
    }

    /**
     * 设置dialog在中间，并且定宽
     * @param dialog
     */
    public static void Dialog_WidthCenterSetting(Dialog dialog){
        // Default ratio 0.7: on a display 1080 pixels wide, the width becomes (int)(1080*0.7) =
        // 756 pixels, centered.
        Dialog_WidthCenterSetting(dialog,0.7f);
    }
    /**
     * 设置dialog在中间，并且定宽
     * @param dialog
     * @param radio 传进一个宽度比例的参数，距离左右两边的距离
     */
    public static void Dialog_WidthCenterSetting(Dialog dialog,float radio){
        Window wd = dialog.getWindow();
        wd.setWindowAnimations(R.style.dialogBottom);
        wd.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = wd.getAttributes();

        //这里可以自定义距离左右两边的距离
        wl.width =(int)(wd.getWindowManager().getDefaultDisplay().getWidth() * radio) ;
        wl.gravity = Gravity.CENTER;

        wd.setAttributes(wl);
    }

    public static void showToastNotification(Context context,String msg){
        // A null listener leaves the toast view without a click handler.
        showToastNotification(context,msg,null);
    }
    //提示Toast
    public static void showToastNotification(Context context, final String msg, final View.OnClickListener onClickListener){
        //设置View
        final View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_notification, null);
        //设置Toast的样式自定义
        TextView tv= (TextView)toastRoot.findViewById(R.id.msg);
        tv.setText(msg);
        //new一个Toast对象
        Toast toast = new Toast(context);
        //设置Toast显示的位置，有三个参数，第一给参数是位置属性，第二个是相对于x轴的偏移量，第三个是相对于y轴的偏移量。
        toast.setGravity(Gravity.TOP, 0, (int)DimensionUtil.dpToPx(context,30));
        //设置显示的时长
        toast.setDuration(Toast.LENGTH_LONG);
        //设置Toast的View
        toast.setView(toastRoot);
        //更改窗口属性
        changeToastWinParams(toast);
        // Only with a listener does the toast view get a click handler; the handler cancels the
        // toast first, so it closes before the caller's code runs.
        if(onClickListener != null){
            toastRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toast.cancel();
                    onClickListener.onClick(v);
                }
            });
        }
        toast.show();
    }

    //更改Toast类的窗口属性
    private static void changeToastWinParams(Toast toast){
        // Any failure, such as getWindowParams not existing, is swallowed, so the toast still
        // shows with its default window params. The flags are assigned, not OR'd, so they replace
        // any flags already set with just these two.
        try{
            //拿到Toast类的getWindowParams()操作
            Method method=Toast.class.getMethod("getWindowParams");
            //通过反射获取Toast的窗口属性
            WindowManager.LayoutParams params=(WindowManager.LayoutParams)method.invoke(toast);
            //设置flags
            params.flags=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }catch(Exception e){

        }
    }
}
