/*
 * Checked exception the location service throws for bad arguments, ambiguous lookups and wrapped
 * persistence failures.
 */
package it.dcs.commons.locationservice;

public class LocationServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocationServiceException() {
		
	}

	public LocationServiceException(Throwable t) {
		super(t);
	}
	public LocationServiceException(String message) {
		super(message);
	}

}
