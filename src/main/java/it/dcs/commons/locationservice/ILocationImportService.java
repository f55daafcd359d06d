/*
 * Declares the import steps LocationImportService implements, each allowed to throw any Exception.
 */
package it.dcs.commons.locationservice;

import javax.persistence.Query;

public interface ILocationImportService {
	void importItalianTowns( String csvPath ) throws Exception;
	void insertCountry( Query query, String countryName, String belfiore ) throws Exception;
	void addRecordDistilled( String townName, String townState, String townCode ) throws Exception;
}
