/*
 * Returns new Calendar objects for midnight today, yesterday or tomorrow in the default time zone,
 * and the other two methods start from getToday and shift it by one day.
 */
package com.dalvofen.pas.util;

import java.util.Calendar;

public class DateUtil {
    
    public static Calendar getYesterday() {
        Calendar cal = getToday();
        cal.add(Calendar.DAY_OF_MONTH,-1);
        return cal;
    }
    
    public static Calendar getToday() {
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        
        // clear resets every field, so only year, month and day remain set, which gives midnight.
        today.clear();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        
        return today;
    }
    
    public static Calendar getTomorrow() {
        Calendar cal = getToday();
        cal.add(Calendar.DAY_OF_MONTH,1);
        return cal;
    }
    
}
