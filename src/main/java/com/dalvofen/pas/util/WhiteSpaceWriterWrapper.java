/*
 * Filters characters written to a PrintWriter according to the mode Filter.getWhiteSpaceFilterType
 * returns at each write. One mode collapses whitespace runs to a single space, another drops lines
 * holding only tabs and spaces, and any other mode passes characters through. Array and string
 * writes go one character at a time through write(int), so all filtering state lives in the fields
 * and persists across calls.
 */
package com.dalvofen.pas.util;

import java.io.PrintWriter;
import java.security.AccessController;

import sun.security.action.GetPropertyAction;

/**
 * Wrapper that strip whitespace from text.
 * Applies the whitespace filter type returned by Filter.
 * 
 * 
 */
public class WhiteSpaceWriterWrapper extends PrintWriter {

	/**
	 * True after a non-whitespace character, so the collapse mode emits one space per run;
	 * starting false drops leading whitespace.
	 */
	boolean first = false;
	String lineSeparator;
	boolean newline = true;
	boolean carriagereturn = false;
	StringBuffer buffer = null;
	
	public WhiteSpaceWriterWrapper(PrintWriter printwriter) {
		super(printwriter);

		lineSeparator = AccessController
				.doPrivileged(new GetPropertyAction("line.separator"));
	}

	public void write(int c) {
        // type 2: collapse runs of whitespace to a single space
        if(Filter.getWhiteSpaceFilterType() == Filter.FILTER_WHITESPACE)
		{
			if (c == '\t' || c == '\r' || c == '\n' || c == ' ')
			{
				if (first == true)
				{
					first = false;
					super.write(' ');
				}
			}
			else {
				first = true;
				super.write(c);
			}
		}
        // type 1: drop lines that contain only whitespace
        else if (Filter.getWhiteSpaceFilterType() == Filter.FILTER_EMPTYLINES){
            if (buffer == null){
                buffer = new StringBuffer();
            }
            
            if (c == '\t' || c == ' '){
                if (newline == true){
                    buffer.append((char)c);
                }else{
                    super.write(c);
                }
                
            }else if(c == '\r' || c == '\n')
            {
                // the '\n' of a written "\r\n" is written too
                if (newline == false || (c == '\n' && carriagereturn)){
                    newline = true;
                    carriagereturn = (c == '\r');
                    super.write(c);
                }
                if (c == '\n'){
                    buffer.delete(0,buffer.length());
                }
            }
            else 
            {
                // Writes out indentation held since the line began, e.g. "  x" buffers two spaces
                // and writes them before x; a line of only spaces never gets here, and its buffer
                // is cleared at the next \n.
                if (newline == true){
                    String s = new String(buffer);
                    super.write(s, 0, s.length());
                    newline = false;
                }
                super.write(c);
            }
        }
        else {
            super.write(c);
        }
	}

	public void write(char buf[], int off, int len) {
		for (int i = off; i < off + len; i++)
			write(buf[i]);

	}

	public void write(String s, int off, int len) {
		for (int i = off; i < off + len; i++)
			write(s.charAt(i));

	}

	public void println() {
        super.write(lineSeparator);
	}
}
