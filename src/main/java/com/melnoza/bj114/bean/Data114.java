/*
 * Mutable holder that pairs a list of Patient114 records with a list of Needs entries. Both lists
 * start empty, so the add methods can append to a fresh instance without a null check.
 */
package com.melnoza.bj114.bean;

import com.melnoza.bj114.datamodel.PatientResult.Patient114;

import java.util.ArrayList;
import java.util.List;

public class Data114 {

  private List<Patient114> patients = new ArrayList<>();
  private List<Needs> needInput     = new ArrayList<>();

  public List<Patient114> getPatients() {
    return patients;
  }

  /**
   * Replaces the list reference itself; after passing null, addPatients throws
   * NullPointerException.
   */
  public void setPatients(List<Patient114> patients) {
    this.patients = patients;
  }

  public List<Needs> getNeedInput() {
    return needInput;
  }

  public void setNeedInput(List<Needs> needInput) {
    this.needInput = needInput;
  }

  public void addNeedInput(Needs need) {
    needInput.add(need);
  }

  public void addPatients(Patient114 patient114) {
    patients.add(patient114);
  }
}
