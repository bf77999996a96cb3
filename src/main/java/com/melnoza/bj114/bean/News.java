package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * 新闻. catid and id build the article address; content is HTML.
 */
@Data
public class News {
    private String id;
    private String catid;
    private String title;
    private String photo;
    private String content;
}
