/*
 * Checked exception for a send failure, built either around its cause or from a message alone.
 */
package it.dcs.commons.mail.exceptions;

/**
 * Checked wrapper for any failure while sending a mail.
 */
public class MailException extends Exception {

	private static final long serialVersionUID = 1L;

	public MailException(Throwable t) {
		super(t);
	}

	public MailException(String message) {
		super(message);
	}

}
