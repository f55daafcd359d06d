/*
 * Holds a country name with its belfiore value as a serializable pair, with no persistence mapping
 * and identity-based equality, since equals and hashCode are not overridden.
 */
package it.dcs.commons.locationservice;

import java.io.Serializable;

public class Country implements Serializable{
	
	protected static final long serialVersionUID = 1L;

	private String country;
	
	private String belfiore;

	public Country( String country, String belfiore ){
		this.country = country;
		this.belfiore = belfiore;
	}
	
	public String getCountry() {
		return country;
	}

	public void setCountry( String country ) {
		this.country = country;
	}

	public String getBelfiore() {
		return belfiore;
	}

	public void setBelfiore( String belfiore ) {
		this.belfiore = belfiore;
	}
	
}
