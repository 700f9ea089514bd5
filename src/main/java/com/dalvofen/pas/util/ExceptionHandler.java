/*
 * Logs a throwable and writes it into the HTTP response as an HTML error page. The page has a red
 * banner holding the message, and the SQL state when the throwable is an SQLException, followed by
 * the full stack trace, with all of it HTML-escaped.
 */
package com.dalvofen.pas.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExceptionHandler {
    static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ExceptionHandler.class);
    public ExceptionHandler() {
        super();
    }
    
    /**
     * Filter calls this for each exception it catches, and a subclass named in its configuration
     * can override it to change the page.
     */
    protected void HandleException(HttpServletRequest request, HttpServletResponse response, Throwable throwable) throws IOException {
        
        logger.error("",throwable);
        
        // A committed response can no longer be reset, so the page is then appended to output that
        // was already sent.
        if (!response.isCommitted()) {
            response.reset();
            response.setContentType("text/html;charset=ISO-8859-1");
        }
        
        PrintWriter out = response.getWriter();
        
        out.println("<PRE>");
        
        out.print("<P style=\"background: #E00000; color: #FFFFFF; padding: 4px;\"><B>");
        
        if (throwable instanceof SQLException) {
            SQLException e = (SQLException)throwable;
            // escapeHtml keeps null as null, and print writes a null string as "null", so a
            // missing SQL state or message shows as that word.
            out.print("SQLSTATE: "+escapeHtml(e.getSQLState())+"<BR>");
        }
        
        out.print(escapeHtml(throwable.getMessage()));
        out.println("</B></P>");
        
        out.print("<P>");
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        out.print(escapeHtml(trace.toString()));
        out.println("</P>");
        
        out.println("</PRE>");
        
    }

    /**
     * Escapes HTML special characters; null stays null.
     */
    private static String escapeHtml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
