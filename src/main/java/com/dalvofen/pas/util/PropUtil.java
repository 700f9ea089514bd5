package com.dalvofen.pas.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Utility that reads property files. 
 * A property file read with this utility must be found in the
 * classpath. It can either be in a jar or in a sub directory
 * in a directory in the classpath.
 * <p>
 * If the specified propfile is not a absolute path, it is assumed to be located
 * in the same package as this class, i.e. com.dalvofen.pas.util.
 */

public class PropUtil {
    
	static Logger logger = Logger.getLogger(PropUtil.class);
    
    /**
     * Reads properties from a comma seperated list of resources with logging.
     * 
     * @param propfiles
     * @param log
     * @return Properties
     * @throws IOException
     */
    public static Properties readProperties(String propfiles, boolean log) throws IOException {
        Properties props = new Properties(); 

        boolean found = false;
        StringTokenizer tok = new StringTokenizer(propfiles, ",");
        while (tok.hasMoreTokens()) {
            String propfile = tok.nextToken();

            URL url = PropUtil.class.getResource(propfile); 
            if (url != null){
                try (InputStream input = url.openStream()) {
                    props.load(input);
                }
                logger.info("Read: " + url);
                found = true;
            } else {
                logger.info("Not found: " + propfile);
            }
           
        }
        if (!found) throw new RuntimeException("no property file found"); 

        if (log){
        	logger.info("properties found:");
            Set      set = props.keySet();
            Iterator it  = set.iterator();
            while(it.hasNext()){
                String key = (String)it.next();
                logger.info(key + "=" + props.getProperty(key));                    
            }
        }
        
        return props;
    }
    
    /**
     * Reads properties from a comma seperated list of resources with logging.
     * 
     * @param propfiles
     * @return Properties
     * @throws IOException
     */
    public static Properties readProperties(String propfiles) throws IOException {
        return readProperties( propfiles, true );
    }

    /**
     * Writes a property to the log.
     * 
     * @param props Properties to retrieve the value from
     * @param name Name of the property
     * @return String value of the property
     */
    public static String getPropertyAndLog( Properties props, String name ){
    	String value = props.getProperty( name );
    	logger.info( name + "=" + value );
    	return value;
    }
    
    /**
     * Searches for a property file in the classpath.
     * 
     * @param filename
     * @return (optional) URL 
     */
    public static URL findPropertyFile(String filename){
        return PropUtil.class.getResource(filename);
    }
    
}
