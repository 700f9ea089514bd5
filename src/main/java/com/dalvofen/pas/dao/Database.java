/*
 * Runs named queries from this class's SQL file to read one integer: the last generated identity,
 * or the next value of a named table's sequence.
 */
package com.dalvofen.pas.dao;

import com.dalvofen.pas.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

    /**
     * Shared by both methods; the SQL file is parsed on the first get.
     */
    private static SQLReader SQL = new SQLReader(Database.class);

    public static int getIdentity(Connection conn) throws SQLException {
        try (Statement stat = conn.createStatement(); ResultSet result = stat.executeQuery(SQL.get("identity"))) {
            result.next();
            return result.getInt(1);
        }
    }

    public static int getSequence(Connection conn, String tablename) throws SQLException {
        String sql = SQL.get("sequence");
        // The %TABLENAME% placeholder in the stored SQL is swapped for the given table name before
        // the query runs.
        sql = StringUtil.replace(sql, "%TABLENAME%", tablename);
        try (Statement stat = conn.createStatement(); ResultSet result = stat.executeQuery(sql)) {
            result.next();
            return result.getInt(1);
        }
    }
}
