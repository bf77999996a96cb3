/*
 * Gathers Hospital114 entries into a list together with a boolean end flag.
 */
package com.melnoza.bj114.bean;

import java.util.ArrayList;
import java.util.List;

public class HospitalResult114 {
    private boolean end;
    /**
     * Starts empty so that AddPlHospital can append without a null check.
     */
    private List<Hospital114> plHospital = new ArrayList<>();

    public void AddPlHospital(Hospital114 hospital114) {
        plHospital.add(hospital114);
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public List<Hospital114> getPlHospital() {
        return plHospital;
    }

    public void setPlHospital(List<Hospital114> plHospital) {
        this.plHospital = plHospital;
    }
}
