/*
 * Plain serializable bean for one doctor record, with twenty fields that are all strings. Each
 * field has a matching getter and setter that stores or returns the value unchanged, with no
 * validation or conversion. Values such as cost, star and num stay as text, so callers must parse
 * them themselves and handle null or unparsable content.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

public class Doctor implements Serializable {

  /**
   * Kept as a string; no uniqueness or format check happens here.
   */
  private String userid;
  private String intro;
  private String oldhospital;
  private String hospitalid;
  private String catname;
  private String avatar;
  /**
   * cost and cost2 are independent strings; nothing ties them together or checks that they parse
   * as numbers.
   */
  private String cost;
  private String honor;
  private String praise;
  private String adept;
  private String title;
  private String username;
  private String yibao;
  private String hospital;
  /**
   * The underscore carries into getGl_hospital and setGl_hospital, so bean introspection derives
   * the property name gl_hospital rather than a camel-case one.
   */
  private String gl_hospital;
  private String num;
  private String cost2;
  /**
   * Held as a string here, whereas Doctor2 stores star as a double.
   */
  private String star;
  private String doctag;
  /**
   * photo is the only field that toString leaves out.
   */
  private String photo;

  public String getPhoto() {
    return photo;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public String getGl_hospital() {
    return gl_hospital;
  }

  public void setGl_hospital(String gl_hospital) {
    this.gl_hospital = gl_hospital;
  }

  public String getDoctag() {
    return doctag;
  }

  public void setDoctag(String doctag) {
    this.doctag = doctag;
  }

  public String getStar() {
    return star;
  }

  public void setStar(String star) {
    this.star = star;
  }

  public String getCost2() {
    return cost2;
  }

  public void setCost2(String cost2) {
    this.cost2 = cost2;
  }

  public String getNum() {
    return num;
  }

  public void setNum(String num) {
    this.num = num;
  }

  public String getHospital() {
    return hospital;
  }

  public void setHospital(String hospital) {
    this.hospital = hospital;
  }

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public String getIntro() {
    return intro;
  }

  public void setIntro(String intro) {
    this.intro = intro;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getOldhospital() {
    return oldhospital;
  }

  public void setOldhospital(String oldhospital) {
    this.oldhospital = oldhospital;
  }

  public String getHospitalid() {
    return hospitalid;
  }

  public void setHospitalid(String hospitalid) {
    this.hospitalid = hospitalid;
  }

  public String getCatname() {
    return catname;
  }

  public void setCatname(String catname) {
    this.catname = catname;
  }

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

  public String getCost() {
    return cost;
  }

  public void setCost(String cost) {
    this.cost = cost;
  }

  public String getHonor() {
    return honor;
  }

  public void setHonor(String honor) {
    this.honor = honor;
  }

  public String getPraise() {
    return praise;
  }

  public void setPraise(String praise) {
    this.praise = praise;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getYibao() {
    return yibao;
  }

  public void setYibao(String yibao) {
    this.yibao = yibao;
  }

  /**
   * Builds a one-line debug string field by field, with each value wrapped in single quotes as it
   * stands. A null field prints as the text null inside the quotes, for example userid='null'.
   */
  @Override
  public String toString() {
    return "Doctor{" +
        "userid='" + userid + '\'' +
        ", intro='" + intro + '\'' +
        ", oldhospital='" + oldhospital + '\'' +
        ", hospitalid='" + hospitalid + '\'' +
        ", catname='" + catname + '\'' +
        ", avatar='" + avatar + '\'' +
        ", cost='" + cost + '\'' +
        ", honor='" + honor + '\'' +
        ", praise='" + praise + '\'' +
        ", adept='" + adept + '\'' +
        ", title='" + title + '\'' +
        ", username='" + username + '\'' +
        ", yibao='" + yibao + '\'' +
        ", hospital='" + hospital + '\'' +
        ", gl_hospital='" + gl_hospital + '\'' +
        ", num='" + num + '\'' +
        ", cost2='" + cost2 + '\'' +
        ", star='" + star + '\'' +
        ", doctag='" + doctag + '\'' +
        '}';
  }
}
