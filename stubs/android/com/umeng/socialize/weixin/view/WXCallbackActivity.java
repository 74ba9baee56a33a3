/*
 * Small stand-in for Umeng share / sign-in (com.umeng.socialize), not the SDK itself.
 * Written from the project's calls (wxapi/WXEntryActivity extends it).
 *
 * WeChat opens this screen to hand back a sign-in or share result. The stand-in has no WeChat
 * request open, so it has nothing to deliver: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
