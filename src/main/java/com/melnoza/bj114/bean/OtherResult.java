package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * code 1 means success (logged in, order cancelled).
 */
@Data
public class OtherResult {
    private int code;
    private String msg;
}
