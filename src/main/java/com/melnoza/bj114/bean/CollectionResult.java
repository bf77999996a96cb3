/*
 * Serializable response envelope with a code, a message and a list of Collection entries, each
 * holding a user id, type, type id, title and content, with Lombok-generated accessors.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CollectionResult implements Serializable {
    private Integer code;
    private String msg;

    private List<Collection> data;

    @Data
    public static class Collection implements Serializable{
        private Long userId;

        private Integer type;
        private Integer typeId;
        private String title;
        private String content;

    }
}
