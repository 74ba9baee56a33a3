/*
 * Callback that receives a charge result delivered as an Intent.
 */
package com.talrevo.mm.component;

import android.content.Intent;

public interface ChargeCallback {
    void onChargeResult(Intent intent);
}
