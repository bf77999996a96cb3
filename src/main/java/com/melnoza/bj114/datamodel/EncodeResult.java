/*
 * Serializable result with a long code, a message and nested login data of code and mobile
 * strings; Lombok supplies accessors.
 */
package com.melnoza.bj114.datamodel;

import java.io.Serializable;

import lombok.Data;

@Data
public class EncodeResult implements Serializable {

    private long code;
    private LoginData data;
    private String msg;

    @Data
    public static class LoginData implements Serializable {

        private String code;
        private String mobile;
    }
}
