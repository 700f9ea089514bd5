package com.dalvofen.pas.dao;

import static org.junit.Assert.assertEquals;

import com.dalvofen.pas.SystemException;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;

public class SQLReaderTest {

    private SQLReader reader = new SQLReader(SQLReaderTest.class);

    @Test
    public void readsNamedSQLBesideTheClass() {
        assertEquals("SELECT * FROM t WHERE 1 = 1\nAND name = ?\nORDER BY name",
                reader.getWithOptionals("list", Collections.singleton("NAME")));
    }

    @Test
    public void optionalPartsAreKeptOrDropped() {
        assertEquals("SELECT * FROM t WHERE 1 = 1\nORDER BY name", reader.getWithOptionals("list", Set.of()));
        assertEquals("SELECT * FROM t WHERE 1 = 1\nAND name = ?\nAND city = ?\nORDER BY name",
                reader.getWithOptionals("list", Set.of("NAME", "CITY")));
        assertEquals(true, reader.get("list").contains("--OPT:CITY--"));
    }

    @Test(expected = SystemException.class)
    public void unknownNameThrows() {
        reader.get("missing");
    }
}
