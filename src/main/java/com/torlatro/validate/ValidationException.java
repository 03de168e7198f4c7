/*
 * Checked exception whose message is the reason a form check failed.
 */
package com.torlatro.validate;

public class ValidationException extends Exception {
	public ValidationException(final String message) {
		super(message);
	}
}
