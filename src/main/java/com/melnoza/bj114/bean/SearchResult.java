/*
 * Lombok @Data bean holding a Hospital list and a primitive long status that defaults to 0.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class SearchResult {

    private List<Hospital> data;
    private long status;
}
