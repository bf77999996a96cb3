/*
 * A user's id and token, with getters and setters generated by Lombok's @Data.
 */
package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * 用户信息
 */
@Data
public class UserInfo {
    private Long id;
    private String token;
}
