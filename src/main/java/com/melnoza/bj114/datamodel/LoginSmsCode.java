package com.melnoza.bj114.datamodel;

import lombok.Data;

/**
 * A non-empty msg is an error; otherwise code holds the sent SMS code.
 */
@Data
public class LoginSmsCode {
    private String msg;
    private String code;
}
