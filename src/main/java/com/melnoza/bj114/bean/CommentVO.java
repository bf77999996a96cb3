/*
 * Response envelope with a code, a message and one Comment payload; Lombok's @Data generates
 * accessors, equals, hashCode and toString for both classes.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CommentVO implements Serializable {
    private Integer code;
    private String msg;
    private Comment data;


    @Data
    public class Comment implements  Serializable
    {
        private Integer count;
        private Float agv;
        private Double positiveRating;
        private String desc;
        private String hospitalLogo;
        private String levelName;
        private List<OrderCommentDO> comments;

    }
}
