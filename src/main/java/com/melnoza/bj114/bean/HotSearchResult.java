/*
 * Holds a code, a message and a list of hospital id and name pairs. Lombok generates the
 * accessors.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class HotSearchResult {

    private Integer code;

    private String msg;

    private List<Hot> data;

    @Data
    public static class Hot {
        private String hospitalId;
        private String hospitalName;
    }
}
