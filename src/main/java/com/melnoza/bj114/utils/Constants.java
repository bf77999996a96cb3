package com.melnoza.bj114.utils;

/**
 * Values shared by the requests.
 */
public class Constants {
    /** The app id sent as "appid" with the portal requests. */
    public static final String APPID = "guahao114";
    /** Page size of the paged lists (favourites, hospital comments). */
    public static final int SIZE = 10;
    /** Size of the one comment page fetched for a hospital's rating header; only its summary is read. */
    public static final int HOSPITAL_SIZE = 1;
    /** Favourite type of a doctor, sent as "type" to user/collection. */
    public static final String DOCTOR_TYPE = "1";
    /** Image host put before a relative hospital picture path. */
    public static final String HOST114 = "https://img.114yygh.com/";
}
