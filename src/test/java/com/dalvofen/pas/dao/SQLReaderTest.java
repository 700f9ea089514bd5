/*
 * Tests SQLReader, which loads named SQL texts from a file beside the given class.
 * getWithOptionals keeps or drops the optional parts marked for a set of names. One test uses a
 * log4j appender to start a second reader thread while the first thread is still parsing the file.
 */
package com.dalvofen.pas.dao;

import static org.junit.Assert.assertEquals;

import com.dalvofen.pas.SystemException;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class SQLReaderTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with a reader that has not
     * yet parsed its file.
     */
    private SQLReader reader = new SQLReader(SQLReaderTest.class);

    @Test
    public void readsNamedSQLBesideTheClass() {
        assertEquals("SELECT * FROM t WHERE 1 = 1\nAND name = ?\nORDER BY name",
                reader.getWithOptionals("list", Collections.singleton("NAME")));
    }

    @Test(timeout = 10000)
    public void optionalPartsAreKeptOrDropped() {
        // Trace: an empty set drops both optional lines, and NAME plus CITY keeps both in file
        // order. get returns the raw text with the markers such as "--OPT:CITY--" still in it.
        assertEquals("SELECT * FROM t WHERE 1 = 1\nORDER BY name", reader.getWithOptionals("list", Set.of()));
        assertEquals("SELECT * FROM t WHERE 1 = 1\nAND name = ?\nAND city = ?\nORDER BY name",
                reader.getWithOptionals("list", Set.of("NAME", "CITY")));
        assertEquals(true, reader.get("list").contains("--OPT:CITY--"));
        // "note" has no optional parts, so both methods return the same text.
        assertEquals(reader.get("note"), reader.getWithOptionals("note", Set.of()));
    }

    @Test
    public void aSecondThreadWaitsWhileTheFileIsParsed() throws Exception {
        List<Object> got = new Vector<>();
        Thread second = new Thread(() -> got.add(reader.get("note")));
        // The first debug line comes while this thread parses: the second thread asks then
        AppenderSkeleton pause = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // The second thread is started only at the first DEBUG event, because after that
                // its state is no longer NEW. join(500) gives it time to make its own request
                // during the parse.
                if (event.getLevel() == Level.DEBUG && second.getState() == Thread.State.NEW) {
                    second.start();
                    try {
                        second.join(500);
                    } catch (InterruptedException e) {
                    }
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger logger = Logger.getLogger(SQLReader.class);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(pause);
        try {
            reader.get("list");
            second.join();
        } finally {
            logger.removeAppender(pause);
            // A null level makes the logger inherit its level again.
            logger.setLevel(null);
        }
        // The second thread must have received the complete "note" text exactly once.
        assertEquals(List.of(reader.get("note")), got);
    }

    @Test(expected = SystemException.class)
    public void unknownNameThrows() {
        reader.get("missing");
    }
}
