package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * 下单结果. Unlike Result, result is text here ("1" on success).
 */
@Data
public class MyOrderResult {
    private String result;
    private String message;
    private Order obj;
}
