package com.talrevo.mm.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the recharge / charm-exchange product list.
 */
public class ProductDataBean {
    private List<ProductItem> list = new ArrayList<>();

    public List<ProductItem> getList() {
        return list;
    }

    public void setList(List<ProductItem> list) {
        this.list = list;
    }

}
