/*
 * Checked exception that carries only a caller-supplied message.
 */
package org.cyletra.exception;

public class InvalidParaException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParaException(String msg) {
		super(msg);
	}

}
