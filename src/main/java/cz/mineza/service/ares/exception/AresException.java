/*
 * Checked exception raised by the ARES service for communication or response-format failures.
 */
package cz.mineza.service.ares.exception;

public class AresException extends Exception {

	public AresException(String message, Throwable cause) {
		super(message, cause);
	}

	public AresException(String message) {
		super(message);
	}

}
