/*
 * Servlet filter that reads /pas.properties in init to pick an optional whitespace filter mode and
 * an exception handler class, keeping both in static fields shared by every instance. doFilter
 * resets the current thread's logging indent and passes the request down the chain, wrapping the
 * response in WhiteSpaceResponseWrapper when filtering is on. On an exception it follows
 * getRootCause links to the innermost throwable and hands that to the handler. The static getters
 * report which filter mode is active.
 */
package com.dalvofen.pas.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Filter implements javax.servlet.Filter {

    /**
     * These are the values of filterType, and 0 means no filtering.
     */
    protected final static int FILTER_EMPTYLINES = 1;
    protected final static int FILTER_WHITESPACE = 2;

    protected final static String DEFAULT_EXCEPTIONHANDLER = "com.dalvofen.pas.util.ExceptionHandler";

    static Logger logger = new Logger(Filter.class);

    /**
     * init sets these, and it must run before doFilter because handler stays null until then.
     */
    protected static boolean whiteSpaceFilterEnabled = false;
    protected static int filterType = 0;

    protected static ExceptionHandler handler;

    public void destroy() {
    }

    public void init(FilterConfig config) {

        String exceptionHandler = null;

        try {

            Properties props = PropUtil.readProperties("/pas.properties");

            // Only "whitespace" and "emptylines" turn filtering on, and any other value or a
            // missing key turns it off.
            String type = props.getProperty("remove-whitespace");

            exceptionHandler = props.getProperty("exceptionhandler");

            whiteSpaceFilterEnabled = (type!=null);

            if (whiteSpaceFilterEnabled) {
                if (type.equals("whitespace")) {
                    filterType = FILTER_WHITESPACE;
                } else if (type.equals("emptylines")) {
                    filterType = FILTER_EMPTYLINES;
                } else {
                    whiteSpaceFilterEnabled = false;
                }
            }

            if (whiteSpaceFilterEnabled) {
                logger.info("Filtering "+type);
            } else {
                logger.info("Whitespace-filter disabled");
            }

        } catch (IOException e) {
            // An IOException while reading stops init with an unchecked exception and leaves
            // handler unset.
            throw new RuntimeException("IOException reading /pas.properties: "+e);
        }

        if (exceptionHandler!=null) {
            try {
                // The class must extend ExceptionHandler and have a public no-argument
                // constructor. A failure is logged, not rethrown, and the default handler is used.
                handler = (ExceptionHandler)Class.forName(exceptionHandler).newInstance();
                logger.info("Created exceptionhandler: "+exceptionHandler+".");
            } catch (Exception e) {
                logger.error("Exception instantiating exception handler",e);
                handler = new ExceptionHandler();
            }
        } else {
            handler = new ExceptionHandler();
        }
    }

    protected Throwable getRootCause(Throwable t) {
        Method method;
        try {
            // Reflection looks for a public no-argument getRootCause, such as the one on
            // ServletException, and a class without it yields null.
            method = t.getClass().getMethod("getRootCause",null);

            try {
                // A null returned here ends the walk in doFilter.
                return (Throwable)method.invoke(t,null);
            } catch (InvocationTargetException e) {
                // Ignore
            } catch (IllegalAccessException e) {
                // Ignore
            }

            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException {

        Throwable t,rootcause;

        // Indent is kept per thread, and a pooled request thread could still carry indent left by
        // an earlier request.
        Logger.reset();

        try {

            if (whiteSpaceFilterEnabled) {
                filterChain.doFilter(request, new WhiteSpaceResponseWrapper((HttpServletResponse)response));
            } else {
                filterChain.doFilter(request, response);
            }

        } catch (Exception e) {

            // Try to get the root cause
            t = e;
            // The loop walks until getRootCause returns null, so a ServletException wrapping
            // another ServletException that wraps an SQLException ends at the SQLException.
            rootcause = getRootCause(t);
            while (rootcause!=null) {
                t = rootcause;
                rootcause = getRootCause(t);
            }

            // Only Exception is caught, so an Error thrown down the chain passes through this
            // filter.
            handler.HandleException((HttpServletRequest)request,(HttpServletResponse)response,t);

        }
    }

    public static boolean isWhiteSpaceFilterEnabled() {
        return whiteSpaceFilterEnabled;
    }

    public static int getWhiteSpaceFilterType() {
        // Reports 0 whenever filtering is disabled, so callers need only this one check.
        if (!whiteSpaceFilterEnabled) return 0;
        return filterType;
    }

}
