/*
 * Sort orders by first name, last name or name, each ascending or descending.
 */
package it.dcs.commons.model;

public enum OrderType {
	
	FIRST_NAME_ASC,
	FIRST_NAME_DESC, 
	
	LAST_NAME_ASC,
	LAST_NAME_DESC, 
	

	NAME_ASC,
	NAME_DESC
	
}
