package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * 接口返回结果基类: result 1 means success, message carries the server's text.
 */
@Data
public class Result {
    private int result;
    private String message;
}
