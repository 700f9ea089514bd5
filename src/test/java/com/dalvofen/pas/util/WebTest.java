/*
 * Tests the servlet Filter on text that goes through either the response writer or the output
 * stream. The cases are collapsed whitespace, dropped empty lines and an error page built from an
 * exception's root cause. It also tests the Tiles, request-logging and JNDI-printing helpers. A
 * new Filter is initialised for each test. filterType and handler are static fields, so a value
 * set in one test stays for the tests that follow.
 */
package com.dalvofen.pas.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;

import org.apache.struts.tiles.ComponentContext;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebTest {

    private Filter filter = new Filter();
    private MockHttpServletRequest request = new MockHttpServletRequest();
    private MockHttpServletResponse response = new MockHttpServletResponse();

    @Before
    public void init() {
        filter.init(null);
    }

    /**
     * The chain writes the text as ISO-8859-1 bytes to the output stream, or as characters to the
     * writer. The filtered body is returned.
     */
    private String filter(String text, boolean stream) throws Exception {
        filter.doFilter(request, response, (req, res) -> {
            if (stream) {
                res.getOutputStream().write(text.getBytes("ISO-8859-1"));
            } else {
                res.getWriter().write(text);
            }
        });
        return response.getContentAsString();
    }

    @Test
    public void whitespaceIsCollapsedOnTheWriter() throws Exception {
        // Trace: the leading run of whitespace is dropped, and every other run, newlines included,
        // becomes one space. "  <p>\n\t a \r\n b  </p>\n" turns into "<p> a b </p> ".
        assertEquals("<p> a b </p> ", filter("  <p>\n\t a \r\n b  </p>\n", false));
    }

    @Test
    public void whitespaceIsCollapsedOnTheOutputStream() throws Exception {
        // The run " \n " becomes one space, and the byte 0xE9 passes through unchanged.
        assertArrayEquals(new byte[] {'a', ' ', (byte) 0xE9}, filter("a \n \u00E9", true).getBytes("ISO-8859-1"));
    }

    @Test
    public void emptyLinesAreDropped() throws Exception {
        // Lines that are empty or hold only spaces are dropped, while the indentation of the other
        // lines is kept. A fresh response is needed because content accumulates across calls.
        Filter.filterType = Filter.FILTER_EMPTYLINES;
        assertEquals("a\n  b\n", filter("a\n   \n\n  b\n", false));
        response = new MockHttpServletResponse();
        assertEquals("a\n  b\n", filter("a\n   \n\n  b\n", true));
        response = new MockHttpServletResponse();
        // "\r\n" line ends are kept as they were.
        assertEquals("<html>\r\n<body>\r\n", filter("<html>\r\n  \r\n<body>\r\n", false));
    }

    @Test
    public void errorPageShowsRootCauseEscaped() throws Exception {
        FilterChain chain = (req, res) -> {
            res.getWriter().write("partial");
            // The chain wraps the SQLException in two ServletExceptions after it has already
            // written output.
            throw new ServletException(new ServletException(new SQLException("bad <value>", "42000")));
        };
        filter.doFilter(request, response, chain);
        String page = response.getContentAsString();
        // The partial output is discarded. The page shows the SQLSTATE and the message with '<'
        // and '>' escaped, plus the root cause's trace.
        assertFalse(page.contains("partial"));
        assertTrue(page.contains("SQLSTATE: 42000<BR>bad &lt;value&gt;</B>"));
        assertTrue(page.contains("java.sql.SQLException: bad &lt;value&gt;"));

        // A configured handler that cannot be loaded leaves the default one in place
        Path props = Paths.get(PropUtil.findPropertyFile("/pas.properties").toURI());
        byte[] saved = Files.readAllBytes(props);
        try {
            Files.write(props, "\nexceptionhandler=com.dalvofen.pas.util.Missing\n".getBytes(), StandardOpenOption.APPEND);
            // Clearing the static handler makes init read the exception handler setting again.
            Filter.handler = null;
            filter.init(null);
        } finally {
            // The property file is restored before the request, so later tests read the original
            // settings.
            Files.write(props, saved);
        }
        response = new MockHttpServletResponse();
        filter.doFilter(request, response, chain);
        assertTrue(response.getContentAsString().contains("SQLSTATE: 42000<BR>bad &lt;value&gt;</B>"));
    }

    @Test
    public void tilesHelpers() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("body", "/body.jsp");
        // Tiles finds its ComponentContext under this request attribute name.
        request.setAttribute("org.apache.struts.taglib.tiles.CompContext", new ComponentContext(attributes));
        TagUtil tags = new TagUtil(request);
        assertTrue(tags.hasContent("body"));
        assertFalse(tags.hasContent("menu"));

        StringWriter out = UtilTest.capture("tiles");
        ServletUtil.logRequestAttributes(org.apache.log4j.Logger.getLogger("tiles"), request);
        // Each request attribute is logged as name and class, followed by a separator and the
        // names of the component's attributes.
        assertEquals("org.apache.struts.taglib.tiles.CompContext is a org.apache.struts.tiles.ComponentContext\n"
                + "--------\nbody\n", out.toString());
    }

    @Test
    public void contextAsNestedTables() throws Exception {
        SimpleNamingContext context = new SimpleNamingContext();
        context.bind("jdbc/pas", "source");
        String html = ContextUtil.printContext(context);
        assertTrue(html.startsWith("<TABLE"));
        // The two-part name "jdbc/pas" yields two TABLE openings, with the bound value printed as
        // its class and string.
        assertEquals(2, html.split("<TABLE").length - 1);
        assertTrue(html.contains("pas: java.lang.String:source<BR>"));
    }
}
