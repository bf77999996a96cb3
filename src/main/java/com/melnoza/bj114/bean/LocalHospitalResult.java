/*
 * Hospital list reply: a numeric status and its Hospital items, with Lombok accessors.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class LocalHospitalResult {
    private long status;
    private List<Hospital> data;
}
