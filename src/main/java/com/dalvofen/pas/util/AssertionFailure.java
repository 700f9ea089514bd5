/*
 * Unchecked exception that Assert throws when a checked condition is false.
 */
package com.dalvofen.pas.util;

public class AssertionFailure extends RuntimeException {

    static final long serialVersionUID=1;

    public AssertionFailure(String string) {
        super(string);
    }
}
