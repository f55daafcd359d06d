/*
 * JPA entity for a user with an email address and group memberships; only the address has a
 * getter, so membership is used only inside queries.
 */
package it.dcs.commons.monitor.model;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * JPA entity for USERS; the members of the ADMIN group get the monitor's mails.
 */
@Entity
@Table(name = "USERS")
public class User implements Serializable {

	protected final static long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	private int id;

	private String email;

	/**
	 * The join table USERS_GROUPS pairs idUser with idGroup; the mapping is declared only on this
	 * side.
	 */
	@ManyToMany
	@JoinTable(name = "USERS_GROUPS", joinColumns = @JoinColumn(name = "idUser"),
			inverseJoinColumns = @JoinColumn(name = "idGroup"))
	private List<UserGroup> groups;

	public String getEmail() {
		return email;
	}

}
