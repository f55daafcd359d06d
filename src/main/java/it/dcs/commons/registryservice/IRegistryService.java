/*
 * Contract for generating a fiscal code from personal and birth data and for checking one; both
 * methods may throw FiscalCodeException.
 */
package it.dcs.commons.registryservice;

import java.util.Date;

/**
 * Generates and checks fiscal codes
 * 
 *
 */
public interface IRegistryService {
	
	
	public String generateFiscalCode(String surname, String name, 
			Date date, String sex, String formattedBirthPlace, 
					String city, String nation) throws FiscalCodeException;
	
	public boolean checkFiscalCode(String fc) throws FiscalCodeException;
	
	

}
