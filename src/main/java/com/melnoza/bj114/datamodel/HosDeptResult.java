/*
 * Result carrying a long code, a message and one department record that ties a hospital code to
 * parent and second-level department codes and names.
 */
package com.melnoza.bj114.datamodel;

import lombok.Data;

@Data
public class HosDeptResult {

    private long code;
    private HosDept data;
    private String msg;

    @Data
    public static class HosDept {

        /**
         * Both timestamps are kept as plain strings, not parsed dates.
         */
        private String createdAt;
        private String hosCode;
        private long id;
        private String parentDeptCode;
        private String parentDeptName;
        private String secondDeptCode;
        private String secondDeptName;
        private String updatedAt;
    }
}
