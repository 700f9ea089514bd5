/*
 * Binds java.util.Date values to PreparedStatement parameters as SQL DATE or TIME and passes null
 * straight through, and getDate copies dates.
 */
package com.dalvofen.pas.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

/**
 * Utility methods that complement JDBC.
 */
public class JdbcUtil {

    public static void setDate(PreparedStatement stat, int index, Date date) throws SQLException {
        if (date==null) {
            stat.setDate(index,null);
        } else {
            stat.setDate(index, new java.sql.Date(date.getTime()));
        }
    }

    public static void setTime(PreparedStatement stat, int index, Date time) throws SQLException {
        if (time==null) {
            stat.setTime(index,null);
        } else {
            stat.setTime(index, new Time(time.getTime()));
        }
    }

    public static Date getDate(Date date) {
        if (date==null) {
            return null;
        } else {
            // Returns a new plain Date with the same millisecond value, so a java.sql subclass
            // comes back as java.util.Date and later changes to the copy do not reach the source.
            return new Date(date.getTime());
        }
    }

}
