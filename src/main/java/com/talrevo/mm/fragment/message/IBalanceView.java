/*
 * Adds balance callbacks: one text value, or four numeric breakdown values.
 */
package com.talrevo.mm.fragment.message;

public interface IBalanceView extends IMessageView {
    //更新具体的值
    void updateValue(String value);
    //更新二级值
    void updateSecValue(double sumValue, double singleData, double chargeData, double giftData);
}
