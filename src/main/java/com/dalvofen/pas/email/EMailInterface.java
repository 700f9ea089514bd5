/*
 * Holds mail settings that init reads once from email.properties, and offers the mail entry
 * points. send checks address syntax and the optional test.limitby suffix list, then stores the
 * message through EMailQueue.put. sendDirect builds a plain-text MimeMessage on the shared
 * JavaMail session and sends it, and EMailThread calls it for each queued row. getRefNum hands out
 * day-based reference numbers from a database counter row. init must run before sendDirect, since
 * the session is created there.
 */
package com.dalvofen.pas.email;

import com.dalvofen.pas.dao.PASDataSource;
import com.dalvofen.pas.dao.SQLReader;
import com.dalvofen.pas.dao.Transaction;
import com.dalvofen.pas.util.PropUtil;
import com.dalvofen.pas.util.StringUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Interface to send e-mail
 */
public class EMailInterface {
	static Logger logger = Logger.getLogger(EMailInterface.class);

	private static SQLReader sqlReader = new SQLReader(EMailInterface.class);

	/**
	 * Stays null until init has run.
	 */
	private static Session session;

	private static String systemAddress;

	/**
	 * Null when test.limitby is absent, which send and sendDirect treat as no limit; checkLimit
	 * itself expects it non-null.
	 */
	private static String[] limitBy;

	private static boolean threadEnabled = false;

	/**
	 * Configured in seconds but held in milliseconds once init has run; before init it is the
	 * unscaled 60.
	 */
	private static int threadDelay = 60;

	static boolean initDone = false;

	public static void init() throws IOException {
		// Later calls return at once, so edits to the property files are not reread.
		if (initDone) {
			return;
		}

		Properties props;
		props = PropUtil.readProperties("/email.properties,/vip/email.properties");

		String limitby;
		limitby = props.getProperty("test.limitby");

		systemAddress = props.getProperty("system.emailaddress");

		// Only the exact lowercase "true" enables the thread; a missing or other value leaves it
		// off.
		threadEnabled = "true".equals(props.getProperty("thread.enabled"));

		// Example: thread.delay=2 is raised to 5 and stored as 5000; a missing value gives 60000.
		// A non-numeric value throws NumberFormatException before initDone is set, so a later call
		// retries.
		threadDelay = Integer.parseInt(props.getProperty("thread.delay", "60"));
		if (threadDelay < 5) {
			threadDelay = 5;
		}
		threadDelay *= 1000; // in millioseconds

		if (limitby != null) {
			StringTokenizer tok;
			// Splitting is on commas only, so spaces after a comma stay part of the suffix; an
			// empty value yields a zero-length array.
			tok = new StringTokenizer(limitby, ",");
			limitBy = new String[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreTokens()) {
				limitBy[i] = tok.nextToken();
				logger.info("limitby(" + (i + 1) + ")=" + limitBy[i]);
				i++;
			}
		}
		// getDefaultInstance returns the JVM-wide default session, so the properties from the call
		// that first created it are the ones kept.
		session = Session.getDefaultInstance(props, null);

		initDone = true;
	}

	public static String getRefNum() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
		Transaction trans = PASDataSource.getTransaction();

		Connection conn = trans.open();
		try {
			PreparedStatement stat;
			// FOR UPDATE locks the counter row until the transaction closes, so concurrent callers
			// cannot get the same number.
			stat = conn.prepareStatement(sqlReader.get("select") + " FOR UPDATE");
			ResultSet result;
			result = stat.executeQuery();

			Date date = null;

			int num = 0;

			result.next();

			// Column 1 is the day last used and column 2 the number to hand out next; only the
			// first row is read.
			date = result.getDate(1);
			num = result.getInt(2);

			java.util.Date today = new java.util.Date();

			String refnum = null;
			String part = null;

			refnum = format.format(date);
			part = format.format(today);

			// Days are compared as yyMMdd strings; on a new day the counter restarts at 1 and the
			// stored date moves to today.
			if (!refnum.equals(part)) {
				date = new Date(today.getTime());
				num = 1;
				refnum = part;
			}
			part = Integer.toString(num);

			// Pads to four digits: 7 gives "0007" and 42 gives "0042"; from 1000 on the number is
			// used as is, giving for example "yyMMdd/1234".
			if (num < 1000) {
				part = StringUtil.right("000" + part, 4);
			}
			refnum += "/" + part;

			// Stores the day and num + 1 so the next call continues the sequence; setCommit marks
			// the transaction before the finally block closes it.
			stat = conn.prepareStatement(sqlReader.get("update"));
			stat.setDate(1, date);
			stat.setInt(2, num + 1);

			stat.executeUpdate();
			trans.setCommit();
			return refnum;
		} finally {
			trans.close();
		}
	}

	/**
	 * Splits a comma-separated list and throws for the first address whose text ends with none of
	 * the configured suffixes; the match is a plain string suffix, not domain-aware. A null list
	 * passes.
	 */
	private static void checkLimit(String addresses) throws AddressException {
		if (addresses == null)
			return;
		if (limitBy.length == 0)
			return;
		StringTokenizer tok;
		tok = new StringTokenizer(addresses, ",");
		while (tok.hasMoreTokens()) {
			String address;
			address = tok.nextToken();
			boolean allowed = false;
			for (int i = 0; i < limitBy.length; i++) {
				if (address.endsWith(limitBy[i])) {
					allowed = true; // allowed.
					break;
				}
			}
			if (!allowed) {
				throw new AddressException("'" + address + "' not allowed. (see email.properties)");
			}
		}
	}

	/**
	 * checkAddress: controleer een e-mail-adres. <p>
	 *
	 * Gebruik checkAddress om een e-mail-adres te controleren.
	 *
	 * @param address String
	 *
	 * @exception javax.mail.internet.AddressException
	 */
	public static void checkAddress(String address) throws AddressException {
		// InternetAddress.parse accepts comma-separated lists, so one field may hold several
		// recipients; failures are logged and rethrown.
		try {
			InternetAddress.parse(address);
		} catch (AddressException e) {
			logger.error("AddressException checking <" + address + ">");
			throw e;
		}
	}

	/**
	 * send: put e-mail-message in the queue.
	 *
	 * Stores an e-mail message. De e-mailadressen in from/to/cc/bcc
	 * moeten zuiver zijn, dat wil zeggen, dat ze ook door javax.mail
	 * geaccepteerd moeten kunnen worden.
	 */
	public static void send(String from, String to, String cc, String bcc, String subject,
			String text) throws SQLException, AddressException {
		if (from == null)
			throw new IllegalArgumentException("from == null");
		if (to == null && cc == null && bcc == null) {
			throw new IllegalArgumentException("to,cc,bcc == null");
		}

		// Syntax errors propagate to the caller, unlike limit failures below.
		checkAddress(from); // check before putting in queue
		if (to != null)
			checkAddress(to);
		if (cc != null)
			checkAddress(cc);
		if (bcc != null)
			checkAddress(bcc);

		// An AddressException from checkLimit is caught here: the message is dropped, logged at
		// info, and the caller sees a normal return.
		try {
			if (limitBy != null && limitBy.length > 0) {
				checkLimit(from);
				checkLimit(to);
				checkLimit(cc);
				checkLimit(bcc);
			}

			// The queue time is the moment of this call.
			EMailQueue.put(from, to, cc, bcc, subject, new java.util.Date(), text);

			logger.debug(
					"Email message from <" + from + ">"
							+ (to != null ? (" to <" + to + ">") : "")
							+ (cc != null ? (" cc <" + cc + ">") : "")
							+ (bcc != null ? (" bcc <" + bcc + ">") : "")
							+ " put in queue.");
		} catch (AddressException e) {
			logger.info(
					"Blocked email message from <" + from + ">"
							+ (to != null ? (" to <" + to + ">") : "")
							+ (cc != null ? (" cc <" + cc + ">") : "")
							+ (bcc != null ? (" bcc <" + bcc + ">") : "")
							+ ". (see email.properties)");
		}
	}

	/**
	 * De juiste methode om mail te versturen.
	 */
	public static void sendDirect(String from, String to, String cc, String bcc, String subject,
			java.util.Date date, String text)
			throws Exception {
		if (from == null || (to == null && cc == null && bcc == null)) {
			throw new IllegalArgumentException();
		}

		// Limit failures here surface as AddressException, which EMailThread answers by deleting
		// the queued row.
		if (limitBy != null && limitBy.length > 0) {
			checkLimit(from);
			checkLimit(to);
			checkLimit(cc);
			checkLimit(bcc);
		}

		Message msg = new MimeMessage(session);
		// The InternetAddress constructor checks the sender syntax.
		msg.setFrom(new InternetAddress(from));
		if (to != null) {
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		}
		if (cc != null) {
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		}
		if (bcc != null) {
			msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
		}

		msg.setSubject(subject);
		msg.setHeader("X-Mailer", "sendhtml");
		msg.setSentDate(date);
		msg.setDataHandler(new DataHandler(text, "text/plain"));

		Transport.send(msg);
	}

	public static String getSystemAddress() {
		return systemAddress;
	}

	public static boolean isThreadEnabled() {
		return threadEnabled;
	}

	/**
	 * Milliseconds once init has run; EMailThread passes it straight to sleep.
	 */
	public static int getThreadDelay() {
		return threadDelay;
	}
}
