/*
 * Public-field withdrawal record, kept by @Keep, with uid, int amount and status, and a reason
 * string, all printed by toString.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

@Keep
public class WithDrawHistoryInfo {
    public int amount;
    public String reason;
    public int status;
    public long uid;

    public String toString() {
        return "WithDrawHistoryInfo{amount=" + this.amount + ", status=" + this.status + ", uid=" + this.uid + ", reason='" + this.reason + '\'' + '}';
    }
}
