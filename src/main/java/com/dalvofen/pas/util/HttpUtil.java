package com.dalvofen.pas.util;

import java.util.Hashtable;

import javax.servlet.http.HttpUtils;

/**
 * Utility for HTTP.
 *
 */
public class HttpUtil {

    /**
     * Parses a query string, e.g. "a=1&b=2", into a Hashtable of name to String[] values.
     *
     * @param s query string
     * @return Hashtable of parameter names and their values
     */
    public static Hashtable parseQueryString(String s) {
        return HttpUtils.parseQueryString(s);
    }
}
