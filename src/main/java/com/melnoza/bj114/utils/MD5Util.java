/*
 * Turns a string into its MD5 digest written as 32 hex characters, upper or lower case as the
 * caller asks. It returns null for null input or when the MD5 algorithm is unavailable.
 */
package com.melnoza.bj114.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 工具类
 */
public class MD5Util {

    /**
     * Case flags for getMD5: only CASE_UPPER changes the output, and any other value gives
     * lowercase.
     */
    public static final int CASE_UPPER = 1;
    public static final int CASE_LOWER = 2;

    /**
     * 获取一个字符串的md5值
     */
    public static String getMD5(String message, int upLow) {
        String md5 = null;
        if (message == null) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 计算后获得字节数组
            byte[] bytes = md.digest(message.getBytes());

            // 把数组每一字节换成16进制连成md5字符串
            char[] charArray = new char[bytes.length * 2];
            int k = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];
                // Each digest byte yields two hex digits, high nibble first; byte 0xA3 is
                // sign-extended to an int, but >>> 4 & 0xf still gives 0xA and b & 0xf gives 0x3,
                // so the pair is "a3".
                charArray[k++] = hexDigits[b >>> 4 & 0xf];
                charArray[k++] = hexDigits[b & 0xf];
            }
            Locale locale = Locale.getDefault();
            if (upLow == CASE_UPPER) {
                md5 = new String(charArray).toUpperCase(locale);
            } else {
                md5 = new String(charArray).toLowerCase(locale);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

}
