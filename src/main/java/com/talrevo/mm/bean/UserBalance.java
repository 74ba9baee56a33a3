/*
 * Tracks a user's balance as two int parts, a charged part and a free part, whose sum getValue
 * reports, and consume deducts a spend across them.
 */
package com.talrevo.mm.bean;

import android.support.annotation.Keep;

import com.talrevo.mm.bean.room.AbsBean;

@Keep
public class UserBalance extends AbsBean {
    private int chargeBalance = 0;
    private String expireTimeStr;
    private int freeBalance = 0;

    public int getChargeBalance() {
        return this.chargeBalance;
    }

    public void setChargeBalance(int chargeBalance) {
        this.chargeBalance = chargeBalance;
    }

    public int getFreeBalance() {
        return this.freeBalance;
    }

    public void setFreeBalance(int freeBalance) {
        this.freeBalance = freeBalance;
    }

    public String getExpireTimeStr() {
        return this.expireTimeStr;
    }

    public void setExpireTimeStr(String expireTimeStr) {
        this.expireTimeStr = expireTimeStr;
    }

    public int getValue() {
        return this.chargeBalance + this.freeBalance;
    }

    // Spends the free balance first, then the charged balance; ignored if the total is insufficient
    public void consume(int amount) {
        // Both parts are read into locals first, so the later arithmetic uses the values from
        // before any field changes.
        int chargeBalance = this.chargeBalance;
        int freeBalance = this.freeBalance;
        if (amount <= chargeBalance + freeBalance) {
            if (amount <= freeBalance) {
                this.freeBalance = freeBalance - amount;
                return;
            }
            // Free covers part of the amount and charge the rest: charge 10, free 3, amount 5
            // gives 10 - 5 + 3 = 8 charged and 0 free, total 8 = 13 - 5; an amount of 20 exceeds
            // 13 and changes nothing.
            this.chargeBalance = (chargeBalance - amount) + freeBalance;
            this.freeBalance = 0;
        }
    }
}
