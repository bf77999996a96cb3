/*
 * Holds a message and a nullable Integer result code with Lombok accessors.
 */
package com.melnoza.bj114.datamodel;

import lombok.Data;

@Data
public class CommonResult {
    private String msg;
    private Integer resCode;
}
