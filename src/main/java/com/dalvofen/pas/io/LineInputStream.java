package com.dalvofen.pas.io;

import com.dalvofen.pas.util.Assert;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * An InputStream that buffers read requests to the underlying stream.
 * Useful for reading a line at a time, for example.
 * If you do that, do not use readLine from the BufferedReader
 * class with this object.
 *
 */
public class LineInputStream extends InputStream {
    /**
     * The underlying stream is read only in blocks of up to 8192 bytes through fill().
     */
    protected InputStream input;
    protected byte buffer[];
    protected int bufferpos;
    protected int buffercount;
    /**
     * Counts bytes consumed through read() and readLine(), terminators included, starting at
     * construction.
     */
    protected int pos;

    public LineInputStream(InputStream input) {
        this.input = input;
        buffer = new byte[8192];
        pos=0;
        bufferpos = 0;
        buffercount = 0;
    }

    /**
     *
     * Fills the buffer from the underlying stream.
     * Upon return bufferpos = 0 and buffercount = the number of bytes
     * read into the buffer.
     * @throws IOException
     */
    protected boolean fill() throws IOException {
        Assert.check(bufferpos>=buffercount);
        // At end of stream read returns -1, so buffercount is left at 0 and fill() returns false.
        buffercount = Math.max(input.read(buffer,0,8192),0);
        bufferpos=0;
        return bufferpos<buffercount;
    }

    /**
     * Read a single byte from the stream.
     */
    public int read() throws IOException {

        // End of stream is signalled by EOFException rather than by returning -1.
        if (bufferpos>=buffercount) {
            if (!fill()) {throw new EOFException();}
        }

        pos++;

        return buffer[bufferpos++] & 0xff;

    }

    /**
     * Returns b1 followed by b2[start, end); a null b1 counts as empty.
     */
    protected byte[] append(byte b1[], byte b2[], int start, int end) {

        byte result[];
        int len = end-start;

        if (b1!=null) {
            result = new byte[b1.length+len];
            System.arraycopy(b1,0,result,0,b1.length);
            System.arraycopy(b2,start,result,b1.length,len);
        } else {
            result = new byte[len];
            System.arraycopy(b2,start,result,0,len);
        }

        return result;

    }

    /**
     *
     * Read the following line.
     *
     */
    public byte[] readLine() throws IOException {

        byte result[] = null;
        // This local shadows the pos field, which is why the field is written as this.pos.
        int pos;
        byte b;

        while (bufferpos<buffercount || fill()) {

            pos = bufferpos;
            do {b = buffer[pos++];} while (b!='\n' && b!='\r' && pos<buffercount);

            if (b=='\n' || b=='\r') {
                result = append(result,buffer,bufferpos,pos-1);
                // pos-bufferpos includes the terminator byte that is being consumed.
                this.pos = this.pos+(pos-bufferpos);
                bufferpos = pos;
                // A '\n' right after '\r', even one found only after a refill, is consumed and
                // counted as well.
                if (b=='\r') {
                    // Treat "\r\n" as a single line terminator
                    if (bufferpos<buffercount) {
                        if (buffer[bufferpos]=='\n') {
                            bufferpos++;
                            this.pos++;
                        }
                    } else if (fill() && buffer[0]=='\n') {
                        bufferpos++;
                        this.pos++;
                    }
                }
                return result;
            }

            result = append(result,buffer,bufferpos,pos);
            this.pos = this.pos+(pos-bufferpos);
            bufferpos=pos;

        }

        return result;
    }

    /**
     * Closes the underlying stream.
     */
    public void close() throws IOException {
        input.close();
    }

    /**
     * Returns the number of bytes left in the buffer.
     */
    public int available() {return buffercount-bufferpos;}

    /**
     * Returns the current position.
     */
    public long getPosition() { return pos; }

}
