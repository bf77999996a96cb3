/*
 * Serializable booking record that carries one appointment order as a mutable JavaBean: ids and
 * names for hospital, department and doctor, patient details, visit date and half-day, fee,
 * sequence numbers and status flags. Every field is private and read or written only through a
 * plain getter/setter pair that stores or returns the value with no checks or conversion, so any
 * String may be null or empty. toString joins most of the fields into a single Order{...} line for
 * logging.
 */
package com.melnoza.bj114.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {

    /**
     * Wrapper type, so it stays null until set, unlike the int and boolean fields below, which
     * start at 0 or false; it is not part of toString.
     */
    private Integer docid;

    /**
     * Also a nullable Integer, and like docid it is left out of toString.
     */
    private Integer commented;

    /**
     * Nullable Boolean with three states: null, true and false. Its accessors keep the underscore
     * name, so bean tools see the property as is_gua_hao, and because the type is the wrapper
     * Boolean the getter uses the get prefix rather than is.
     */
    private Boolean is_gua_hao;



    /**
     * 上下午
     */
    private String ampm;

    /**
     * Primitive int, so an order whose status was never set reads as 0 rather than null.
     */
    private int orderStatus;
    /**
     * 是否可取消订单
     */
    private boolean canCancel;
    /**
     * Held as an int rather than a boolean; an unset value reads as 0.
     */
    private int expired;

    /**
     * 订单id
     */
    private String orderId;
    /**
     * 医院编号
     */
    private String hospitalId;
    /**
     * 医院名称
     */
    private String hospitalName;

    /**
     * 科室编号
     */
    private int departmentId;
    /**
     * 科室名称
     */
    private String departmentName;

    /**
     * 医生职称
     */
    private String doctorTitle;

    /**
     * 医生特长
     */
    private String doctorSkill;

    /**
     * 就诊人名
     */
    private String patientName;

    /**
     * 就诊人证件号
     */
    private String patientIdNo;
    /**
     * Patient mobile number, held as a String like the ID number above; toString prints both as
     * they are.
     */
    private String patientMobileNo;
    /**
     * 识别码
     */
    private String recognitionCode;

    /**
     * 相关费用
     */
    private String fee;
    /**
     * 下单时间
     */
    private String offerTime;
    /**
     * 就诊时间
     */
    private String dutyDate;
    /**
     * Primitive int stored next to the dutyDate string; it reads as 0 when never set.
     */
    private int dutyCode;
    /**
     * Unlike most fields, offTime is not included in toString.
     */
    private String offTime;
    /**
     * 就诊地址
     */
    private String offerAddress;
    /**
     * 号序 号码 NumericalSequence
     */
    private String numericalSequence;

    /**
     * 时序号
     */
    private String temporalSequence;

    /**
     * 是否需要时序号
     */
    private boolean needTs;
    /**
     * 是否需要号序
     */
    private boolean needNs;

    public Integer getDocid() {
        return docid;
    }

    public void setDocid(Integer docid) {
        this.docid = docid;
    }

    public Integer getCommented() {
        return commented;
    }

    public void setCommented(Integer commented) {
        this.commented = commented;
    }

    /**
     * Named after the field, so tools that map properties through getters expose the key
     * is_gua_hao; renaming the field or its accessors changes that key.
     */
    public Boolean getIs_gua_hao() {
        return is_gua_hao;
    }

    public void setIs_gua_hao(Boolean is_gua_hao) {
        this.is_gua_hao = is_gua_hao;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Primitive boolean, so the JavaBeans is prefix applies and the property name is canCancel.
     */
    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * Department id is an int here while hospitalId is a String, so a textual department id has to
     * be parsed before it is set.
     */
    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public String getDoctorSkill() {
        return doctorSkill;
    }

    public void setDoctorSkill(String doctorSkill) {
        this.doctorSkill = doctorSkill;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientIdNo() {
        return patientIdNo;
    }

    public void setPatientIdNo(String patientIdNo) {
        this.patientIdNo = patientIdNo;
    }

    public String getPatientMobileNo() {
        return patientMobileNo;
    }

    public void setPatientMobileNo(String patientMobileNo) {
        this.patientMobileNo = patientMobileNo;
    }

    public String getRecognitionCode() {
        return recognitionCode;
    }

    public void setRecognitionCode(String recognitionCode) {
        this.recognitionCode = recognitionCode;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getOfferTime() {
        return offerTime;
    }

    public void setOfferTime(String offerTime) {
        this.offerTime = offerTime;
    }

    public String getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(String dutyDate) {
        this.dutyDate = dutyDate;
    }

    public int getDutyCode() {
        return dutyCode;
    }

    public void setDutyCode(int dutyCode) {
        this.dutyCode = dutyCode;
    }

    public String getOfferAddress() {
        return offerAddress;
    }

    public void setOfferAddress(String offerAddress) {
        this.offerAddress = offerAddress;
    }

    public String getNumericalSequence() {
        return numericalSequence;
    }

    public void setNumericalSequence(String numericalSequence) {
        this.numericalSequence = numericalSequence;
    }

    public String getTemporalSequence() {
        return temporalSequence;
    }

    public void setTemporalSequence(String temporalSequence) {
        this.temporalSequence = temporalSequence;
    }

    public boolean isNeedTs() {
        return needTs;
    }

    public void setNeedTs(boolean needTs) {
        this.needTs = needTs;
    }

    public boolean isNeedNs() {
        return needNs;
    }

    public void setNeedNs(boolean needNs) {
        this.needNs = needNs;
    }

    public String getOffTime() {
        return offTime;
    }

    public void setOffTime(String offTime) {
        this.offTime = offTime;
    }

    /**
     * String fields are wrapped in single quotes and numbers and booleans are not, so a null
     * String prints as 'null' inside quotes. For example, orderId "A1" with departmentId 5 shows
     * as orderId='A1', departmentId=5. The fields docid, commented and offTime do not appear.
     */
    @Override
    public String toString() {
        return "Order{" +
                "orderStatus=" + orderStatus +
                ", canCancel=" + canCancel +
                ", expired=" + expired +
                ", orderId='" + orderId + '\'' +
                ", hospitalId='" + hospitalId + '\'' +
                ", hospitalName='" + hospitalName + '\'' +
                ", departmentId=" + departmentId +
                ", departmentName='" + departmentName + '\'' +
                ", doctorTitle='" + doctorTitle + '\'' +
                ", doctorSkill='" + doctorSkill + '\'' +
                ", patientName='" + patientName + '\'' +
                ", patientIdNo='" + patientIdNo + '\'' +
                ", patientMobileNo='" + patientMobileNo + '\'' +
                ", recognitionCode='" + recognitionCode + '\'' +
                ", fee='" + fee + '\'' +
                ", offerTime='" + offerTime + '\'' +
                ", dutyDate='" + dutyDate + '\'' +
                ", dutyCode=" + dutyCode +
                ", offerAddress='" + offerAddress + '\'' +
                ", numericalSequence='" + numericalSequence + '\'' +
                ", temporalSequence='" + temporalSequence + '\'' +
                ", needTs=" + needTs +
                ", needNs=" + needNs +
                ", ampm='" + ampm + '\'' +
                ", is_gua_hao=" + is_gua_hao +
                '}';
    }
}
