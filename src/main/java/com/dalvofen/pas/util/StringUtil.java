package com.dalvofen.pas.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.misc.BASE64Encoder;

/**
 * Utility for string manipulation.
 *
 */

public class StringUtil {
    public static String nullToEmpty(String s){
        if (s == null) return ""; 
        return s;
    }
    
    public static String emptyToNull(String s){
        if (s != null && s.trim().equals("")) return null;
        return s;
    }

    public static int parseInt(String s) {
        if (s == null)
            return 0;
        return Integer.parseInt(s);
    }

    /**
     * Returns last length characters of string. Does not check length.
     * @param s
     * @param length
     * @return last characters of s
     */
    public static String right(String s, int length){
        return s.substring(s.length() - length);
    }

    /**
     * Replaces every occurrence of find with replace in s.
     * 
     * @param s
     * @param find
     * @param replace
     * @return replaced string
     */
    public static String replace(String s, String find, String replace) {
        if (s == null)
            return null;
        if (find == null)
            throw new IllegalArgumentException("find == null");
        if (replace == null)
            replace = "";
        return s.replace(find, replace);
    }

    public static void append(StringBuffer sb, String s, String separator) {
        if (sb.length() > 0)
            sb.append(separator);
        sb.append(s);
    }
    
    /**
     * Converts string to uppercase.
     * 
     * @param s
     * @return uppercase string or null if s is null
     */
    public static String toUpper(String s) {
        if (s == null)
            return null;
        return s.toUpperCase();
    }
    
    /**
     * Converts string to lowercase.
     * 
     * @param s
     * @return lowercase string or null if s is null
     */
    public static String toLower(String s) {
        if (s == null)
            return null;
        return s.toLowerCase();
    }

    /**
     * Hash encrypt using SHA and BASE64
     * 
     * @param s
     * @return hash encrypted string
     * @throws NoSuchAlgorithmException (should never be thrown...)
     */
    public static String hashEncrypt(String s) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.reset();
        BASE64Encoder base64 = new BASE64Encoder();
        return base64.encode(sha1.digest(s.getBytes()));
    }

}
