/*
 * Unchecked wrapper for a message and cause, thrown when Timer.sleep is interrupted.
 */
package pl.peltalio.utils;

public class RuntimeInterruptedException extends RuntimeException {
	private static final long serialVersionUID = -1;

	public RuntimeInterruptedException(String message, final Throwable cause) {
		super(message, cause);
	}
}
