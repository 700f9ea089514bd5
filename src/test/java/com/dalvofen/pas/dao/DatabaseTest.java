/*
 * Integration tests for PASDataSource, Transaction and Database against a PostgreSQL database
 * whose URL comes from the system property pas.test.url. The static helpers reset and query are
 * also used by the e-mail and controller tests. Before each test, reset points PASDataSource at
 * SOURCE and rebuilds the tables from the schema file. The tests that cannot use a real database
 * replace JNDI with Spring's mock naming context or replace JDBC objects with dynamic proxies that
 * record calls.
 */
package com.dalvofen.pas.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvofen.pas.SystemException;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

public class DatabaseTest {

    /**
     * A single static data source that is shared by all tests. Its URL is set in reset, and one
     * test binds it into JNDI.
     */
    static final PGSimpleDataSource SOURCE = new PGSimpleDataSource();

    /** Presets PostgreSQL as the DataSource and creates the tables from the shipped schema. */
    public static void reset() throws Exception {
        SOURCE.setURL(System.getProperty("pas.test.url", "jdbc:postgresql://localhost:5432/test?user=postgres"));
        PASDataSource.setDataSource(SOURCE);
        try (Connection conn = PASDataSource.getConnection()) {
            // Both tables are dropped first so the schema script's statements run on an empty
            // state and no rows survive from an earlier test.
            conn.createStatement().execute("DROP TABLE IF EXISTS pas_emailqueue, pas_refnum");
            conn.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/main/sql/pas.sql"))));
        }
    }

    public static String query(String sql) throws Exception {
        try (Connection conn = PASDataSource.getConnection()) {
            ResultSet result = conn.createStatement().executeQuery(sql);
            // Returns only the first column of the first row as a string, or null when the query
            // yields no rows.
            return result.next() ? result.getString(1) : null;
        }
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void dataSourceIsTheFirstJndiNameThatResolves() throws Exception {
        SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        try {
            // With no DataSource set, getDataSource must look one up by JNDI. The error lists
            // every name it tried, in order.
            PASDataSource.setDataSource(null);
            try {
                PASDataSource.getDataSource();
                fail();
            } catch (SystemException e) {
                assertEquals("Could not lookup one of:jdbc/missing,jdbc/pas", e.getMessage());
            }
            // Only the second name is bound, so the lookup succeeds by skipping the first one.
            // getDataSourceName still reports the whole list.
            jndi.bind("jdbc/pas", SOURCE);
            assertSame(SOURCE, PASDataSource.getDataSource());
            assertEquals("jdbc/missing,jdbc/pas", PASDataSource.getDataSourceName());
            try (Connection conn = PASDataSource.getConnection()) {
                assertTrue(conn.getAutoCommit());
            }
        } finally {
            // Deactivating stops the mock JNDI context from affecting later tests.
            jndi.deactivate();
        }
    }

    @Test
    public void nestedTransactionsCommitAtTheOutermostClose() throws Exception {
        // Trace: open starts a read-write level, and open(READONLY) nests a second level. Closing
        // that level needs no setCommit. setCommit followed by the outermost close commits, so
        // another connection reads 10.
        Transaction trans = PASDataSource.getTransaction();
        trans.open().createStatement().execute("UPDATE pas_refnum SET refnum = 10");
        trans.open(Transaction.READONLY);
        assertSame(trans, PASDataSource.getExistingTransaction());
        trans.close();
        trans.setCommit();
        trans.close();
        assertEquals("10", query("SELECT refnum FROM pas_refnum"));

        // A read-write level closed without setCommit( ) rolls the whole transaction back
        Connection conn = trans.open();
        trans.open().createStatement().execute("UPDATE pas_refnum SET refnum = 20");
        trans.close();
        try {
            // After an inner read-write level closes without setCommit, a further open throws. The
            // outermost close then rolls back despite setCommit and closes the connection, so
            // refnum stays 10.
            trans.open();
            fail();
        } catch (IllegalStateException e) {
        }
        trans.setCommit();
        trans.close();
        assertTrue(conn.isClosed());
        assertEquals("10", query("SELECT refnum FROM pas_refnum"));

        trans.open(Transaction.READONLY);
        try {
            // setCommit is refused on a read-only level.
            trans.setCommit();
            fail();
        } catch (IllegalStateException e) {
        }
        trans.close();
        // Once every level is closed the Transaction object stays valid, but this thread has no
        // open transaction, so getExistingTransaction throws.
        assertTrue(trans.isValid());
        try {
            PASDataSource.getExistingTransaction();
            fail();
        } catch (IllegalStateException e) {
        }
    }

    @Test
    public void openSetsTheSessionUser() throws Exception {
        List<Object> calls = new ArrayList<>();
        Object statement = recorder(java.sql.CallableStatement.class, calls, null);
        Object connection = recorder(Connection.class, calls, statement);
        PASDataSource.setDataSource((DataSource) recorder(DataSource.class, calls, connection));
        // Another thread, so that this thread's transaction keeps no user
        Executors.newSingleThreadExecutor().submit(() -> {
            PASDataSource.setUser("scott");
            PASDataSource.getTransaction().open();
            PASDataSource.getTransaction().close();
            return null;
        }).get();
        // Expected order: the connection arrives with autocommit on and then off, the user is set
        // as "SCOTT" in upper case, and closing without setCommit rolls back before closing.
        assertEquals(List.of("getConnection", "setAutoCommit true", "setAutoCommit false",
                "prepareCall BEGIN SESSION_VARS.SET_USER( ? ); END;", "setString 1 SCOTT", "execute",
                "rollback", "close"), calls);
    }

    /** A stand-in for the Oracle driver that records each call and returns next. */
    private static Object recorder(Class<?> type, List<Object> calls, Object next) {
        // Each call is recorded as the method name followed by its arguments separated by spaces.
        // Boolean methods must return false, because null cannot be unboxed to a primitive. Other
        // non-void methods return next, which chains DataSource, connection and statement.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            for (int i = 0; args != null && i < args.length; i++) {
                call.append(' ').append(args[i]);
            }
            calls.add(call.toString());
            if (method.getReturnType() == boolean.class) {
                return false;
            }
            return method.getReturnType() == void.class ? null : next;
        });
    }

    @Test
    public void keysFromTheDatabase() throws Exception {
        // One row is inserted so that an identity value exists on this connection.
        try (Connection real = PASDataSource.getConnection()) {
            real.createStatement().execute(
                    "INSERT INTO pas_emailqueue (mailfrom, senddate, body) VALUES ('a@localhost', CURRENT_TIMESTAMP, 'x')");
            List<Statement> statements = new ArrayList<>();
            // Every Statement the connection hands out is collected, so the test can check
            // afterwards that Database closed them.
            Connection conn = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                    new Class[] {Connection.class}, (proxy, method, args) -> {
                        Object result = method.invoke(real, args);
                        if (result instanceof Statement) {
                            statements.add((Statement) result);
                        }
                        return result;
                    });
            // The identity is expected to equal max(id), and getSequence is expected to return the
            // next id.
            int id = Database.getIdentity(conn);
            assertEquals(query("SELECT max(id) FROM pas_emailqueue"), Integer.toString(id));
            assertEquals(id + 1, Database.getSequence(conn, "pas_emailqueue"));
            // Each statement is closed again
            assertEquals(2, statements.size());
            assertTrue(statements.get(0).isClosed() && statements.get(1).isClosed());
        }
    }
}
