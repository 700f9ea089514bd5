package com.dalvofen.pas.util;

import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.tiles.ComponentContext;

/**
 * Utility for servlets.
 *
 */

public class ServletUtil {

    /**
     * Logs the request attribute names and their object type.
     * For Tiles adds the content names.
     * Used for debugging.
     * 
     * @param logger
     * @param request
     */
    public static void logRequestAttributes(Logger logger, HttpServletRequest request){ 
        for (Enumeration names = request.getAttributeNames(); names.hasMoreElements();){
            String name = (String)names.nextElement();
            logger.debug(name + " is a " + request.getAttribute(name).getClass().getName());
        }
        
        logger.debug("--------");
            
        ComponentContext context = (ComponentContext) request.getAttribute("org.apache.struts.taglib.tiles.CompContext");
        
        if (context != null)
            for (Iterator it= context.getAttributeNames(); it.hasNext();)
                logger.debug(it.next());
            
    }
}
