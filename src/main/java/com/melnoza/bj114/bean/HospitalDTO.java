/*
 * Carries a hospital's descriptive text and image fields as a plain serializable bean. Each
 * private field has a hand-written getter and setter that store and return the reference
 * unchanged, with no validation, and toString prints every field.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or renaming a field changes it, and older serialized forms will then not deserialize.
 */
public class HospitalDTO implements Serializable {

    /**
     * Every field starts null, and nothing requires any field to be filled before it is read.
     */
    private String env;
    private String feature;
    private String honor;
    private String img;
    private String intro;
    private String levelName;
    private String service;
    private String userid;
    private String yibao;
    private String yyname;
    private String yyprofile;

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getYibao() {
        return yibao;
    }

    public void setYibao(String yibao) {
        this.yibao = yibao;
    }

    public String getYyname() {
        return yyname;
    }

    public void setYyname(String yyname) {
        this.yyname = yyname;
    }

    public String getYyprofile() {
        return yyprofile;
    }

    public void setYyprofile(String yyprofile) {
        this.yyprofile = yyprofile;
    }

    /**
     * Builds the text by concatenation and wraps each value in single quotes. A null field prints
     * as env='null', so a missing value and the literal string "null" look the same in logs.
     */
    @Override
    public String toString() {
        return "HospitalDTO{" +
               "env='" + env + '\'' +
               ", feature='" + feature + '\'' +
               ", honor='" + honor + '\'' +
               ", img='" + img + '\'' +
               ", intro='" + intro + '\'' +
               ", levelName='" + levelName + '\'' +
               ", service='" + service + '\'' +
               ", userid='" + userid + '\'' +
               ", yibao='" + yibao + '\'' +
               ", yyname='" + yyname + '\'' +
               ", yyprofile='" + yyprofile + '\'' +
               '}';
    }
}
