/*
 * Serialisable bean holding the subject, the recipient's address and display name, and the
 * plain-text body of one mail; every field starts null and the setters accept any value without
 * checks.
 */
package it.dcs.commons.mail;

import java.io.Serializable;

/**
 * A plain-text mail to one address with a display name.
 */
public class TextMail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subject;

	private String email;

	private String name;

	private String textMessage;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(String textMessage) {
		this.textMessage = textMessage;
	}

}
