/*
 * Carries a WeChat pay error code from WXPayEntryActivity to EventBus subscribers.
 */
package com.talrevo.mm.wxapi;

public class WXPayResultEvent {
    public int errCode;

    public WXPayResultEvent(int errCode) {
        this.errCode = errCode;
    }
}
