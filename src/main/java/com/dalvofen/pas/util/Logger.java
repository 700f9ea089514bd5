/*
 * Wraps a log4j logger so that debug lines are indented by call depth. start logs a message, with
 * an arrow when arrows is on, then adds four spaces of indent, and end removes four and logs the
 * exit. Depth is kept per thread in an Indent object, while the padding string and the arrows flag
 * are static and shared. Calls are meant to come in start and end pairs, and reset puts the
 * current thread back to zero.
 */
package com.dalvofen.pas.util;

/**
*
* Logs debug information. Allows indenting of enter/exit calls.
*
*/
public class Logger {

    private static final Logger myLogger = new Logger(Logger.class);

    /**
     * Shared by all threads and only grows, under a lock on Logger.class. Indent grows 4 at a time,
     * so one 64-space append keeps it long enough for substring in debug.
     */
    protected static String spaces = "";
    /**
     * initialValue gives each thread its own Indent, which starts at 0.
     */
    protected static ThreadLocal indent = new ThreadLocal() {
        protected Object initialValue() {
            return new Indent();
        }
    };
    protected static boolean arrows=true;

    protected org.apache.log4j.Logger logger;

    public Logger(String logger) {
        this.logger = org.apache.log4j.Logger.getLogger(logger);
    }

    public Logger(Class logger) {
        this(logger.getName());
    }

    public void start(String message) {
        if (arrows) {
            debug("--> "+message);
        } else {
            debug(message);
        }
        // The message is logged before the increase, so the start line sits at the caller's level
        // and the lines after it sit one level deeper.
        int indent = ((Indent)this.indent.get()).get();
        indent+=4;
        synchronized (Logger.class) {
            if (spaces.length()<indent)
                spaces+="                                                                ";
        }
        ((Indent)this.indent.get()).set(indent);
    }

    public void end() {
        int indent = ((Indent)this.indent.get()).get();
        indent-=4;
        // Clamping keeps an unmatched end from giving substring in debug a negative index.
        if (indent<0) indent = 0;
        ((Indent)this.indent.get()).set(indent);
        if (arrows) {
            debug("<--");
        }
    }

    public void end(String message) {
        int indent = ((Indent)this.indent.get()).get();
        indent-=4;
        if (indent<0) indent = 0;
        ((Indent)this.indent.get()).set(indent);
        if (arrows) {
            debug("<-- "+message);
        } else {
            debug(message);
        }
    }

    public void debug(String message) {
        int indent = ((Indent)this.indent.get()).get();
        // With an indent of 8, the message gets eight leading spaces.
        logger.debug(spaces.substring(0,indent)+message);
    }

    public static void reset() {
        myLogger.debug("reset");
        Indent indent = (Indent)Logger.indent.get();
        indent.set(0);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message, Throwable t) {
        logger.error(message,t);
    }

    /**
     * The flag is static, so it changes the output of every Logger instance.
     */
    public static void setArrows(boolean arrows) {
        Logger.arrows=arrows;
    }

}
