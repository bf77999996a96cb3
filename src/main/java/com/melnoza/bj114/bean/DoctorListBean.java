/*
 * Holds a status code and a list of DataBean entries, each a flat set of String fields plus one
 * numeric star value. Nothing here computes a result: callers fill the objects through the setters
 * and read them back through the getters, and DataBean adds a toString that prints every field.
 * The outer bean and its entries share nothing but the list reference, which setData stores and
 * getData returns as it is.
 */
package com.melnoza.bj114.bean;

import java.util.List;

public class DoctorListBean {

	/**
	 * A primitive int, so a bean whose setStatus was never called reports 0, not null.
	 */
	private int status;
	/**
	 * Unlike the list fields of the Result subclasses below, this one starts uninitialised, so
	 * getData returns null until setData runs.
	 */
	private List<DataBean> data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<DataBean> getData() {
		return data;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up
	 * through getData.
	 */
	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * A static nested class, so entries can be built without an enclosing DoctorListBean, and each
	 * entry holds no reference back to the outer bean.
	 */
	public static class DataBean {

		private String userid;
		private String praise;
		private String cat2;
		private String catname;
		private String intro;
		private String username;
		private String oldhospital;
		/**
		 * cost, cost2 and cost3 are Strings like the other fields, so any arithmetic on them needs
		 * parsing first, and an unset value is null.
		 */
		private String cost;
		private String honor;
		private String cost2;
		private String cost3;
		private String hospital;
		private String hospitalid;
		private String num;
		private String title;
		private String adept;
		private String time;
		private String yibao;
		private String avatar;
		private String doctag;
		private String gl_hospital;
		/**
		 * star is the only numeric field: a primitive double that defaults to 0.0, so an entry
		 * whose star was never set looks the same as one set to 0.0.
		 */
		private double star;
		private String ysattitude;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getPraise() {
			return praise;
		}

		public void setPraise(String praise) {
			this.praise = praise;
		}

		public String getCat2() {
			return cat2;
		}

		public void setCat2(String cat2) {
			this.cat2 = cat2;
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

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getYibao() {
			return yibao;
		}

		public void setYibao(String yibao) {
			this.yibao = yibao;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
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

		public double getStar() {
			return star;
		}

		public void setStar(double star) {
			this.star = star;
		}

		public String getYsattitude() {
			return ysattitude;
		}

		public void setYsattitude(String ysattitude) {
			this.ysattitude = ysattitude;
		}

		@Override
		public String toString() {
			// Prints fields in a fixed order that differs from declaration order (catname comes
			// after hospitalid) and quotes each String but not star; for example, star 4.5 and
			// username "x" give ..., username='x', ... , star=4.5, ... inside DataBean{...}.
			return "DataBean{" +
					"userid='" + userid + '\'' +
					", praise='" + praise + '\'' +
					", cat2='" + cat2 + '\'' +
					", intro='" + intro + '\'' +
					", username='" + username + '\'' +
					", oldhospital='" + oldhospital + '\'' +
					", cost='" + cost + '\'' +
					", honor='" + honor + '\'' +
					", cost2='" + cost2 + '\'' +
					", cost3='" + cost3 + '\'' +
					", num='" + num + '\'' +
					", hospital='" + hospital + '\'' +
					", hospitalid='" + hospitalid + '\'' +
					", catname='" + catname + '\'' +
					", adept='" + adept + '\'' +
					", title='" + title + '\'' +
					", time='" + time + '\'' +
					", yibao='" + yibao + '\'' +
					", avatar='" + avatar + '\'' +
					", doctag='" + doctag + '\'' +
					", gl_hospital='" + gl_hospital + '\'' +
					", star=" + star +
					", ysattitude='" + ysattitude + '\'' +
					'}';
		}
	}
}
