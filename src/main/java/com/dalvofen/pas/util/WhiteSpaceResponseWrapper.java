/*
 * Wraps a servlet response so that output written through it passes through whitespace-filtering
 * wrappers around the underlying response's stream and writer.
 */
package com.dalvofen.pas.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Wrapper for HttpServletResponses, wraps the output Stream to remove whitespace (for JSP output).
 * 
 */

public class WhiteSpaceResponseWrapper extends HttpServletResponseWrapper {

    private ServletOutputStream output = null;
    private PrintWriter writer = null;
    
    public WhiteSpaceResponseWrapper(HttpServletResponse response){
        
        super(response);
    }
    
    /**
     * Created on the first call and cached, so later calls return the same wrapper and its
     * filtering state carries across writes; getWriter does the same for the writer.
     */
    public ServletOutputStream getOutputStream() throws IOException{
        if (output == null){
            output = new WhiteSpaceOutputStreamWrapper(getResponse().getOutputStream());
        }
        return output;
    }
    
    public PrintWriter getWriter() throws IOException{
        if (writer == null){
            writer = new WhiteSpaceWriterWrapper(getResponse().getWriter());
        }
        return writer;
    }
}
