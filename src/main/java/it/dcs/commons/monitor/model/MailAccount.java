/*
 * Read-only JPA entity. Because @Id sits on a field, JPA reads and writes the fields directly, so
 * a loaded row fills them without setters, and callers only read the sender, reply-to, return path
 * and SMTP login details.
 */
package it.dcs.commons.monitor.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * JPA entity for MAIL_ACCOUNTS: the sender and SMTP server the monitor mails from.
 */
@Entity
@Table(name = "MAIL_ACCOUNTS")
public class MailAccount implements Serializable {

	protected final static long serialVersionUID = 1L;

	/**
	 * Key generated by the persistence provider's chosen strategy; it has no getter.
	 */
	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	private int id;

	private String emailAddress;

	private String replyTo;

	private String smtpServer;

	private String username;

	private String password;

	private String returnPath;

	public String getEmailAddress() {
		return emailAddress;
	}
	public String getReplyTo() {
		return replyTo;
	}
	public String getSmtpServer() {
		return smtpServer;
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	public String getReturnPath() {
		return returnPath;
	}

}
