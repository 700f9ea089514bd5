/*
 * Unchecked exception that wraps configuration, naming, SQL and XML failures, built from a
 * message, a cause or both.
 */
package com.dalvofen.pas;

/**
 * PAS system exception.
 */
public class SystemException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public SystemException(Throwable cause) {
		super(cause);
	}

}
