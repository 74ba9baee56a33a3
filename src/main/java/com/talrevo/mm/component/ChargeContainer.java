/*
 * Lets a component accept a ChargeCallback to report charge results to.
 */
package com.talrevo.mm.component;

public interface ChargeContainer {
    void setChargeCallback(ChargeCallback callback);
}
