package com.melnoza.bj114.bean;

/**
 * Element type of Data114.needInput. No code reads any member of it.
 */
public class Needs {
}
