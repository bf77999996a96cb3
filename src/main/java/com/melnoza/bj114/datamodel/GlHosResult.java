/*
 * Result wrapping two lists of Doctor2 entries, a list of category id and name pairs, one hospital
 * and a long status; Lombok generates accessors.
 */
package com.melnoza.bj114.datamodel;

import com.melnoza.bj114.bean.Doctor2;

import java.util.List;

import lombok.Data;

@Data
public class GlHosResult {

    private List<Doctor2> data;
    private List<Doctor2> data2;
    private List<Cat> cat;
    private Hospital hospital;
    private long status;

    @Data
    public static class Cat {

        private String catid;
        private String catname;
    }
}
