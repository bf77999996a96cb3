/*
 * Result response carrying an OrderObj that is created eagerly, so getObj is non-null unless
 * setObj is given null.
 */
package com.melnoza.bj114.bean;

/**
 * 订单结果集
 */
public class OrderResult extends Result {

    private OrderObj obj = new OrderObj();

    public OrderObj getObj() {
        return obj;
    }

    public void setObj(OrderObj obj) {
        this.obj = obj;
    }
}
