package com.dalvofen.pas.io;

import com.dalvofen.pas.util.Assert;

import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 *
 * An InputStream that buffers read requests to disk.
 * Useful for reading a line at a time, for example.
 * If you do that, do not use readLine from the BufferedReader
 * class with this object.
 *
 */
public class LineFileInputStream extends FileInputStream {
    /**
     * Bytes buffer[bufferpos..buffercount) have been read from the file but not yet returned to
     * the caller.
     */
    protected byte buffer[];
    protected int bufferpos;
    protected int buffercount;

    protected void init() {
        buffer = new byte[8192];
        bufferpos = 0;
        buffercount = 0;
    }

    public LineFileInputStream(File file) throws FileNotFoundException {
        super(file);
        init();
    }

    public LineFileInputStream(FileDescriptor fdObj) {
        super(fdObj);
        init();
    }

    public LineFileInputStream(String name) throws FileNotFoundException {
        super(name);
        init();
    }

    /**
     *
     * Fills the buffer from file input.
     * Upon return bufferpos = 0 and buffercount = the number of bytes
     * read into the buffer.
     * @throws IOException
     */
    protected boolean fill() throws IOException {
        // Refilling while bytes remain unread would discard them.
        Assert.check(bufferpos>=buffercount);
        // This goes to FileInputStream's bulk read, not to the single-byte read below. At end of
        // file it returns -1, so buffercount is left at 0, as setPosition leaves it, the method
        // returns false, and the check above still passes on the next call.
        buffercount = Math.max(read(buffer,0,8192),0);
        bufferpos=0;
        return bufferpos<buffercount;
    }

    /**
     * Read a single byte from the stream.
     */
    public int read() throws IOException {

        // End of file is signalled by EOFException rather than by returning -1.
        if (bufferpos>=buffercount) {
            if (!fill()) {throw new EOFException();}
        }

        return buffer[bufferpos++] & 0xff;

    }

    /**
     * Returns b1 followed by b2[start, end); a null b1 counts as empty. Example: b1 of length 3
     * with start 5 and end 9 gives a 7-byte array.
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

        // Stays null only if end of file comes before any byte. An empty line gives an empty array
        // instead.
        byte result[] = null;
        int pos;
        byte b;

        // A line that runs past the end of the buffer is gathered piece by piece across refills.
        while (bufferpos<buffercount || fill()) {

            pos = bufferpos;
            // Stops at a terminator or at the end of buffered data; pos ends one past the last
            // byte examined.
            do {b = buffer[pos++];} while (b!='\n' && b!='\r' && pos<buffercount);

            if (b=='\n' || b=='\r') {
                // pos-1 leaves the terminator out of the line.
                result = append(result,buffer,bufferpos,pos-1);
                bufferpos = pos;
                // When '\r' was the last buffered byte, the buffer is refilled to look at the next
                // byte, so "\r\n" split across two reads is still one terminator.
                if (b=='\r') {
                    // Treat "\r\n" as a single line terminator
                    if (bufferpos<buffercount) {
                        if (buffer[bufferpos]=='\n') {bufferpos++;}
                    } else if (fill() && buffer[0]=='\n') {bufferpos++;}
                }
                return result;
            }

            result = append(result,buffer,bufferpos,pos);
            bufferpos=pos;

        }

        // A last line with no terminator is returned here at end of file.
        return result;
    }

    /**
     * Returns the number of bytes left in the buffer.
     */
    public int available() {return buffercount-bufferpos;}

    /**
     * Returns the file pos.
     */
    public long getPosition() throws IOException {
        FileChannel channel = getChannel();
        // The channel sits after the last filled block, so bytes not yet consumed are subtracted.
        // Example: channel at 8192, buffercount 8192, bufferpos 100 gives 100.
        return channel.position()-buffercount+bufferpos;
    }

    /**
     * Sets the file pos.
     */
    public void setPosition(long pos) throws IOException {
        FileChannel channel = getChannel();
        channel.position(pos);
        // Buffered bytes belong to the old position, so they are dropped and the next read refills
        // from pos.
        bufferpos=0;
        buffercount=0;
    }

}
