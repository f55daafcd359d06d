/*
 * JPA entity for table CUSTOMERS_JAVASERVICES, each row linking one Customer to one JavaService
 * through the idCustomer and idJavaService foreign keys, with accessors and no other logic.
 */
package it.dcs.commons.monitor.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "CUSTOMERS_JAVASERVICES")
public class CustomerJavaService implements Serializable{
	protected final static long serialVersionUID = 1L;
	public Integer getIdService() {
		return idService;
	}

	public void setIdService(Integer idService) {
		this.idService = idService;
	}

	@Id
	private Integer id;
	
	@ManyToOne
	@JoinColumn(name="idCustomer")
	private Customer customer;
	
	/**
	 * This is a plain column with no relation mapping, stored apart from the idJavaService key.
	 */
	private Integer idService;
	
	@ManyToOne
	@JoinColumn(name="idJavaService")
	private JavaService javaService;

	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public JavaService getJavaService() {
		return javaService;
	}

	public void setJavaService(JavaService javaService) {
		this.javaService = javaService;
	}
	
	
}
