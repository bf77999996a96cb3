/*
 * Holds a status, message and code alongside a Login114 payload, with Lombok generating accessors
 * and equality.
 */
package com.melnoza.bj114.bean;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class LoginResult {

    private long status;
    private String msg;
    private Integer code;
    private Login114 data;

}
