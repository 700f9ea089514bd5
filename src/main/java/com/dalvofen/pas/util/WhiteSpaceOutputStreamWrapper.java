package com.dalvofen.pas.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Wrapper that strips whitespace from the bytes written to a ServletOutputStream.
 * The bytes pass through a WhiteSpaceWriterWrapper as ISO-8859-1 characters, one char for each
 * byte, so the same rules apply and the bytes it keeps reach the stream unchanged.
 *
 */
public class WhiteSpaceOutputStreamWrapper extends ServletOutputStream {

    private ServletOutputStream output;
    private PrintWriter writer;

    public WhiteSpaceOutputStreamWrapper(ServletOutputStream outputstream) {
        output = outputstream;
        // Unbuffered, so nothing is held back when the servlet neither flushes nor closes
        writer = new WhiteSpaceWriterWrapper(new PrintWriter(new Writer() {
            public void write(char[] buf, int off, int len) throws IOException {
                for (int i = off; i < off + len; i++)
                    output.write(buf[i]);
            }

            public void flush() throws IOException {
                output.flush();
            }

            public void close() throws IOException {
                output.close();
            }
        }));
    }

    public void write(int b) {
        writer.write(b & 0xff);
    }

    public void flush() {
        writer.flush();
    }

    public void close() {
        writer.close();
    }

    public boolean isReady() {
        return output.isReady();
    }

    public void setWriteListener(WriteListener listener) {
        output.setWriteListener(listener);
    }
}
