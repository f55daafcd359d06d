/*
 * JPA entity naming a group; it has no accessors, so its id and name are reached only through
 * queries, such as a join from User.groups.
 */
package it.dcs.commons.monitor.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * JPA entity for USER_GROUPS, such as ADMIN.
 */
@Entity
@Table(name = "USER_GROUPS")
public class UserGroup implements Serializable {

	protected final static long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy= GenerationType.AUTO)
	private int id;

	private String name;

}
