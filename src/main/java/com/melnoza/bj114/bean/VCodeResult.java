package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * 验证码/评论结果: code 1 means success.
 */
@Data
public class VCodeResult {
    private int code;
    private String msg;
}
