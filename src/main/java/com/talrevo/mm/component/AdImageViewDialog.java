/*
 * Untitled, centred dialog that loads a BannerConfig image with a placeholder. When the config
 * forces it, the close button is hidden and dismissal by back press or by touching outside is
 * turned off. Tapping the image logs an analytics event and dismisses the dialog. Tapping close
 * dismisses it only when the config does not force it.
 */
package com.talrevo.mm.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrevo.mm.R;
import com.talrevo.mm.bean.BannerConfig;
import com.talrevo.mm.util.DimensionUtil;
import com.talrevo.mm.util.ImageUtil;
import com.umeng.analytics.MobclickAgent;

public class AdImageViewDialog extends Dialog {

    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.close)
    View closeView;
    private BannerConfig config;

    public AdImageViewDialog(Context context, BannerConfig config, float width) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.config = config;
        // The content view must be set before ButterKnife.bind, otherwise imageView and closeView
        // cannot be found.
        setContentView(R.layout.dialog_imageview);
        ButterKnife.bind(this);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The width argument is taken in dp, converted to pixels and applied as the image's
        // height.
        layoutParams.height = (int)DimensionUtil.dpToPx(context, width);
        getWindow().setGravity(Gravity.CENTER);

        ImageUtil.loadImage(context,config.getUrl(),R.drawable.image_place_hoder_round,imageView);
        if(config.isForceGoto()){
            closeView.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(!config.isForceGoto());
        setCancelable(!config.isForceGoto());
    }

    @OnClick(R.id.imageView)
    void gotoUrl() {
        MobclickAgent.onEvent(imageView.getContext(), "android_click_popup_banner");

        dismiss();
    }

    @OnClick(R.id.close)
    void close() {
        // This is a second guard besides hiding the view: when the config forces it, a close click
        // leaves the dialog open.
        if (!config.isForceGoto()) {
            dismiss();
        }
    }
}
