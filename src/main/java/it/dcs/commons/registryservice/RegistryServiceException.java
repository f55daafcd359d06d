/*
 * Checked exception carrying an optional message or wrapped cause, with the same three
 * constructors as FiscalCodeException.
 */
package it.dcs.commons.registryservice;

public class RegistryServiceException extends Exception{
	

	private static final long serialVersionUID = 1L;

	public RegistryServiceException() {
		super();
	}

	public RegistryServiceException(String st) {
		super(st);
	}

	public RegistryServiceException(Throwable t) {
		super(t);
	}

}
