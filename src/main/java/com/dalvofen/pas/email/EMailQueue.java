/*
 * Keeps outgoing mail in a database table with a status per row. put inserts a message. acquire
 * locks and reads one row, marks it SENDING and commits both together, returning its fields or
 * null. The worker then calls delete after sending, setError on failure, or release to mark it
 * RETRY. updatestatus opens no transaction of its own and works inside the caller's open one.
 */
package com.dalvofen.pas.email;

import com.dalvofen.pas.dao.PASDataSource;
import com.dalvofen.pas.dao.SQLReader;
import com.dalvofen.pas.dao.Transaction;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

public class EMailQueue {
	static Logger logger = Logger.getLogger(EMailQueue.class);

	/**
	 * Supplies the SQL texts keyed insert, selectone, delete and updatestatus.
	 */
	private static SQLReader sqlReader = new SQLReader(EMailQueue.class);

	public static void put(String from, String to, String cc, String bcc, String subject,
			Date date, String text)
			throws SQLException {
		Transaction trans = PASDataSource.getTransaction();
		Connection conn = trans.open();
		try {
			PreparedStatement stat;
			// Parameters follow the insert's column order: from, to, cc, bcc, subject, time, body.
			stat = conn.prepareStatement(sqlReader.get("insert"));
			stat.setString(1, from);
			stat.setString(2, to);
			stat.setString(3, cc);
			stat.setString(4, bcc);
			stat.setString(5, subject);
			// date and text must be non-null: the time is read from date and the stream length
			// from text.
			stat.setTimestamp(6, new Timestamp(date.getTime()));
			stat.setCharacterStream(7, new StringReader(text), text.length());
			stat.execute();
			trans.setCommit();
		} finally {
			trans.close();
		}
	}

	public static Object[] acquire() throws SQLException, IOException {
		Transaction trans = PASDataSource.getTransaction();
		Connection conn = trans.open();
		try {
			PreparedStatement stat;
			// FOR UPDATE locks the chosen row so two workers cannot take the same message.
			stat = conn.prepareStatement(sqlReader.get("selectone") + " FOR UPDATE");
			stat.setBigDecimal(1, new BigDecimal("0.02"));
			ResultSet result;
			result = stat.executeQuery();
			Object[] ret = null;
			// With no row the method still commits and returns null, which EMailThread takes as an
			// empty queue.
			if (result.next()) {
				StringBuffer sb;
				sb = new StringBuffer();
				char[] buffer = new char[256];
				int read;
				Reader reader;
				reader = result.getCharacterStream(8);
				// Reads the body in 256-char chunks until read returns -1 at end of stream.
				while ((read = reader.read(buffer)) > 0) {
					sb.append(buffer, 0, read);
				}
				// Index 0 is the row id later passed to delete, setError or release; 1 to 5 are
				// from, to, cc, bcc and subject, 6 the queue time, 7 the body.
				ret = new Object[] {
						result.getString(1),
						result.getString(2),
						result.getString(3),
						result.getString(4),
						result.getString(5),
						result.getString(6),
						result.getTimestamp(7),
						sb.toString() };
				// Runs in this same transaction, so the lock and the SENDING mark commit together.
				updatestatus(result.getString(1), "SENDING");
			}
			trans.setCommit();
			return ret;
		} finally {
			trans.close();
		}
	}

	public static void setError(String rowid) throws SQLException {
		Transaction trans = PASDataSource.getTransaction();
		// The connection is not used directly, but open is needed so updatestatus finds an
		// existing transaction.
		trans.open();
		try {
			updatestatus(rowid, "ERROR");
			trans.setCommit();
		} finally {
			trans.close();
		}
	}

	public static void release(String rowid) throws SQLException {
		Transaction trans = PASDataSource.getTransaction();
		trans.open();
		try {
			updatestatus(rowid, "RETRY");
			trans.setCommit();
		} finally {
			trans.close();
		}
	}

	public static void delete(String rowid) throws SQLException {
		Transaction trans = PASDataSource.getTransaction();
		Connection conn = trans.open();
		try {
			PreparedStatement stat;
			stat = conn.prepareStatement(sqlReader.get("delete"));
			stat.setString(1, rowid);
			stat.execute();
			trans.setCommit();
		} finally {
			trans.close();
		}
	}

	/**
	 * Must run inside a transaction the caller has already opened; commit and close stay with that
	 * caller.
	 */
	private static void updatestatus(String rowid, String status) throws SQLException {
		Transaction trans = PASDataSource.getExistingTransaction();
		PreparedStatement stat;
		stat = trans.getConnection().prepareStatement(sqlReader.get("updatestatus"));
		stat.setString(1, status);
		stat.setString(2, rowid);
		stat.execute();
	}
}
