/*
 * Simple bean with a numeric status and two text fields.
 */
package com.melnoza.bj114.datamodel;

import lombok.Data;

@Data
public class TipsResult {
    private long status;
    private String text1;
    private String text2;
}
