/*
 * Checked exception with no message, cause or state of its own.
 */
package com.dalvofen.pas.dao;

public class RowNotFoundException extends Exception {

	private static final long serialVersionUID= 1L;
    
}
