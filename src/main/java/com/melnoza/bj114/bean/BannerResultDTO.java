/*
 * Banner list reply: a numeric status and its banners, with Lombok accessors.
 */
package com.melnoza.bj114.bean;

import java.util.List;

import lombok.Data;

@Data
public class BannerResultDTO {
    private long status;
    private List<BannerDTO> data;
}
