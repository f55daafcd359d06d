package it.dcs.commons.registryservice;

/**
 * Sex enumeration
 * 
 *
 */
public enum Sex {

	/**
	 * name() gives "M" or "F" for String parameters.
	 */
	M,F;
}
