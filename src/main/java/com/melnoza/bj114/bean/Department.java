/*
 * A department's id and name, with accessors generated by Lombok.
 */
package com.melnoza.bj114.bean;

import lombok.Data;

@Data
public class Department {
    private Integer id;
    private String name;
}
