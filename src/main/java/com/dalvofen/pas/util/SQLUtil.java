package com.dalvofen.pas.util;

/**
 * Utility for manipulating sql text.
 *
 */

public class SQLUtil {

    /**
     * Adds a sort clause to the sql.
     *  
     * @param sql
     * @param sort List of columns to sort on, can have null values in the string array.
     * @return Sql statement with sort clause added
     */
    public static String addSort(String sql, String[] sort) {
        StringBuffer sb = null;
        if (sort != null) {
            for (int i = 0; i < sort.length; i++) {
                if (sort[i] != null) {
                    if (sb == null)
                        sb = new StringBuffer();
                    StringUtil.append(sb, sort[i], ", ");
                }
            }
        }
        if (sb != null) {
            return sql + " ORDER BY " + sb;
        } else {
            return sql;
        }
    }
    
    /**
     * Translates wildcards to jdbc like 
     * supports: * and ? as wildcards
     *           \% and \_   as escaped % and _
     * translate to lowercase
     * @param like
     * @return translated like
     */
    public static String translateWildCards(String like){
        // do \% and \_   
        like = StringUtil.replace(like, "%", "\\%");
        like = StringUtil.replace(like, "_", "\\_");

        
        // ? = _ and * = %
        like = like.replace('*', '%');
        like = like.replace('?', '_');

        return like.toLowerCase();
    }
    
    
}
