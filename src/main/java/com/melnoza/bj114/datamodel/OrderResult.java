/*
 * Response bean pairing a nested data part with a message and a long result code.
 */
package com.melnoza.bj114.datamodel;

import lombok.Data;

@Data
public class OrderResult {
    private MyData data;
    private Object msg;
    private long resCode;

    @Data
    public static class MyData {
        /**
         * Boxed Boolean, so it can be null when unset rather than false.
         */
        private Boolean lineup;
        private String orderNo;
    }
}
