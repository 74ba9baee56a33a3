/*
 * Bottom-anchored dialog offering four products. Clicking one highlights it, shows only its price
 * and records a 1-based productId. The pay button requests an order for that product through
 * OrderService with the "alipay" channel, showing a progress dialog while the request runs. A
 * failed request or a non-200 code is reported with a toast.
 */
package com.talrevo.mm.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.remote.OrderService;
import com.talrevo.mm.remote.RestRequestCallback;

import java.io.IOException;

public class ChargeDialog extends Dialog {
    @BindViews({R.id.product_1, R.id.product_2, R.id.product_3, R.id.product_4})
    LinearLayout[] products;

    @BindViews({R.id.price_1, R.id.price_2, R.id.price_3, R.id.price_4})
    TextView[] prices;

    /**
     * A 1-based index matching product_1 to product_4, which defaults to the first product if none
     * is tapped.
     */
    private int productId = 1;

    public ChargeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_charge);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @OnClick({R.id.product_1, R.id.product_2, R.id.product_3, R.id.product_4})
    void selectProduct(View source) {
        // The products and prices arrays are bound in the same order, so index-1 picks the price
        // paired with each product; for example, tapping product_3 sets productId to 3 and shows
        // only prices[2].
        int index = 1;
        for (LinearLayout product : products) {
            if(source.getId() == product.getId()) {
                product.setBackgroundResource(R.drawable.select_red_border);
                productId = index;
                prices[index-1].setVisibility(View.VISIBLE);
            } else {
                product.setBackgroundResource(R.drawable.blue_diamon_border);
                prices[index-1].setVisibility(View.INVISIBLE);
            }
            index++;
        }
    }

    @OnClick(R.id.pay_btn)
    void doCharge() {
        // An owner activity must be set, because the tip text is read through getOwnerActivity.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getOwnerActivity().getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        // The request runs asynchronously and this dialog is dismissed right after it starts, so
        // the outcome is reported only through the progress dialog and the toasts.
        OrderService.genProductOrder(productId, "alipay", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "生成支付订单失败，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(JSONObject data) {
                // A body code of 200 means the order was created and the charge object sits under
                // data.charge; otherwise desc holds the server's message.
                if(200 == data.getIntValue("code")) {
                    JSONObject orderData = data.getJSONObject("data");
                    JSONObject chargeObject = orderData.getJSONObject("charge");
                } else {
                    Toast.makeText(getContext(), data.getString("desc"), Toast.LENGTH_LONG).show();
                }

                // Runs for both branches, so the progress dialog closes whether or not the code
                // was 200.
                progressDialog.dismiss();
            }
        });

        dismiss();
    }
}
