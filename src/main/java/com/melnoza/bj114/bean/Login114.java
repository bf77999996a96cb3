/*
 * Holds one token string; Lombok generates its getter, setter, equals and toString.
 */
package com.melnoza.bj114.bean;

import lombok.Data;

@Data
public class Login114 {
    private String token;
}
