/*
 * Receives WeChat SDK callbacks for payment and passes the result on over the default EventBus.
 * onCreate and onNewIntent both hand the incoming intent to an IWXAPI built from WX_APPID, and
 * that API calls back into onResp. onResp posts a WXPayResultEvent for pay responses and then
 * finishes the activity.
 */
package com.talrevo.mm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    public static final String WX_APPID = "YOUR_WX_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG + " is onCreate------>");
        api = WXAPIFactory.createWXAPI(this, WX_APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step when the activity is reused, and api is rebuilt if it
        // is missing so handleIntent has a target.
        setIntent(intent);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WX_APPID);
        }
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.i(TAG + ": onResp type:" + baseResp.getType() + " errorCode:" + baseResp.errCode);
        // type 5 is a pay response
        if (baseResp.getType() == 5) {
            EventBus.getDefault().post(new WXPayResultEvent(baseResp.errCode));
        }
        // Finishes on every response, pay or not, so the activity closes as soon as the result
        // arrives.
        finish();
    }
}
