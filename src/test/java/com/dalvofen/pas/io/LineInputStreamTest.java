/*
 * Tests LineInputStream and LineFileInputStream. readLine returns each line's bytes without the
 * terminator and null at the end. The position counts every byte consumed, terminators included,
 * and setPosition on the file stream seeks back.
 */
package com.dalvofen.pas.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class LineInputStreamTest {

    @Test
    public void readsLinesAndCountsPosition() throws Exception {
        // "\r\n" split across the 8192-byte buffer is still one terminator
        byte[] data = new byte[8196];
        Arrays.fill(data, (byte) 'a');
        // 8191 'a' bytes fill the first buffer up to its last slot, so '\r' ends that buffer and
        // '\n' starts the next one.
        data[8191] = '\r';
        data[8192] = '\n';
        data[8193] = 'b';
        data[8194] = '\n';
        data[8195] = (byte) 0xE9;
        LineInputStream in = new LineInputStream(new ByteArrayInputStream(data));
        assertEquals(8191, in.readLine().length);
        // The position is 8191 bytes of text plus the two terminator bytes.
        assertEquals(8193, in.getPosition());
        assertEquals("b", new String(in.readLine()));
        // A byte with the high bit set must come back as 233, not as a negative value.
        assertEquals(0xE9, in.read());
        assertEquals(8196, in.getPosition());
        // At the end readLine returns null, but read throws EOFException instead of returning -1.
        assertNull(in.readLine());
        assertEquals(0, in.available());
        try {
            in.read();
            throw new AssertionError();
        } catch (EOFException e) {
        }
        in.close();
        byte[] bytes = {0x41, (byte) 0xFF, (byte) 0xE9, 0x42};
        assertEquals(4, new LineInputStream(new ByteArrayInputStream(bytes)).read(new byte[4], 0, 4));
    }

    @Test
    public void fileStreamReadsLinesAndMovesPosition() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        // Byte offsets: "ab\r\n" ends at 4, "cd\n" at 7, and the two-byte last line at 9.
        Files.write(file.toPath(), "ab\r\ncd\n\u00E9f".getBytes("ISO-8859-1"));
        try (LineFileInputStream in = new LineFileInputStream(file)) {
            assertEquals("ab", new String(in.readLine()));
            assertEquals(4, in.getPosition());
            assertEquals("cd", new String(in.readLine()));
            assertEquals("\u00E9f", new String(in.readLine(), "ISO-8859-1"));
            assertEquals(9, in.getPosition());
            assertNull(in.readLine());
            in.setPosition(1);
            assertEquals('b', in.read());
            assertEquals(2, in.getPosition());
            // After 'b' at offset 1, the rest of the first line is empty up to "\r\n".
            assertEquals("", new String(in.readLine()));
            in.setPosition(7);
            assertEquals(0xE9, in.read());
        }
    }
}
