/*
 * Hands out JDBC connections from one process-wide DataSource and keeps one Transaction per
 * thread. On the first getDataSource call it reads pas.properties and tries JNDI names in turn,
 * unless setDataSource has already supplied a DataSource. The settings read then (user, password,
 * begin-transaction mode) shape getConnection and getTransactionConnection, which Transaction.open
 * calls for the outermost level.
 */
package com.dalvofen.pas.dao;

import com.dalvofen.pas.SystemException;
import com.dalvofen.pas.util.PropUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class PASDataSource {

	static Logger logger = Logger.getLogger(PASDataSource.class);
	/**
	 * When true, a transaction starts with a BEGIN TRANSACTION statement instead of turning
	 * auto-commit off.
	 */
	private static boolean useBeginTransaction;
	private static String username;
	private static String password;
	private static String dataSourceName;
	private static DataSource dataSource;

	private PASDataSource() {
	}

	public static DataSource getDataSource() {
		// Setup runs only while no DataSource is set, so after setDataSource the properties are
		// never read and username stays null.
		if (dataSource == null) {
			Properties props;
			try {
				props = PropUtil.readProperties("/pas.properties,/vip/pas.properties", false);
				dataSourceName = props.getProperty("dao.datasource");
				// Only the exact string "true" enables it; a missing value or "TRUE" leaves it
				// false.
				useBeginTransaction = "true".equals(props.getProperty("dao.usebegintransaction"));
				username = props.getProperty("dao.username");
				password = props.getProperty("dao.password");
			} catch (IOException e) {
				throw new SystemException("IOException reading pas.properties: " + e.getMessage());
			}
			logger.info("Properties pas.properties read:");
			logger.info("dao.datasource = " + dataSourceName);
			logger.info("dao.usebegintransaction = " + useBeginTransaction);
			logger.info("dao.username = " + username);
			if (dataSourceName != null) {
				InitialContext ic;
				try {
					ic = new InitialContext();
				} catch (NamingException e1) {
					throw new SystemException("Error creating InitialContext: " + e1);
				}
				boolean found = false;
				// Try each comma-separated name until one resolves
				StringTokenizer tok = new StringTokenizer(dataSourceName, ",");
				// Example: with dao.datasource "jdbc/a,jdbc/b", jdbc/a is tried first and jdbc/b
				// only if that lookup throws NamingException.
				while (tok.hasMoreTokens()) {
					String datasource = tok.nextToken();
					try {
						logger.info("trying datasource: " + datasource);
						dataSource = (DataSource) ic.lookup(datasource);
						found = true;
						break;
					} catch (NamingException e) {
						// A failed name is skipped silently; only the failure of all names is
						// reported.
						;
					}
				}
				if (!found)
					throw new SystemException("Could not lookup one of:" + dataSourceName);
			} else
				throw new IllegalStateException("Resource not set, cannot lookup datasource");
		}
		return dataSource;
	}

	public static void setUser(String username) {
		// Affects only the calling thread's Transaction, which upper-cases the name and sets it in
		// the session at its next outermost open.
		getTransaction().setUser(username);
	}

	private static ThreadLocal iTrans = new ThreadLocal() {

		protected Object initialValue() {
			return new Transaction();
		}
	};

	public static Transaction getTransaction() {
		return (Transaction) iTrans.get();
	}

	public static Transaction getExistingTransaction() {
		Transaction trans = getTransaction();
		trans.testOpen();
		trans.testValid();
		return trans;
	}
	
	public static Connection getConnection() throws SQLException {
		DataSource ds = getDataSource();
		Connection conn;
		if (username != null)
			conn = ds.getConnection(username, password);
		else
			conn = ds.getConnection();
		try {
			// If enabling auto-commit fails, the connection is closed before the error is
			// rethrown, so it is not leaked.
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			closeConnection(conn);
			throw e;
		}
		return conn;
	}

	public static Connection getTransactionConnection() throws SQLException {
		Connection conn = getConnection();
		try {
			// With BEGIN TRANSACTION, auto-commit stays on as getConnection left it; otherwise it
			// is switched off so the commit or rollback in Transaction.close takes effect.
			if (useBeginTransaction) {
				try (Statement stat = conn.createStatement()) {
					stat.execute("BEGIN TRANSACTION");
				}
			} else {
				conn.setAutoCommit(false);
			}
		} catch (SQLException e) {
			closeConnection(conn);
			throw new SystemException("Exception while starting a transaction: " + e.getMessage());
		}
		return conn;
	}

	public static void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}

	public static String getDataSourceName() {
		return dataSourceName;
	}

	/**
	 * Called before the first getDataSource, this skips the properties and the JNDI lookup
	 * entirely.
	 */
	public static void setDataSource(DataSource dataSource) {
		PASDataSource.dataSource = dataSource;
	}
}
