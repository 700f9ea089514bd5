/*
 * Nestable transaction over one JDBC connection. Only the outermost open takes a connection, and
 * only the matching last close commits or rolls back and releases it. A read-write level closed
 * without setCommit aborts the whole transaction, so the final close rolls back.
 */
package com.dalvofen.pas.dao;

import com.dalvofen.pas.SystemException;
import com.dalvofen.pas.util.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Stack;

public class Transaction {

	public static int READWRITE = 0;
	public static int READONLY = 1;

	static Logger logger = new Logger(Transaction.class);

	private Connection connection;
	/**
	 * Nesting depth; zero means no connection is held.
	 */
	private int iOpen = 0;
	/**
	 * One Boolean per open level, true for read-only, popped in reverse order by close.
	 */
	private Stack readOnly;
	private boolean aborted = false;
	private boolean committed = false;
	private String userName = null;

	public Transaction() {
		readOnly = new Stack();
		logger.debug("Created.");
	}

	protected void finalize() {
		logger.debug("Finalized.");
	}

	public boolean isOpen() {
		return iOpen > 0;
	}

	public void testOpen() {
		if (!isOpen())
			throw new IllegalStateException("Transaction not open");
	}

	public boolean isValid() {
		return !aborted;
	}

	public void testValid() {
		if (!isValid())
			throw new IllegalStateException("Transaction is aborted");
	}

	public Connection getConnection() {
		testOpen();
		testValid();
		return connection;
	}

	public void setUser(String username) {
		// A null name throws NullPointerException here.
		userName = username.toUpperCase();
	}

	public Connection open(int mode) {
		boolean readonly = mode == READONLY;
		logger.debug("open( " + (readonly ? "READONLY" : "READWRITE") + " )");
		// Only the outermost open resets aborted and gets a connection; nested opens reuse it.
		if (iOpen == 0) {
			aborted = false;
			try {
				connection = PASDataSource.getTransactionConnection();
				if (userName != null) {
					CallableStatement stat = connection.prepareCall("BEGIN SESSION_VARS.SET_USER( ? ); END;");
					stat.setString(1, userName);
					stat.execute();
					logger.debug("got connection from pool, user = " + userName);
				} else {
					logger.debug("got connection from pool");
				}
			} catch (SQLException e) {
				if (connection != null) {
					try {
						connection.close();
					} catch (SQLException e2) {
						// The first exception is the one reported.
					}
					connection = null;
				}
				throw new SystemException(e);
			}
		}
		// A nested open on an aborted transaction throws here, before the depth grows.
		testValid();
		iOpen++;
		readOnly.push(readonly ? Boolean.TRUE : Boolean.FALSE);
		committed = false;
		return connection;
	}

	public Connection open() {
		return open(READWRITE);
	}

	public void close() {
		logger.debug("close( )");
		testOpen();
		iOpen--;
		// A read-write level closed without setCommit( ) aborts the whole transaction
		if (!((Boolean) readOnly.pop()).booleanValue()) {
			if (!committed) {
				aborted = true;
			}
		}
		// Example: open(READWRITE), open(READONLY), close(), close() with no setCommit: the outer
		// close aborts, so the work is rolled back.
		if (iOpen == 0) {
			try {
				if (aborted) {
					connection.rollback();
					logger.debug("rolled back.");
				} else {
					connection.commit();
					logger.debug("committed.");
				}
				connection.close();
				logger.debug("released connection to pool.");
			} catch (SQLException e) {
				try {
					connection.close();
				} catch (SQLException e2) {
					// The commit or rollback error is the one reported.
				}
				connection = null;
				throw new SystemException(e);
			}
			connection = null;
		}
		// The flag is cleared after each close, so each read-write level needs its own setCommit.
		committed = false;
	}

	public void setCommit() {
		logger.debug("setCommit( )");
		// Only the innermost level is checked; with no level open, peek throws
		// EmptyStackException.
		if (((Boolean) readOnly.peek()).booleanValue()) {
			throw new IllegalStateException("setCommit( ) not possible on readonly transaction.");
		}
		committed = true;
	}
}
