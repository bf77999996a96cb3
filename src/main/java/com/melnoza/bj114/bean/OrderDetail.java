/*
 * Result response whose obj holds a single Order; obj stays null until set.
 */
package com.melnoza.bj114.bean;

/**
 * 订单详情
 */
public class OrderDetail extends Result {

    private Order obj;

    public Order getObj() {
        return obj;
    }

    public void setObj(Order obj) {
        this.obj = obj;
    }
}
