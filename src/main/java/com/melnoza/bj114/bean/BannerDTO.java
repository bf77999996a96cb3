package com.melnoza.bj114.bean;

import lombok.Data;

/**
 * banner is the image address; url is the page opened on a click.
 */
@Data
public class BannerDTO {
    private String banner;
    private String url;
    private String title;
}
