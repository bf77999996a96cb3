/*
 * Holds one doctor's detail record as text fields, Serializable so it can be passed whole. Lombok
 * @Data generates getters, setters, equals, hashCode and toString for every field, package-private
 * and private alike.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class BigDoctorDetailsInfo  implements Serializable {
    String status;
    String username;
    String userid;
    String ysclinicaltitles;
    String ysadmissionsnum;
    String yspraise;
    String previoushosname;
    String ysadept;
    String gettime;
    String ysteachingtitles;
    String yseffect;
    String ysattitude;
    String ysintroduction;
    String photo;
    String num;
    String catname;
    String catid;
    String ysintroductionone;
    String gl_hospital;
    private String yyname;
    private String hospitalid;
    private String yibao;
    private String cost2;
    private String cost;



}
