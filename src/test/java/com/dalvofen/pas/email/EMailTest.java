/*
 * Tests the mail queue. EMailInterface.send checks addresses and stores rows in pas_emailqueue.
 * EMailThread sends queued rows to a GreenMail SMTP server, and EMailQueue.acquire and release
 * change a row's status. getRefNum builds reference numbers that restart each day. Before each
 * test the tables are rebuilt and EMailInterface is initialised.
 */
package com.dalvofen.pas.email;

import static com.dalvofen.pas.dao.DatabaseTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvofen.pas.dao.DatabaseTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.AddressException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

public class EMailTest {

    @Before
    public void setUp() throws Exception {
        DatabaseTest.reset();
        EMailInterface.init();
    }

    /**
     * Returns a live thread named "EMailThread", or null when none is running.
     */
    private static Thread mailThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("EMailThread") && thread.isAlive()) {
                return thread;
            }
        }
        return null;
    }

    private static void waitFor(String sql, String expected) throws Exception {
        // Polls every 100 ms, at most 300 times (about 30 seconds), and then asserts, so a timeout
        // fails with the last value read.
        for (int i = 0; i < 300 && !String.valueOf(expected).equals(query(sql)); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, query(sql));
    }

    @Test
    public void initServletStartsTheThread() throws Exception {
        // Initialising the servlet starts a daemon thread named "EMailThread". Interrupting that
        // thread ends it.
        new EMailInitServlet().init(new MockServletConfig());
        Thread thread = mailThread();
        assertTrue(thread.isDaemon());
        thread.interrupt();
        thread.join(5000);
        assertNull(mailThread());
    }

    @Test
    public void sendQueuesCheckedAddresses() throws Exception {
        EMailInterface.send("from@localhost", "to@localhost", null, "bcc@localhost", "Subject", "Text");
        // A null cc is stored as NULL, which coalesce turns into an empty field. New rows have
        // status NEW.
        assertEquals("from@localhost,to@localhost,,bcc@localhost,Subject,Text,NEW", query(
                "SELECT concat_ws(',', mailfrom, mailto, coalesce(mailcc, ''), mailbcc, subject, body, status) FROM pas_emailqueue"));
        try {
            // An address containing a space is rejected with AddressException.
            EMailInterface.send("from@localhost", "to @localhost", null, null, "Subject", "Text");
            fail();
        } catch (AddressException e) {
        }
        // Outside test.limitby: dropped without an error
        EMailInterface.send("from@localhost", "to@elsewhere.org", null, null, "Subject", "Text");
        // Only the first mail was stored.
        assertEquals("1", query("SELECT count(*) FROM pas_emailqueue"));
    }

    @Test
    public void threadSendsTheQueue() throws Exception {
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
        smtp.start();
        EMailThread thread = new EMailThread("EMailThread");
        try {
            EMailInterface.send("from@localhost", "to@localhost", null, null, "Hello", "Body");
            // Putting the row directly skips send's address check, so the thread meets an invalid
            // address. The count reaching 0 shows that row leaves the queue even though only one
            // message arrives.
            EMailQueue.put("from@localhost", "not an address@localhost", null, null, "Bad", new Date(), "Body");
            thread.start();
            waitFor("SELECT count(*) FROM pas_emailqueue", "0");
            assertEquals(1, smtp.getReceivedMessages().length);
            assertEquals("Hello", smtp.getReceivedMessages()[0].getSubject());

            // No SMTP server: the message stays in the queue, marked ERROR
            smtp.stop();
            EMailInterface.send("from@localhost", "to@localhost", null, null, "Later", "Body");
            waitFor("SELECT status FROM pas_emailqueue", "ERROR");
        } finally {
            thread.interrupt();
            smtp.stop();
        }
        thread.join(5000);
        // A row marked ERROR is not acquired. release makes it available again, and acquire then
        // returns id at index 0 and subject at index 5 and sets the status to SENDING.
        assertNull(EMailQueue.acquire());
        String id = query("SELECT id FROM pas_emailqueue");
        EMailQueue.release(id);
        Object[] message = EMailQueue.acquire();
        assertEquals(id, message[0]);
        assertEquals("Later", message[5]);
        assertEquals("SENDING", query("SELECT status FROM pas_emailqueue"));
    }

    @Test
    public void referenceNumbersRestartEachDay() throws Exception {
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        // RETURNING gives the UPDATE a result row for query to read. Moving refdate to yesterday
        // restarts the count at 0001 regardless of the stored 7. Setting 1000 shows the stored
        // value is the next number handed out.
        DatabaseTest.query("UPDATE pas_refnum SET refdate = CURRENT_DATE - 1, refnum = 7 RETURNING refnum");
        assertEquals(today + "/0001", EMailInterface.getRefNum());
        assertEquals(today + "/0002", EMailInterface.getRefNum());
        DatabaseTest.query("UPDATE pas_refnum SET refnum = 1000 RETURNING refnum");
        assertEquals(today + "/1000", EMailInterface.getRefNum());
    }
}
