package com.talrevo.mm.bean;

/**
 * A recharge or charm-exchange product: costs chargeMoney, gives name (the amount text) plus freeCoin bonus coins.
 */
public class ProductItem {
    private int id;
    private String name;
    private int chargeMoney;
    private int freeCoin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(int chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public int getFreeCoin() {
        return freeCoin;
    }

    public void setFreeCoin(int freeCoin) {
        this.freeCoin = freeCoin;
    }

}
