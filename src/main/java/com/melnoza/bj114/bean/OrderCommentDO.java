/*
 * Serializable comment record whose Lombok @Data annotation generates getters, setters, equals,
 * hashCode and toString over all fourteen fields; star is a nullable Double and departmentId a
 * String, unlike in Order.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 评论
 */
@Data
public class OrderCommentDO implements Serializable {

    private Long id;
    private Long userInfoId;
    private String patientName;
    private String doctorName;
    private Integer doctorId;
    private String orderId;
    private String hospitalName;
    private String hospitalId;
    private String departmentId;
    private String departmentName;
    private Double star;
    private String content;
    private String app;
    private String createdAt;


}
