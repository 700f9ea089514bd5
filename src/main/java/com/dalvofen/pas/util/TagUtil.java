package com.dalvofen.pas.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.tiles.ComponentContext;

/**
 * TagUtil utility functions for Struts Tiles.
 *
*/

public class TagUtil {
    ComponentContext context;

    public TagUtil(HttpServletRequest request) {
        context = (ComponentContext) request
                .getAttribute("org.apache.struts.taglib.tiles.CompContext");
    }

    /**
     * Returns true if the specified content exists.
     *
     * @param name the key for the content
     */
    public boolean hasContent(String name) {
        return context.getAttribute(name) != null;
    }
}
