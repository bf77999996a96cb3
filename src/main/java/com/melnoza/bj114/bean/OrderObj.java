/*
 * Because the list starts empty, getUserOrders stays non-null unless it is explicitly set to null.
 */
package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 用户订单列表
 */
@Data
public class OrderObj {
    private List<Order> userOrders = new ArrayList<>();
}
