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
        data[8191] = '\r';
        data[8192] = '\n';
        data[8193] = 'b';
        data[8194] = '\n';
        data[8195] = 'c';
        LineInputStream in = new LineInputStream(new ByteArrayInputStream(data));
        assertEquals(8191, in.readLine().length);
        assertEquals(8193, in.getPosition());
        assertEquals("b", new String(in.readLine()));
        assertEquals('c', in.read());
        assertEquals(8196, in.getPosition());
        assertNull(in.readLine());
        try {
            in.read();
            throw new AssertionError();
        } catch (EOFException e) {
        }
        in.close();
    }

    @Test
    public void fileStreamReadsLinesAndMovesPosition() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "ab\r\ncd\nef".getBytes());
        try (LineFileInputStream in = new LineFileInputStream(file)) {
            assertEquals("ab", new String(in.readLine()));
            assertEquals(4, in.getPosition());
            assertEquals("cd", new String(in.readLine()));
            assertEquals("ef", new String(in.readLine()));
            assertNull(in.readLine());
            in.setPosition(1);
            assertEquals('b', in.read());
            assertEquals(2, in.getPosition());
            assertEquals("", new String(in.readLine()));
        }
    }
}
