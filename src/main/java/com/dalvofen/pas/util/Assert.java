package com.dalvofen.pas.util;

/**
 * A class that throws runtime exceptions on assertion failures.
 */
public class Assert {

    /**
     * Throw a runtime exception if test is false.
     */
    public static void check(boolean test) {
        // A pop of 2 drops the throwAssertionFailure and check frames, so the trace starts at the
        // caller.
        if(!test)
            throwAssertionFailure(null, 2);
    }

    /**
     * Throw a runtime exception with the given error if test is false.
     */
    public static void check(boolean test, String error) {
        if (!test)
            throwAssertionFailure(error, 2);
    }

    /**
     * Throw a runtime exception with the given error if test is false.
     */
    public static void check(boolean test, AssertMessage message) {
        // getMessage is called only on failure, so building the message costs nothing when the
        // test passes.
        if (!test)
            throwAssertionFailure(message.getMessage(), 2);
    }

    public static boolean xor(boolean first, boolean second) {
        // True when exactly one argument is true.
        return first && !second || !first && second;
    }

    /**
     * Throws an AssertionFailure whose stack trace has the top pop frames removed.
     */
    protected static void throwAssertionFailure(String error, int pop) {
        AssertionFailure e = new AssertionFailure(error);
        StackTraceElement oldElements[] = e.getStackTrace();
        // The trace must have at least pop frames, which holds for the public callers here.
        StackTraceElement newElements[] = new StackTraceElement[oldElements.length-pop];
        for (int i = 0; i< newElements.length; i++) {
            newElements[i] = oldElements[i+pop];
        }
        e.setStackTrace(newElements);
        throw e;
    }

    public static void fail(String error) {
        throwAssertionFailure(error, 2);
    }

}
