/*
 * JPA entity holding one subject and text for each mail type; only subject and text have getters,
 * so mailType is used only inside queries that pick a template.
 */
package it.dcs.commons.monitor.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * JPA entity for MAIL_TEMPLATES: subject and text of a mail of one MailType. The text may hold
 * placeholders such as %pid%, filled by the sender.
 */
@Entity
@Table(name = "MAIL_TEMPLATES")
public class MailTemplate implements Serializable {

	protected final static long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	private int id;

	private String subject;

	private String text;

	/**
	 * Stored as the constant's name, so after a MailType constant is renamed, existing rows no
	 * longer match it.
	 */
	@Enumerated(EnumType.STRING)
	private MailType mailType;

	public String getSubject() {
		return subject;
	}
	public String getText() {
		return text;
	}

}
