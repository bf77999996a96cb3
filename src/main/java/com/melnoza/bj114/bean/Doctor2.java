/*
 * Serializable bean for a doctor record with 23 fields, declared in alphabetical order; 22 are
 * strings and star is a double. It does not extend Doctor. It adds cat2, cost3, time and
 * ysattitude and has no photo field. Each getter and setter stores or returns its value unchanged,
 * with no validation, trimming or conversion.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

public class Doctor2  implements Serializable {

  private String adept;
  private String avatar;
  private String cat2;
  private String catname;
  private String cost;
  /**
   * cost, cost2 and cost3 are three independent strings; none is derived from another or checked
   * to parse as a number.
   */
  private String cost2;
  private String cost3;
  private String doctag;
  /**
   * As in Doctor, the underscore carries into the accessor names, so bean introspection derives
   * the property name gl_hospital.
   */
  private String gl_hospital;
  private String honor;
  private String hospital;
  private String hospitalid;
  private String intro;
  private String num;
  private String oldhospital;
  private String praise;
  /**
   * A primitive double, unlike the string star in Doctor. It defaults to 0.0 when never set and
   * cannot hold null, so an unset rating and a real 0.0 look the same.
   */
  private double star;
  /**
   * Plain text; no date or time parsing or format check happens here.
   */
  private String time;
  private String title;
  private String userid;
  private String username;
  private String yibao;
  private String ysattitude;

  public String getAdept() {
    return adept;
  }

  public void setAdept(String adept) {
    this.adept = adept;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public String getCat2() {
    return cat2;
  }

  public void setCat2(String cat2) {
    this.cat2 = cat2;
  }

  public String getCatname() {
    return catname;
  }

  public void setCatname(String catname) {
    this.catname = catname;
  }

  public String getCost() {
    return cost;
  }

  public void setCost(String cost) {
    this.cost = cost;
  }

  public String getCost2() {
    return cost2;
  }

  public void setCost2(String cost2) {
    this.cost2 = cost2;
  }

  public String getCost3() {
    return cost3;
  }

  public void setCost3(String cost3) {
    this.cost3 = cost3;
  }

  public String getDoctag() {
    return doctag;
  }

  public void setDoctag(String doctag) {
    this.doctag = doctag;
  }

  public String getGl_hospital() {
    return gl_hospital;
  }

  public void setGl_hospital(String gl_hospital) {
    this.gl_hospital = gl_hospital;
  }

  public String getHonor() {
    return honor;
  }

  public void setHonor(String honor) {
    this.honor = honor;
  }

  public String getHospital() {
    return hospital;
  }

  public void setHospital(String hospital) {
    this.hospital = hospital;
  }

  public String getHospitalid() {
    return hospitalid;
  }

  public void setHospitalid(String hospitalid) {
    this.hospitalid = hospitalid;
  }

  public String getIntro() {
    return intro;
  }

  public void setIntro(String intro) {
    this.intro = intro;
  }

  public String getNum() {
    return num;
  }

  public void setNum(String num) {
    this.num = num;
  }

  public String getOldhospital() {
    return oldhospital;
  }

  public void setOldhospital(String oldhospital) {
    this.oldhospital = oldhospital;
  }

  public String getPraise() {
    return praise;
  }

  public void setPraise(String praise) {
    this.praise = praise;
  }

  /**
   * Returns the raw double, which is 0.0 when setStar was never called.
   */
  public double getStar() {
    return star;
  }

  /**
   * Accepts any double, including negative values or NaN; no range check is made.
   */
  public void setStar(double star) {
    this.star = star;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getYibao() {
    return yibao;
  }

  public void setYibao(String yibao) {
    this.yibao = yibao;
  }

  public String getYsattitude() {
    return ysattitude;
  }

  public void setYsattitude(String ysattitude) {
    this.ysattitude = ysattitude;
  }

  /**
   * Lists all 23 fields in declaration order. Strings are quoted and a null shows as 'null', while
   * star is printed unquoted, for example star=4.5.
   */
  @Override public String toString() {
    return "Doctor2{" +
        "adept='" + adept + '\'' +
        ", avatar='" + avatar + '\'' +
        ", cat2='" + cat2 + '\'' +
        ", catname='" + catname + '\'' +
        ", cost='" + cost + '\'' +
        ", cost2='" + cost2 + '\'' +
        ", cost3='" + cost3 + '\'' +
        ", doctag='" + doctag + '\'' +
        ", gl_hospital='" + gl_hospital + '\'' +
        ", honor='" + honor + '\'' +
        ", hospital='" + hospital + '\'' +
        ", hospitalid='" + hospitalid + '\'' +
        ", intro='" + intro + '\'' +
        ", num='" + num + '\'' +
        ", oldhospital='" + oldhospital + '\'' +
        ", praise='" + praise + '\'' +
        ", star=" + star +
        ", time='" + time + '\'' +
        ", title='" + title + '\'' +
        ", userid='" + userid + '\'' +
        ", username='" + username + '\'' +
        ", yibao='" + yibao + '\'' +
        ", ysattitude='" + ysattitude + '\'' +
        '}';
  }
}
