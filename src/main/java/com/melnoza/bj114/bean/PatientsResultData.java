package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 就诊人结果集
 */
public class PatientsResultData extends Result {

    /**
     * Starts as an empty Patients, so getObj().getPatients() is non-null until replaced.
     */
    private Patients obj = new Patients();

    public Patients getObj() {
        return obj;
    }

    public void setObj(Patients obj) {
        this.obj = obj;
    }

    @Data
    public static class Patients {
        private List<Patient> patients = new ArrayList<>();
    }
}
