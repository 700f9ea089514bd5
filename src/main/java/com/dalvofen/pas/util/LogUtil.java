/*
 * Writes every JVM system property as name=value at debug level to the given log4j logger, between
 * dashed separator lines.
 */
package com.dalvofen.pas.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 *
 * Utility methods that complement the Logger class.
 *
 */
public class LogUtil {

    public static void logSystemProperties(org.apache.log4j.Logger logger) {

        // The check skips the whole enumeration when debug output is off.
        if (logger.isDebugEnabled()) {

            logger.debug("--------------------");
            logger.debug("System properties:");
            logger.debug("--------------------");

            Properties props = System.getProperties();
            Enumeration keys = props.keys();
            while (keys.hasMoreElements()) {
                // Keys are cast to String, so a non-String key put into the system properties
                // would throw ClassCastException.
                String name = (String)keys.nextElement();
                logger.debug(name+"="+props.getProperty(name));
            }

            logger.debug("--------------------");


        }

    }

}
