/*
 * Serializable holder of a double distance and eleven String fields, set and read through plain
 * accessors, with a toString that prints every field. Nothing here computes or checks a value, and
 * no field depends on another.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

public class HosBean implements Serializable {

	/**
	 * A primitive double, so a bean whose setDistance was never called reports 0.0, which looks
	 * the same as a real distance of zero.
	 */
	private double distance;
	private String gl;
	private String hospitalid;
	private String hospitalname;
	/**
	 * lat and lng are Strings, unlike distance, so any arithmetic on them needs parsing first, and
	 * an unset value is null rather than 0.
	 */
	private String lat;
	private String levelName;
	private String lng;
	private String num;
	private String pic;
	private String yibao;
	private String tag;
	private String hotcatname;

	public String getHotcatname() {
		return hotcatname;
	}

	public void setHotcatname(String hotcatname) {
		this.hotcatname = hotcatname;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getGl() {
		return gl;
	}

	public void setGl(String gl) {
		this.gl = gl;
	}

	public String getHospitalid() {
		return hospitalid;
	}

	public void setHospitalid(String hospitalid) {
		this.hospitalid = hospitalid;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getYibao() {
		return yibao;
	}

	public void setYibao(String yibao) {
		this.yibao = yibao;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Fields print in declaration order, so hotcatname comes last although its accessors come
	 * first; distance prints unquoted, so 2.5 gives distance=2.5, while each String sits in single
	 * quotes.
	 */
	@Override
	public String toString() {
		// A null String prints as 'null' inside quotes.
		return "HosBean{" +
				"distance=" + distance +
				", gl='" + gl + '\'' +
				", hospitalid='" + hospitalid + '\'' +
				", hospitalname='" + hospitalname + '\'' +
				", lat='" + lat + '\'' +
				", levelName='" + levelName + '\'' +
				", lng='" + lng + '\'' +
				", num='" + num + '\'' +
				", pic='" + pic + '\'' +
				", yibao='" + yibao + '\'' +
				", tag='" + tag + '\'' +
				", hotcatname='" + hotcatname + '\'' +
				'}';
	}
}
