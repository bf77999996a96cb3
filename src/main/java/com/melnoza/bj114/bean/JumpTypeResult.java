/*
 * Pairs a numeric status with a type string, with Lombok-generated accessors.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class JumpTypeResult implements Serializable {
    private long status;
    private String type;

}
