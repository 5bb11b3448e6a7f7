/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package be.cyvarix.app2bizz.exceptions;

/**
 * Raised for a filter name that is not accepted.
 */
public class InvalidFilterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFilterException(String message) {
		super(message);
	}
}
