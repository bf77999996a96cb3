/*
 * News list reply: a numeric status and the News items that NewsAdapter renders.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class NewsResult {
    private long status;
    private List<News> data;
}
