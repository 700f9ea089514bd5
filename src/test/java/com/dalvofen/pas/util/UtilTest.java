/*
 * Unit tests for the helpers in the util package, mostly static methods checked against worked
 * values. capture redirects a log4j logger into a StringWriter. It is also used by the web tests
 * to check logged text.
 */
package com.dalvofen.pas.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvofen.pas.SystemException;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class UtilTest {

    /** Sends the named log4j logger's output, from DEBUG on, to the returned writer. */
    static StringWriter capture(String name) {
        StringWriter out = new StringWriter();
        org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(name);
        // Existing appenders are removed so that only this test's output is captured.
        logger.removeAllAppenders();
        logger.setLevel(Level.DEBUG);
        // "%m%n" writes just the message and a newline, so expected text can be compared exactly.
        logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        return out;
    }

    @Test
    public void stringUtil() throws Exception {
        assertEquals("", StringUtil.nullToEmpty(null));
        // A string of only spaces counts as empty, and parseInt maps null to 0.
        assertNull(StringUtil.emptyToNull("  "));
        assertEquals(0, StringUtil.parseInt(null));
        assertEquals(42, StringUtil.parseInt("42"));
        assertEquals("def", StringUtil.right("abcdef", 3));
        assertEquals("a+b+c", StringUtil.replace("a-b-c", "-", "+"));
        // A null replacement deletes the matches.
        assertEquals("ac", StringUtil.replace("abc", "b", null));
        StringBuffer sb = new StringBuffer();
        // The separator is added only when the buffer already holds text, which gives "a, b".
        StringUtil.append(sb, "a", ", ");
        StringUtil.append(sb, "b", ", ");
        assertEquals("a, b", sb.toString());
        assertEquals("AB", StringUtil.toUpper("aB"));
        assertNull(StringUtil.toLower(null));
        // The expected value pins the hash output, so any change to how the hash is computed or
        // encoded fails here.
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", StringUtil.hashEncrypt("abc"));
    }

    @Test
    public void sqlUtil() {
        // Null sort columns are skipped, and when all are null no ORDER BY is added.
        assertEquals("SELECT x ORDER BY a, b", SQLUtil.addSort("SELECT x", new String[] {null, "a", null, "b"}));
        assertEquals("SELECT x", SQLUtil.addSort("SELECT x", new String[] {null}));
        // '*' becomes '%', '?' becomes '_', a literal '%' or '_' is escaped with a backslash, and
        // letters are lower-cased.
        assertEquals("a%b_c\\%", SQLUtil.translateWildCards("A*b?C%"));
        assertEquals("50\\%\\_off\\_\\%", SQLUtil.translateWildCards("50%_off_%"));
    }

    @Test
    public void colors() {
        // Each channel is scaled by 128/256: FF (255) gives 7F (127), 80 gives 40, and 40 gives
        // 20. The string form is lower-case hex.
        assertEquals(0x7F4020, ColorUtil.darker(0xFF8040, 128));
        assertEquals("#7f4020", ColorUtil.darker("#FF8040", 128));
        // Red moves halfway from 0 toward 255, giving 127 (7F). Blue is FF at both ends and stays
        // there.
        assertEquals(0x7F00FF, ColorUtil.moveTo(0x0000FF, 0xFF00FF, 128));
        assertEquals(0x0000ff, ColorUtil.fromHex("#0000ff"));
        // toHex pads to six hex digits after '#'.
        assertEquals("#00000f", ColorUtil.toHex(15));
        // Three steps include both ends, so the middle step is 127 (7F).
        ColorIterator it = new ColorIterator(0x000000, 0x0000FF, 3);
        assertEquals(0x00, it.next());
        assertEquals(0x7F, it.next());
        assertEquals(0xFF, it.next());
    }

    @Test
    public void csvLines() throws Exception {
        // A quoted field keeps its comma and an unquoted space is kept. The fourth field "x" does
        // not fit the three-slot array. The empty line is skipped, and missing fields are filled
        // with "".
        CSVReader csv = new CSVReader(new StringReader("a,\"b,c\",d e,x\r\n\r\n\"q\""));
        String[] line = new String[3];
        assertTrue(csv.readLine(line));
        assertArrayEquals(new String[] {"a", "b,c", "d e"}, line);
        assertTrue(csv.readLine(line));
        assertArrayEquals(new String[] {"q", "", ""}, line);
        assertFalse(csv.readLine(line));
        csv.close();
    }

    @Test
    public void properties() throws Exception {
        // A file in the comma-separated list that is missing is skipped as long as another one is
        // found. When none is found, a RuntimeException is thrown.
        Properties props = PropUtil.readProperties("/pas.properties,/missing.properties");
        assertEquals("whitespace", PropUtil.getPropertyAndLog(props, "remove-whitespace"));
        assertTrue(PropUtil.findPropertyFile("/pas.properties") != null);
        assertNull(PropUtil.findPropertyFile("/missing.properties"));
        try {
            PropUtil.readProperties("/missing.properties");
            fail();
        } catch (RuntimeException e) {
            assertEquals("no property file found", e.getMessage());
        }
    }

    @Test
    public void loggerIndentsStartAndEnd() {
        StringWriter out = capture("indent");
        Logger logger = new Logger("indent");
        // Trace: start prints "--> a" and indents the following lines by four spaces. end("b") and
        // end() print "<-- b" and "<--". reset drops the indent left by start("d"), so "e" starts
        // at the margin.
        logger.start("a");
        logger.start("b");
        logger.debug("c");
        logger.end("b");
        logger.end();
        logger.start("d");
        Logger.reset();
        logger.debug("e");
        assertEquals("--> a\n    --> b\n        c\n    <-- b\n<--\n--> d\ne\n", out.toString());

        StringWriter props = capture("props");
        LogUtil.logSystemProperties(org.apache.log4j.Logger.getLogger("props"));
        assertTrue(props.toString().contains("java.version=" + System.getProperty("java.version")));
    }

    @Test
    public void assertions() {
        Assert.check(true);
        // xor is true only when the two values differ.
        assertTrue(Assert.xor(true, false));
        assertFalse(Assert.xor(true, true));
        try {
            // The message is built by getMessage, and the test sees its text on the failure.
            Assert.check(false, new AssertMessage() {
                protected String getMessage() {
                    return "lazy";
                }
            });
            fail();
        } catch (AssertionFailure e) {
            assertEquals("lazy", e.getMessage());
            // The trace starts at the caller, not inside Assert
            assertEquals("assertions", e.getStackTrace()[0].getMethodName());
        }
        try {
            Assert.fail("failed");
            fail();
        } catch (AssertionFailure e) {
            assertEquals("failed", e.getMessage());
        }
    }

    @Test
    public void datesAndJdbcValues() throws Exception {
        Calendar today = DateUtil.getToday();
        // Today's calendar is at midnight, so hour, minute and milliseconds add up to 0.
        assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE) + today.get(Calendar.MILLISECOND));
        Calendar yesterday = DateUtil.getYesterday();
        yesterday.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(DateUtil.getTomorrow(), yesterday);

        Date date = new Date(1000);
        assertEquals(date, JdbcUtil.getDate(date));
        // getDate returns an equal but separate Date object.
        assertTrue(date != JdbcUtil.getDate(date));
        List<Object> args = new ArrayList<>();
        PreparedStatement stat = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {PreparedStatement.class}, (proxy, method, a) -> args.add(a[1]));
        JdbcUtil.setDate(stat, 1, date);
        JdbcUtil.setTime(stat, 2, date);
        JdbcUtil.setDate(stat, 3, null);
        // setDate passes a java.sql.Date, setTime passes a java.sql.Time with the same
        // milliseconds, and null stays null.
        assertEquals(java.sql.Date.class, args.get(0).getClass());
        assertEquals(1000, ((java.sql.Time) args.get(1)).getTime());
        assertNull(args.get(2));

        assertEquals("http://host/a", IOUtil.URLToURI(new URL("http://host/a")).toString());
        try {
            // A space is not allowed in a URI, so the conversion fails with SystemException.
            IOUtil.URLToURI(new URL("http://host/a b"));
            fail();
        } catch (SystemException e) {
        }
    }
}
