/*
 * Result envelope with a numeric status and a list of DoctorDutyDTO entries; data starts as an
 * empty ArrayList, so addData works on a fresh instance.
 */
package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

public class DoctorDutyResultDTO {
    private long                 status;
    private List<DoctorDutyDTO> data = new ArrayList<>();

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public List<DoctorDutyDTO> getData() {
        return data;
    }

    public void setData(List<DoctorDutyDTO> data) {
        this.data = data;
    }

    public void addData(DoctorDutyDTO doctorDuty) {
        data.add(doctorDuty);
    }
}
