package com.dalvofen.pas.util;

import java.util.Calendar;

public class DateUtil {
    
    public static Calendar getYesterday() {
        Calendar cal = getToday();
        // add rolls over month and year boundaries.
        cal.add(Calendar.DAY_OF_MONTH,-1);
        return cal;
    }
    
    /**
     * Returns midnight at the start of the current day in the default time zone. clear() zeroes
     * the time fields before only the date is set.
     */
    public static Calendar getToday() {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        
        cal2.clear();
        cal2.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
        
        return cal2;
    }
    
    public static Calendar getTomorrow() {
        Calendar cal = getToday();
        cal.add(Calendar.DAY_OF_MONTH,1);
        return cal;
    }
    
}
