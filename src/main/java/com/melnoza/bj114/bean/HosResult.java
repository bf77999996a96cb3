/*
 * Wraps a list of HosBean entries under data; Lombok generates the accessors.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class HosResult {
    private List<HosBean> data;
}
