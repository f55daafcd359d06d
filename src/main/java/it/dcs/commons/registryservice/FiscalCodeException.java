/*
 * Checked exception that IRegistryService methods declare, built with no detail, a message or a
 * cause.
 */
package it.dcs.commons.registryservice;

public class FiscalCodeException extends Exception{

	private static final long serialVersionUID = 1L;

	
	public FiscalCodeException() {
		super();
	}

	public FiscalCodeException(Throwable t) {
		super(t);
	}

	public FiscalCodeException(String message) {
		super(message);
	}

}
