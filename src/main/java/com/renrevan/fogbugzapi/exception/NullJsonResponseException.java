/*
 * Signals that an API call produced no JSON reply at all.
 */
package com.renrevan.fogbugzapi.exception;

public class NullJsonResponseException extends Exception {
	private static final long serialVersionUID = 1L;

	public NullJsonResponseException() {
		// Default message used by getCaseNum.
		super("No response found.");
	}
	
	public NullJsonResponseException(String error) {
		super(error);
	}
}
