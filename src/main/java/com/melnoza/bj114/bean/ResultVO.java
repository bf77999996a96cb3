/*
 * Lombok @Data bean holding a nullable numeric code and a message string.
 */
package com.melnoza.bj114.bean;

import lombok.Data;

@Data
public class ResultVO {
    private Integer code;
    private String msg;
}
