package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import java.util.Locale;

import okhttp3.FormBody;

/**
 * Orders for buying products (diamonds).
 */
public class OrderService implements RestService {

	/**
	 * Asks the server to create an order for a product; the reply's data.charge holds what the
	 * pay channel needs. Same request as DiamondsFragment makes for a charge.
	 *
	 * @param productId  id of the product
	 * @param payChannel "alipay" or "weixinpay"
	 */
	public static void genProductOrder(int productId, String payChannel, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder().build();
		String path = String.format(Locale.ENGLISH, "recharge/genProductOrder?payChannel=%s&productId=%d&deviceType=android",
				payChannel, productId);
		OkHttpClientUtil.doPost(REST_SERVER + path, body, callback);
	}
}
