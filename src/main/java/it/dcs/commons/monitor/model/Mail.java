/*
 * JPA entity for table MAIL_MAIL holding one message as plain strings for sender, reply-to,
 * recipients, copy, subject and body, plus a status and audit fields. Apart from the transient
 * personalFromName, every instance field maps to a column, and the class has no logic beyond
 * accessors.
 */
package it.dcs.commons.monitor.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name="MAIL_MAIL")
public class Mail implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * With IDENTITY the database fills the id on insert, so a new Mail reads 0 until it has been
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	
	private String fromField;
	
	private String replyTo;
	
	private String toField; 
	
	private String ccField;
	
	private String subjectField;
	
	private String messageField;
	
	/**
	 * Java transient keeps it out of both the table and serialization, so a reloaded or
	 * deserialized Mail has it null.
	 */
	private transient String personalFromName;
	
	/**
	 * It is stored as the constant's name, so renaming a MailStatus constant orphans existing
	 * rows, while reordering the constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	private MailStatus mailStatus;
	
	/**
	 * DATE keeps only the calendar day, so a value taken at 14:30 reads back as midnight of that
	 * day; lastUpdateTime keeps the full time.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name="recordCreationTime")
	private Date recordCreationTime;

	@Column(name="updateUserID")
	private Integer updateUserId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="lastUpdateTime")
	private Date lastUpdateTime;
	
	
	/**
	 * Nothing in this file moves a Mail between these states; setMailStatus accepts any of them,
	 * or null.
	 */
	public enum MailStatus{
		SENT,TO_SEND,DRAFT,RECEIVED;
	}

	public MailStatus getMailStatus() {
		return mailStatus;
	}

	public void setMailStatus(MailStatus mailStatus) {
		this.mailStatus = mailStatus;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getRecordCreationTime() {
		return recordCreationTime;
	}

	public void setRecordCreationTime(Date recordCreationTime) {
		this.recordCreationTime = recordCreationTime;
	}

	public Integer getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(Integer updateUserId) {
		this.updateUserId = updateUserId;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getFromField() {
		return fromField;
	}

	public void setFromField(String fromField) {
		this.fromField = fromField;
	}

	public String getToField() {
		return toField;
	}

	public void setToField(String toField) {
		this.toField = toField;
	}

	public String getCcField() {
		return ccField;
	}

	public void setCcField(String ccField) {
		this.ccField = ccField;
	}

	public String getSubjectField() {
		return subjectField;
	}

	public void setSubjectField(String subjectField) {
		this.subjectField = subjectField;
	}

	public String getMessageField() {
		return messageField;
	}

	public void setMessageField(String messageField) {
		this.messageField = messageField;
	}

	public String getPersonalFromName() {
		return personalFromName;
	}

	public void setPersonalFromName(String personalFromName) {
		this.personalFromName = personalFromName;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}
	
	
}
