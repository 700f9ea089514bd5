package com.dalvofen.pas.util;

/**
 *
 * Supplies the message of a failed assertion.
 *
 */
public abstract class AssertMessage {

    /**
     * Return a String object that represents the assertion message.
     */
    protected abstract String getMessage();
}
